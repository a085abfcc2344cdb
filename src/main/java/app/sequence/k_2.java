package app.sequence;

public abstract class k_2 {
    /**
     * Single abstract hook taking a value and a d2.a_2.
     */
    public abstract void a(Object p0, kotlin.coroutines.Continuation p1);
}
