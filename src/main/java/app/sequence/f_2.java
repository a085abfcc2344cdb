package app.sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

/**
 * Sequence that filters a through c; b picks whether matching or non-matching items are kept.
 */
public final class f_2 implements i {
    public final i a;
    public final boolean b;
    public final Function1 c;

    public f_2(i a, boolean b, Function1 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public final Iterator iterator() {
        return new e_2(this);
    }
}
