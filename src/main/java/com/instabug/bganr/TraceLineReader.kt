package com.instabug.bganr

import java.io.InputStream

class TraceLineReader {

    /**
     * Kept across calls to blocks, not reset per stream.
     */
    private val buffer = StringBuilder()

    internal val traceBuilder get() = buffer

    /**
     * Reads only the thread blocks between the `DALVIK THREADS` header and the trace end marker.
     */
    fun readTraceLines(traceStream: InputStream): Sequence<String> = sequence {
        with(TraceLinesSequenceBuilder(traceStream, this@TraceLineReader)) { emitLines() }
    }.constrainOnce()

    /**
     * The line is already in [traceBuilder]; a blank one ends the block.
     */
    internal suspend fun SequenceScope<String>.emitLine(line: String) = emitBlock(line)

    /**
     * Reads the trace file line by line and sends the read blocks
     */
    fun blocks(traceStream: InputStream): Sequence<String> = sequence {

        traceStream.bufferedReader().useLines { lines ->
            lines.forEach { line: String ->
                // If the line is effectively not empty, attach it to the buffer
                if (line.isNotBlank()) {
                    // Each kept line ends in a newline, so lines "a" and "b" give the block
                    // "a\nb\n".
                    val lineWithEol = "$line\n"
                    buffer.append(lineWithEol)
                } else {
                    // Otherwise put it in the sequence and clear the buffer
                    emitBlock(line)
                }
            }
        }
    }.constrainOnce() // the sequence can be iterated only once

    /**
     * A block is yielded only when a blank line follows it; two blank lines in a row yield an
     * empty string.
     */
    private suspend fun SequenceScope<String>.emitBlock(line: String) {
        // only a blank line ends a block
        if (!line.isBlank()) return

        // define the block's value
        val block = buffer.toString()

        // yield this block to the client
        yield(block)

        // clear the buffer for next block
        buffer.clear()
    }
}
