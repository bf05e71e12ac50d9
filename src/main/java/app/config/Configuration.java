/*
 * Holds seven optional strings, from clientId to dateOfExpiry, and converts them to and from URI
 * query parameters. toUri writes each non-null value as a parameter, and withParamsFrom reads
 * parameters back over a base. Parceling reuses that pair: writeToParcel stores the URI text, and
 * the creator rebuilds from an all-null base. A null value is left out of the query, so it comes
 * back as null. hasCredentials accepts either can on its own or the full set of document number,
 * birth date and expiry date.
 */
package app.config;

import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class Configuration implements Parcelable {
   public static final ConfigurationCreator CREATOR = new ConfigurationCreator();
   public final String clientId;
   public final String description;
   public final String validationId;
   /**
    * These four fields can be changed, unlike the three above, and equals and hashCode both use
    * them, so changing one changes the instance's hash.
    */
   public String can;
   public String documentNumber;
   public String dateOfBirth;
   public String dateOfExpiry;

   // Bit 1 of the mask drops the given client id.
   public Configuration(String clientId, int defaults) {
      // Only bit 1 is tested, so 127 and 1 give the same result, with every field null. With 0 or
      // 2 the client id is kept and the other six are null.
      this((defaults & 1) != 0 ? null : clientId, null, null, null, null, null, null);
   }

   /**
    * Skipping null keeps absent values out of the query, which is what lets getQueryParameter
    * return null for them on the way back.
    */
   public static final void appendIfNotNull(Uri.Builder builder, String name, String value) {
      if (value != null) {
         builder.appendQueryParameter(name, value);
      }
   }

   // Query parameters of the uri take precedence over the current values.
   public final Configuration withParamsFrom(Uri uri) {
      // A null uri yields a new instance equal to this one. Otherwise each of the seven parameters
      // replaces its field only when present. For example, can=x with the query ?can=y gives can y
      // and keeps the rest. A new object is returned and this one is left as it was.
      String value;
      String clientId = this.clientId;
      if (uri != null) {
         value = uri.getQueryParameter("client_id");
         if (value != null) {
            clientId = value;
         }
      }

      String description = this.description;
      if (uri != null) {
         value = uri.getQueryParameter("description");
         if (value != null) {
            description = value;
         }
      }

      String validationId = this.validationId;
      if (uri != null) {
         value = uri.getQueryParameter("validation_id");
         if (value != null) {
            validationId = value;
         }
      }

      String can = this.can;
      if (uri != null) {
         value = uri.getQueryParameter("can");
         if (value != null) {
            can = value;
         }
      }

      String documentNumber = this.documentNumber;
      if (uri != null) {
         value = uri.getQueryParameter("document_number");
         if (value != null) {
            documentNumber = value;
         }
      }

      String dateOfBirth = this.dateOfBirth;
      if (uri != null) {
         value = uri.getQueryParameter("date_of_birth");
         if (value != null) {
            dateOfBirth = value;
         }
      }

      String dateOfExpiry = this.dateOfExpiry;
      if (uri != null) {
         value = uri.getQueryParameter("date_of_expiry");
         if (value != null) {
            dateOfExpiry = value;
         }
      }

      return new Configuration(clientId, description, validationId, can, documentNumber, dateOfBirth, dateOfExpiry);
   }

   public final boolean hasCredentials() {
      // && binds tighter than ||, so this means can alone, or all three of the document number and
      // both dates. A document number with only a birth date gives false.
      return this.can != null || this.documentNumber != null && this.dateOfBirth != null && this.dateOfExpiry != null;
   }

   public final Uri toUri(Uri seed) {
      Uri base;
      if (seed != null) {
         base = seed;
      } else {
         // With no seed, the result carries only the query built below.
         base = Uri.parse("");
      }

      Uri.Builder newBuilder = base.buildUpon();
      // Any query already on the seed is dropped, so only this object's values appear, while the
      // seed's scheme, authority and path stay.
      newBuilder.clearQuery();
      // Parameters are appended in this fixed order, so equal objects with the same seed give
      // equal URIs.
      appendIfNotNull(newBuilder, "client_id", this.clientId);
      appendIfNotNull(newBuilder, "description", this.description);
      appendIfNotNull(newBuilder, "validation_id", this.validationId);
      appendIfNotNull(newBuilder, "can", this.can);
      appendIfNotNull(newBuilder, "document_number", this.documentNumber);
      appendIfNotNull(newBuilder, "date_of_birth", this.dateOfBirth);
      appendIfNotNull(newBuilder, "date_of_expiry", this.dateOfExpiry);
      Uri uri = newBuilder.build();
      Intrinsics.checkNotNullExpressionValue(uri, "build(...)");
      return uri;
   }

   @Override
   public final int describeContents() {
      return 0;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Configuration)) {
         return false;
      } else {
         Configuration that = (Configuration)other;
         if (!Intrinsics.areEqual(this.clientId, that.clientId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.description, that.description)) {
            return false;
         } else if (!Intrinsics.areEqual(this.validationId, that.validationId)) {
            return false;
         } else if (!Intrinsics.areEqual(this.can, that.can)) {
            return false;
         } else if (!Intrinsics.areEqual(this.documentNumber, that.documentNumber)) {
            return false;
         } else if (!Intrinsics.areEqual(this.dateOfBirth, that.dateOfBirth)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.dateOfExpiry, that.dateOfExpiry);
         }
      }
   }

   @Override
   public final int hashCode() {
      // Each field's hash, or 0 for null, is folded in with the multiplier 31, in the same order
      // that equals compares fields, so equal objects get equal hashes.
      int result = (this.clientId == null ? 0 : this.clientId.hashCode()) * 31;
      result = (result + (this.description == null ? 0 : this.description.hashCode())) * 31;
      result = (result + (this.validationId == null ? 0 : this.validationId.hashCode())) * 31;
      result = (result + (this.can == null ? 0 : this.can.hashCode())) * 31;
      result = (result + (this.documentNumber == null ? 0 : this.documentNumber.hashCode())) * 31;
      result = (result + (this.dateOfBirth == null ? 0 : this.dateOfBirth.hashCode())) * 31;
      return result + (this.dateOfExpiry == null ? 0 : this.dateOfExpiry.hashCode());
   }

   @Override
   public final String toString() {
      return "Configuration(clientId=" + this.clientId + ", description=" + this.description + ", validationId=" + this.validationId + ", can=" + this.can + ", documentNumber=" + this.documentNumber + ", dateOfBirth=" + this.dateOfBirth + ", dateOfExpiry=" + this.dateOfExpiry + ")";
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      // The whole state travels as one URI string with no seed, and flags are not used.
      parcel.writeString(this.toUri((Uri)null).toString());
   }

   public Configuration(String clientId, String description, String validationId, String can, String documentNumber, String dateOfBirth, String dateOfExpiry) {
      this.clientId = clientId;
      this.description = description;
      this.validationId = validationId;
      this.can = can;
      this.documentNumber = documentNumber;
      this.dateOfBirth = dateOfBirth;
      this.dateOfExpiry = dateOfExpiry;
   }
}
