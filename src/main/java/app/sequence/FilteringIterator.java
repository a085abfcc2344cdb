package app.sequence;


import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Lazy filtering iterator: yields items whose predicate result equals sequence.sendWhen, so
 * sendWhen false means keep items that fail the test.
 */
public final class FilteringIterator implements Iterator, KMappedMarker {
    /**
     * Holds the looked-ahead item only while nextState is 1.
     */
    public Object nextItem;
    public final FilteringSequence sequence;
    public final Iterator iterator;
    // -1: not yet computed, 0: no more items, 1: item in nextItem is ready
    public int nextState;

    public FilteringIterator(FilteringSequence sequence) {
        this.sequence = sequence;
        Sequence source = sequence.sequence;
        // The source iterator opens here; items are pulled only when hasNext or next asks.
        this.iterator = source.iterator();
        nextState = -1;
    }

    /**
     * Advances to the next matching item, or marks the end when the source runs out.
     */
    public final void calcNext() {
        while (true) {
            Iterator iterator = this.iterator;
            if (!iterator.hasNext()) {
                break;
            }
            Object o = iterator.next();
            FilteringSequence sequence = this.sequence;
            // The predicate result must be a Boolean; anything else throws ClassCastException.
            if (((Boolean) sequence.predicate.invoke(o)).booleanValue() == sequence.sendWhen) {
                nextItem = o;
                nextState = 1;
                return;
            }
        }
        // Once 0 is set, hasNext stays false and the source is not asked again.
        nextState = 0;
    }

    @Override
    public final boolean hasNext() {
        // hasNext may be called many times; it only looks ahead once per item.
        if (nextState == -1) {
            calcNext();
        }
        return nextState == 1;
    }

    @Override
    public final Object next() {
        // Calling next without hasNext first still works, because next searches on its own.
        if (nextState == -1) {
            calcNext();
        }
        if (nextState == 0) {
            throw new NoSuchElementException();
        }
        Object nextItem = this.nextItem;
        // Clearing nextItem drops the reference so the item is not held after it is returned.
        this.nextItem = null;
        // Resets to not computed so the following call searches again.
        nextState = -1;
        return nextItem;
    }

    @Override
    public final void remove() {
        // Filtered items cannot be removed through this iterator.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
