// Stand-in for the Google account credential of the Android API client (its tokens come from the sign-in service, which is not rebuilt): it marks each Drive request with the chosen account.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private Account account;

    /**
     * A credential for the given scopes; the stand-in has no token service, so neither the
     * context nor the scopes are kept.
     */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    /** Sets the account that requests are made for. */
    public void setSelectedAccount(Account account) {
        this.account = account;
    }

    /** Names the account in the Authorization header; requests stay unmarked until setSelectedAccount(..) is called. */
    @Override
    public void initialize(HttpRequest request) {
        if (account != null) {
            request.getHeaders().setAuthorization("Bearer " + account.name);
        }
    }
}
