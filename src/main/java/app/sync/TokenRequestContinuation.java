/*
 * Suspension state of ContactSyncAdapter.downloadContact: account, client, name, list, id, scope,
 * last result and label. invokeSuspend records the value, marks label with its sign bit and
 * re-enters downloadContact on the owner with itself.
 */
package app.sync;

import android.accounts.Account;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TokenRequestContinuation extends ContinuationImpl {
    public Account account;
    public ContactSyncAdapter client;
    public final ContactSyncAdapter owner;
    public Object result;
    public String name;
    public int label;
    public List items;
    public Long id;
    public String scope;

    public TokenRequestContinuation(ContactSyncAdapter owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
       result = value;
        label |= Integer.MIN_VALUE;
        return owner.downloadContact(null, null, null, null, this);
    }
}
