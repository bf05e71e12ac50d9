package standin;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Robolectric shadow of IsoDep that hands each APDU the app transceives to the chip stand-in of
 * its tag. Use it with {@code @Config(shadows = IsoDepChipShadow.class)}; {@link #present} makes
 * the TECH_DISCOVERED intent that NFC foreground dispatch delivers to the app's onNewIntent.
 */
@Implements(IsoDep.class)
public class IsoDepChipShadow extends ShadowIsoDep {
    private static final Map<String, UnaryOperator<byte[]>> CHIPS = new ConcurrentHashMap<>();
    private static int nextId;
    private Tag tag;

    @Implementation
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Override
    @Implementation
    protected byte[] transceive(byte[] apdu) throws IOException {
        UnaryOperator<byte[]> chip = CHIPS.get(new BigInteger(1, tag.getId()).toString(16));
        if (chip == null) {
            throw new TagLostException();
        }
        return chip.apply(apdu);
    }

    public static Intent present(DocumentChip chip) {
        return present(chip::transceive);
    }

    /** A tag with the IsoDep tech whose APDUs go to the chip, in a TECH_DISCOVERED intent. */
    public static Intent present(UnaryOperator<byte[]> chip) {
        byte[] id = BigInteger.valueOf(0x04A10000L + ++nextId).toByteArray();
        CHIPS.put(new BigInteger(1, id).toString(16), chip);
        Tag tag = Tag.createMockTag(id, new int[]{3 /* TagTechnology.ISO_DEP */}, new Bundle[]{new Bundle()}, 0L);
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        intent.putExtra(NfcAdapter.EXTRA_ID, id);
        return intent;
    }
}
