/*
 * Carries a finished reading across a Parcel as two fields. writeToParcel writes the photo bytes
 * and then the passport data, and CREATOR reads them back in that order into a new instance.
 */
package result;

import android.os.Parcel;
import android.os.Parcelable;

import document.PassportData;

/** What a successful reading hands to the result screen: the photo (JPEG) and the holder's data. */
public final class ScanResult implements Parcelable {
    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel parcel) {
            // The PassportData is read with its own class's loader, so the parcel can rebuild that
            // type when it is unparcelled in another class context.
            return new ScanResult(parcel.createByteArray(), parcel.readParcelable(PassportData.class.getClassLoader()));
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    public final byte[] photo;
    public final PassportData passportData;

    public ScanResult(byte[] photo, PassportData passportData) {
        this.photo = photo;
        this.passportData = passportData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match createFromParcel: first the array, then the parcelable.
        // Swapping either side would make the reader take the wrong data.
        parcel.writeByteArray(photo);
        parcel.writeParcelable(passportData, flags);
    }
}
