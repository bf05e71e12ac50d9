package z1;

import kotlin.jvm.functions.Function1;

/** The decompiled name of Function1: e(x) is invoke(x). */
public interface l_2<P, R> extends Function1<P, R> {
    R e(P value);

    @Override
    default R invoke(P value) {
        return e(value);
    }
}
