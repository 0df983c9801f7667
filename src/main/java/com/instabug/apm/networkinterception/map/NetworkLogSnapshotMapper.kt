/*
 * Builds a NetworkLogSnapshot that carries only the log's URL, with its other four fields null.
 * map casts its argument, so any input that is not a NetworkLog throws ClassCastException.
 */
package com.instabug.apm.networkinterception.map

import com.instabug.apm.model.NetworkLog
import com.instabug.library.logging.listeners.networklogs.NetworkLogSnapshot
import com.instabug.library.map.Mapper

class NetworkLogSnapshotMapper : Mapper {
    fun toNetworkLogSnapshot(from: NetworkLog): NetworkLogSnapshot =
        NetworkLogSnapshot(from.getUrl(), null, null, null, null)

    override fun map(from: Any): Any = toNetworkLogSnapshot(from as NetworkLog)
}
