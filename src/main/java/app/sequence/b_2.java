package app.sequence;


import java.util.Iterator;

/**
 * Sequence that skips the first b items of a; b must be zero or more.
 */
public final class b_2 implements i, c_2 {
    public final i a;
    public final int b;

    public b_2(i a, int b) {
        this.a = a;
        this.b = b;
        if (b < 0) {
            String s = "count must be non-negative, but was " + b + ".";
            throw new IllegalArgumentException(s.toString());
        }
    }

    @Override
    public final i a(int i1) {
        // Drops add up, e.g. dropping 2 then 3 becomes a single drop of 5 on a.
        int i2 = b + i1;
        // On overflow the drop is wrapped instead of summed
        return i2 < 0 ? new b_2(this, i1) : new b_2(a, i2);
    }

    @Override
    public final Iterator iterator() {
        Iterator iterator = a.iterator();
        for (int left = b; left > 0 && iterator.hasNext(); left--) {
            iterator.next();
        }
        return iterator;
    }
}
