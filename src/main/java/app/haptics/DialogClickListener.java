/*
 * Handles a dialog button click according to kind. Kind 0 treats target as a Kotlin no-argument
 * function and invokes it. Any other kind treats target as an NfcReaderActivity and closes it with
 * finishAffinity. The button index passed to onClick is never read.
 */
package app.haptics;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                Function0 onOk = (Function0) target;
                Intrinsics.checkNotNullParameter(onOk, "$onOk");
                onOk.invoke();
                return;
            default:
                NfcReaderActivity nfcReaderActivity = (NfcReaderActivity) target;
                Intrinsics.checkNotNullParameter(nfcReaderActivity, "this$0");
                nfcReaderActivity.finishAffinity();
                return;
        }
    }
}
