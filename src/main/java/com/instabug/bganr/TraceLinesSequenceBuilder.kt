package com.instabug.bganr

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Emits the lines of a trace found after the `DALVIK THREADS` header and before the
 * trace end marker, appending each of them to the owner's builder.
 */
internal class TraceLinesSequenceBuilder(
    private val stream: InputStream,
    private val owner: TraceLineReader
) {
    /**
     * Reading is lazy; the reader is closed only when iteration ends, so an abandoned sequence
     * leaves it open.
     */
    suspend fun SequenceScope<String>.emitLines() {
        BufferedReader(InputStreamReader(stream, Charsets.UTF_8), DEFAULT_BUFFER_SIZE).use { reader ->
            val builder = owner.traceBuilder
            // Order matters: the header survives dropWhile, so filterNot removes it, and takeWhile
            // drops the end marker itself.
            val lines = reader.lineSequence()
                .dropWhile(NotDalvikThreadHeaderFilter)
                .takeWhile(NotTraceEndFilter)
                .filterNot(DalvikThreadHeaderMatcher)
                .onEach(LineAppender(builder))

            // Each line is already in the builder before it is emitted.
            for (line in lines) {
                with(owner) { emitLine(line) }
            }
        }
    }
}
