/*
 * Holds the selected screenshot types. setTypes deduplicates the public codes, maps them to
 * internal codes and passes them through TypeMapping.mapper.
 */
package com.instabug.library.screenshot.instacapture

object ScreenshotTypeRegistry : TypeRegistry {
    override var selectedTypes: List<TypeMapping> = emptyList()
        private set

    override fun setTypes(vararg types: Int) {
        // Example: setTypes(2, 1, 2) gives the set {2, 1} and the internal codes [4, 3].
        // setTypes(0), setTypes() and setTypes(9) all yield an empty list, because an empty or
        // all-zero set becomes null and unknown codes are dropped.
        val internalTypes = types.toSet().takeUnless(::allZero)?.mapNotNull(::mapType)
        val orderedInternalTypes = internalTypes?.mapNotNull(TypeMapping.mapper::map)

        selectedTypes = orderedInternalTypes ?: emptyList()
    }

    // Maps a public screenshot type to its internal type code
    private fun mapType(type: Int): Int? {
        return when (type) {
            1 -> 3
            2 -> 4
            3 -> 5
            else -> null
        }
    }

    private fun allZero(types: Collection<Int>): Boolean = types.all { it == 0 }
}
