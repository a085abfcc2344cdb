/*
 * Keeps the locals of ContactSyncAdapter.runSync alive across suspensions, including an iterator
 * with its current element and index, counters, a time value and the label marking where to
 * resume. On resume it saves the value, sets the sign bit of label and calls the static runSync
 * with the owner.
 */
package app.sync;

import android.accounts.Account;

import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncContinuation extends ContinuationImpl {
    public Account account;
    public ContactSyncAdapter client;
    public int count;
    public Object state;
    public Object result;
    public final ContactSyncAdapter owner;
    public long time;
    public int label;
    public String name;
    public int total;
    public int phase;
    public int index;
    public Iterator iterator;
    public Object item;
    public Object element;

    public SyncContinuation(ContactSyncAdapter owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
       result = value;
        label |= Integer.MIN_VALUE;
        return ContactSyncAdapter.runSync(owner, null, null, this);
    }
}
