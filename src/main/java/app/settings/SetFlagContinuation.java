/*
 * Saved state of SettingsController.setBackupEnabled across suspensions: controller, flag, result
 * and label. On resume it stores the value, sets the sign bit of label and re-enters that method.
 */
package app.settings;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SetFlagContinuation extends ContinuationImpl {
    public SettingsController controller;
    public boolean enabled;
    public Object result;
    public int label;
    public final SettingsController owner;

    public SetFlagContinuation(SettingsController owner, ContinuationImpl completion) {
         super(completion);
         this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
       result = value;
        label |= Integer.MIN_VALUE;
        return owner.setBackupEnabled(false, this);
    }
}
