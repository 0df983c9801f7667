/*
 * False only for lines that fully match a "DALVIK THREADS (n):" header.
 */
package com.instabug.bganr

internal data object NotDalvikThreadHeaderFilter : (String) -> Boolean by { line ->
    !Regex("DALVIK THREADS \\(\\d*\\):").matches(line)
}
