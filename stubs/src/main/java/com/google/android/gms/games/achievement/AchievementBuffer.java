// Stand-in for Play Games' AchievementBuffer (a game server, not served here).
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> achievements;

    /**
     * Copies a list; Play Games' buffer wraps a DataHolder.
     */
    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }

    public void release() {
        achievements.clear();
    }
}
