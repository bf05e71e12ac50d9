/*
 * Value holder for a scan request: a set of accepted text prefixes and a set of barcode formats,
 * with value-based equality, hashing and a text form.
 */
package app.haptics;

import java.util.Objects;
import java.util.Set;

public final class ScanInput {
	public final Set textPrefixes;

	public final Set formats;

	public ScanInput(Set textPrefixes, Set formats) {
		this.textPrefixes = textPrefixes;
		this.formats = formats;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ScanInput)) {
			return false;
		}
		ScanInput input = (ScanInput) obj;
		Set otherPrefixes = input.textPrefixes;
		Set ownPrefixes = this.textPrefixes;
		if (!Objects.equals(ownPrefixes, otherPrefixes)) {
			return false;
		}
		Set ownFormats = this.formats;
		if (!Objects.equals(ownFormats, input.formats)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// The hash is the formats hash plus 31 times the prefixes hash; both sets must be
		// non-null, or this throws NullPointerException.
		return this.formats.hashCode() + (this.textPrefixes.hashCode() * 31);
	}

	@Override
	public final String toString() {
		return "Input(textPrefixes=" + this.textPrefixes + ", formats=" + this.formats + ')';
	}
}
