package net.selravex.t3.widgets

/**
 * Attribute names matched in layout JSON.
 */
private const val ATTR_HEADER_LAYOUT = "headerLayout"
private const val ATTR_SIMPLE_ITEM_LAYOUT = "simpleItemLayout"

/**
 * Keeps the header row's view type apart from ordinary item rows.
 */
private const val VIEW_TYPE_HEADER = 1
private const val VIEW_TYPE_ITEM = 2
