/*
 * Supplies the network manager from ServiceLocator on every call, keeping no copy itself.
 */
package com.instabug.terminations.sync

import com.instabug.library.networkv2.NetworkManager
import com.instabug.terminations.di.ServiceLocator

internal object NetworkManagerProvider : () -> NetworkManager {
    override fun invoke(): NetworkManager = ServiceLocator.getNetworkManager()
}
