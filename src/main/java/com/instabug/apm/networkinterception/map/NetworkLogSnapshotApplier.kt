/*
 * Writes a snapshot's URL back into the same NetworkLog in place and marks the log as
 * user-modified.
 */
package com.instabug.apm.networkinterception.map

import com.instabug.apm.model.NetworkLog
import com.instabug.library.logging.listeners.networklogs.NetworkLogSnapshot

fun NetworkLog.applySnapshot(snapshot: NetworkLogSnapshot): NetworkLog {
    return this.apply {
        setUrl(snapshot.url)
        setUserModified(true)
    }
}
