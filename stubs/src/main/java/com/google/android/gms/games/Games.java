// Stand-in for Play Games (a game server, not served here): the clients keep each signed-in
// account's unlocked achievements and best scores in SharedPreferences.
package com.google.android.gms.games;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient(preferences(context, account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(preferences(context, account));
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        // The context and account are not used here, whereas the real client is tied to the given
        // signed-in account.
        return new GamesClient();
    }

    static SharedPreferences preferences(Context context, GoogleSignInAccount account) {
        return context.getSharedPreferences("games_" + account.getEmail(), Context.MODE_PRIVATE);
    }
}
