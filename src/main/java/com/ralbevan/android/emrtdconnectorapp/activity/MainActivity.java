/*
 * Screen from which an NFC scan is started, built on NfcReaderActivity. onCreate binds its views
 * into fields and merges the launching intent's data URI into DEMO_CONFIGURATION. From the result
 * it fills the description, validation id and document details. It also wires the terms switch,
 * the start button, a fragment result listener and an observer on the view model's state.
 * showErrorFromResource and showError fade the error card in through fadeViews. The view fields
 * stay null until onCreate assigns them, so those methods must not run before it.
 */
package com.ralbevan.android.emrtdconnectorapp.activity;


import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelLazy;
import app.nfc.SessionEndHandler;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import listener.StartScanListener;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.ralbevan.android.emrtdconnectorapp.R;

import app.config.Configuration;

import fragment.FragmentListener;

import java.util.ArrayList;
import java.util.Iterator;

import listener.TermsCheckedListener;

import app.nfc.NfcSessionBottomSheet;


import app.haptics.LiveDataObserver;
import app.haptics.MainActivityProvider;
import app.haptics.NfcReaderActivity;

import viewmodel.MainViewModel;

import androidx.appcompat.app.ActionBar;

public final class MainActivity extends NfcReaderActivity {

    /**
     * Shared defaults; each launch derives its own configuration from them through withParamsFrom.
     */
    public static final Configuration DEMO_CONFIGURATION = new Configuration("DEMO-LKIS-PROD", 126);
    /**
     * Lazy, so the provider runs once, on the first fadeViews call. Its value is read as a Number
     * and used as a long duration in milliseconds.
     */
    public final Lazy animationDuration;

    public ImageView frontIconView;
    public ImageView backIconView;
    public View errorCard;
    public TextView errorTitleTextView;
    public TextView errorDescriptionTextView;
    public TextView descriptionView;
    public TextView validationIdView;
    public TextView documentDetailsView;
    public MaterialSwitch acceptTermsSwitch;
    public View startButton;
    /**
     * Set in onCreate from the defaults and the intent's data URI, then read there to fill the
     * three text views.
     */
    public Configuration configuration;
    public final ViewModelLazy viewModel;

    public MainActivity() {
        MainActivityProvider factory = new MainActivityProvider(this, 0);
        // ViewModelLazy creates or fetches the MainViewModel from this activity's ViewModelStore
        // on the first getValue, with the given factory and default creation extras. The store
        // keeps the same instance across configuration changes.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(MainViewModel.class), this::getViewModelStore, factory, this::getDefaultViewModelCreationExtras);
        MainActivityProvider duration = new MainActivityProvider(this, 1);
        this.animationDuration = LazyKt.lazy(duration);
    }

    /**
     * Mind the argument order: the description is resolved here to a string and passed first,
     * while the title stays a resource id.
     */
    public final void showErrorFromResource(int title, int description) {
        String descriptionText = getString(description);
        Intrinsics.checkNotNullExpressionValue(descriptionText, "getString(...)");
        showError(descriptionText, title);
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreate has set the error
     * views. The card fades to full opacity over the animation duration, while both texts change
     * at once.
     */
    public final void showError(String description, int titleRes) {
        View errorCard = this.errorCard;
        if (errorCard == null) {
            Intrinsics.throwUninitializedPropertyAccessException("errorCard");
            throw null;
        }
        fadeViews(1.0f, errorCard);
        TextView errorTitleTextView = this.errorTitleTextView;
        if (errorTitleTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("errorTitleTextView");
            throw null;
        }
        errorTitleTextView.setText(titleRes);
        TextView errorDescriptionTextView = this.errorDescriptionTextView;
        if (errorDescriptionTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("errorDescriptionTextView");
            throw null;
        }
        errorDescriptionTextView.setText(description);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        View frontIcon = findViewById(R.id.p10_card_icon_front);
        Intrinsics.checkNotNullExpressionValue(frontIcon, "findViewById(...)");
        this.frontIconView = (ImageView) frontIcon;
        View backIcon = findViewById(R.id.p10_card_icon_back);
        Intrinsics.checkNotNullExpressionValue(backIcon, "findViewById(...)");
        this.backIconView = (ImageView) backIcon;
        View errorLayout = findViewById(R.id.error_card_layout);
        Intrinsics.checkNotNullExpressionValue(errorLayout, "findViewById(...)");
        this.errorCard = errorLayout;
        View errorTitle = findViewById(R.id.errorTitle);
        Intrinsics.checkNotNullExpressionValue(errorTitle, "findViewById(...)");
        this.errorTitleTextView = (TextView) errorTitle;
        View errorDescription = findViewById(R.id.errorDescription);
        Intrinsics.checkNotNullExpressionValue(errorDescription, "findViewById(...)");
        this.errorDescriptionTextView = (TextView) errorDescription;
        View descriptionLabel = findViewById(R.id.description_view);
        Intrinsics.checkNotNullExpressionValue(descriptionLabel, "findViewById(...)");
        this.descriptionView = (TextView) descriptionLabel;
        View validationIdLabel = findViewById(R.id.validationIdView);
        Intrinsics.checkNotNullExpressionValue(validationIdLabel, "findViewById(...)");
        this.validationIdView = (TextView) validationIdLabel;
        View documentDetailsLabel = findViewById(R.id.document_details_view);
        Intrinsics.checkNotNullExpressionValue(documentDetailsLabel, "findViewById(...)");
        this.documentDetailsView = (TextView) documentDetailsLabel;
        View termsSwitch = findViewById(R.id.accept_terms_switch);
        Intrinsics.checkNotNullExpressionValue(termsSwitch, "findViewById(...)");
        this.acceptTermsSwitch = (MaterialSwitch) termsSwitch;
        View startScan = findViewById(R.id.startScanButton);
        Intrinsics.checkNotNullExpressionValue(startScan, "findViewById(...)");
        this.startButton = startScan;
        Configuration defaults = DEMO_CONFIGURATION;
        Intent intent = getIntent();
        // A null intent or a missing data URI passes null to withParamsFrom.
        this.configuration = defaults.withParamsFrom(intent != null ? intent.getData() : null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!isTaskRoot());
        }
        TextView descriptionTextView = this.descriptionView;
        if (descriptionTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("descriptionView");
            throw null;
        }
        Configuration configForDescription = this.configuration;
        if (configForDescription == null) {
            Intrinsics.throwUninitializedPropertyAccessException("configuration");
            throw null;
        }
        String description = configForDescription.description;
        // Only null falls back to the default description; an empty string is shown as it is.
        descriptionTextView.setText(description == null ? getString(R.string.configuration_description_default) : description);
        TextView validationIdTextView = this.validationIdView;
        if (validationIdTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("validationIdView");
            throw null;
        }
        Configuration configForValidationId = this.configuration;
        if (configForValidationId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("configuration");
            throw null;
        }
        String validationId = configForValidationId.validationId;
        // A missing validation id leaves the view empty rather than showing "null".
        validationIdTextView.setText(validationId == null ? "" : validationId);
        TextView documentDetailsTextView = this.documentDetailsView;
        if (documentDetailsTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("documentDetailsView");
            throw null;
        }
        Configuration configForDetails = this.configuration;
        if (configForDetails == null) {
            Intrinsics.throwUninitializedPropertyAccessException("configuration");
            throw null;
        }
        String can = configForDetails.can;
        String formatted = null;
        // A null or empty CAN makes the text come from number, birth date and expiry, with each
        // missing value shown as "". Otherwise the CAN alone is shown through the document-number
        // string.
        if (can == null || can.length() <= 0) {
            Object[] formatArgs = new Object[3];
            String documentNumber = configForDetails.documentNumber;
            if (documentNumber == null) {
                documentNumber = "";
            }
            formatArgs[0] = documentNumber;
            String dateOfBirth = configForDetails.dateOfBirth;
            if (dateOfBirth == null) {
                dateOfBirth = "";
            }
            formatArgs[1] = dateOfBirth;
            String dateOfExpiry = configForDetails.dateOfExpiry;
            if (dateOfExpiry == null) {
                dateOfExpiry = "";
            }
            formatArgs[2] = dateOfExpiry;
            formatted = getString(R.string.textview_document_details, formatArgs);
        } else {
            formatted = getString(R.string.textview_document_number, configForDetails.can);
        }
        Intrinsics.checkNotNullExpressionValue(formatted, "let(...)");
        documentDetailsTextView.setText(formatted);
        MaterialSwitch materialSwitch = this.acceptTermsSwitch;
        if (materialSwitch == null) {
            Intrinsics.throwUninitializedPropertyAccessException("acceptTermsSwitch");
            throw null;
        }
        TermsCheckedListener termsCheckedListener = new TermsCheckedListener(this, 1);
        materialSwitch.setOnCheckedChangeListener(termsCheckedListener);

        View button = this.startButton;
        if (button != null) {
            button.setOnClickListener(new StartScanListener(this));
            // The result listener is tied to this activity's lifecycle. Results for the
            // "NfcSessionBottomSheet" key arrive only while it is at least started, and the
            // registration is dropped on destroy. The state observer that follows is bound the
            // same way and passes updates to a SessionEndHandler.
            getSupportFragmentManager().setFragmentResultListener("NfcSessionBottomSheet", this, new FragmentListener(this));
            ((MainViewModel) this.viewModel.getValue()).stateLiveData.observe(this, new LiveDataObserver(new SessionEndHandler(this), 0));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("startButton");
            throw null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Scans every attached fragment for NfcSessionBottomSheet instances.
        Iterable fragments = getSupportFragmentManager().getFragments();
        Intrinsics.checkNotNullExpressionValue(fragments, "getFragments(...)");
        ArrayList sheets = new ArrayList();
        Iterator iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next instanceof NfcSessionBottomSheet) {
                sheets.add(next);
            }
        }
        // enableNfcDispatch is called on resume only while at least one session sheet is still
        // attached; with none, nothing is enabled.
        if (!sheets.isEmpty()) {
            enableNfcDispatch();
        }
    }

    /**
     * Starts one alpha animation per view, all with the same duration. An empty argument list does
     * nothing, and a target of 1.0 makes a view fully opaque.
     */
    public final void fadeViews(float targetAlpha, View... views) {
        int length = views.length;
        for (int i = 0; i < length; i++) {
            // The lazy duration is computed on the first pass and reused for every later view and
            // call.
            views[i].animate().setDuration(((Number) this.animationDuration.getValue()).longValue()).alpha(targetAlpha).start();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        // The Info menu is inflated only when this activity is the task root; otherwise the
        // superclass result is returned.
        if (isTaskRoot()) {
            getMenuInflater().inflate(R.menu.menu, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // menuInfo opens InfoActivity; every other item goes to the superclass.
        if (item.getItemId() == R.id.menuInfo) {
            startActivity(new Intent(this, InfoActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
