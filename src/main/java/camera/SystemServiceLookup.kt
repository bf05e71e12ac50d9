/*
 * A zero-argument function that fetches a system service from the activity: kind 0 gives the
 * CameraManager and any other kind gives the WindowManager, looked up again on every invoke.
 */
package camera

import android.content.Context
import android.hardware.camera2.CameraManager
import android.view.WindowManager
import app.haptics.ScanBaseActivity
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class SystemServiceLookup(private val context: ScanBaseActivity, private val kind: Int) : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        return when (kind) {
            0 -> context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            else -> context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
    }
}
