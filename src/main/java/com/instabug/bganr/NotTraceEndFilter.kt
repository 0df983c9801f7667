/*
 * False only for whole-line markers such as "----- end 1234 -----".
 */
package com.instabug.bganr

internal data object NotTraceEndFilter : (String) -> Boolean by { line ->
    !Regex("----- end \\d* -----").matches(line)
}
