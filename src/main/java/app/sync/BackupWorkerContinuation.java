/*
 * Carries the local state of BackupWorker.runBackup between suspensions: worker, account, step,
 * token, status store, last result and label. On resume it saves the value, flags label with its
 * sign bit and re-runs runBackup on the owner.
 */
package app.sync;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import ru.zenlalia.yasync.sync.BackupWorker;

public final class BackupWorkerContinuation extends ContinuationImpl {
    public BackupWorker worker;
    public Object account;
    public Object result;
    public final BackupWorker owner;
    public int label;
    public int step;
    public String token;
    public BackupStatusStore state;

    public BackupWorkerContinuation(BackupWorker owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
       result = value;
        label |= Integer.MIN_VALUE;
        return owner.runBackup(this);
    }
}
