// Stand-in for Play Games' LeaderboardsClient (a game server, not served here): it keeps the
// account's best score per leaderboard; the leaderboard screen is a plain intent naming it.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

    private final SharedPreferences preferences;

    LeaderboardsClient(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void submitScore(String leaderboardId, long score) {
        // A higher score always wins here, even on a leaderboard that Play Games ranks as
        // lower-is-better.
        if (score > preferences.getLong(leaderboardId, Long.MIN_VALUE)) {
            preferences.edit().putLong(leaderboardId, score).apply();
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }
}
