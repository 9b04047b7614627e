/*
 * Checks ScoreActivity: the points shown from the points extra, leaderboard submission, unlocking
 * and syncing of the fan-level achievements, and the ranking and share buttons. Sign-in is done by
 * building SignInActivity. The submitted score is read from the "games_"-prefixed preferences file
 * for the account's email, and unlocks are read back through the achievements client's load.
 */
package com.brareto.biodibertsitatea

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.brareto.biodibertsitatea.models.Achivement
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.SignInActivity
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_score.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScoreActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun score(points: Int): ScoreActivity {
        // points is an int extra, and the activity shows it and submits it.
        val intent = Intent(app, ScoreActivity::class.java).putExtra("points", points)
        val activity = Robolectric.buildActivity(ScoreActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun achievements() = Games.getAchievementsClient(app, GoogleSignIn.getLastSignedInAccount(app)!!)

    private fun unlocked(): Set<String> {
        val buffer = achievements().load(true).result!!.get()
        // Collects the unlocked ids into a set, so the order of the buffer does not matter.
        return (0 until buffer.count).map { buffer.get(it).achievementId }.toSet()
    }

    @Test
    fun showsSubmitsRanksAndSharesThePoints() {
        Robolectric.buildActivity(SignInActivity::class.java).setup()
        val activity = score(4500)

        assertEquals("4500", activity.points_view.text.toString())
        val leaderboard = app.getString(R.string.leaderboard_general)
        val board = app.getSharedPreferences("games_" + GoogleSignIn.getLastSignedInAccount(app)!!.email, Context.MODE_PRIVATE)
        // The leaderboard keeps the score as a long under the leaderboard id.
        assertEquals(4500L, board.getLong(leaderboard, 0))
        // Above 4000, but one unlock a call, lowest level first.
        assertEquals(setOf(app.getString(R.string.achievement_fan_level_1)), unlocked())

        activity.ranking.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val ranking = shadowOf(activity).nextStartedActivity
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, ranking.action)
        assertEquals(leaderboard, ranking.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID))

        activity.share.performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The share text is the share_text string formatted with the points.
        assertEquals(app.getString(R.string.share_text, 4500), share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aFanLevelUnlockedElsewhereIsSyncedAndTheNextOneUnlocked() {
        Robolectric.buildActivity(SignInActivity::class.java).setup()
        val first = app.getString(R.string.achievement_fan_level_1)
        // Fan level 1 is unlocked on the games side only, while its local row still says not
        // achieved.
        achievements().unlockImmediate(first)

        score(4500)

        // The remote unlock is copied into the local row.
        assertTrue(Realm.getDefaultInstance().where(Achivement::class.java).equalTo("id", first).findFirst()!!.isAchived)
        // Because level 1 was already unlocked, this call's single unlock goes to level 2.
        assertEquals(setOf(first, app.getString(R.string.achievement_fan_level_2)), unlocked())
    }

    @Test
    fun signedOutWithNoPointsShowsZeroAndOffersNoRanking() {
        // With no points extra, the shown value defaults to 0.
        val activity = Robolectric.buildActivity(ScoreActivity::class.java).setup().get()
        assertEquals("0", activity.points_view.text.toString())

        activity.ranking.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // While signed out, the ranking button starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
