/*
 * Saved state of SettingsController.setAutoSyncEnabled between suspensions: controller, account,
 * flag, last result and step label. On resume it records the value, sets the sign bit of label and
 * calls that method again with itself.
 */
package app.settings;

import android.accounts.Account;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AccountContinuation extends ContinuationImpl {
    public SettingsController controller;
    public Account account;
    public boolean enabled;
    public Object result;
    public int label;
    public final SettingsController owner;

    public AccountContinuation(SettingsController owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
       result = value;
        label |= Integer.MIN_VALUE;
        return owner.setAutoSyncEnabled(false, this);
    }
}
