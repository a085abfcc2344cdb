/*
 * Account authenticator that YandexAuthenticatorService exposes to the Android AccountManager.
 * Adding an account returns an Intent for YandexOAuthActivity under the intent key, and so does
 * asking for a token when none is cached, so AccountManager can launch that screen. The
 * AccountAuthenticatorResponse travels inside the Intent so the activity can deliver its result. A
 * cached, non-empty token is returned at once without any UI. Credential confirmation, property
 * editing and credential updates each return an empty bundle, and feature queries always answer
 * false.
 */
package app.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import ru.zenlalia.yasync.auth.YandexAuthenticatorService;
import ru.zenlalia.yasync.auth.YandexOAuthActivity;

public final class YandexAccountAuthenticator extends AbstractAccountAuthenticator {
    public final YandexAuthenticatorService service;

    public YandexAccountAuthenticator(YandexAuthenticatorService yandexAuthenticatorService) {
        super(yandexAuthenticatorService);
        this.service = yandexAuthenticatorService;
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public final Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        YandexAuthenticatorService yandexAuthenticatorService = this.service;
        Intent intent = new Intent(yandexAuthenticatorService, (Class<?>) YandexOAuthActivity.class);
        intent.putExtra("accountAuthenticatorResponse", accountAuthenticatorResponse);
        intent.putExtra("is_adding_new_account", true);
        Bundle result = new Bundle();
        result.putParcelable("intent", intent);
        return result;
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public final Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle options) {
        return new Bundle();
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public final Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String accountType) {
        return new Bundle();
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public final Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle options) {
        YandexAuthenticatorService yandexAuthenticatorService = this.service;
        // peekAuthToken reads only the token already cached for this account and type, so it does
        // not re-enter getAuthToken.
        String peekAuthToken = AccountManager.get(yandexAuthenticatorService).peekAuthToken(account, authTokenType);
        // A null token and an empty token are both treated as absent and lead to the OAuth Intent
        // below.
        if (peekAuthToken != null && peekAuthToken.length() != 0) {
            Bundle result = new Bundle();
            // These keys are the literal values of AccountManager's KEY_ACCOUNT_NAME,
            // KEY_ACCOUNT_TYPE and KEY_AUTHTOKEN.
            result.putString("authAccount", account != null ? account.name : null);
            result.putString("accountType", account != null ? account.type : null);
            result.putString("authtoken", peekAuthToken);
            return result;
        }
        Intent intent = new Intent(yandexAuthenticatorService, (Class<?>) YandexOAuthActivity.class);
        intent.putExtra("accountAuthenticatorResponse", accountAuthenticatorResponse);
        // Only the account name is forwarded, or null without an account; authTokenType and
        // options do not reach the activity.
        intent.putExtra("account_name", account != null ? account.name : null);
        Bundle result = new Bundle();
        result.putParcelable("intent", intent);
        return result;
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public final String getAuthTokenLabel(String authTokenType) {
        // The same label is returned whatever token type is asked about.
        return "Яндекс OAuth";
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public final Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] features) {
        Bundle bundle = new Bundle();
        // booleanResult is AccountManager.KEY_BOOLEAN_RESULT, so every feature query reports the
        // feature as missing, whatever features were asked for.
        bundle.putBoolean("booleanResult", false);
        return bundle;
    }

    @Override // android.accounts.AbstractAccountAuthenticator
    public final Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String authTokenType, Bundle options) {
        return new Bundle();
    }
}
