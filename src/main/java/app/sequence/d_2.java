package app.sequence;


import java.util.Iterator;

/**
 * Empty sequence; dropping any number of items still yields this same empty instance.
 */
public final class d_2 implements i, c_2 {
    public static final d_2 a = new d_2();

    @Override
    public final i a(int i1) {
        return a;
    }

    @Override
    public final Iterator iterator() {
        return java.util.Collections.emptyIterator();
    }
}
