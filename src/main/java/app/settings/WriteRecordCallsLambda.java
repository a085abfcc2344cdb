/*
 * enabled is fixed per instance. create copies it onto a new completion, and invoke runs create
 * followed directly by invokeSuspend with Unit, so the body runs without suspending.
 */
package app.settings;

import androidx.datastore.preferences.core.MutablePreferences;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Suspend block that writes enabled under recordCalls into the collector handed to create.
 */
public final class WriteRecordCallsLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object collector;
    public final boolean enabled;

    public WriteRecordCallsLambda(boolean enabled, Continuation completion) {
        super(2, completion);
        this.enabled = enabled;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
          WriteRecordCallsLambda function = new WriteRecordCallsLambda(this.enabled, completion);
       // The value passed in is later cast to MutablePreferences, so it must be one.
       function.collector = value;
        return function;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        return ((WriteRecordCallsLambda) create(value, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
      // Rethrows if the incoming result carries a failure, so nothing is written.
      kotlin.ResultKt.throwOnFailure($result);
       ((MutablePreferences) collector).set(SettingsController.recordCalls, enabled);
       return Unit.INSTANCE;
   }
}
