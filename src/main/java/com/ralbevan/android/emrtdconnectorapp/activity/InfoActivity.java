/*
 * Shows an about screen with a toolbar Up arrow, the installed version name and two tappable
 * labels. Each label gets an InfoClickListener built with this activity and the index 0 or 1. Up
 * closes the screen when no parent activity is declared.
 */
package com.ralbevan.android.emrtdconnectorapp.activity;


import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralbevan.android.emrtdconnectorapp.R;

import androidx.appcompat.app.AppCompatActivity;

import app.haptics.InfoClickListener;

import androidx.appcompat.app.ActionBar;

import kotlin.jvm.internal.Intrinsics;

public final class InfoActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_info);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView versionLabel = (TextView) findViewById(R.id.versionLabel);
        View nsmBuildLabel = findViewById(R.id.nsmBuildLabel);
        View licenseLabel = findViewById(R.id.licenseLabel);
        try {
            // Reads the versionName of this app's own package; flag 0 requests no extra package
            // data.
            String packageVersion = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            versionLabel.setText(getString(R.string.label_version, packageVersion));
        } catch (PackageManager.NameNotFoundException ex) {
            // GONE rather than INVISIBLE, so a failed lookup leaves no blank gap in the layout.
            versionLabel.setVisibility(View.GONE);
        }
        nsmBuildLabel.setOnClickListener(new InfoClickListener(this, 0));
        licenseLabel.setOnClickListener(new InfoClickListener(this, 1));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // Without a declared parent, getParentActivityIntent returns null, so Up just finishes
        // this screen. Every other case, including Up with a declared parent, goes to the
        // superclass.
        if (menuItem.getItemId() == android.R.id.home && getParentActivityIntent() == null) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
