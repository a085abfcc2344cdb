package app.sequence;


import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Lazy filtering iterator: yields items whose predicate result equals d.b, so b false means keep
 * items that fail the test.
 */
public final class e_2 implements Iterator, KMappedMarker {
    public Object c;
    public final f_2 d;
    public final Iterator a;
    // -1: not yet computed, 0: no more items, 1: item in c is ready
    public int b;

    public e_2(f_2 d) {
        this.d = d;
        i a = d.a;
        this.a = a.iterator();
        b = -1;
    }

    /**
     * Advances to the next matching item, or marks the end when the source runs out.
     */
    public final void a() {
        while (true) {
            Iterator a = this.a;
            if (!a.hasNext()) {
                break;
            }
            Object o = a.next();
            f_2 d = this.d;
            // The predicate result must be a Boolean; anything else throws ClassCastException.
            if (((Boolean) d.c.invoke(o)).booleanValue() == d.b) {
                c = o;
                b = 1;
                return;
            }
        }
        b = 0;
    }

    @Override
    public final boolean hasNext() {
        // hasNext may be called many times; it only looks ahead once per item.
        if (b == -1) {
            a();
        }
        return b == 1;
    }

    @Override
    public final Object next() {
        if (b == -1) {
            a();
        }
        if (b == 0) {
            throw new NoSuchElementException();
        }
        Object c = this.c;
        // Clearing c drops the reference so the item is not held after it is returned.
        this.c = null;
        // Resets to not computed so the following call searches again.
        b = -1;
        return c;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
