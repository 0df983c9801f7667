/*
 * Gives integer ids to objects and returns them by id; release closes every held Closeable and
 * forgets them all.
 */
package net.selravex.t3.mapp

import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap

class LocalObjRefManager() {
    /**
     * Ids start at 0 and grow by one for each newly tracked object; release does not reset the
     * counter.
     */
    private var objectId = 0
    private val refs: ConcurrentHashMap<Int, Any> = ConcurrentHashMap(32)

    private val nextObjectId: Int
        get() = objectId++

    fun <T> track(obj: T): Pair<Int, T> {
        return when {
            // Matching uses equals, so an equal but distinct object gets the earlier id while the
            // map keeps the first instance.
            refs.containsValue(obj as Any) -> {
                // reuse the id already assigned to this object
                val key = refs.entries.first { it.value == obj }.key
                Pair(key, obj)
            }

            else -> {
                val key = nextObjectId
                refs[key] = obj
                Pair(key, obj)
            }
        }
    }

    fun <T> retrieve(objectId: Int): T {
        return refs[objectId] as T
    }

    fun release() {
        refs.iterator().forEach {
            if (it.value is Closeable) {
                (it.value as Closeable).close()
            }
        }
        refs.clear()
    }
}
