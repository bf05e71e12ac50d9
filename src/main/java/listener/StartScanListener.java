package listener;

import android.content.Intent;
import android.view.View;

import com.ralbevan.android.emrtdconnectorapp.activity.InputAccessKeyActivity;
import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

import app.config.Configuration;
import app.nfc.NfcSessionBottomSheet;
import viewmodel.MainViewModel;
import viewmodel.NfcViewModel;

/**
 * The main screen's start button. Without a CAN or complete MRZ data the access-key screen asks for
 * them, given the configuration as its data; otherwise NFC dispatch is turned on and the session
 * sheet waits for the document.
 */
public final class StartScanListener implements View.OnClickListener {
    public final MainActivity activity;

    public StartScanListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Configuration configuration = activity.configuration;
        if (!configuration.hasCredentials()) {
            Intent intent = new Intent(activity, InputAccessKeyActivity.class);
            intent.setData(configuration.toUri(activity.getIntent().getData()));
            activity.startActivity(intent);
            return;
        }
        MainViewModel viewModel = (MainViewModel) activity.viewModel.getValue();
        viewModel.currentStep.setValue(null);
        viewModel.result.setValue(NfcViewModel.RUNNING);
        activity.fadeViews(0f, activity.errorCard);
        activity.enableNfcDispatch();
        new NfcSessionBottomSheet().show(activity.getSupportFragmentManager(), "NfcSessionBottomSheet");
    }
}
