/*
 * Matches a whole line such as "DALVIK THREADS (12):"; the digits are optional.
 */
package com.instabug.bganr

internal data object DalvikThreadHeaderMatcher : (String) -> Boolean by { line ->
    Regex("DALVIK THREADS \\(\\d*\\):").matches(line)
}
