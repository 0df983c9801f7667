/*
 * Callback that receives the outcome of a scan as a single String.
 */
package net.selravex.t3.scan

interface ScanningResultListener {
        fun onScanned(result: String)
}
