/*
 * Holds the suspended state of YandexOAuthActivity.checkLicense between resumptions. When resumed,
 * it stores the incoming value in result and sets the top bit of resumeState. It then calls
 * checkLicense again with two null arguments and itself, and returns that call's result unchanged.
 */
package app.auth;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import ru.zenlalia.yasync.auth.YandexOAuthActivity;

public final class OAuthRefreshContinuation extends ContinuationImpl {
    public final YandexOAuthActivity activity;
    public int resumeState;
    public Object result;

    public OAuthRefreshContinuation(YandexOAuthActivity yandexOAuthActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = yandexOAuthActivity;
    }

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is set; all other bits of resumeState keep their earlier values.
        this.resumeState |= Integer.MIN_VALUE;
        return YandexOAuthActivity.checkLicense(this.activity, null, null, this);
    }
}
