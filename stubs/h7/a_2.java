// Stand-in for the Google account credential of the sign-in library (not served): it marks each Drive request with the chosen account.
package h7;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class a_2 implements HttpRequestInitializer {

    private Account account;

    /**
     * A credential for the given scopes; the stand-in has no token service, so neither the
     * context nor the scopes are kept.
     */
    public static a_2 d(Context context, Collection<String> scopes) {
        return new a_2();
    }

    /** Sets the account that requests are made for. */
    public void c(Account account) {
        this.account = account;
    }

    /** Names the account in the Authorization header; requests stay unmarked until c(..) is called. */
    @Override
    public void initialize(HttpRequest request) {
        if (account != null) {
            request.getHeaders().setAuthorization("Bearer " + account.name);
        }
    }
}
