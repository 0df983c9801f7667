/*
 * Lets Proteus layouts declare a FlexboxLayout. Each layout node produces a ProteusFlexboxLayout,
 * and five CSS-style string attributes are mapped onto the view's flexbox properties. Every
 * attribute follows the same rule: a known keyword sets the matching constant, null leaves the
 * view's current setting unchanged, and any other string throws. Because of this, a misspelt
 * keyword in a layout fails while the view is being built rather than being silently ignored.
 */
package net.selravex.t3.widgets

import android.view.ViewGroup
import com.flipkart.android.proteus.ProteusContext
import com.flipkart.android.proteus.ProteusView
import com.flipkart.android.proteus.ViewTypeParser
import com.flipkart.android.proteus.processor.StringAttributeProcessor
import com.flipkart.android.proteus.value.Layout
import com.flipkart.android.proteus.value.ObjectValue
import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent

/**
 * V is bound to FlexboxLayout so that every processor below can set flexDirection, flexWrap and
 * the alignment properties directly on the view it is given.
 */
class FlexboxLayoutParser<V : FlexboxLayout> : ViewTypeParser<V>() {
    override fun createView(
        context: ProteusContext,
        layout: Layout,
        data: ObjectValue,
        parent: ViewGroup?,
        dataIndex: Int
    ): ProteusView {
        // The layout, data, parent and dataIndex arguments are ignored, so every node of this type
        // gets a fresh view that is configured only through the attribute processors.
        return ProteusFlexboxLayout(context)
    }

    override fun addAttributeProcessors() {
        // Keywords are matched exactly and are case-sensitive. For example, "row-reverse" selects
        // FlexDirection.ROW_REVERSE, but "Row" falls through to the throwing branch.
        addAttributeProcessor("flexDirection", object : StringAttributeProcessor<V>() {
            override fun setString(view: V, value: String?) {
                when (value) {
                    "row" -> {
                        view.flexDirection = FlexDirection.ROW
                    }
                    "row-reverse" -> {
                        view.flexDirection = FlexDirection.ROW_REVERSE
                    }
                    "column" -> {
                        view.flexDirection = FlexDirection.COLUMN
                    }
                    "column-reverse" -> {
                        view.flexDirection = FlexDirection.COLUMN_REVERSE
                    }
                    // A null value is allowed and does nothing, so the view keeps whatever
                    // direction it already had.
                    null -> {
                    }
                    else -> {
                        // The exception escapes from attribute processing, so one bad value stops
                        // the whole layout from being built.
                        throw IllegalArgumentException("Invalid value for flexDirection:   $value")
                    }
                }
            }
        })

        // Only "nowrap", "wrap" and "wrap-reverse" are accepted. Any other value, including an
        // empty string, throws.
        addAttributeProcessor("flexWrap", object : StringAttributeProcessor<V>() {
            override fun setString(view: V, value: String?) {
                when (value) {
                    "nowrap" -> {
                        view.flexWrap = FlexWrap.NOWRAP
                    }
                    "wrap" -> {
                        view.flexWrap = FlexWrap.WRAP
                    }
                    "wrap-reverse" -> {
                        view.flexWrap = FlexWrap.WRAP_REVERSE
                    }
                    null -> {
                    }
                    else -> {
                        throw IllegalArgumentException("Invalid value for flexWrap:   $value")
                    }
                }
            }
        })

        // Exactly five keywords are accepted here. A value outside those five throws, just like
        // the other attributes.
        addAttributeProcessor("justifyContent", object : StringAttributeProcessor<V>() {
            override fun setString(view: V, value: String?) {
                when (value) {
                    "flex-start" -> {
                        view.justifyContent = JustifyContent.FLEX_START
                    }
                    "flex-end" -> {
                        view.justifyContent = JustifyContent.FLEX_END
                    }

                    "center" -> {
                        view.justifyContent = JustifyContent.CENTER
                    }
                    "space-between" -> {
                        view.justifyContent = JustifyContent.SPACE_BETWEEN
                    }
                    "space-around" -> {
                        view.justifyContent = JustifyContent.SPACE_AROUND
                    }
                    null -> {
                    }
                    else -> {
                        throw IllegalArgumentException("Invalid value for justifyContent:   $value")
                    }
                }
            }
        })

        // Unlike justifyContent, this attribute accepts "baseline" and "stretch" and has no
        // space-* options, so each attribute needs its own list of keywords.
        addAttributeProcessor("alignItems", object : StringAttributeProcessor<V>() {
            override fun setString(view: V, value: String?) {
                when (value) {
                    "flex-start" -> {
                        view.alignItems = AlignItems.FLEX_START
                    }
                    "flex-end" -> {
                        view.alignItems = AlignItems.FLEX_END
                    }

                    "center" -> {
                        view.alignItems = AlignItems.CENTER
                    }
                    "baseline" -> {
                        view.alignItems = AlignItems.BASELINE
                    }
                    "stretch" -> {
                        view.alignItems = AlignItems.STRETCH
                    }
                    null -> {
                    }
                    else -> {
                        throw IllegalArgumentException("Invalid value for alignItems:   $value")
                    }
                }
            }
        })

        // alignContent positions whole flex lines rather than single children, so it only has an
        // effect when flexWrap lets the children wrap onto more than one line.
        addAttributeProcessor("alignContent", object : StringAttributeProcessor<V>() {
            override fun setString(view: V, value: String?) {
                when (value) {
                    "flex-start" -> {
                        view.alignContent = AlignContent.FLEX_START
                    }
                    "flex-end" -> {
                        view.alignContent = AlignContent.FLEX_END
                    }

                    "center" -> {
                        view.alignContent = AlignContent.CENTER
                    }
                    "space-between" -> {
                        view.alignContent = AlignContent.SPACE_BETWEEN
                    }
                    "space-around" -> {
                        view.alignContent = AlignContent.SPACE_AROUND
                    }
                    "stretch" -> {
                        view.alignContent = AlignContent.STRETCH
                    }
                    // Null is ignored here in the same way as for the other four attributes.
                    null -> {
                    }
                    else -> {
                        throw IllegalArgumentException("Invalid value for alignContent:   $value")
                    }
                }
            }
        })
    }

    /**
     * Declares ViewGroup as the parent type, so any attribute not handled here is passed to the
     * ViewGroup parser.
     */
    override fun getParentType(): String {
        return "ViewGroup"
    }

    /**
     * This is the type name that layout nodes use to select this parser.
     */
    override fun getType(): String {
        return "FlexboxLayout"
    }
}
