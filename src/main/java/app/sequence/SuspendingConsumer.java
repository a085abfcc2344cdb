package app.sequence;

/**
 * Holds no state of its own; subclasses supply only consume.
 */
public abstract class SuspendingConsumer {
    /**
     * Single abstract hook taking a value and the continuation to resume.
     */
    public abstract void consume(Object value, kotlin.coroutines.Continuation continuation);
}
