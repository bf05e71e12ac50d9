package p1;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** The decompiled name of the lazy that kotlin.LazyKt.lazy makes: a() is getValue(). */
public final class d_2<T> implements Lazy<T> {
    private final Lazy<T> lazy;

    public d_2(Function0<? extends T> initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public T a() {
        return lazy.getValue();
    }

    @Override
    public T getValue() {
        return lazy.getValue();
    }

    @Override
    public boolean isInitialized() {
        return lazy.isInitialized();
    }
}
