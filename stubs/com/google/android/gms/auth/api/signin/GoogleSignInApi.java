// Stand-in for Google sign-in's GoogleSignInApi. The sign-in screen belongs to the host: the intent
// offers the device's one account (its id, and an id token when the client's options ask for one);
// the host answers RESULT_OK handing the extras back, and that answer reads as a signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    private static final String EXTRA_ID = "com.google.android.gms.auth.ACCOUNT_ID";
    private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.ID_TOKEN";
    private static final String LOCAL_ACCOUNT_ID = "100000000000000000001";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra(EXTRA_ID, LOCAL_ACCOUNT_ID);
        GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options != null && options.serverClientId != null) {
            // An unsigned token with the usual three parts; its claims name the account and the client.
            String claims = "{\"sub\":\"" + LOCAL_ACCOUNT_ID + "\",\"aud\":\"" + options.serverClientId + "\"}";
            intent.putExtra(EXTRA_ID_TOKEN, "e30." + Base64.encodeToString(claims.getBytes(),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".");
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null)
            return null;
        String id = data.getStringExtra(EXTRA_ID);
        return new GoogleSignInResult(id == null ? null
                : new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
