/*
 * Enumerates three plain shape values: RECT, CIRCLE and SQUARE, with no data.
 */
package net.selravex.t3.ui

enum class ItemShape {
    RECT,CIRCLE,SQUARE
}
