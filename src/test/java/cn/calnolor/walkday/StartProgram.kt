package cn.calnolor.walkday

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import cn.calnolor.walkday.view.StartActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The program's start in its host (README: the start command): MyApp, then StartActivity, on the backend stand-in.
 * The looper runs until the next screen opens; each screen's name and visible texts are printed and its picture is
 * written to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram : AppTest() {

    @Test
    fun start() {
        println("backend stand-in: ${server.baseUrl()}")
        // setup() brings StartActivity to resumed. Each later screen comes from an intent the
        // previous one started.
        var activity: Activity = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // At most five screens are shown. The loop ends early when no screen opens within 10 s.
        for (screen in 1..5) {
            show(screen, activity)
            var next = nextStarted()
            var waited = 0
            // Polls every 100 ms of Robolectric clock, up to 10000 ms, which is 100 steps.
            while (next == null && waited < 10000) {
                idleFor(100)
                waited += 100
                next = nextStarted()
            }
            if (next == null) break
            activity = open(next)
        }
    }

    private fun show(screen: Int, activity: Activity) {
        idle()
        println("== screen $screen: ${activity.javaClass.simpleName}")
        println(texts(activity.window.decorView).filter { it.isNotBlank() }.joinToString(" | "))
        // printed keeps a dialog from being listed again when show() runs again after a tap.
        for (dialog in ShadowDialog.getShownDialogs().filter { it.isShowing && it !in printed }) {
            printed += dialog
            val texts = texts(dialog.window!!.decorView).filter { it.isNotBlank() }
            println("   dialog: " + texts.joinToString(" | "))
            // the first-run agreement: the user accepts it, and the home tab opens
            val agree = views(dialog.window!!.decorView).firstOrNull { it is TextView && it.text.toString() == "同意并进入" }
            if (agree != null) {
                println("   (taps 同意并进入)")
                agree.performClick()
                show(screen, activity)
                // The screen is shown afresh after the tap, and this call ends, so no picture is
                // taken with the agreement open.
                return
            }
        }
        val root = activity.window.decorView
        // coerceAtLeast(1) is needed because createBitmap rejects a zero width or height, which a
        // view not yet laid out has.
        val picture = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        // Files are named by step and class, so the first screen is written to
        // 1-StartActivity.png.
        val file = File("target/screens/$screen-${activity.javaClass.simpleName}.png")
        // The folder is created on first use; mkdirs does nothing when it already exists.
        file.parentFile.mkdirs()
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: $file")
    }

    private val printed = mutableSetOf<Dialog>()
}
