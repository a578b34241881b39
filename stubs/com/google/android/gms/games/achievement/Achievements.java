// Stand-in for Play Games services' Achievements: unlocks are kept in memory for the process; the
// achievements screen is an intent the host shows, carrying the unlocked ids.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class Achievements {

    /** Intent extra: the ids unlocked so far, as a string array list. */
    public static final String EXTRA_UNLOCKED_IDS = "com.google.android.gms.games.UNLOCKED_ACHIEVEMENT_IDS";

    private static final Set<String> UNLOCKED = new LinkedHashSet<>();

    public Intent getAchievementsIntent(GoogleApiClient client) {
        checkConnected(client);
        synchronized (UNLOCKED) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                    .putStringArrayListExtra(EXTRA_UNLOCKED_IDS, new ArrayList<>(UNLOCKED));
        }
    }

    public void unlock(GoogleApiClient client, String id) {
        checkConnected(client);
        synchronized (UNLOCKED) {
            UNLOCKED.add(id);
        }
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
}
