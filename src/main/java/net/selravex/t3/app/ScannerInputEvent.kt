/*
 * Wraps one scanned code string that the scanner receiver posts on EventBus.
 */
package net.selravex.t3.app

data class ScannerInputEvent(val data: String)
