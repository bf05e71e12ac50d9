package com.ralbevan.android.emrtdconnectorapp.activity;

import A1.b_2;

import X1.j_2;

import analyzer.ImageAnalyzer;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import camera.Camera2Controller;
import camera.CameraOpenRunnable;
import camera.SurfaceHolderCallback;

import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.widget.OverlayWithROIView;
import com.kurzdigital.android.library.camera2.widget.AutoFitSurfaceView;
import com.kurzdigital.android.zxingcpp.ZxingCpp;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import q1.l_2;
import q1.p_2;

import app.haptics.ScanBaseActivity;
import app.haptics.ScanFrameHandler;

import y1.a_2;

/**
 * Camera barcode scanner. The formats and expected prefixes come from the intent extras.
 */
public final class ScanActivity extends ScanBaseActivity {
    public AutoFitSurfaceView cameraPreview;
    public OverlayWithROIView overlayView;
    public View bottomControls;

    public static final int DEFAULT_FLAG = 0;

    public String lastResult = "";

    public Set<ZxingCpp.Format> scanFormats;
    public Set<String> expectedPrefixes;
    public long lastScanTime = Long.MAX_VALUE;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_scan);
        w((Toolbar) findViewById(R.id.toolbar));
        a_2 supportActionBar = u();
        if (supportActionBar != null) {
            supportActionBar.y0(true);
        }
        View previewView = findViewById(R.id.cameraPreview);
        b_2.e(previewView, "findViewById(...)");
        this.cameraPreview = (AutoFitSurfaceView) previewView;
        View overlay = findViewById(R.id.scanOverlay);
        b_2.e(overlay, "findViewById(...)");
        this.overlayView = (OverlayWithROIView) overlay;
        View controls = findViewById(R.id.bottomControls);
        b_2.e(controls, "findViewById(...)");
        this.bottomControls = controls;
        // Each entry must be the exact name of a ZxingCpp.Format constant. Format.valueOf throws
        // IllegalArgumentException for any other name.
        String[] formatNames = getIntent().getStringArrayExtra("ZXING_FORMATS");
        if (formatNames != null) {
            ArrayList formats = new ArrayList(formatNames.length);
            int length = formatNames.length;
            int i = 0;
            while (i < length) {
                String str = formatNames[i];
                i++;
                b_2.c(str);
                formats.add(ZxingCpp.Format.valueOf(str));
            }
            this.scanFormats = l_2.W0(formats);
        } else {
            // Without the extra, only QR codes are scanned.
            this.scanFormats = a_2.A0(ZxingCpp.Format.QR_CODE);
        }
        String[] prefixNames = getIntent().getStringArrayExtra("EXPECTED_PREFIXES");
        // When the extra is absent or empty, prefixes stays p_2.a.
        Set prefixes = p_2.a;
        if (prefixNames != null) {
            int prefixCount = prefixNames.length;
            if (prefixCount != 0) {
                if (prefixCount == 1) {
                    prefixes = a_2.A0(prefixNames[0]);
                } else {
                    // Several prefixes go into a LinkedHashSet, which keeps their order and drops
                    // duplicates.
                    prefixes = new LinkedHashSet(j_2.I(prefixNames.length));
                    int total = prefixNames.length;
                    int index = 0;
                    while (index < total) {
                        String prefix = prefixNames[index];
                        index++;
                        prefixes.add(prefix);
                    }
                }
            }
        }
        this.expectedPrefixes = prefixes;
        AutoFitSurfaceView autoFitSurfaceView = this.cameraPreview;
        if (autoFitSurfaceView == null) {
            b_2.m("cameraPreview");
            throw null;
        }
        // Unless the check returns 0 (PERMISSION_GRANTED), the camera permission is requested and
        // onCreate returns before any camera setup.
        if (j_2.h(this, "android.permission.CAMERA") != 0) {
            this.launch.p0("android.permission.CAMERA");
            return;
        }
        Camera2Controller camera2Controller = (Camera2Controller) this.cameraControllerLazy.a();
        ImageAnalyzer imageAnalyzer = (ImageAnalyzer) this.scanStateLazy.a();
        ScanFrameHandler scanFrameHandler = new ScanFrameHandler(this, 1);
        camera2Controller.getClass();
        // If the controller's preview is already active, the open is posted to the view's queue.
        // Otherwise it waits in a SurfaceHolder callback until the preview surface exists.
        if (camera2Controller.previewActive) {
            autoFitSurfaceView.post(new CameraOpenRunnable(camera2Controller, autoFitSurfaceView, imageAnalyzer, scanFrameHandler, 0));
        } else {
            autoFitSurfaceView.getHolder().addCallback(new SurfaceHolderCallback(imageAnalyzer, camera2Controller, autoFitSurfaceView, scanFrameHandler));
        }
    }
}
