/*
 * Kotlin one-argument function that lowercases a string in the root locale and then uppercases its
 * first character, so "hELLO" becomes "Hello"; INSTANCE is a shared instance.
 */
package app.haptics;

import java.util.Locale;
import java.util.Objects;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CapitalizeFunction extends Lambda implements Function1 {
	public static final CapitalizeFunction INSTANCE = new CapitalizeFunction(1);

	@Override
	public final Object invoke(Object obj) {
		String value = (String) obj;
		Objects.requireNonNull(value);
		String lowerCase = value.toLowerCase(Locale.ROOT);
		// An empty string is returned unchanged.
		if (lowerCase.length() > 0) {
			char uppercaseChar = Character.toUpperCase(lowerCase.charAt(0));
			String substring = lowerCase.substring(1);
			lowerCase = uppercaseChar + substring;
		}
		return lowerCase;
	}

	public CapitalizeFunction(int arity) {
		super(arity);
	}
}
