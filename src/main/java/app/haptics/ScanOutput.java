/*
 * Result of a scan: the ScanStatus, the decoded text if any, and the JPEG bytes if any, as
 * assembled by ScanContract.parseResult, with equality, hashing and a text form over all three.
 */
package app.haptics;

import java.util.Arrays;
import java.util.Objects;

public final class ScanOutput {
	public final ScanStatus result;

	public final String codeText;

	public final byte[] jpeg;

	public ScanOutput(ScanStatus scanStatus, String codeText, byte[] jpeg) {
		this.result = scanStatus;
		this.codeText = codeText;
		this.jpeg = jpeg;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ScanOutput)) {
			return false;
		}
		ScanOutput output = (ScanOutput) obj;
		ScanStatus otherResult = output.result;
		ScanStatus ownResult = this.result;
		if (ownResult != otherResult) {
			return false;
		}
		String otherCodeText = output.codeText;
		String ownCodeText = this.codeText;
		if (!Objects.equals(ownCodeText, otherCodeText)) {
			return false;
		}
		byte[] otherJpeg = output.jpeg;
		byte[] ownJpeg = this.jpeg;
		if (!Objects.equals(ownJpeg, otherJpeg)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// The hash combines the three values as (result * 31 + text) * 31 + bytes, using 0 for a
		// null text or array; result must not be null.
		int hashCode = this.result.hashCode() * 31;
		String text = this.codeText;
		int hashCode2 = (hashCode + (text == null ? 0 : text.hashCode())) * 31;
		byte[] bytes = this.jpeg;
		return hashCode2 + (bytes != null ? Arrays.hashCode(bytes) : 0);
	}

	@Override
	public final String toString() {
		// The byte array is printed element by element, so this text grows with the size of the
		// image.
		String arrays = Arrays.toString(this.jpeg);
		return "Output(result=" + this.result + ", codeText=" + this.codeText + ", jpeg=" + arrays + ')';
	}
}
