package app.haptics;

import androidx.activity.result.ActivityResultCallback;

/**
 * Answer to the scanner's camera permission request: granted, the scanner is created again and
 * now opens the camera; refused, it closes.
 */
public final class CameraPermissionCallback implements ActivityResultCallback<Boolean> {
    public final ScanBaseActivity activity;

    public CameraPermissionCallback(ScanBaseActivity scanBaseActivity) {
        this.activity = scanBaseActivity;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            activity.recreate();
        } else {
            activity.finish();
        }
    }
}
