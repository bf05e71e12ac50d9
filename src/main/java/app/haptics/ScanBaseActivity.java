package app.haptics;

import H1.O_2;
import H1.W_2;

import android.view.MenuItem;

import analysis.FrameAnalyzer;
import camera.Camera2Controller;
import com.ralbevan.android.emrtdconnectorapp.activity.ScanActivity;

/**
 * The constructor casts this to ScanActivity, so only that subclass can be created.
 */
public abstract class ScanBaseActivity extends d.o_2 {
    public static final int DEFAULT_MODE;
    public final p1.d_2 cameraControllerLazy;
    public final p1.d_2 scanStateLazy;
    public final androidx.activity.result.d_2 resultLauncher;

    static {
        DEFAULT_MODE = 0;
    }

    public ScanBaseActivity() {
        ScanActivity scanActivity;
        final ScanFactory factory = new ScanFactory(scanActivity = (ScanActivity) this, 0);
        // Both objects are built through lazies. Kind 0 is the camera controller and kind 1 is the
        // frame analyzer.
        this.cameraControllerLazy = new p1.d_2(factory);
        final ScanFactory factory2 = new ScanFactory(scanActivity, 1);
        this.scanStateLazy = new p1.d_2(factory2);
        b.c_2 contract = new b.c_2(0);
        O.d_2 callback = new O.d_2(this);
        String key = "activity_rq#" + k.getAndIncrement();
        this.resultLauncher = l.c(key, this, contract, callback);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Camera2Controller camera2Controller = (Camera2Controller) this.cameraControllerLazy.a();
        camera2Controller.closeCamera();
        // quitSafely lets messages already queued on the camera thread finish before it stops.
        camera2Controller.cameraThread.quitSafely();
        W_2 job = camera2Controller.emptyContext;
        job.l(new O_2("Job was cancelled", null, job));
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        A1.b_2.f(menuItem, "item");
        if (menuItem.getItemId() == android.R.id.home && this.getParentActivityIntent() == null) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ((Camera2Controller) this.cameraControllerLazy.a()).closeCamera();
    }

    /**
     * Reads and clears resultFlag under the analyzer's lock, so each time the flag is armed, only
     * one caller gets true.
     */
    public final boolean consumeResultFlag() {
        final FrameAnalyzer analyzer = (FrameAnalyzer) this.scanStateLazy.a();
        synchronized (analyzer.lock) {
            final boolean flag = analyzer.resultFlag;
            analyzer.resultFlag = false;
            return flag;
        }
    }
}
