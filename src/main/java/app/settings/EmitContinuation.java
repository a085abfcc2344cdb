package app.settings;

import Y.y_2;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State machine for a suspended emit on flow; label and result carry where the call resumes and
 * the value it resumes with.
 */
public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final y_2 flow;

    public EmitContinuation(y_2 flow, Continuation completion) {
       super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object value) {
       result = value;
        // Setting the sign bit tells emit this continuation is being resumed, so it reuses it
        // instead of wrapping a new one.
        label |= Integer.MIN_VALUE;
        return flow.emit(null, this);
    }
}
