/*
 * Shows the score passed in the launching intent, submits it to a Play Games leaderboard and
 * unlocks Play Games fan-level achievements based on it. onCreate reads the score, submits it and
 * starts pushAccomplishments. That method loads the player's achievements asynchronously, copies
 * their unlock state into Realm records that already exist, and only then calls
 * filterAccomplishment, which reads those records to choose what to unlock. The points field and
 * the two nullable clients are shared by every step; the clients exist only while signed in. The
 * ranking button opens the leaderboard screen and the share button sends the score as text.
 */
package com.brareto.biodibertsitatea

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.achievement.Achievement
import com.brareto.biodibertsitatea.models.Achivement
import io.realm.Realm
import android.support.v7.app.AppCompatActivity
import java.util.Locale

class ScoreActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code passed to startActivityForResult when showLeaderboard opens the leaderboard
         * screen.
         */
        private val RC_LEADERBOARD_UI = 9004
    }

    /**
     * Holds the score from the intent; it feeds the share text and the fan-level thresholds.
     */
    private var points : Int? = 0
    private var mAchievementsClient: AchievementsClient? = null
    private var mLeaderboardsClient: LeaderboardsClient?= null

    /**
     * Re-evaluated on every read, so pushAccomplishments checks the current sign-in state rather
     * than the state at onCreate.
     */
    private val isSignedIn: Boolean
        get() = GoogleSignIn.getLastSignedInAccount(this) != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_score)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // The Play Games clients are built from the last signed-in account; signed out, none is
        // built and the score is neither submitted nor ranked.
        if (isSignedIn) {
            mAchievementsClient = Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)!!);
            mLeaderboardsClient = Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this)!!);
            val gpsClient = Games.getGamesClient(this, GoogleSignIn.getLastSignedInAccount(this)!!);

            // Play Games banners, such as an achievement unlock, are drawn inside this frame of
            // the layout.
            val gpsPopup = this.findViewById<FrameLayout>(R.id.gps_popup)!!
            gpsClient.setViewForPopups(gpsPopup)
        }

        if (intent != null) {
            // A missing extra yields 0, which passes none of the fan-level thresholds.
            points = intent.getIntExtra("points", 0)
            val pointsView = this.findViewById<TextView>(R.id.points_view)!!
            pointsView.text = String.format(Locale.getDefault(), "%d", points)
            val id = getString(R.string.leaderboard_general)
            // Signed out, the client is null and nothing is submitted.
            mLeaderboardsClient?.submitScore(id, points!!.toLong())

            pushAccomplishments()
        }

        val rankingButton = this.findViewById<Button>(R.id.ranking)!!
        rankingButton.setOnClickListener {
            showLeaderboard()
        }

        val shareButton = this.findViewById<ImageView>(R.id.share)
        shareButton.setOnClickListener {
            val share = Intent();
            share.action = Intent.ACTION_SEND;
            // The share_text string resource is formatted with the score as its argument.
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text, points));
            share.type = "text/plain";
            this@ScoreActivity.startActivity(share);
        }

    }

    private fun showLeaderboard() {
        // Signed out, the client is null and the button does nothing.
        mLeaderboardsClient?.getLeaderboardIntent(getString(R.string.leaderboard_general))
                ?.addOnSuccessListener { intent ->
                    startActivityForResult(
                            intent,
                            RC_LEADERBOARD_UI)
                }
    }


    private fun pushAccomplishments() {
        if (!isSignedIn) {
            return
        }

        // Realm instances are thread-confined; Task listeners added without an executor run on the
        // main thread, the same thread that opened this instance.
        val realm = Realm.getDefaultInstance()

        // Passing true forces a reload from the server instead of using cached data, so the local
        // records reflect the current unlock state.
        mAchievementsClient!!.load(true)
                .addOnCompleteListener { task ->
                    // A failed load, e.g. with no network, has no result, and nothing is synced.
                    if (!task.isSuccessful) {
                        return@addOnCompleteListener
                    }
                    val achievementBuffer = task.result.get()!!
                    for (i in 0 until achievementBuffer.count) {
                        val achievement = achievementBuffer.get(i)
                        val id = achievement.achievementId
                        // Only STATE_UNLOCKED counts as achieved; hidden and revealed achievements
                        // are stored as false.
                        val achived = achievement.state == Achievement.STATE_UNLOCKED

                        val count = realm.where(Achivement::class.java)
                                .equalTo("id", id)
                                .count()
                        // only achievements already stored locally are updated
                        if (count > 0) {
                            realm.beginTransaction()
                            // copyToRealmOrUpdate overwrites the record with the same primary key
                            // instead of adding a duplicate.
                            realm.copyToRealmOrUpdate(Achivement(id, achived))
                            realm.commitTransaction()
                        }
                    }

                    // Releasing the buffer frees the data it holds once the loop is done with it.
                    achievementBuffer.release()

                    // Called after the sync, so isAchived matches the server when the thresholds
                    // are checked.
                    filterAccomplishment()
                }
    }

    // unlocks at most one pending fan level per call, lowest first
    private fun filterAccomplishment(){
        val realm = Realm.getDefaultInstance()
        // Example: with 5000 points, level 1 already achieved and level 2 pending, the first block
        // is passed over, the second unlocks level 2 and returns, and level 3 is never reached
        // because 5000 is not above 6000. A level with no local record is skipped.
        if (points!! > 2000) {
            val id = getString(R.string.achievement_fan_level_1)
            val achivement = realm.where(Achivement::class.java)
                    .equalTo("id", id)
                    .findFirst()
            if (achivement != null && !achivement.isAchived) {
                // A failed unlock is only printed. The Realm record is not changed here; the next
                // load copies the new state from the server.
                mAchievementsClient!!.unlockImmediate(id)
                        .addOnSuccessListener {
                        }
                        .addOnFailureListener { e -> e.printStackTrace() }
                return
            }
        }
        if (points!! > 4000) {
            val id = getString(R.string.achievement_fan_level_2)
            val achivement = realm.where(Achivement::class.java)
                    .equalTo("id", id)
                    .findFirst()
            if (achivement != null && !achivement.isAchived) {
                mAchievementsClient!!.unlockImmediate(id)
                        .addOnSuccessListener {
                        }
                        .addOnFailureListener { e -> e.printStackTrace() }
                return
            }
        }
        if (points!! > 6000) {
            val id = getString(R.string.achievement_fan_level_3)
            val achivement = realm.where(Achivement::class.java)
                    .equalTo("id", id)
                    .findFirst()
            if (achivement != null && !achivement.isAchived) {
                mAchievementsClient!!.unlockImmediate(id)
                        .addOnSuccessListener {
                        }
                        .addOnFailureListener { e -> e.printStackTrace() }
                return
            }
        }
        if (points!! > 10000) {
            val id = getString(R.string.achievement_fan_level_4)
            val achivement = realm.where(Achivement::class.java)
                    .equalTo("id", id)
                    .findFirst()
            if (achivement != null && !achivement.isAchived) {
                mAchievementsClient!!.unlockImmediate(id)
                        .addOnSuccessListener {
                        }
                        .addOnFailureListener { e -> e.printStackTrace() }
                return
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.empty, menu)
        // Returning true makes the menu show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // app icon in action bar clicked; go home
            this.finish()
        }
        // After finish, the home press still goes on to the default handling.
        return super.onOptionsItemSelected(item)
    }

}
