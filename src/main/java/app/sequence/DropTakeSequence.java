/*
 * Adds to Sequence a drop method taking a count and returning another Sequence.
 */
package app.sequence;

public interface DropTakeSequence extends Sequence {
    Sequence drop(int n);
}
