/*
 * Resume state for a FlowCollector emit: on resume it stores the delivered value in result, sets
 * the sign bit of label, and calls emit on the same collector with itself.
 */
package app.settings;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final FlowCollector flow;

    public EmitContinuation(FlowCollector flow, Continuation completion) {
       super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object value) {
       result = value;
        label |= Integer.MIN_VALUE;
        return flow.emit(null, this);
    }
}
