// Robolectric host driver (not a test of the app): starts the app from LaunchActivity, follows the
// activities it starts, and shows each screen: its visible texts, and a PNG in target/screens/.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dlevel=N]
package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import numbers.game.mlksoft.net.LaunchActivity
import numbers.game.mlksoft.net.MainActivity
import numbers.game.mlksoft.net.MenuGridView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Counts screens across all follow calls and is raised before use, so the first PNG is
     * numbered 01 and two-digit names sort in order up to 99.
     */
    private var screens = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val last = follow(Intent(app, LaunchActivity::class.java))
        // When the launch chain stops on another screen, the menu is opened directly so a run
        // always shows it.
        if (last !is MenuGridView) follow(Intent(app, MenuGridView::class.java))
        // Without -Dlevel, or with a value that is not a whole number, level is 0 and no game
        // screen is opened.
        val level = System.getProperty("level")?.toIntOrNull() ?: 0
        if (level > 0) follow(Intent(app, MainActivity::class.java).putExtra("level_id", level))
    }

    /** Starts the intent's activity, shows it, and does the same for each activity it starts. */
    private fun follow(first: Intent): Activity {
        var intent: Intent? = first
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(cls, intent).setup().get()
            // idleFor advances the main looper's clock four seconds, running tasks posted with
            // delays up to then, before the screen is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            show(activity)
            // Taking the next started intent removes it from the queue; null ends the chain.
            intent = shadowOf(activity).nextStartedActivity
        }
        // activity is set, because the first loop pass always runs with the non-null first intent.
        return activity!!
    }

    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        println("== screen ${++screens}: $name")
        val root = activity.window.decorView
        texts(root)
        // Bitmap.createBitmap throws on a zero width or height, so a screen that has not been laid
        // out prints only its texts.
        if (root.width == 0 || root.height == 0) return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/%02d-%s.png".format(screens, name))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: ${file.absolutePath}")
    }

    private fun texts(view: View) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("   text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
    }
}
