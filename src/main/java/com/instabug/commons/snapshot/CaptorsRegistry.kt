package com.instabug.commons.snapshot

/**
 * Keeps one captor per captor id while any launcher (e.g. 3 = background ANRs) needs it.
 */
class CaptorsRegistry {

    private val captors = mutableMapOf<Int, StateSnapshotCaptor>()
    private val launchers = mutableMapOf<Int, MutableSet<Int>>()

    /**
     * Creates the captor on first use; every start request takes a fresh snapshot.
     */
    @Synchronized
    fun start(launcherId: Int, factory: StateSnapshotCaptor.Factory) {
        launchers.getOrPut(factory.captorId, ::mutableSetOf) += launcherId
        captors.getOrPut(factory.captorId, factory::create).capture()
    }

    /**
     * The captor goes once its last launcher stops it.
     */
    @Synchronized
    fun stop(launcherId: Int, captorId: Int) {
        val captorLaunchers = launchers[captorId] ?: return
        captorLaunchers -= launcherId
        if (captorLaunchers.isNotEmpty()) return
        launchers -= captorId
        captors -= captorId
    }
}
