package app.sequence;

/**
 * Sequence that can apply a further drop without nesting wrappers.
 */
public interface c_2 extends i {
    i a(int p0);
}
