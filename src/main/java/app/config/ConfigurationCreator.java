/*
 * Rebuilds a Configuration from the single URI string that writeToParcel stores, and makes typed
 * arrays for the Parcelable framework.
 */
package app.config;

import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class ConfigurationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Because it starts from all nulls, fields absent from the string stay null.
        return new Configuration(null, 127).withParamsFrom(Uri.parse(parcel.readString()));
    }

    @Override
    public final Object[] newArray(int size) {
        return new Configuration[size];
    }
}
