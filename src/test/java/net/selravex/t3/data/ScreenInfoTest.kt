/*
 * Round-trips ScreenInfo through a Moshi adapter. The polymorphic children list is written with a
 * viewType label for each element kind, and each element is read back into the same subtype. The
 * second test fixes the reading rules: missing keys take constructor defaults and explicit nulls
 * stay null. An unknown label, a missing label, or a null where a field is non-null each throw
 * JsonDataException.
 */
package net.selravex.t3.data

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenInfoTest {
    private val adapter = Moshi.Builder().build().adapter(ScreenInfo::class.java)

    @Test
    fun everyElementKindReadsBackWhatWasWritten() {
        val info = ScreenInfo("表单", listOf(
            TextUiElementParam("名称", mapOf("color" to "red")),
            InputUiElementParam("h", "number", "d", "x", "l"),
            CheckboxUiElementParam(listOf(ImageUiElementParam("a.png")), "c", "cd", "1"),
            FormUiElementParam(listOf(TextUiElementParam()), "f"),
            RadioGroupUiElementParam(listOf(DataChoiceItem("1", "one")), "rd", "1"),
            ImageUiElementParam("b.png"),
        ))
        assertEquals(info, adapter.fromJson(adapter.toJson(info)))
        // The exact string also fixes the key order: title comes before children, and viewType
        // comes ahead of the element's own fields.
        assertEquals("""{"title":"t","children":[{"viewType":"Image","src":"a"}]}""",
            adapter.toJson(ScreenInfo("t", listOf(ImageUiElementParam("a")))))
    }

    @Test
    fun absentKeysTakeDefaultsGivenNullsStayAndBadLabelsFail() {
        // An empty object gives the default title and null children, so children has no default
        // list.
        assertEquals(ScreenInfo("默认标题", null), adapter.fromJson("{}"))
        // Six labels, one per element kind; each bare object must decode to that kind's default
        // instance.
        val kinds = listOf("Text", "Input", "CheckBox", "Form", "RadioGroup", "Image")
        assertEquals(
            ScreenInfo(null, listOf(TextUiElementParam(), InputUiElementParam(), CheckboxUiElementParam(), FormUiElementParam(),
                RadioGroupUiElementParam(), ImageUiElementParam(), InputUiElementParam(inputType = null),
                CheckboxUiElementParam(children = null), FormUiElementParam(children = null), RadioGroupUiElementParam(children = null))),
            adapter.fromJson("""{"title":null,"children":[${kinds.joinToString(",") { """{"viewType":"$it"}""" }},
                {"inputType":null,"viewType":"Input"},{"viewType":"CheckBox","children":null},
                {"viewType":"Form","children":null},{"viewType":"RadioGroup","children":null}]}""")
        )
        // Each bad child is parsed in its own document: an unknown label, no viewType at all, and
        // a null attr, which Text rejects.
        for (bad in listOf("""{"viewType":"Video"}""", """{"label":"x"}""", """{"viewType":"Text","attr":null}"""))
            assertThrows(bad, JsonDataException::class.java) { adapter.fromJson("""{"children":[$bad]}""") }
    }
}
