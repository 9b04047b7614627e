/*
 * Checks the start-up work of BiodibertsitateaApplication and the buttons of MainActivity.
 * Robolectric runs the application's onCreate before each test, so the counts reflect the bundled
 * lists and the seeded achievements. One test runs onCreate again to show that a relaunch keeps
 * stored progress and adds no rows. Sign-in goes through SignInActivity, and its result is fed
 * back to the activity by hand.
 */
package com.brareto.biodibertsitatea

import android.content.Intent
import android.os.Looper
import com.brareto.biodibertsitatea.models.Achivement
import com.brareto.biodibertsitatea.models.Animal
import com.brareto.biodibertsitatea.models.Plant
import com.brareto.biodibertsitatea.models.Zone
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.SignInActivity
import com.google.android.gms.games.AchievementsClient
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val realm = Realm.getDefaultInstance()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun startLoadsTheBundledListsAndOpensTheMainScreen() {
        assertEquals(6, realm.where(Animal::class.java).count())
        assertEquals(3, realm.where(Plant::class.java).count())
        assertEquals(2, realm.where(Zone::class.java).count())
        // All ten seeded achievements start as not achieved.
        assertEquals(10, realm.where(Achivement::class.java).equalTo("isAchived", false).count())

        val activity = start()
        assertEquals(activity.getString(R.string.login), activity.google_games.text)
    }

    @Test
    fun restartKeepsStoredProgressWithoutAddingRows() {
        val eagle = realm.where(Animal::class.java).equalTo("id", "arrano_beltza_aquila_chrysaetos").findFirst()!!
        realm.beginTransaction()
        eagle.found = true
        eagle.latitude = 43.3
        eagle.longitude = -2.9
        eagle.game1Played = true
        realm.commitTransaction()

        // A second onCreate over the same Realm acts like a relaunch that reloads the bundled
        // lists.
        RuntimeEnvironment.getApplication().onCreate()

        assertEquals(6, realm.where(Animal::class.java).count())
        val stored = realm.where(Animal::class.java).equalTo("id", "arrano_beltza_aquila_chrysaetos").findFirst()!!
        assertEquals(true, stored.found)
        assertEquals(true, stored.game1Played)
        assertEquals(43.3, stored.latitude!!, 0.0)
        // The row count is still 10, because ids already stored are skipped.
        assertEquals(10, realm.where(Achivement::class.java).count())
    }

    @Test
    fun signInThenSignOutSwitchesTheLabel() {
        val activity = start()
        activity.google_games.performClick()
        val signIn = shadowOf(activity).nextStartedActivityForResult
        // Building SignInActivity with the activity's own intent produces the result that the
        // sign-in screen would return.
        val answer = shadowOf(Robolectric.buildActivity(SignInActivity::class.java, signIn.intent).setup().get())
        // receiveResult hands that result to onActivityResult, and the idle runs the success
        // listener and the posted event that switches the label.
        shadowOf(activity).receiveResult(signIn.intent, answer.resultCode, answer.resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.logout), activity.google_games.text)

        // A second click while signed in signs out, and the label switches back at once.
        activity.google_games.performClick()
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
        assertEquals(activity.getString(R.string.login), activity.google_games.text)
    }

    @Test
    fun achievementsOpenOnlyWhenSignedIn() {
        val activity = start()
        activity.achievements.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // While signed out, the achievements button starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // This signs in directly, without going through the activity.
        Robolectric.buildActivity(SignInActivity::class.java).setup()
        activity.achievements.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aboutOpensTheWebPage() {
        val activity = start()
        activity.about.performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("http://learning.example/aplikazioak/helduentzako/hamaika-minutu/", page.dataString)
    }
}
