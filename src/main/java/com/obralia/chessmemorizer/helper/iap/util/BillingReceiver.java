/*
 * Turns each broadcast delivered to it into one call on the listener fixed at construction; the
 * intent and context are never read.
 */
package com.obralia.chessmemorizer.helper.iap.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener when the store broadcasts that the purchases changed. */
public class BillingReceiver extends BroadcastReceiver {
    public interface OnInventoryBroadcastListener {
        void onInventoryBroadcast();
    }

    private final OnInventoryBroadcastListener listener;

    /**
     * The listener must not be null, since onReceive calls it without a check.
     */
    public BillingReceiver(OnInventoryBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onInventoryBroadcast();
    }
}
