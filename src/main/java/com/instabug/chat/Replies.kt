package com.instabug.chat

import com.instabug.library.Feature
import com.instabug.library.Instabug

/**
 * Whether users may get replies to their reports; the choice goes with every bug report.
 */
object Replies {
    @JvmStatic
    fun setState(state: Feature.State) = Instabug.putSetting("replies", state.name)
}
