package app.sequence;


import java.util.Iterator;

/**
 * Sequence that skips the first count items of sequence; count must be zero or more.
 */
public final class DropSequence implements Sequence, DropTakeSequence {
    public final Sequence sequence;
    public final int count;

    public DropSequence(Sequence sequence, int count) {
        this.sequence = sequence;
        this.count = count;
        if (count < 0) {
            String s = "count must be non-negative, but was " + count + ".";
            throw new IllegalArgumentException(s.toString());
        }
    }

    @Override
    public final Sequence drop(int n) {
        // Drops add up, e.g. dropping 2 then 3 becomes a single drop of 5 on sequence.
        int total = count + n;
        // On overflow the drop is wrapped instead of summed
        return total < 0 ? new DropSequence(this, n) : new DropSequence(sequence, total);
    }

    @Override
    public final Iterator iterator() {
        // The skip is redone on every iterator() call, so each pass drops count items again.
        Iterator iterator = sequence.iterator();
        // A source shorter than count gives an empty iterator, not an error.
        for (int left = count; left > 0 && iterator.hasNext(); left--) {
            iterator.next();
        }
        return iterator;
    }
}
