/*
 * Runs GameActivity under Robolectric against the Realm data that the application seeds at start.
 * The tests check scoring, the hand-off to ScoreActivity, leaving by Up, and that tile uncovering
 * resumes after a stop. leaveUnplayed edits Realm before the activity is built, so the game only
 * sees the items still unplayed. play idles the main looper so that posted work has run.
 * endsOnScoreWith checks the points extra and that the game is finishing.
 */
package com.brareto.biodibertsitatea

import android.os.Looper
import com.brareto.biodibertsitatea.models.Animal
import com.brareto.biodibertsitatea.models.Plant
import com.brareto.biodibertsitatea.models.Zone
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_gameplay.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameActivityTest {

    private val realm = Realm.getDefaultInstance()

    /** Leaves only the given number of animals unplayed. */
    private fun leaveUnplayed(animals: Int): List<Animal> {
        realm.beginTransaction()
        realm.where(Plant::class.java).findAll().forEach { it.game1Played = true }
        realm.where(Zone::class.java).findAll().forEach { it.game1Played = true }
        val all = realm.where(Animal::class.java).findAll()
        // all is an unfiltered query, so marking items does not shrink it. With 6 animals and 4
        // wanted, the first two are marked, and takeLast returns the last four.
        all.dropLast(animals).forEach { it.game1Played = true }
        realm.commitTransaction()
        return all.takeLast(animals)
    }

    private fun play(): GameActivity {
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun endsOnScoreWith(activity: GameActivity, points: Int) {
        val score = shadowOf(activity).nextStartedActivity
        assertEquals(ScoreActivity::class.java.name, score.component!!.className)
        assertEquals(points, score.getIntExtra("points", -1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rightAnswerScoresByTheTilesLeftAndMarksTheItemPlayed() {
        // All four answer to one Latin name, so whichever is pictured, button1 is right.
        val four = leaveUnplayed(4)
        realm.beginTransaction()
        four.forEach { it.nameLatin = "Sus scrofa" }
        realm.commitTransaction()

        val activity = play()
        // Eighteen tiles cover the picture, and the expected score divides by that same 18.
        assertEquals(18, activity.courtain.childCount)
        val tilesLeft = activity.progressBar.progress
        activity.button1.performClick()

        // Four were unplayed and answering marks one as played, leaving 3.
        assertEquals(3, realm.where(Animal::class.java).equalTo("game1Played", false).count())
        // Three items left are too few for a round, so the game ends with the points.
        endsOnScoreWith(activity, 7 + 1035 / 18 * tilesLeft)
    }

    @Test
    fun wrongAnswerEndsOnTheScoreScreen() {
        val activity = play()
        // The answer is judged by the button's tag, so a tag that matches no name makes this click
        // wrong whichever item is shown.
        activity.button2.tag = "no such name"
        activity.button2.performClick()
        endsOnScoreWith(activity, 0)
    }

    @Test
    fun upLeavesTheGameWithoutAScore() {
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        shadowOf(controller.get()).clickMenuItem(android.R.id.home)
        assertTrue(controller.get().isFinishing)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        // The controller is stopped so the finished activity runs its pause and stop work.
        controller.pause().stop()
    }

    @Test
    fun theTilesGoOnUncoveringWhenTheGameComesBack() {
        val controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idle()
        // The count is read while stopped, as the baseline the resumed game must go below.
        val tilesLeft = controller.get().progressBar.progress

        controller.restart().resume()
        // The test polls for up to 300 × 10 ms, about 3 s, idling the looper each time so the
        // resumed timer can uncover another tile.
        for (i in 0 until 300) {
            if (controller.get().progressBar.progress < tilesLeft) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(controller.get().progressBar.progress < tilesLeft)
        controller.pause().stop()
    }

    @Test
    fun fewerThanFourUnplayedItemsEndTheGameAtOnce() {
        leaveUnplayed(3)
        // Three unplayed items give 0 points.
        endsOnScoreWith(play(), 0)
    }
}
