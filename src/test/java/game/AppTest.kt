/*
 * Both getters read the application again on every access, so they always refer to the current
 * test's instance. Subclasses call idle to let posted work and timers run.
 */
package game

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.levels.LevelStore
import numbers.game.mlksoft.net.NumbersApplication
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the game's tests share: the application, its level store, and the main looper. */
abstract class AppTest {
    protected val app get() = RuntimeEnvironment.getApplication() as NumbersApplication
    protected val store: LevelStore get() = app.levelRepository

    // lifecycle 2.3.1 keeps its AndroidViewModelFactory, and with it the first test's application,
    // in a static field.
    @Before
    fun forgetTheLastTestsApplication() {
        // Setting the private static field to null makes the next ViewModelProvider build a
        // factory for this test's application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs the main-looper work that falls due within that many seconds of the shadow clock; the
     * default of 0 runs only what is due now.
     */
    protected fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
}
