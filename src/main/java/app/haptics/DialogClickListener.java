package app.haptics;

import android.content.DialogInterface;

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
                z1.a_2 onOk = (z1.a_2) obj;
                A1.b_2.f(onOk, "$onOk");
                onOk.a();
                return;
            default:
                NfcReaderActivity nfcReaderActivity = (NfcReaderActivity) obj;
                A1.b_2.f(nfcReaderActivity, "this$0");
                nfcReaderActivity.finishAffinity();
                return;
        }
    }
}
