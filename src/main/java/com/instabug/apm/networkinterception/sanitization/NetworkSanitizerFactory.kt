package com.instabug.apm.networkinterception.sanitization

import com.instabug.apm.sanitization.Sanitizer
import com.instabug.apm.sanitization.SanitizerChain
import com.instabug.library.factory.ParameterizedFactory

/**
 * Factory for creating network sanitizers based on the given type.
 *
 * The `NetworkSanitizerFactory` allows you to create a sanitizer tailored to the given type.
 * It uses two components: `instabugRequestSanitizerFactory` and `userDefinedSanitizerFactory`.
 *
 * @property instabugRequestSanitizerFactory A factory for creating Instabug-specific sanitizers.
 * @property userDefinedSanitizerFactory A factory for creating user-defined network sanitizers.
 */
internal class NetworkSanitizerFactory(
    private val instabugRequestSanitizerFactory: InstabugRequestSanitizerFactory,
    private val userDefinedSanitizerFactory: NetworkLogListenerSanitizerFactory
) : ParameterizedFactory {
    /**
     * Always returns a chain, possibly with nothing added when both factories return null. For
     * type 2, the Instabug query sanitizer is added before the user listener sanitizer, so the
     * listener sees already stripped URLs.
     */
    fun createSanitizer(type: Int): Sanitizer {
        return SanitizerChain().run {
            // only type 2 gets the Instabug request sanitizer
            if (type == 2) {
                addSanitizer(instabugRequestSanitizerFactory.create())
            }
            addSanitizer(userDefinedSanitizerFactory.create())
            this
        }
    }

    override fun create(type: Any): Sanitizer {
        // Accepts any Number; fractional values are truncated by toInt.
        return createSanitizer((type as Number).toInt())
    }

}
