// Stand-in for Play Games services' Players: the device has one local player.
package com.google.android.gms.games;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    private static final String LOCAL_ID = "g01234567890123456789";

    public Player getCurrentPlayer(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return new Player(LOCAL_ID, "Local Player",
                Uri.parse("content://com.google.android.gms.games/images/" + LOCAL_ID));
    }
}
