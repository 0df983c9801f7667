package net.selravex.t3.mapp

/**
 * This is the shared log tag used by code in this package.
 */
const val TAG = "MiniAppActivity"
