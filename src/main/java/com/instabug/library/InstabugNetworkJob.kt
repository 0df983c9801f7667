package com.instabug.library

/**
 * A job that hands what the SDK has cached to the bug-reporting service.
 */
abstract class InstabugNetworkJob {
    abstract fun start()
}
