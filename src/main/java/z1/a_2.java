package z1;

import kotlin.jvm.functions.Function0;

/** The decompiled name of Function0: a() is invoke(). */
public interface a_2<R> extends Function0<R> {
    R a();

    @Override
    default R invoke() {
        return a();
    }
}
