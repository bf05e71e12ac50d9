package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.config.Configuration;
import connector.ChipConnector;

import kotlin.Pair;

/**
 * The main screen's state. It is also the NFC session sheet's NfcViewModel: both take it from the
 * activity's store, so the connector reports straight into what the sheet observes.
 */
public final class MainViewModel extends NfcViewModel {
    public final Configuration configuration;
    public final ChipConnector connector;
    /** True from the moment a chip is handed to the connector until the session ends. */
    public final MutableLiveData<Boolean> isConnecting = new MutableLiveData<>(Boolean.FALSE);
    /** The main screen follows the session to its end. */
    public final LiveData<Pair<Integer, String>> stateLiveData = result;

    public MainViewModel(Configuration configuration, String serverUrl) {
        this.configuration = configuration;
        this.connector = new ChipConnector(serverUrl, configuration.clientId, this);
    }
}
