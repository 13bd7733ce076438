// Stand-in for Google Play services sign-in (served only as AARs): the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public final class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** The e-mail address. */
    public String getEmail() {
        return email;
    }

    /** The device account. */
    public Account getAccount() {
        return new Account(email, "com.google");
    }
}
