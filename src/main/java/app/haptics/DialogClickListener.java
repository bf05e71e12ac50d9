package app.haptics;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 runs the given callback, and any other kind finishes the task's activities through
 * finishAffinity.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        Object obj = this.target;
        switch (i2) {
            case 0:
                Function0 onOk = (Function0) obj;
                Intrinsics.checkNotNullParameter(onOk, "$onOk");
                onOk.invoke();
                return;
            default:
                NfcReaderActivity nfcReaderActivity = (NfcReaderActivity) obj;
                Intrinsics.checkNotNullParameter(nfcReaderActivity, "this$0");
                nfcReaderActivity.finishAffinity();
                return;
        }
    }
}
