/*
 * A base activity for a camera scan screen that owns a lazily built camera controller, a lazily
 * built frame analyzer and a camera-permission launcher. The controller's resources are released
 * on every stop and fully torn down on destroy. consumeResultFlag hands out the analyzer's
 * one-shot result flag under the analyzer lock, so frame callbacks can use it to act once per
 * arming.
 */
package app.haptics;

import java.util.concurrent.CancellationException;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CompletableJob;

import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import analysis.FrameAnalyzer;
import camera.Camera2Controller;
import com.ralbevan.android.emrtdconnectorapp.activity.ScanActivity;

public abstract class ScanBaseActivity extends AppCompatActivity {
    public final Lazy cameraControllerLazy;
    public final Lazy scanStateLazy;
    public final ActivityResultLauncher<String> resultLauncher;

    public ScanBaseActivity() {
        // The cast makes construction throw ClassCastException for any subclass other than
        // ScanActivity, which both factories need.
        ScanActivity scanActivity = (ScanActivity) this;
        final ScanFactory factory = new ScanFactory(scanActivity, 0);
        this.cameraControllerLazy = LazyKt.lazy(factory);
        final ScanFactory factory2 = new ScanFactory(scanActivity, 1);
        this.scanStateLazy = LazyKt.lazy(factory2);
        ActivityResultContracts.RequestPermission contract = new ActivityResultContracts.RequestPermission();
        CameraPermissionCallback callback = new CameraPermissionCallback(this);
        // The launcher is registered during construction, which meets the Activity Result API rule
        // that launchers be registered before the activity reaches STARTED.
        this.resultLauncher = registerForActivityResult(contract, callback);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // getValue builds the controller if nothing created it earlier, so this teardown can run
        // on a fresh controller.
        Camera2Controller camera2Controller = (Camera2Controller) this.cameraControllerLazy.getValue();
        camera2Controller.releaseResources();
        camera2Controller.cameraThread.quitSafely();
        CompletableJob job = camera2Controller.job;
        job.cancel((CancellationException) null);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Up navigation is handled here only when no parent intent is declared; otherwise the
        // default handling runs.
        if (menuItem.getItemId() == android.R.id.home && this.getParentActivityIntent() == null) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ((Camera2Controller) this.cameraControllerLazy.getValue()).releaseResources();
    }

    public final boolean consumeResultFlag() {
        final FrameAnalyzer analyzer = (FrameAnalyzer) this.scanStateLazy.getValue();
        // The flag is read and cleared under the analyzer lock, so after it is set to true exactly
        // one caller gets true. For example, two racing frames see true and false.
        synchronized (analyzer.lock) {
            final boolean flag = analyzer.resultFlag;
            analyzer.resultFlag = false;
            return flag;
        }
    }
}
