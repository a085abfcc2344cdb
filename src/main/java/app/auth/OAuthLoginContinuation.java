package app.auth;

import coroutines.Continuation;

import ru.zenlalia.yasync.auth.YandexOAuthActivity;

/**
 * Resume state for fetchUserEmail; setting the sign bit marks that the call is resuming.
 */
public final class OAuthLoginContinuation extends Continuation {
    public final YandexOAuthActivity activity;
    public int resumeState;
    public Object result;

    public OAuthLoginContinuation(YandexOAuthActivity yandexOAuthActivity, Continuation completion) {
        super(completion);
        this.activity = yandexOAuthActivity;
    }

    @Override // coroutines.Continuation
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeState |= Integer.MIN_VALUE;
        // Null arguments are passed because saved state is read back from this object.
        return YandexOAuthActivity.fetchUserEmail(this.activity, null, null, this);
    }
}
