// Stand-in for Google Play services sign-in (served only as AARs): the host answers the sign-in intent with an account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInClient {

    /** The action of the sign-in intent; the host answers with the account in AccountManager.KEY_ACCOUNT_NAME. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.action.SIGN_IN";
    /** The scope URIs asked for, a String array. */
    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.extra.SCOPES";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SCOPES, options.scopes.toArray(new String[0]));
    }
}
