package com.instabug.library.visualusersteps

/**
 * The configurations of the reproduction steps (visual user steps); the crash features only hand
 * it on.
 */
class ReproConfigurationsProvider
