package listener;

import android.view.View;

import app.nfc.NfcSessionBottomSheet;
import viewmodel.MainViewModel;

/** The session sheet's cancel button: the session ends with CANCELLED_BY_USER. */
public final class CancelSessionListener implements View.OnClickListener {
    public final NfcSessionBottomSheet sheet;

    public CancelSessionListener(NfcSessionBottomSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onClick(View view) {
        ((MainViewModel) sheet.getViewModel()).connector.cancel();
    }
}
