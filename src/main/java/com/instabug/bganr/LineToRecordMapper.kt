/*
 * Turns each raw trace line into a TraceLine through its constructor.
 */
package com.instabug.bganr

internal data object LineToRecordMapper : (String) -> TraceLine by ::TraceLine
