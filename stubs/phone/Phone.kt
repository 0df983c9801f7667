/*
 * Stand-in for the phone's screen and keys (a device): a console hosted by Robolectric. It boots the
 * app from its manifest (the Application, then the launcher activity), follows the activities the app
 * starts and finishes, prints the screen (activity, title, menu, views with ids and texts, toasts,
 * dialogs) and reads commands from standard input. Started by the README's start command.
 */
package phone

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import com.flipkart.android.proteus.json.R as ProteusR
import java.io.BufferedReader
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess
import net.selravex.t3.scan.QrCamera
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

fun main() {
    val result = JUnitCore.runClasses(PhoneSession::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

/** Not a test: the JUnit entry through which Robolectric hosts the console. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneSession {
    @Test
    fun run() = Phone(System.`in`.bufferedReader()).run()
}

class Phone(private val input: BufferedReader) {
    private val app = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Int>>()
    private var toasts = 0

    private val top get() = stack.last().first.get()

    fun run() {
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
        settle(1000)
        while (true) {
            printScreen()
            print("> ")
            val line = input.readLine()?.trim() ?: return println("(end of input)")
            val word = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            try {
                when (word) {
                    "quit" -> return
                    "" -> continue
                    // Quick taps, 100 ms apart: "repeat 5 click sivVersion".
                    "repeat" -> repeat(rest.substringBefore(' ').toInt()) {
                        command(rest.substringAfter(' ').substringBefore(' '), rest.substringAfter(' ').substringAfter(' ', ""))
                        settle(100)
                    }
                    else -> command(word, rest)
                }
            } catch (e: Exception) {
                println("! $e")
            }
            settle(if (word == "wait") rest.toLongOrNull() ?: 2000 else 1000)
        }
    }

    /**
     * "type" sets the whole text in one setText call, with none of the key events or keyboard
     * input that typing on a phone gives. "back" cancels a showing dialog even when it was made
     * not cancelable, which a phone's back key would leave open. Only when no dialog is showing
     * does "back" call the activity's onBackPressed.
     */
    private fun command(word: String, rest: String) {
        when (word) {
            "type" -> (find(rest.substringBefore(' ')) as EditText).setText(rest.substringAfter(' ', ""))
            "click" -> click(generateSequence(find(rest)) { it.parent as? View }.toList())
            "menu" -> menu(rest)
            "back" -> dialog()?.cancel() ?: top.onBackPressed()
            "broadcast" -> app.sendBroadcast(Intent(rest.substringBefore(' ')).apply {
                rest.split(' ').drop(1).filter { '=' in it }
                    .forEach { putExtra(it.substringBefore('='), it.substringAfter('=')) }
            })
            "scan" -> if (!QrCamera.scan(rest)) println("(no scan screen is open)")
            "shot" -> shot(File(rest))
            "wait" -> {}
            else -> println("commands: type <id|hint> <text> | click <id|text> | menu <id|title> | back | " +
                "broadcast <action> k=v | scan <text> | shot <file.png> | wait [ms] | repeat <n> <command> | quit")
        }
    }

    private fun start(intent: Intent, requestCode: Int) {
        val name = intent.component?.className ?: return println("(no activity for $intent)")
        // The process is not restarted here, so the Application and all static state stay as they
        // were; only the activities on the stack are destroyed and the launch activity is built
        // again.
        if (name.endsWith("PhoenixActivity")) {
            println("(the app asks for a restart: starting it again)")
            while (stack.isNotEmpty()) destroyTop()
            return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, -1)
        }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) while (stack.isNotEmpty()) destroyTop()
        stack.lastOrNull()?.first?.pause()?.stop()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<out Activity>
        stack.add(Robolectric.buildActivity(cls, intent).setup() to requestCode)
    }

    private fun destroyTop() {
        val (controller, _) = stack.removeAt(stack.size - 1)
        if (!controller.get().isDestroyed) controller.pause().stop().destroy()
    }

    /** Lets the main looper and the app's threads run for about [ms], following started and finished activities. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            while (stack.isNotEmpty()) {
                val next = shadowOf(top).nextStartedActivityForResult
                if (next != null) {
                    start(next.intent, next.requestCode); continue
                }
                if (!top.isFinishing) break
                val finished = top
                val requestCode = stack.last().second
                destroyTop()
                if (stack.isEmpty()) {
                    // A phone's process may live on after its last activity finishes, but the
                    // console ends here.
                    println("(the app closed its last screen)"); exitProcess(0)
                }
                if (requestCode >= 0) {
                    shadowOf(top).receiveResult(finished.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
                }
                stack.last().first.restart().resume()
            }
        } while (System.currentTimeMillis() < end)
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun roots(): List<View> = listOfNotNull(dialog()?.window?.decorView, top.window.decorView)

    private fun idOf(v: View): String? = (v.getTag(ProteusR.id.proteus_origin_view_id_str) as? String)
        ?: if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null

    /** The view with this id, hint or text, the dialog's first; a clickable one before the others. */
    private fun find(key: String): View {
        for (root in roots()) {
            val found = ArrayList<View>()
            fun walk(v: View) {
                if (!v.isShown) return
                if (idOf(v) == key || (v as? TextView)?.let { it.text.toString() == key || (it is EditText && it.hint?.toString() == key) } == true) found.add(v)
                (v as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { walk(g.getChildAt(it)) } }
            }
            walk(root)
            found.firstOrNull { it.isClickable }?.let { return it }
            found.firstOrNull()?.let { return it }
        }
        throw NoSuchElementException("no view '$key' on screen")
    }

    /** A tap: the first clickable view from [chain]'s start up, or, first met, the row of a list (its item click). */
    private fun click(chain: List<View>) {
        // performClick and performItemClick call the listeners directly, without the touch
        // handling a finger goes through, so a view that is disabled still gets the click.
        val target = chain.first { it.isClickable || it is AdapterView<*> }
        val row = chain.getOrNull(chain.indexOf(target) - 1)
        if (target is AdapterView<*> && row != null) {
            val position = target.getPositionForView(row)
            target.performItemClick(row, position, target.getItemIdAtPosition(position))
        } else target.performClick()
    }

    /**
     * A phone keeps the options menu and calls onCreateOptionsMenu again only after an invalidate,
     * but each call here builds a new menu and runs both onCreateOptionsMenu and
     * onPrepareOptionsMenu.
     */
    private fun menuItems(): MenuBuilder = MenuBuilder(top).also {
        top.onCreateOptionsMenu(it)
        top.onPrepareOptionsMenu(it)
    }

    private fun menu(key: String) {
        val menu = menuItems()
        val item = (0 until menu.size()).map { menu.getItem(it) }.firstOrNull {
            it.title?.toString() == key || runCatching { app.resources.getResourceEntryName(it.itemId) }.getOrNull() == key
        } ?: throw NoSuchElementException("no menu item '$key'")
        // as a tap does: the item's own click listener first, then the activity
        if (!(item as androidx.appcompat.view.menu.MenuItemImpl).invoke()) top.onOptionsItemSelected(item)
    }

    private fun printScreen() {
        val activity = top
        val title = (activity as? AppCompatActivity)?.supportActionBar?.title ?: activity.title
        println("\n=== ${activity.javaClass.simpleName}: $title ===")
        val menu = menuItems()
        if (menu.size() > 0) println("menu: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title.toString() })
        dialog()?.let { println("[dialog]"); dump(it.window!!.decorView, 1); println("[under the dialog]") }
        dump(activity.window.decorView, 1)
        val shown = ShadowToast.shownToastCount()
        if (shown > toasts) println("toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = shown
    }

    private fun dump(v: View, depth: Int) {
        if (!v.isShown) return
        val id = idOf(v)
        val text = when (v) {
            is EditText -> "[${v.text}]" + (v.hint?.let { " hint=$it" } ?: "")
            is CompoundButton -> "${v.text} (${if (v.isChecked) "on" else "off"})"
            is TextView -> v.text.toString()
            else -> null
        }
        val group = v as? ViewGroup
        if (id != null || !text.isNullOrEmpty()) {
            println("  ".repeat(depth) + v.javaClass.simpleName + (id?.let { " #$it" } ?: "") +
                (text?.let { " \"$it\"" } ?: "") + if (v.isEnabled) "" else " (disabled)")
        }
        group?.let { g -> (0 until g.childCount).forEach { dump(g.getChildAt(it), depth + if (id != null) 1 else 0) } }
    }

    private fun shot(file: File) {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(saved ${file.absolutePath})")
    }
}
