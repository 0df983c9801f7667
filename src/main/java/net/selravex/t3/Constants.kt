package net.selravex.t3

object Constants {
    /**
     * Which server a ServerConfig points at: one of the two presets or the custom form.
     */
    enum class ServerConfigType {
        PRODUCTION, TEST, CUSTOM
    }
}
