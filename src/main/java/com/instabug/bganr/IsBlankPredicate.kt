/*
 * A predicate that is true for empty or whitespace-only trace lines.
 */
package com.instabug.bganr

internal data object IsBlankPredicate : (String) -> Boolean by String::isBlank
