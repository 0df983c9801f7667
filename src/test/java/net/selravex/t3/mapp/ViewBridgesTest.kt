/*
 * Checks that page scripts can drive real Android views through their bridges. Each test writes a
 * page (a script plus a JSON layout, with any extra layout files) using writePage and opens it
 * with openPage. It then runs script functions with page.js and reads results two ways: from the
 * views through page.view, and from the script's out array, which is compared as one string joined
 * by '|'. openHandles wraps a block and returns how many script handles it left open, so callbacks
 * must not leak them. freshProcess runs before each test so no page or stored state carries over.
 */
package net.selravex.t3.mapp

import net.selravex.t3.freshProcess
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.selravex.t3.waitFor
import net.selravex.t3.widgets.SimpleRecyclerView
import org.apache.commons.lang3.reflect.FieldUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * A vertical LinearLayout with one view of each bridged kind, each with an id the scripts look up
 * by findViewById. The radio group holds r1 and r2 so that a click on r2 can be told apart from
 * r1.
 */
private const val VIEWS = """{"type":"LinearLayout","orientation":"vertical","children":[
  {"type":"TextView","id":"t"},{"type":"EditText","id":"e"},{"type":"Button","id":"btn","text":"b"},
  {"type":"CheckBox","id":"cb"},{"type":"RadioGroup","id":"rg","children":[{"type":"RadioButton","id":"r1"},{"type":"RadioButton","id":"r2"}]},
  {"type":"AutoCompleteTextView","id":"ac"},{"type":"ImageView","id":"img"}]}"""

/** Texts of the TextViews under [v], depth first, joined by commas. */
private fun texts(v: View): String = if (v is ViewGroup) (0 until v.childCount).joinToString(",") { texts(v.getChildAt(it)) } else (v as? TextView)?.text?.toString() ?: ""

@RunWith(RobolectricTestRunner::class)
class ViewBridgesTest {
    @Before fun setUp() = freshProcess()

    @Test
    fun textsHintsSizesColoursAndStates() {
        // Colours go in as '#RRGGBB' strings and visibility as the raw int 8, which is View.GONE.
        // findViewById on a plain TextView with an unknown id must give the script undefined,
        // which is what the last entry of out checks.
        writePage("props", """var t = activity.findViewById('t'), e = activity.findViewById('e'), cb = activity.findViewById('cb');
            t.setText('hi'); t.setHint('hint'); t.setTextSize(30); t.setTextColor('#FF0000'); t.setBackgroundColor('#00FF00');
            e.setVisibility(8); e.setEnabled(false); e.setSelected(true); cb.setChecked(true);
            activity.findViewById('img').setImageResource('http://127.0.0.1:9/none.png');
            var out = [t.getText(), t.getHint(), t.getTextSize(), cb.isChecked(), t.findViewById('x') === undefined];""", VIEWS)
        val page = openPage("mini-app://net.selravex.t3/props").get()
        // The five values read back by the script are joined by '|', and the booleans print as
        // true.
        assertEquals("hi|hint|30|true|true", out(page))
        val t = page.view<TextView>("t")
        // '#FF0000' and '#00FF00' must parse to Color.RED and Color.GREEN, and the background must
        // be a ColorDrawable, or the cast fails.
        assertEquals(Color.RED, t.currentTextColor)
        assertEquals(Color.GREEN, (t.background as ColorDrawable).color)
        val e = page.view<EditText>("e")
        // Visibility 8 from the script must arrive as View.GONE, together with the enabled and
        // selected flags.
        assertEquals(listOf(View.GONE, false, true), listOf(e.visibility, e.isEnabled, e.isSelected))
        assertTrue(page.view<CheckBox>("cb").isChecked)
        // Glide took the url for the image view
        assertNotNull(page.view<ImageView>("img").getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
    }

    @Test
    fun listenersCallTheScript() {
        // Every listener pushes a tagged string into out, so the final string shows both which
        // callbacks fired and in what order. clickTwice clicks twice back to back in one script
        // call.
        writePage("listen", """var out = [];
            var btn = activity.findViewById('btn'), e = activity.findViewById('e'), ac = activity.findViewById('ac');
            btn.setOnClickListener(function () { out.push('click'); });
            function clickTwice() { btn.performClick(); btn.performClick(); }
            e.addTextChangedListener({beforeTextChanged: function (s) { out.push('before:' + s); },
                                      afterTextChanged: function (s) { out.push('after:' + s); }});
            e.setOnEditorActionListener(function (s) { out.push('action:' + s); });
            activity.findViewById('cb').setCheckboxOnCheckChangedListener(function (c) { out.push('checked:' + c); });
            activity.findViewById('rg').setRadioGroupCheckedChangedListener(function (id) { out.push('radio:' + id); });
            ac.setAutoCompleteData(['apple', 'banana']);
            ac.setAutoCompleteDataSelectedCallback(function (s) { out.push('picked:' + s); });""", VIEWS)
        val page = openPage("mini-app://net.selravex.t3/listen").get()
        val e = page.view<EditText>("e")
        // the script's callbacks leave no handle open
        assertEquals(0, page.openHandles {
            // a second click within 500 ms is dropped
            page.js("clickTwice()")
            // Changing the text from "" to "ab" gives "before:" (the old, empty text) and then
            // "after:ab". The script gave no onTextChanged, so there is no entry for it.
            e.setText("ab")
            // The editor-action callback receives the field's current text, which gives
            // "action:ab".
            e.onEditorAction(EditorInfo.IME_ACTION_DONE)
        })
        page.view<CheckBox>("cb").isChecked = true
        // The radio callback receives the id string "r2" from the layout, not a numeric view id.
        page.view<View>("r2").performClick()
        val ac = page.view<AutoCompleteTextView>("ac")
        // Filtering runs asynchronously, so waitFor polls for up to 5000 ms. Of 'apple' and
        // 'banana', only banana matches "an", and banana does not start with "an", so the match is
        // not a plain prefix test.
        ac.setText("an")
        waitFor(5000, "suggestions") { ac.adapter.count == 1 }
        // a later filter pass leaves the results of an earlier one as they are
        val filtering = Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java).apply { isAccessible = true }
        val filter = (ac.adapter as Filterable).filter
        val first = filtering.invoke(filter, "an")
        filtering.invoke(filter, "pp")
        // The first pass's values field must still hold ["banana"] after the "pp" pass, so each
        // pass must build its own list.
        assertEquals(listOf("banana"), FieldUtils.readField(first, "values", true))
        // The item listener is called directly with position 0, the banana row, and it reaches the
        // script as "picked:banana".
        ac.onItemClickListener.onItemClick(null, ac.adapter.getView(0, null, ac.parent as ViewGroup), 0, 0)
        assertEquals("click|before:|after:ab|action:ab|checked:true|radio:r2|picked:banana", out(page))
    }

    @Test
    fun recyclerRowsAndTableItems() {
        // The row binder gets pos counting the header, so the first row binds with pos 1 and reads
        // items[0] = 'a', while its getAdapterPosition reads 0. In edit(), the rv positions 1, 2,
        // 1 are the array indices plus one: [a,b,c] becomes [x,a,b,c], then [x,b,c], then [y,b,c],
        // then [y,b,c,z]. more() adds 20 rows of 30dp so the 300dp list can scroll.
        writePage("lists", """var items = [{n: 'a'}, {n: 'b'}, {n: 'c'}], out = [];
            var rv = activity.findViewById('rv');
            rv.setRecyclerOnHeaderBindListener(function (h) { h.findViewById('title').setText(items.length + ' items'); });
            rv.setOnItemBindListener(function (row, pos) { row.findViewById('name').setText(items[pos - 1].n + '@' + row.getAdapterPosition()); });
            rv.setRecyclerOnScrollListener(function () { out.push('bottom'); });
            rv.setSimpleItemData(items);
            function edit() {
              items.splice(0, 0, {n: 'x'}); rv.insertItem({n: 'x'}, 1);
              items.splice(1, 1); rv.removeItem(2);
              items[0] = {n: 'y'}; rv.updateItem({n: 'y'}, 1);
              items.push({n: 'z'}); rv.appendItem({n: 'z'});
            }
            function more() { for (var i = 0; i < 20; i++) { items.push({n: 'm'}); rv.appendItem({n: 'm'}); } }
            var table = activity.findViewById('table');
            function table1() { table.setAllItems([{text: 'c1'}, {text: 'c2'}], [{text: 'r1'}], [[{text: 'v11'}, {text: 'v12'}]]); }
            function table2() {
              table.setColumnHeaderItems([{text: 'C'}]); table.setRowHeaderItems([{text: 'R1'}, {text: 'R2'}]);
              table.setSuperTableItemData([[{text: '1'}], [{text: '2'}]]);
            }""",
            """{"type":"LinearLayout","orientation":"vertical","children":[
              {"type":"SimpleRecyclerView","id":"rv","headerLayout":"head.json","simpleItemLayout":"row.json","layout_width":"match_parent","layout_height":"300dp"},
              {"type":"SuperTableView","id":"table"}]}""", "",
            "head.json" to """{"type":"TextView","id":"title","layout_height":"30dp"}""",
            "row.json" to """{"type":"LinearLayout","layout_height":"30dp","children":[{"type":"TextView","id":"name"}]}""")
        val page = openPage("mini-app://net.selravex.t3/lists").get()
        val rv = page.view<RecyclerView>("rv")
        fun rows() = texts(rv)
        // The header is bound with items.length = 3, and rows a, b and c show adapter positions 0
        // to 2.
        assertEquals("3 items,a@0,b@1,c@2", rows())
        // binds of rows and header, list and table data leave no script handle open
        assertEquals(0, page.openHandles { page.js("edit()"); ShadowLooper.idleMainLooper() })
        // The header still says "3 items" with four rows, so these item edits do not rebind the
        // header.
        assertEquals("3 items,y@0,b@1,c@2,z@3", rows())
        // Position 0 is the header, so this rebinds only the header binder.
        assertEquals(0, page.openHandles { rv.adapter!!.notifyItemChanged(0); ShadowLooper.idleMainLooper() })
        // Before more(), the 30dp header plus four 30dp rows is 150dp, which fits in 300dp, so
        // there is nothing to scroll and no bottom event.
        assertFalse(out(page).contains("bottom"))
        page.js("more()")
        ShadowLooper.idleMainLooper()
        rv.scrollBy(0, 5000)
        // Exactly one "bottom" entry is expected from the scroll to the end.
        assertEquals("bottom", out(page))

        val table = page.view<ViewGroup>("table")
        assertEquals(0, page.openHandles { page.js("table1()") })
        // The leading empty entry comes from a view with no text ahead of the headers. After it
        // come the column headers, then the row header, then its cells.
        assertEquals(",c1,c2,r1,v11,v12", texts(table))
        assertEquals(0, page.openHandles { page.js("table2()") })
        // The old c1, c2 and r1 are gone, so each setter replaces its part. Rows interleave their
        // header with their cells: R1 with 1, R2 with 2.
        assertEquals(",C,R1,1,R2,2", texts(table))
    }

    @Test
    fun listGivenAgainAndHeaderRemoved() {
        writePage("refresh", "", """{"type":"SimpleRecyclerView","id":"rv","headerLayout":"head.json","simpleItemLayout":"row.json","layout_height":"300dp"}""", "",
            "head.json" to """{"type":"TextView","text":"head","layout_height":"30dp"}""",
            "row.json" to """{"type":"TextView","text":"row","layout_height":"30dp"}""")
        // The view is read as SimpleRecyclerView so that its properties can be set from Kotlin
        // without a script.
        val rv = openPage("mini-app://net.selravex.t3/refresh").get().view<SimpleRecyclerView>("rv")
        // the same list given again (a refresh) is shown once, and the caller's list is left as it is
        val data = mutableListOf(JSONObject(), JSONObject())
        rv.simpleItemData = data
        // The same list object is set twice. The checks below expect two rows, not four, and the
        // caller's list still at two elements.
        rv.simpleItemData = data
        ShadowLooper.idleMainLooper()
        assertEquals(2, data.size)
        assertEquals("head,row,row", texts(rv))
        // Setting the header file to null removes the header once the main looper has run.
        rv.headerLayoutFile = null
        ShadowLooper.idleMainLooper()
        assertFalse(texts(rv).contains("head"))
    }
}
