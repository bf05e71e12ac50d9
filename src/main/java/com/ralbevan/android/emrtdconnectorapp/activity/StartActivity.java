package com.ralbevan.android.emrtdconnectorapp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;

import com.ralbevan.android.emrtdconnectorapp.R;

import app.haptics.ScanContract;
import app.haptics.ScanInputProvider;
import app.haptics.StartClickListener;
import app.haptics.StartResultCallback;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Launcher: a splash screen, then two actions, the service's web page and the QR scanner. A
 * scanned link is opened in the app as a deep link.
 */
public final class StartActivity extends AppCompatActivity {
    /** The scanner input, built once from the supported hosts and path. */
    public final Lazy scanInput = LazyKt.lazy(new ScanInputProvider(this));
    public final ActivityResultLauncher resultLauncher = registerForActivityResult(new ScanContract(), new StartResultCallback(this));
    /** The splash screen stays while this is true. */
    public boolean referrerHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this).setKeepOnScreenCondition(new StartResultCallback(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.openWebButton).setOnClickListener(new StartClickListener(this, 0));
        findViewById(R.id.scanQrButton).setOnClickListener(new StartClickListener(this, 1));
    }

    /** Opens the link on the main screen; a link from a referrer replaces this screen. */
    public void openDeepLink(boolean fromReferrer, Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri, this, MainActivity.class));
        if (fromReferrer) {
            finish();
        }
    }
}
