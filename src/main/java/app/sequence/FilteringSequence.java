package app.sequence;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

/**
 * Sequence that filters sequence through predicate; sendWhen picks whether matching or non-matching
 * items are kept.
 */
public final class FilteringSequence implements Sequence {
    public final Sequence sequence;
    public final boolean sendWhen;
    public final Function1 predicate;

    public FilteringSequence(Sequence sequence, boolean sendWhen, Function1 predicate) {
        this.sequence = sequence;
        this.sendWhen = sendWhen;
        this.predicate = predicate;
    }

    @Override
    public final Iterator iterator() {
        // A new iterator per call, so the predicate runs again, lazily, on every pass.
        return new FilteringIterator(this);
    }
}
