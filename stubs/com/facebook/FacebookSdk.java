// Stand-in for the Facebook SDK's set-up: there is no service to reach, so nothing is set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
