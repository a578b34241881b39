// Stand-in for the Facebook SDK's ShareDialog (only built: nothing shows it).
package com.facebook.share.widget;

import android.app.Activity;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }
}
