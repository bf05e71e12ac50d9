package app.nfc;

import androidx.fragment.app.Fragment;

import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import viewmodel.MainViewModel;

/**
 * The main screen's handler of the session state. Once the session has ended (any code but -1),
 * the sheet stays a moment to show the outcome and is then dismissed; its result listener on the
 * main screen takes over.
 */
public final class SessionEndHandler extends Lambda implements Function1 {
    public static final long SHOW_OUTCOME_MS = 1500L;
    public final MainActivity activity;

    public SessionEndHandler(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        Pair pair = (Pair) value;
        if (((Number) pair.getFirst()).intValue() == -1) {
            return Unit.INSTANCE;
        }
        ((MainViewModel) activity.viewModel.getValue()).isConnecting.setValue(Boolean.FALSE);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NfcSessionBottomSheet) {
                activity.startButton.postDelayed(new DelayedAction((NfcSessionBottomSheet) fragment, 0), SHOW_OUTCOME_MS);
            }
        }
        return Unit.INSTANCE;
    }
}
