/*
 * Camera screen that decodes codes with ZxingCpp in a live preview. It relies on state supplied by
 * ScanBaseActivity: the camera controller, the image analyzer and a permission launcher. onCreate
 * reads from intent extras which formats to accept and which prefixes to expect. Once camera
 * permission is granted, it starts the camera either at once through a posted runnable or later
 * through a surface callback. Without the permission it only launches the request.
 */
package com.ralbevan.android.emrtdconnectorapp.activity;


import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;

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
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

import app.haptics.ScanBaseActivity;
import app.haptics.ScanFrameHandler;

import androidx.appcompat.app.ActionBar;

public final class ScanActivity extends ScanBaseActivity {
    public AutoFitSurfaceView cameraPreview;
    public OverlayWithROIView overlayView;
    public View visorView;

    public String lastResult = "";

    /**
     * Formats to look for, set once in onCreate.
     */
    public Set<ZxingCpp.Format> formats;
    public Set<String> expectedPrefixes;
    public long lastScanTime = Long.MAX_VALUE;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_scan);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        View previewView = findViewById(R.id.cameraPreview);
        Intrinsics.checkNotNullExpressionValue(previewView, "findViewById(...)");
        this.cameraPreview = (AutoFitSurfaceView) previewView;
        View overlay = findViewById(R.id.scanOverlay);
        Intrinsics.checkNotNullExpressionValue(overlay, "findViewById(...)");
        this.overlayView = (OverlayWithROIView) overlay;
        View controls = findViewById(R.id.bottomControls);
        Intrinsics.checkNotNullExpressionValue(controls, "findViewById(...)");
        this.visorView = controls;
        String[] formatNames = getIntent().getStringArrayExtra("ZXING_FORMATS");
        if (formatNames != null) {
            // Each name goes through Enum.valueOf, so a name not in ZxingCpp.Format throws
            // IllegalArgumentException; repeated names collapse in the set.
            ArrayList formats = new ArrayList(formatNames.length);
            int length = formatNames.length;
            int i = 0;
            while (i < length) {
                String name = formatNames[i];
                i++;
                Intrinsics.checkNotNull(name);
                formats.add(ZxingCpp.Format.valueOf(name));
            }
            // A present but empty array gives an empty set; only an absent extra falls back to
            // QR_CODE alone.
            this.formats = CollectionsKt.toSet(formats);
        } else {
            this.formats = SetsKt.setOf(ZxingCpp.Format.QR_CODE);
        }
        String[] prefixNames = getIntent().getStringArrayExtra("EXPECTED_PREFIXES");
        // When the extra is absent or empty, no prefix is expected.
        Set prefixes = SetsKt.emptySet();
        if (prefixNames != null) {
            prefixes = ArraysKt.toSet(prefixNames);
        }
        this.expectedPrefixes = prefixes;
        AutoFitSurfaceView autoFitSurfaceView = this.cameraPreview;
        if (autoFitSurfaceView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraPreview");
            throw null;
        }
        // Unless the camera permission is granted, it is requested and onCreate returns before any
        // camera setup.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            this.resultLauncher.launch(Manifest.permission.CAMERA);
            return;
        }
        // Both values come from lazies on the base class, so they are created on first use here
        // and shared with later calls.
        Camera2Controller camera2Controller = (Camera2Controller) this.cameraControllerLazy.getValue();
        ImageAnalyzer imageAnalyzer = (ImageAnalyzer) this.scanStateLazy.getValue();
        ScanFrameHandler scanFrameHandler = new ScanFrameHandler(this, 1);
        // With the preview already active, opening is posted to the view's message queue and runs
        // after the current UI work. Otherwise it waits on a surface holder callback that gets the
        // same analyzer, controller and frame handler.
        if (camera2Controller.previewActive) {
            autoFitSurfaceView.post(new CameraOpenRunnable(camera2Controller, autoFitSurfaceView, imageAnalyzer, scanFrameHandler, 0));
        } else {
            autoFitSurfaceView.getHolder().addCallback(new SurfaceHolderCallback(imageAnalyzer, camera2Controller, autoFitSurfaceView, scanFrameHandler));
        }
    }
}
