/*
 * A parcelable record of the holder's four identity fields, so that they can travel to another
 * screen in an Intent extra. writeToParcel and CREATOR must keep the same field order (surname,
 * given names, date of birth, nationality); any other order would silently swap the three strings.
 */
package document;

import android.os.Parcel;
import android.os.Parcelable;

/** The holder's data read from the chip's DG1 (the machine readable zone). */
public final class PassportData implements Parcelable {
    public static final Creator<PassportData> CREATOR = new Creator<PassportData>() {
        @Override
        public PassportData createFromParcel(Parcel parcel) {
            // Reads back in the order writeToParcel writes; createStringArray pairs with
            // writeStringArray and also restores a null array as null.
            return new PassportData(parcel.readString(), parcel.createStringArray(), parcel.readString(), parcel.readString());
        }

        @Override
        public PassportData[] newArray(int size) {
            return new PassportData[size];
        }
    };

    /** Surname. */
    public final String primaryIdentifier;
    /** Given names. */
    public final String[] secondaryIdentifier;
    /** YYMMDD. */
    public final String dateOfBirth;
    /** ICAO code of the nationality, such as "D" or "NLD". */
    public final String nationality;

    public PassportData(String primaryIdentifier, String[] secondaryIdentifier, String dateOfBirth, String nationality) {
        this.primaryIdentifier = primaryIdentifier;
        this.secondaryIdentifier = secondaryIdentifier;
        this.dateOfBirth = dateOfBirth;
        this.nationality = nationality;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(primaryIdentifier);
        parcel.writeStringArray(secondaryIdentifier);
        parcel.writeString(dateOfBirth);
        parcel.writeString(nationality);
    }
}
