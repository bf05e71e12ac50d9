package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ralbevan.android.emrtdconnectorapp.R;

import kotlin.Pair;

/**
 * What the NFC session sheet shows: whether NFC is on, the step the session has reached and how it
 * ended. The end is a (code, error) pair: -1 while the session runs, 1000 for success, otherwise
 * the error name that StateObserver turns into a message.
 */
public class NfcViewModel extends ViewModel {
    public static final Pair<Integer, String> RUNNING = new Pair<>(-1, null);

    public final MutableLiveData<Boolean> nfcEnabled = new MutableLiveData<>();
    public final MutableLiveData<String> currentStep = new MutableLiveData<>();
    public final MutableLiveData<Pair<Integer, String>> result = new MutableLiveData<>(RUNNING);
    /** The message the sheet showed for the last failure, for the main screen's error card. */
    public int errorMessage = R.string.nfc_error_general;
}
