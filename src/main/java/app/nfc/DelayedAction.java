/*
 * Runs one of three sheet updates once its delay expires, chosen by kind: 0 dismisses the sheet, 1
 * switches the status text to the photo-reading message, and any other kind swaps the status image
 * to the success icon. StateObserver posts kinds 1 and 2 on the status text view.
 */
package app.nfc;

import com.ralbevan.android.emrtdconnectorapp.R;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class DelayedAction implements Runnable {
    public final int kind;
    public final NfcSessionBottomSheet fragment;

    public DelayedAction(NfcSessionBottomSheet nfcSessionBottomSheet, int kind) {
        this.kind = kind;
        this.fragment = nfcSessionBottomSheet;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.dismiss();
                return;
            case 1:
                NfcSessionBottomSheet nfcSessionBottomSheet = this.fragment;
                Intrinsics.checkNotNullParameter(nfcSessionBottomSheet, "this$0");
                Object result = nfcSessionBottomSheet.getViewModel().result.getValue();
                // No value yet is handled as no result at all.
                Pair pair = (Pair) result;
                // A first value of -1 means no final result has arrived, so the text changes only
                // while reading goes on; a finished session keeps its success or error text.
                if (pair != null && ((Number) pair.getFirst()).intValue() == -1) {
                    NfcSessionBottomSheet.updateStatus(nfcSessionBottomSheet, 0, R.string.nfc_status_reading_photo, 5);
                    return;
                }
                return;
            default:
                NfcSessionBottomSheet nfcSessionBottomSheet2 = this.fragment;
                Intrinsics.checkNotNullParameter(nfcSessionBottomSheet2, "this$0");
                // Defaults 6 sets bit 2, so only the image changes and the success text already
                // shown stays.
                NfcSessionBottomSheet.updateStatus(nfcSessionBottomSheet2, R.drawable.ic_nfc_success, 0, 6);
                return;
        }
    }
}
