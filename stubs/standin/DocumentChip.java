package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a document's chip (replaces the contactless chip of a passport or identity card).
 * It holds EF.DG1 (the MRZ) and EF.DG2 (the face image, a JPEG) built from the document files a
 * run gives it, and its CAN, and answers the APDUs of the eMRTD application: SELECT of the
 * application and of the files, READ BINARY, and a simple access control of its own in place of
 * PACE/BAC. MSE:SET AT names the password (83 01 01 = MRZ data, 83 01 02 = CAN), GET CHALLENGE
 * gives 8 random bytes, and EXTERNAL AUTHENTICATE must carry HMAC-SHA256 of the challenge keyed
 * with SHA-256 of the password (the CAN, or document number + date of birth + date of expiry as
 * the chip's MRZ has them). The files can be read only after that.
 */
public final class DocumentChip {
    static final byte[] EMRTD_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    static final byte[] OK = {(byte) 0x90, 0x00};

    private final byte[] dg1;
    private final byte[] dg2;
    private final String can;
    private final String mrzPassword;
    private final SecureRandom random = new SecureRandom();
    private boolean applicationSelected;
    private boolean authenticated;
    private int passwordRef;
    private byte[] challenge;
    private byte[] selectedFile;

    /** The MRZ's lines (TD1: three of 30 characters, TD3: two of 44), the face JPEG and the CAN. */
    public DocumentChip(String mrz, byte[] jpeg, String can) {
        String line = mrz.replaceAll("\\s", "");
        this.dg1 = tlv(0x61, tlv(0x5F1F, line.getBytes(StandardCharsets.US_ASCII)));
        // A facial record header (ISO/IEC 19794-5 style) and the image, in DG2's nested templates.
        byte[] record = concat(new byte[]{'F', 'A', 'C', 0, '0', '1', '0', 0}, jpeg);
        this.dg2 = tlv(0x75, tlv(0x7F61, concat(tlv(0x02, new byte[]{1}), tlv(0x7F60, tlv(0x5F2E, record)))));
        this.can = can.trim();
        boolean td1 = line.length() == 90;
        String number = td1 ? line.substring(5, 14) : line.substring(44, 53);
        String birth = td1 ? line.substring(30, 36) : line.substring(57, 63);
        String expiry = td1 ? line.substring(38, 44) : line.substring(65, 71);
        this.mrzPassword = number.replace("<", "") + birth + expiry;
    }

    /** Reads a document folder: mrz.txt, photo.jpg and can.txt. */
    public static DocumentChip load(Path folder) throws IOException {
        return new DocumentChip(Files.readString(folder.resolve("mrz.txt")),
                Files.readAllBytes(folder.resolve("photo.jpg")), Files.readString(folder.resolve("can.txt")));
    }

    public synchronized byte[] transceive(byte[] apdu) {
        if (apdu.length < 4) {
            return sw(0x6700);
        }
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        switch (ins) {
            case 0xA4:
                return select(p1, data);
            case 0x22:
                if (!applicationSelected || data.length < 3 || data[0] != (byte) 0x83) {
                    return sw(0x6A80);
                }
                passwordRef = data[2];
                return OK;
            case 0x84:
                challenge = new byte[8];
                random.nextBytes(challenge);
                return concat(challenge, OK);
            case 0x82:
                return authenticate(data);
            case 0xB0:
                return readBinary(((p1 & 0x7F) << 8) | p2, apdu.length > 4 ? apdu[apdu.length - 1] & 0xFF : 0);
            default:
                return sw(0x6D00);
        }
    }

    private byte[] select(int p1, byte[] data) {
        if (p1 == 0x04) {
            applicationSelected = Arrays.equals(data, EMRTD_AID);
            authenticated = false;
            return applicationSelected ? OK : sw(0x6A82);
        }
        if (!applicationSelected) {
            return sw(0x6A82);
        }
        if (!authenticated) {
            return sw(0x6982);
        }
        int fid = data.length == 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : -1;
        selectedFile = fid == 0x0101 ? dg1 : fid == 0x0102 ? dg2 : null;
        return selectedFile != null ? OK : sw(0x6A82);
    }

    private byte[] authenticate(byte[] proof) {
        String password = passwordRef == 2 ? can : passwordRef == 1 ? mrzPassword : null;
        byte[] expected = challenge == null || password == null ? null : proof(password, challenge);
        challenge = null;
        authenticated = expected != null && MessageDigest.isEqual(expected, proof);
        return authenticated ? OK : sw(0x6300);
    }

    private byte[] readBinary(int offset, int length) {
        if (!authenticated || selectedFile == null) {
            return sw(0x6982);
        }
        if (offset > selectedFile.length) {
            return sw(0x6B00);
        }
        int end = Math.min(selectedFile.length, offset + (length == 0 ? 256 : length));
        return concat(Arrays.copyOfRange(selectedFile, offset, end), OK);
    }

    /** The access-control proof: HMAC-SHA256 of the challenge, keyed with SHA-256 of the password. */
    static byte[] proof(String password, byte[] challenge) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.US_ASCII));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(challenge);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sw(int status) {
        return new byte[]{(byte) (status >> 8), (byte) status};
    }

    static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) {
            out.write(tag >> 8);
        }
        out.write(tag);
        if (value.length < 0x80) {
            out.write(value.length);
        } else if (value.length < 0x100) {
            out.write(0x81);
            out.write(value.length);
        } else {
            out.write(0x82);
            out.write(value.length >> 8);
            out.write(value.length);
        }
        out.writeBytes(value);
        return out.toByteArray();
    }

    static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
