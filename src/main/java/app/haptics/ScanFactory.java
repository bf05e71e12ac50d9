/*
 * Supplies the two lazy values of ScanBaseActivity. Kind 0 builds the Camera2Controller for the
 * activity. Any other kind builds a FrameAnalyzer whose frame callback is a ScanFrameHandler of
 * kind 0 bound to the same activity.
 */
package app.haptics;

import analysis.FrameAnalyzer;
import camera.Camera2Controller;

import com.ralbevan.android.emrtdconnectorapp.activity.ScanActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ScanFactory extends Lambda implements Function0 {
    public final int kind;
    public final ScanBaseActivity activity;

    public ScanFactory(ScanActivity scanActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = scanActivity;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return new Camera2Controller(activity);
            default:
                return new FrameAnalyzer(new ScanFrameHandler(activity, 0));
        }
    }
}
