/*
 * Plays a short sound and a vibration to signal a right or wrong answer, reading its on/off
 * switches from the level store. The constructor builds the sound pool, using the builder API on
 * Lollipop and newer, and queues both sound loads. The play methods stay silent until the pool
 * reports a finished load. Vibration uses the effect API on Android O and above and the older
 * calls below it. The vibration switch is read once at construction, while the sound switch can be
 * refreshed with reloadSoundSetting.
 */
package feedback

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import app.levels.LevelStore
import net.mlksoft.numbers.game.free.R

internal class SoundFeedback(
    private val context: Context,
    private val numbersData: LevelStore
) {

    private var soundPool: SoundPool? = null
    private val vibrator: Vibrator =
        context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    private var wrongSoundId: Int? = null
    private var rightSoundId: Int? = null
    private var soundEnable: Boolean = false
    /**
     * Set by the load listener; the play methods check it so no sound is requested before the pool
     * has finished loading.
     */
    private var soundloaded = false
    private val maxstreams = 5
    private val soundVolume = 1.0f
    private val vibrationEnable: Boolean
    /**
     * Waveform timings in milliseconds: wait 0, vibrate 50, pause 60, vibrate 70, which gives two
     * pulses over 180 ms.
     */
    private val vibrationPattern = longArrayOf(0, 50, 60, 70)

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val builder = SoundPool.Builder()
            builder.setMaxStreams(maxstreams)
            soundPool = builder.build()
        } else {
            soundPool = SoundPool(maxstreams, AudioManager.STREAM_MUSIC, 0)
        }

        soundPool?.setOnLoadCompleteListener { soundPool, sampleId, status -> soundloaded = true }
        soundEnable = numbersData.isMusicOn

        vibrationEnable = numbersData.isVibrationOn

        soundPool?.let {
            wrongSoundId = it.load(context, R.raw.tale_wrong, 1)
            rightSoundId = it.load(context, R.raw.tale_right, 1)
        }
    }

    fun playRightFeedback() {
        if (soundloaded && soundEnable) {
            // Arguments are equal left and right volume, priority 1, loop 0 so it plays once, and
            // rate 1f for normal speed.
            rightSoundId?.let { sound -> soundPool?.play(sound, soundVolume, soundVolume, 1, 0, 1f) }
        }

        if (vibrationEnable && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(50)
            }
        }
    }

    fun playWrongFeedback() {
        if (soundloaded && soundEnable) {
            wrongSoundId?.let { sound -> soundPool?.play(sound, soundVolume, soundVolume, 1, 0, 1f) }
        }

        if (vibrationEnable && vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // -1 is not to repeat the pattern
                vibrator.vibrate(
                        VibrationEffect.createWaveform(
                                vibrationPattern,
                                -1
                        )
                )
            } else {
                vibrator.vibrate(vibrationPattern, -1)
            }
        }
    }

    /**
     * Only the sound switch is re-read here; vibrationEnable keeps the value it had at
     * construction.
     */
    fun reloadSoundSetting() {
        soundEnable = numbersData.isMusicOn
    }
}
