/*
 * Sends the home page's t3 URI through AppRoutes and checks that it starts HomeActivity. Its list
 * must show fourteen tiles with set shapes, background tints and text colours, and its tiles and
 * settings menu item must start the expected screens. Each started() call takes the next started
 * intent off Robolectric's queue, so every click is checked against only the intent that click
 * caused.
 */
package net.selravex.t3.ui

import net.selravex.t3.freshProcess
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.RelativeCornerSize
import net.selravex.t3.AppRoutes
import net.selravex.t3.R
import net.selravex.t3.mapp.MiniAppActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Before
    fun setUp() = freshProcess()

    /**
     * A relative top-left corner means a round tile: "C" when it is square, otherwise "?". With
     * fixed corners, a square gives "S" and a height of half the width gives "R", so a 200 by 100
     * tile is "R".
     */
    private fun shape(b: MaterialButton) = b.layoutParams.let {
        when {
            b.shapeAppearanceModel.topLeftCornerSize is RelativeCornerSize -> if (it.width == it.height) "C" else "?"
            it.width == it.height -> "S"
            it.height == it.width / 2 -> "R"
            else -> "?"
        }
    }

    @Test
    fun tilesInTheirShapesAndColoursOpenTheirRoutes() {
        AppRoutes.route("t3://net.selravex.t3/page/home", -1, null)
        val intent = started()!!
        assertEquals(HomeActivity::class.java.name, intent.component?.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.rcvActionList)
        assertEquals(14, list.adapter!!.itemCount)
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !!
        // also fails the test when any tile is off screen.
        val tiles = (0 until 14).map { list.findViewHolderForAdapterPosition(it)!!.itemView as MaterialButton }
        assertEquals("RRSSSSSSSSCCCC", tiles.joinToString("") { shape(it) })
        val colours = "C13324 104498 FFFFFF FFFFFF F59443 FFFFFF F59443 34A669 FFFFFF F59443 F59443 FFFFFF F59443 FFFFFF"
        // Masking with 0xFFFFFF drops the alpha byte, so opaque white 0xFFFFFFFF prints as FFFFFF.
        assertEquals(colours, tiles.joinToString(" ") { "%06X".format(it.backgroundTintList!!.defaultColor and 0xFFFFFF) })
        // White tiles keep readable grey text.
        tiles.forEach {
            // 0xFF666666 is a Long literal in Kotlin, so toInt() turns it into the same signed
            // ARGB Int that the view reports.
            assertEquals(if (it.backgroundTintList!!.defaultColor == Color.WHITE) 0xFF666666.toInt() else Color.WHITE, it.currentTextColor)
        }

        tiles[2].performClick()
        started()!!.let {
            assertEquals(MiniAppActivity::class.java.name, it.component?.className)
            assertEquals("simplelist", it.getStringExtra("t3.page.id"))
        }
        tiles[3].performClick()
        assertEquals(AppSettingActivity::class.java.name, started()?.component?.className)
        tiles[4].performClick()
        // No intent is queued after the fifth tile is clicked.
        assertNull(started())
        shadowOf(home).clickMenuItem(R.id.m_setting)
        assertEquals(AppSettingActivity::class.java.name, started()?.component?.className)
    }
}
