// Stand-in for Google Play services sign-in (served only as AARs): the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public final class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    /** The e-mail address (name found in this form only). */
    public String y() {
        return email;
    }

    /** The device account (name found in this form only). */
    public Account i() {
        return new Account(email, "com.google");
    }
}
