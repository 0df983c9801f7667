/*
 * Keeps several RecyclerViews scrolled together through one shared listener that replays each
 * scroll delta on the other bound views. It also records the vertical offset of the last view to
 * come to rest, so a view can later be moved back to it. disable and enable detach and reattach
 * that listener on every bound view.
 */
package net.selravex.t3.mapp

import androidx.recyclerview.widget.RecyclerView

/**
 * 同步多个recyclerView的滚动
 * <p>
 * 其思路是，当其中一个recyclerView发生滚动时，其它的跟着滚动相同的距离
 */
class ScrollSynchronizer {

    val boundRecyclerViews = ArrayList<RecyclerView>()
    var verticalOffset = 0

    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // 除了当前滚动View，其余全部滚动
            boundRecyclerViews.filter { it != recyclerView }.forEach {
                it.removeOnScrollListener(this)
                it.scrollBy(dx, dy)
                it.addOnScrollListener(this)
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                verticalOffset = recyclerView.computeVerticalScrollOffset()
            }
        }
    }

    /**
     * Re-adding a view first drops its listener and list entry so it is registered only once.
     */
    fun add(view: RecyclerView) {
        // 如果已经存在，先移除再添加
        if (boundRecyclerViews.contains(view)) {
            view.removeOnScrollListener(scrollListener)
            boundRecyclerViews.remove(view)
        }

        // 添加滚动监听
        view.addOnScrollListener(scrollListener)
        boundRecyclerViews.add(view)
    }

    fun scrollToLastOffset(rv: RecyclerView) {
        // scroll temporally
        // disable scroll listener
        rv.removeOnScrollListener(scrollListener)
        val currentVOffset = rv.computeVerticalScrollOffset()

        // 偏移不一致时滚动到记录的位置
        if (currentVOffset != verticalOffset) {
            // Example: recorded 300 and current 120 scroll down by 180; the listener is off, so
            // the other views stay put.
            rv.scrollBy(0, verticalOffset - currentVOffset)
        }
        // enable scroll listener
        rv.addOnScrollListener(scrollListener)
    }

    fun disable() {
        boundRecyclerViews.forEach {
            it.removeOnScrollListener(scrollListener)
        }
    }

    fun enable() {
        boundRecyclerViews.forEach {
            it.addOnScrollListener(scrollListener)
        }
    }

    fun addAll(recyclerViews: List<RecyclerView>) {
        recyclerViews.forEach {
            add(it)
        }
    }
}
