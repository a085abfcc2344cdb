/*
 * A single shared sequence with no elements: dropping any count, even a negative one, returns that
 * same instance.
 */
package app.sequence;


import java.util.Iterator;

public final class EmptySequence implements Sequence, DropTakeSequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public final Sequence drop(int n) {
        return INSTANCE;
    }

    @Override
    public final Iterator iterator() {
        return java.util.Collections.emptyIterator();
    }
}
