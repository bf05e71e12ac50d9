package app.haptics;

import androidx.lifecycle.Observer;

import java.util.Objects;

/**
 * Wraps a callback as a LiveData observer. Both kinds forward every change to the callback in the
 * same way.
 */
public final class LiveDataObserver implements Observer, A1.f_2 {
	public final int kind;
	public final z1.l_2 callback;

	public LiveDataObserver(z1.l_2 function, int i) {
		super();
		this.kind = i;
		switch (i) {
			case 1:
				this.callback = function;
				return;
			default:
				this.callback = function;
		}
	}

	@Override
	public final void onChanged(Object obj) {
		switch (this.kind) {
			case 0:
				callback.e(obj);
				return;
			default:
				callback.e(obj);
				return;
		}
	}

	/**
	 * Equality compares only the wrapped callback, and kind is ignored. Two wrappers of the same
	 * callback therefore count as the same observer.
	 */
	@Override
	public final boolean equals(Object obj) {
		boolean z = false;
		switch (this.kind) {
			case 0:
				if (obj instanceof Observer && (obj instanceof A1.f_2)) {
					z = Objects.equals(this.callback, ((LiveDataObserver) ((A1.f_2) obj)).callback);
				}
				return z;
			default:
				if (obj instanceof Observer && (obj instanceof A1.f_2)) {
					z = Objects.equals(this.callback, ((LiveDataObserver) ((A1.f_2) obj)).callback);
				}
				return z;
		}
	}

	/**
	 * The hash comes from the callback alone, to match equals.
	 */
	@Override
	public final int hashCode() {
		switch (this.kind) {
			case 0: {
				z1.l_2 function = this.callback;
				return function.hashCode();
			}
			default: {
				z1.l_2 function = this.callback;
				return function.hashCode();
			}
		}
	}
}
