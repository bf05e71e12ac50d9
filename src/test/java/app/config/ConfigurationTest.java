/*
 * Checks Configuration on Robolectric in four ways. Link query parameters replace its values. A
 * CAN alone, or all three MRZ fields, count as credentials. toUri rebuilds a link from a seed. A
 * parcel round trip keeps all seven fields.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private static final Uri LINK = Uri.parse("https://connector.example.org/connect?client_id=C&validation_id=V&description=D");

    @Test
    public void linkParametersOverTheDefaultsAndAMissingOneKeepsTheValue() {
        // As the assertions show, the constructor with 126 gives the client id DEMO, and with 127
        // the client id is null.
        Configuration demo = new Configuration("DEMO", 126);
        Configuration configuration = demo.withParamsFrom(LINK);
        // LINK supplies client_id, description and validation_id. The constructor's order is
        // client id, description, validation id, CAN and three MRZ fields, so the last four stay
        // null.
        assertEquals(new Configuration("C", "D", "V", null, null, null, null), configuration);
        assertEquals("DEMO", demo.withParamsFrom(Uri.parse("https://h/p?can=123456")).clientId);
        assertNull(new Configuration("DEMO", 127).clientId);
        // A null link leaves the configuration equal to what it was.
        assertEquals(demo, demo.withParamsFrom(null));
    }

    @Test
    public void aCanAloneOrAllThreeMrzFieldsAreCredentials() {
        assertTrue(new Configuration(null, null, null, "123456", null, null, null).hasCredentials());
        assertTrue(new Configuration(null, null, null, null, "X1234567", "850315", "300101").hasCredentials());
        // Two of the three MRZ fields are not enough. Client, description and validation values
        // alone never count as credentials.
        assertFalse(new Configuration(null, null, null, null, "X1234567", "850315", null).hasCredentials());
        assertFalse(new Configuration("C", "D", "V", null, null, null, null).hasCredentials());
    }

    @Test
    public void toUriKeepsTheSeedsPathAndWritesTheKeysInOrder() {
        Configuration configuration = new Configuration("C", null, "V", "123456", null, null, null);
        // Worked example: the seed's scheme, host and path are kept, and its query is rebuilt from
        // the fields in the order client_id, validation_id, can. The null description is dropped,
        // and the seed's D does not come back.
        assertEquals("https://connector.example.org/connect?client_id=C&validation_id=V&can=123456",
                configuration.toUri(LINK).toString());
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        Configuration configuration = new Configuration("C", "A description", "V", null, "X1234567", "850315", "300101");
        Parcel parcel = Parcel.obtain();
        configuration.writeToParcel(parcel, 0);
        // Rewinds the parcel so that CREATOR reads from the first byte written.
        parcel.setDataPosition(0);
        assertEquals(configuration, Configuration.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
