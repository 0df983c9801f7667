/*
 * Appends each line it is given, plus a newline, to builder.
 */
package com.instabug.bganr

internal class LineAppender(
    private val builder: StringBuilder
) : (String) -> Unit by builder::appendLine
