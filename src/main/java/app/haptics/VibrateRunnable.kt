/*
 * Runs one of two actions picked by mode: mode 0 sets resultFlag on the FrameAnalyzer held in the
 * activity's scanStateLazy, and any other mode makes visorView fully opaque and vibrates the
 * device once for 50 ms.
 */
package app.haptics

import analysis.FrameAnalyzer
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.ralbevan.android.emrtdconnectorapp.activity.ScanActivity

class VibrateRunnable(private val activity: ScanActivity, private val mode: Int) : Runnable {

    override fun run() {
        if (mode == 0) {
            (activity.scanStateLazy.value as FrameAnalyzer).resultFlag = true
        } else {
            activity.visorView.alpha = 1.0f
            // VibratorManager exists only from API 31, so older devices use the plain vibrator
            // service.
            val vibrator: Vibrator = if (Build.VERSION.SDK_INT < 31) {
                @Suppress("DEPRECATION")
                activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            } else {
                val vibratorManager =
                    activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                vibratorManager.defaultVibrator
            }
            // VibrationEffect needs API 26; older devices use the overload that takes
            // milliseconds.
            if (Build.VERSION.SDK_INT < 26) {
                @Suppress("DEPRECATION")
                vibrator.vibrate(50L)
            } else {
                vibrator.vibrate(VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        }
    }
}
