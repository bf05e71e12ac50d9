/*
 * Adapts a Kotlin one-argument function to a LiveData Observer that passes every changed value
 * straight to the callback. Equality and hash code come from the wrapped function through
 * FunctionAdapter's delegate, so two adapters around the same function compare equal. The kind
 * field only selects between switch branches that do the same thing.
 */
package app.haptics;

import androidx.lifecycle.Observer;

import java.util.Objects;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;

public final class LiveDataObserver implements Observer, FunctionAdapter {
	public final int kind;
	public final Function1 callback;

	public LiveDataObserver(Function1 function, int kind) {
		super();
		this.kind = kind;
		switch (kind) {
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
				callback.invoke(obj);
				return;
			default:
				callback.invoke(obj);
				return;
		}
	}

	@Override
	public final Function<?> getFunctionDelegate() {
		return callback;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean equal = false;
		switch (this.kind) {
			case 0:
				// Any object that implements both Observer and FunctionAdapter with an equal
				// delegate counts as equal, not only instances of this class.
				if (obj instanceof Observer && (obj instanceof FunctionAdapter)) {
					equal = Objects.equals(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
				}
				return equal;
			default:
				if (obj instanceof Observer && (obj instanceof FunctionAdapter)) {
					equal = Objects.equals(getFunctionDelegate(), ((FunctionAdapter) obj).getFunctionDelegate());
				}
				return equal;
		}
	}

	@Override
	public final int hashCode() {
		switch (this.kind) {
			case 0: {
				return callback.hashCode();
			}
			default: {
				return callback.hashCode();
			}
		}
	}
}
