package connector;

import android.nfc.tech.IsoDep;
import android.util.Base64;

import java.io.IOException;

import document.PassportData;
import kotlin.Pair;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import result.ScanResult;
import viewmodel.NfcViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects a document's chip to the validation server, one session at a time. The server drives
 * the chip; the app only relays. The session is a WebSocket of JSON text messages:
 * <ul>
 * <li>app: {"type":"START","client_id","validation_id","access_key"} where the access key is
 * {"can"} or {"document_number","date_of_birth","date_of_expiry"};</li>
 * <li>server: {"type":"STEP","step"} as it goes on (ACCESS_CONTROL, READ_DG2);</li>
 * <li>server: {"type":"APDU","apdu":hex}, which the app hands to the chip and answers with
 * {"type":"RAPDU","rapdu":hex};</li>
 * <li>server, on success: {"type":"RESULT","document":{"surname","given_names":[…],
 * "date_of_birth","nationality","photo":base64 JPEG}}, then it closes with 1000.</li>
 * </ul>
 * Any other end is a close with 4000 and an error name as the reason (the server's, or the app's
 * CANCELLED_BY_USER, NFC_CHIP_COMMUNICATION_FAILED, UNEXPECTED_MESSAGE); a lost connection ends
 * with 1006 and COMMUNICATION_FAILED. The end reaches the view model's result as (code, reason).
 */
public final class ChipConnector {
    public static final int NORMAL_CLOSURE = 1000;
    public static final int ERROR_CLOSURE = 4000;

    /** The running session, or the last one. */
    public volatile Session sessionState;
    /** What the result screen gets from the last session that succeeded. */
    public volatile ScanResult sessionStateExtra;

    private final OkHttpClient client = new OkHttpClient();
    private final String serverUrl;
    private final String clientId;
    private final NfcViewModel model;

    public ChipConnector(String serverUrl, String clientId, NfcViewModel model) {
        this.serverUrl = serverUrl;
        this.clientId = clientId;
        this.model = model;
    }

    /** Throws a NullPointerException with the message when any of the values is null. */
    public static void requireAllNonNull(String message, Object... values) {
        for (Object value : values) {
            if (value == null) {
                throw new NullPointerException(message);
            }
        }
    }

    public void connect(IsoDep isoDep, String validationId, JSONObject accessKey) {
        Session session = new Session(isoDep, validationId, accessKey);
        session.socket = client.newWebSocket(new Request.Builder().url(serverUrl).build(), session);
        sessionState = session;
    }

    /** Ends the running session; with none running, the cancel is reported at once. */
    public void cancel() {
        Session session = sessionState;
        if (session == null || session.ended) {
            model.result.setValue(new Pair<>(ERROR_CLOSURE, "CANCELLED_BY_USER"));
        } else {
            session.fail(session.socket, "CANCELLED_BY_USER");
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static ScanResult toScanResult(JSONObject document) throws JSONException {
        JSONArray names = document.getJSONArray("given_names");
        String[] givenNames = new String[names.length()];
        for (int i = 0; i < givenNames.length; i++) {
            givenNames[i] = names.getString(i);
        }
        PassportData data = new PassportData(document.getString("surname"), givenNames,
                document.getString("date_of_birth"), document.getString("nationality"));
        return new ScanResult(Base64.decode(document.getString("photo"), Base64.DEFAULT), data);
    }

    public final class Session extends WebSocketListener {
        private final IsoDep isoDep;
        private final String validationId;
        private final JSONObject accessKey;
        volatile WebSocket socket;
        volatile boolean ended;
        private ScanResult scanResult;

        Session(IsoDep isoDep, String validationId, JSONObject accessKey) {
            this.isoDep = isoDep;
            this.validationId = validationId;
            this.accessKey = accessKey;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            try {
                webSocket.send(new JSONObject().put("type", "START").put("client_id", clientId)
                        .put("validation_id", validationId).put("access_key", accessKey).toString());
            } catch (JSONException e) {
                fail(webSocket, "UNEXPECTED_MESSAGE");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (ended) {
                return;
            }
            try {
                JSONObject message = new JSONObject(text);
                switch (message.getString("type")) {
                    case "STEP":
                        model.currentStep.postValue(message.getString("step"));
                        return;
                    case "APDU":
                        byte[] answer;
                        try {
                            if (!isoDep.isConnected()) {
                                isoDep.connect();
                            }
                            answer = isoDep.transceive(fromHex(message.getString("apdu")));
                        } catch (IOException e) {
                            fail(webSocket, "NFC_CHIP_COMMUNICATION_FAILED");
                            return;
                        }
                        webSocket.send(new JSONObject().put("type", "RAPDU").put("rapdu", toHex(answer)).toString());
                        return;
                    case "RESULT":
                        scanResult = toScanResult(message.getJSONObject("document"));
                        return;
                    default:
                        fail(webSocket, "UNEXPECTED_MESSAGE");
                }
            } catch (JSONException | IllegalArgumentException e) {
                fail(webSocket, "UNEXPECTED_MESSAGE");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(NORMAL_CLOSURE, null);
            // A success that brought no document is no success.
            if (code == NORMAL_CLOSURE && scanResult == null) {
                end(ERROR_CLOSURE, "UNEXPECTED_MESSAGE");
            } else {
                end(code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            end(1006, "COMMUNICATION_FAILED");
        }

        void fail(WebSocket webSocket, String reason) {
            webSocket.close(ERROR_CLOSURE, reason);
            end(ERROR_CLOSURE, reason);
        }

        private synchronized void end(int code, String reason) {
            if (ended) {
                return;
            }
            ended = true;
            if (code == NORMAL_CLOSURE) {
                sessionStateExtra = scanResult;
            }
            try {
                isoDep.close();
            } catch (IOException ignored) {
                // The chip is gone already.
            }
            model.result.postValue(new Pair<>(code, reason));
        }
    }
}
