// Stand-in for Google Play services sign-in (served only as AARs): sign-in through an intent the host answers.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {}

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Succeeds with the account named in the sign-in result, fails when it names none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        return Tasks.call(Runnable::run, () -> {
            if (accountName == null) {
                throw new Exception("Sign-in result holds no account");
            }
            return new GoogleSignInAccount(accountName);
        });
    }
}
