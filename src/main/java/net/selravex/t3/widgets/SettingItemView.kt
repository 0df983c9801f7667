/*
 * Provides a settings row built from an inflated binding. Its title, description, arrow and switch
 * come from XML attributes, and the description can later be read or replaced through setContent
 * and getContent.
 */
package net.selravex.t3.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import net.selravex.t3.R
import net.selravex.t3.databinding.ItemSettingBinding

class SettingItemView : LinearLayoutCompat {
    /**
     * Assigned in the constructor, so it is initialized before any code outside the class can
     * reach it.
     */
    lateinit var binding: ItemSettingBinding;

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributes: AttributeSet?) : this(context, attributes, 0)
    constructor(context: Context, attributes: AttributeSet?, defStyle: Int) : super(
        context,
        attributes,
        defStyle
    ) {
        // Inflates the row into this layout so its children become direct children of the view,
        // and then centres them vertically.
        binding = ItemSettingBinding.inflate(LayoutInflater.from(context), this)
        gravity = Gravity.CENTER_VERTICAL

        val styleable = R.styleable.SettingItemView

        val typedArray = context.obtainStyledAttributes(attributes, styleable, 0, 0)

        // attribute indices within R.styleable.SettingItemView
        val label = typedArray.getString(R.styleable.SettingItemView_title)
        val desc = typedArray.getString(R.styleable.SettingItemView_desc)
        // A missing showArrow or showSwitch attribute counts as false, so the arrow and the switch
        // stay hidden unless the XML enables them.
        val showArrow = typedArray.getBoolean(R.styleable.SettingItemView_showArrow, false)
        val showSwitch = typedArray.getBoolean(R.styleable.SettingItemView_showSwitch, false)

        binding.tvLabel.text = label
        binding.tvDesc.text = desc
        binding.ivArrow.visibility = if (showArrow) View.VISIBLE else View.GONE
        binding.btnSwitch.visibility = if (showSwitch) View.VISIBLE else View.GONE
        // Must run only after every value has been read, because the TypedArray cannot be used
        // once it is recycled.
        typedArray.recycle()
    }

    /**
     * Writes to the same description view that the desc attribute filled, replacing that text.
     */
    fun setContent(content: String?) {
        binding.tvDesc.text = content
    }

    /**
     * Reads back the description view, so it returns whatever the desc attribute or the last
     * setContent call put there.
     */
    fun getContent(): String {
        return binding.tvDesc.text.toString();
    }
}
