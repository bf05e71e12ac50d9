package standin;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the validation server (replaces the remote service that reads a document's chip
 * through the phone). It speaks the protocol of connector.ChipConnector on loopback at the port of
 * the app's setting validation_server_url: it refuses client ids it does not know
 * (INVALID_CLIENT_ID) and malformed keys (INVALID_ACCESS_KEY_VALUES), drives the chip through the
 * relayed APDUs (SELECT of the eMRTD application, the access control of standin.DocumentChip with
 * the key the app sent, SELECT and READ BINARY of DG1 and DG2), and ends with 1000 and the
 * document's data read from the chip, or with 4000 and the error name (ACCESS_CONTROL_FAILED when
 * the chip refuses the key, FILE_READ_ERROR, TIMEOUT_WHILE_WAITING_FOR_RESPONSE, …).
 */
public final class ValidationServer extends WebSocketServer {
    private static final String CLOSED = "";

    private final Set<String> clientIds;
    private final Map<WebSocket, BlockingQueue<String>> answers = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    private ValidationServer(int port, Set<String> clientIds) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.clientIds = clientIds;
        setReuseAddr(true);
    }

    /** Starts a server on loopback at the port of the URL (the app's setting) for these client ids. */
    public static ValidationServer start(String url, String... clientIds) throws InterruptedException {
        ValidationServer server = new ValidationServer(URI.create(url).getPort(), Set.of(clientIds));
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("The validation server stand-in did not start");
        }
        return server;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        BlockingQueue<String> queue = answers.get(conn);
        if (queue != null) {
            queue.add(message);
            return;
        }
        BlockingQueue<String> fresh = new LinkedBlockingQueue<>();
        answers.put(conn, fresh);
        new Thread(() -> serve(conn, message, fresh), "validation-session").start();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        BlockingQueue<String> queue = answers.remove(conn);
        if (queue != null) {
            queue.add(CLOSED);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    private void serve(WebSocket conn, String start, BlockingQueue<String> queue) {
        try {
            JSONObject document = read(new Session(conn, queue), start);
            conn.send(new JSONObject().put("type", "RESULT").put("document", document).toString());
            conn.close(1000, "OK");
        } catch (Failure failure) {
            conn.close(4000, failure.getMessage());
        } catch (JSONException e) {
            conn.close(4000, "SERVER_ERROR");
        }
    }

    private JSONObject read(Session session, String startText) throws Failure, JSONException {
        JSONObject start;
        try {
            start = new JSONObject(startText);
        } catch (JSONException e) {
            throw new Failure("INVALID_START_MESSAGE");
        }
        if (!"START".equals(start.optString("type")) || start.optString("validation_id").isEmpty()) {
            throw new Failure("INVALID_START_MESSAGE");
        }
        if (!clientIds.contains(start.optString("client_id"))) {
            throw new Failure("INVALID_CLIENT_ID");
        }
        JSONObject key = start.optJSONObject("access_key");
        String can = key == null ? "" : key.optString("can");
        String mrz = key == null ? "" : key.optString("document_number") + key.optString("date_of_birth") + key.optString("date_of_expiry");
        byte passwordRef;
        String password;
        if (can.matches("[0-9]{6}")) {
            passwordRef = 2;
            password = can;
        } else if (mrz.matches("[A-Z0-9]{8,15}[0-9]{12}")) {
            passwordRef = 1;
            password = mrz;
        } else {
            throw new Failure("INVALID_ACCESS_KEY_VALUES");
        }
        session.expectOk(session.command(0xA4, 0x04, 0x0C, DocumentChip.EMRTD_AID), "EMRTD_PASSPORT_READER_ERROR");
        session.step("ACCESS_CONTROL");
        // The access control here is the chip's own scheme, run as plain APDUs: MSE:SET AT picks
        // the password (1 = MRZ data, 2 = CAN), GET CHALLENGE returns 8 bytes, and EXTERNAL
        // AUTHENTICATE carries DocumentChip.proof of that challenge. ICAO eMRTD chips use PACE or
        // BAC instead, and after those the file SELECT and READ BINARY commands go under secure
        // messaging. Here they are sent unprotected.
        session.expectOk(session.command(0x22, 0xC1, 0xA4, new byte[]{(byte) 0x83, 1, passwordRef}), "ACCESS_CONTROL_FAILED");
        byte[] challenge = session.expectOk(session.transceive(new byte[]{0, (byte) 0x84, 0, 0, 8}), "ACCESS_CONTROL_FAILED");
        session.expectOk(session.command(0x82, 0, 0, DocumentChip.proof(password, challenge)), "ACCESS_CONTROL_FAILED");
        byte[] dg1 = session.readFile(0x0101);
        session.step("READ_DG2");
        byte[] dg2 = session.readFile(0x0102);
        return document(new String(find(dg1, 0x5F1F), StandardCharsets.US_ASCII), find(dg2, 0x5F2E));
    }

    /** The holder's data from the MRZ (TD1 or TD3) and the JPEG inside the facial record. */
    static JSONObject document(String mrz, byte[] faceRecord) throws JSONException, Failure {
        boolean td1 = mrz.length() == 90;
        if (!td1 && mrz.length() != 88) {
            throw new Failure("FILE_READ_ERROR");
        }
        String names = td1 ? mrz.substring(60, 90) : mrz.substring(5, 44);
        String[] parts = names.split("<<", 2);
        JSONArray givenNames = new JSONArray();
        for (String name : (parts.length > 1 ? parts[1] : "").split("<")) {
            if (!name.isEmpty()) {
                givenNames.put(name);
            }
        }
        int jpeg = 0;
        while (jpeg + 1 < faceRecord.length && !(faceRecord[jpeg] == (byte) 0xFF && faceRecord[jpeg + 1] == (byte) 0xD8)) {
            jpeg++;
        }
        return new JSONObject()
                .put("document_number", (td1 ? mrz.substring(5, 14) : mrz.substring(44, 53)).replace("<", ""))
                .put("surname", parts[0].replace('<', ' ').trim())
                .put("given_names", givenNames)
                .put("date_of_birth", td1 ? mrz.substring(30, 36) : mrz.substring(57, 63))
                .put("nationality", (td1 ? mrz.substring(45, 48) : mrz.substring(54, 57)).replace("<", ""))
                .put("photo", Base64.getEncoder().encodeToString(Arrays.copyOfRange(faceRecord, jpeg, faceRecord.length)));
    }

    /** The value of the first data object with this tag, looking into constructed ones. */
    static byte[] find(byte[] data, int tag) throws Failure {
        int i = 0;
        while (i < data.length) {
            int t = data[i++] & 0xFF;
            boolean constructed = (t & 0x20) != 0;
            if ((t & 0x1F) == 0x1F) {
                t = (t << 8) | (data[i++] & 0xFF);
            }
            int length = data[i++] & 0xFF;
            if (length > 0x80) {
                int bytes = length & 0x7F;
                length = 0;
                for (int k = 0; k < bytes; k++) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            byte[] value = Arrays.copyOfRange(data, i, i + length);
            if (t == tag) {
                return value;
            }
            if (constructed) {
                try {
                    return find(value, tag);
                } catch (Failure notInside) {
                    // Go on with the next data object.
                }
            }
            i += length;
        }
        throw new Failure("FILE_READ_ERROR");
    }

    static final class Failure extends Exception {
        Failure(String errorName) {
            super(errorName);
        }
    }

    /** One app's connection: commands go to its chip through the app, answers come back. */
    private static final class Session {
        private final WebSocket conn;
        private final BlockingQueue<String> answers;

        Session(WebSocket conn, BlockingQueue<String> answers) {
            this.conn = conn;
            this.answers = answers;
        }

        void step(String step) throws JSONException {
            conn.send(new JSONObject().put("type", "STEP").put("step", step).toString());
        }

        byte[] command(int ins, int p1, int p2, byte[] data) throws Failure, JSONException {
            byte[] apdu = DocumentChip.concat(new byte[]{0, (byte) ins, (byte) p1, (byte) p2, (byte) data.length}, data);
            return transceive(apdu);
        }

        byte[] transceive(byte[] apdu) throws Failure, JSONException {
            conn.send(new JSONObject().put("type", "APDU").put("apdu", hex(apdu)).toString());
            String answer;
            try {
                answer = answers.poll(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new Failure("SERVER_ERROR");
            }
            if (answer == null) {
                throw new Failure("TIMEOUT_WHILE_WAITING_FOR_RESPONSE");
            }
            if (answer == CLOSED) {
                throw new Failure("COMMUNICATION_FAILED");
            }
            JSONObject message = new JSONObject(answer);
            if (!"RAPDU".equals(message.optString("type"))) {
                throw new Failure("UNEXPECTED_MESSAGE");
            }
            String rapdu = message.getString("rapdu");
            byte[] bytes = new byte[rapdu.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(rapdu.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }

        /** The answer's data when its status word is 90 00; otherwise the session fails with the name. */
        byte[] expectOk(byte[] answer, String errorName) throws Failure {
            int n = answer.length;
            if (n < 2 || answer[n - 2] != (byte) 0x90 || answer[n - 1] != 0) {
                throw new Failure(errorName);
            }
            return Arrays.copyOf(answer, n - 2);
        }

        byte[] readFile(int fid) throws Failure, JSONException {
            expectOk(command(0xA4, 0x02, 0x0C, new byte[]{(byte) (fid >> 8), (byte) fid}), "FILE_READ_ERROR");
            byte[] head = expectOk(transceive(new byte[]{0, (byte) 0xB0, 0, 0, 4}), "FILE_READ_ERROR");
            if (head.length < 2) {
                throw new Failure("FILE_READ_ERROR");
            }
            int lengthByte = head[1] & 0xFF;
            int total = lengthByte < 0x80 ? 2 + lengthByte
                    : lengthByte == 0x81 ? 3 + (head[2] & 0xFF)
                    : 4 + (((head[2] & 0xFF) << 8) | (head[3] & 0xFF));
            byte[] file = new byte[0];
            while (file.length < total) {
                int chunk = Math.min(0xDF, total - file.length);
                byte[] part = expectOk(transceive(new byte[]{0, (byte) 0xB0, (byte) (file.length >> 8), (byte) file.length, (byte) chunk}), "FILE_READ_ERROR");
                if (part.length == 0) {
                    throw new Failure("FILE_READ_ERROR");
                }
                file = DocumentChip.concat(file, part);
            }
            return file;
        }

        private static String hex(byte[] bytes) {
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        }
    }
}
