// Stand-in for Play Games' AchievementsClient (a game server, not served here): load lists the
// achievements unlocked for the account; the achievements screen is a plain intent naming it.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    static final String UNLOCKED = "unlocked_achievements";

    private final SharedPreferences preferences;

    AchievementsClient(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * forceReload is ignored and only unlocked ids are listed, whereas the library returns every
     * achievement of the game with its state.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<>();
        for (String id : preferences.getStringSet(UNLOCKED, Collections.emptySet())) {
            achievements.add(new Achievement(id, Achievement.STATE_UNLOCKED));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(achievements)));
    }

    public Task<Void> unlockImmediate(String id) {
        Set<String> unlocked = new HashSet<>(preferences.getStringSet(UNLOCKED, Collections.emptySet()));
        unlocked.add(id);
        preferences.edit().putStringSet(UNLOCKED, unlocked).apply();
        return Tasks.forResult(null);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }
}
