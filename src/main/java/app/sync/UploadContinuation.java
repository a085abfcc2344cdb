/*
 * Holds the state of ContactSyncAdapter.uploadContact across suspensions, including the
 * ContactRecord request, id, name, path and label. On resume it stores the value, sets the sign
 * bit of label and calls uploadContact again with this object.
 */
package app.sync;

import contacts.ContactRecord;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UploadContinuation extends ContinuationImpl {
    public ContactSyncAdapter client;
    public final ContactSyncAdapter owner;
    public String id;
    public Object result;
    public ContactRecord request;
    public String name;
    public int label;
    public String path;

    public UploadContinuation(ContactSyncAdapter owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
       result = value;
        label |= Integer.MIN_VALUE;
        return owner.uploadContact(null, null, null, null, this);
    }
}
