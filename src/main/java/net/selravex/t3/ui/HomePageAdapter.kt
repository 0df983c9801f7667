/*
 * Turns a list of HomeItemConfigBean into MaterialButton tiles. getItemViewType maps each shape to
 * a view type, and onCreateViewHolder picks the matching layout. onBindViewHolder then sets the
 * caption, tint and text colour, sizes the tile from the screen width, and routes taps through
 * AppRoutes. createTestData supplies the fixed tiles HomeActivity shows.
 */
package net.selravex.t3.ui

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import net.selravex.t3.AppRoutes
import net.selravex.t3.R

class HomePageAdapter(private val activity: HomeActivity, private val homeItems: List<HomeItemConfigBean>) :
    RecyclerView.Adapter<HomePageItemVH>() {
    /**
     * The square layout is the default, so any type other than rect or circle inflates it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomePageItemVH {
        val layoutInflater = LayoutInflater.from(parent.context)
        var layout = R.layout.item_home_grid_square
        when (viewType) {
            itemTypeRect -> layout = R.layout.item_home_grid_rect
            itemTypeCircle -> layout = R.layout.item_home_grid_circle
        }
        val view = layoutInflater.inflate(layout, parent, false)
        return HomePageItemVH(view)
    }

    override fun onBindViewHolder(holder: HomePageItemVH, position: Int) {
        // Each item layout's root must be a MaterialButton, or this cast throws.
        val button: MaterialButton = holder.itemView as MaterialButton
        button.text = homeItems[position].title
        // Color.parseColor throws IllegalArgumentException for a string that is not a colour, such
        // as an empty one.
        val bgColor = Color.parseColor(homeItems[position].bgColor)
        // Pure white tiles get grey text so the title stays readable on the white tint; others
        // get the layouts' white text back, since a recycled view may carry the grey.
        if (Color.WHITE == bgColor) {
            button.setTextColor(Color.parseColor("#666666"))
        } else {
            button.setTextColor(Color.WHITE)
        }
        // Tinting keeps the layout's background drawable, so rectangles, squares and circles keep
        // their shapes and only change colour.
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(bgColor))
        // The system resources give the full display width in pixels, not the RecyclerView's
        // width.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val padding = activity.resources.getDimensionPixelSize(R.dimen.home_page_padding)
        when (getItemViewType(position)) {
            itemTypeRect -> {
                // Two rectangles share a row with one gap; with a 1080 px screen, 16 px page
                // padding and 8 px item gap, the width is (1080 - 32 - 8) / 2 = 520 and the height
                // 260.
                val rectWidth =
                    (screenWidth - padding * 2 - activity.resources.getDimensionPixelSize(R.dimen.home_action_item_padding))/2
                holder.itemView.layoutParams.width = rectWidth
                holder.itemView.layoutParams.height = rectWidth / 2
            }
            itemTypeCircle, itemTypeSquare -> {
                // Four tiles share a row with three gaps; on the same numbers the result is (1080
                // - 32 - 24) / 4 = 256 px square, and integer division drops any remainder.
                val squareWidth =
                    (screenWidth - padding * 2 - activity.resources.getDimensionPixelSize(R.dimen.home_action_item_padding) * 3) / 4
                holder.itemView.layoutParams.width = squareWidth
                holder.itemView.layoutParams.height = squareWidth
            }
            else -> {
            val squareWidth =
                (screenWidth - padding * 2 - activity.resources.getDimensionPixelSize(R.dimen.home_action_item_padding))/2
            holder.itemView.layoutParams.width = squareWidth
            holder.itemView.layoutParams.height = squareWidth / 2
            }

        }

        // The position captured at bind time picks the item, and its router string, even an empty
        // one, goes to AppRoutes.route unchanged.
        holder.itemView.setOnClickListener {
            val router = homeItems[position].router
            AppRoutes.route(router, -1, null)
        }
    }

    override fun getItemCount(): Int {
        return homeItems.size
    }

    /**
     * RECT maps to the rect type and CIRCLE to circle; every other shape maps to square.
     */
    override fun getItemViewType(position: Int): Int {
        when (homeItems[position].shape) {
            ItemShape.RECT -> {
                return itemTypeRect
            }
            ItemShape.CIRCLE -> {
                return itemTypeCircle
            }
            else -> {
                return itemTypeSquare
            }
        }
    }
}

/**
 * These view type values only need to be distinct from one another.
 */
private const val itemTypeRect = 0
private const val itemTypeCircle = 1
private const val itemTypeSquare = 2

/**
 * Returns two rectangles, eight squares and four circles; with the sizes above they fill one row
 * of rectangles, two rows of squares and one of circles. Captions with "\n" wrap onto two lines.
 */
fun createTestData():List<HomeItemConfigBean> {
    return listOf(
        HomeItemConfigBean(
            ItemShape.RECT,
            "#C13324",
            "mini-app://net.selravex.t3/counter?input=张三你好",
            "特殊处理"
        ),
        HomeItemConfigBean(ItemShape.RECT, "#104498", "mini-app://net.selravex.t3/jianhuo", "商品查询"),

        HomeItemConfigBean(ItemShape.SQUARE, "#FFFFFF", "mini-app://net.selravex.t3/simplelist", "文案"),
        HomeItemConfigBean(ItemShape.SQUARE, "#FFFFFF", "t3://net.selravex.t3/page/setting", "设置\n更新"),
        HomeItemConfigBean(ItemShape.SQUARE, "#F59443", "", "拣货\n归还"),
        HomeItemConfigBean(ItemShape.SQUARE, "#FFFFFF", "", "拣货\n归还"),
        HomeItemConfigBean(ItemShape.SQUARE, "#F59443", "", "移库"),
        HomeItemConfigBean(ItemShape.SQUARE, "#34A669", "", "移库\n二"),
        HomeItemConfigBean(ItemShape.SQUARE, "#FFFFFF", "", "盘点"),
        HomeItemConfigBean(ItemShape.SQUARE, "#F59443", "", "快速\n登记"),

        HomeItemConfigBean(ItemShape.CIRCLE, "#F59443", "", "商品查询"),
        HomeItemConfigBean(ItemShape.CIRCLE, "#FFFFFF", "", "拣货"),
        HomeItemConfigBean(ItemShape.CIRCLE, "#F59443", "", "拣货"),
        HomeItemConfigBean(ItemShape.CIRCLE, "#FFFFFF", "", "拣货"),
    )
}
