/*
 * Declares a stream contract that callers use to request a count of items and to close the stream.
 */
package org.garviren;

/**
 * Stream Controls
 */
public interface StreamControl {
    void request(long n);

    void close();
}
