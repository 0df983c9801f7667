/*
 * Builds the default rect provider, taking the view filter and rect mapper from CoreServiceLocator
 * unless the caller supplies its own.
 */
package com.instabug.library.screenshot.instacapture

import com.instabug.library.internal.servicelocator.CoreServiceLocator

internal object ViewRectProviderFactory {
    fun createRectProvider(
        viewsFilter: TypeMapping = CoreServiceLocator.getComposedViewsFilter(),
        viewToRectMapper: ViewRectMapper = CoreServiceLocator.getViewsToRectMapper()
    ): ScreenshotRectProvider = DefaultScreenshotRectProvider(viewsFilter, viewToRectMapper)
}
