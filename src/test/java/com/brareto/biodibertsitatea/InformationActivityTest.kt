/*
 * Exercises InformationActivity for an animal, a plant and a zone: its title and description, its
 * images that load asynchronously, and a GoogleMap that follows simulated GPS fixes only while
 * resumed. Location permissions are granted before every test, and one test removes them to walk
 * through the permission and GPS-settings flow. Fixes go through the LocationManager shadow after
 * the main looper's clock is advanced. The found menu item is checked against Realm, the map's
 * markers and the achievements client.
 */
package com.brareto.biodibertsitatea

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.brareto.biodibertsitatea.models.Animal
import com.brareto.biodibertsitatea.models.Plant
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.SignInActivity
import com.google.android.gms.games.Games
import com.google.android.gms.maps.GoogleMap
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_information.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InformationActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val realm = Realm.getDefaultInstance()
    /**
     * This is the Realm id of an animal, passed as the animalId extra.
     */
    private val eagle = "arrano_beltza_aquila_chrysaetos"

    @Before
    fun grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun open(vararg extras: Pair<String, String>): ActivityController<InformationActivity> {
        val intent = Intent(app, InformationActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup runs create, start and resume, so the activity is already in the foreground when
        // returned.
        val controller = Robolectric.buildActivity(InformationActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun mapOf(activity: InformationActivity): GoogleMap {
        var map: GoogleMap? = null
        // getMapAsync answers on the main looper, so the idle below is what fills map. If the
        // callback never ran, the !! throws.
        activity.map.getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idle()
        return map!!
    }

    /** A fix a minute after the last, past the request's interval. */
    private fun fix(latitude: Double, longitude: Double) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.time = System.currentTimeMillis()
        // Both timestamps come from clocks that were just advanced, so successive fixes lie a
        // minute apart.
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsTheItemAndFollowsEachFixOnAZoomableMapUntilPaused() {
        val controller = open("animalId" to eagle)
        val activity = controller.get()
        assertEquals("Arrano beltza", activity.supportActionBar!!.title)
        assertEquals("Aquila chrysaetos", activity.description.text.toString())
        // The images load off the main thread and post back, so the test polls for up to 500 × 10
        // ms, about 5 s, idling each time.
        for (i in 0 until 500) {
            if (activity.image.drawable != null && activity.scroll_background.drawable != null) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull(activity.image.drawable)
        assertNotNull(activity.scroll_background.drawable)

        val map = mapOf(activity)
        // While searching, the map can be zoomed but not scrolled, and it shows the device's
        // location.
        assertTrue(map.uiSettings.isZoomControlsEnabled)
        assertTrue(map.isMyLocationEnabled)
        assertFalse(map.uiSettings.isScrollGesturesEnabled)
        fix(43.3, -2.9)
        // A delta of 0.0 requires the camera to be centred exactly on the fix.
        assertEquals(43.3, map.cameraPosition.target.latitude, 0.0)
        fix(43.2, -2.7)
        assertEquals(43.2, map.cameraPosition.target.latitude, 0.0)

        // While paused, a fix must not move the camera, so it stays at the earlier 43.2. After
        // resume, fixes are followed again.
        controller.pause()
        fix(42.8, -1.6)
        assertEquals(43.2, map.cameraPosition.target.latitude, 0.0)
        controller.resume()
        fix(42.9, -1.7)
        assertEquals(42.9, map.cameraPosition.target.latitude, 0.0)

        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun asksForLocationThenForTheGpsAndFollowsFixesOnceItIsOn() {
        // Permissions are denied and the GPS is off before opening, so the permission request
        // comes first.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val controller = open("animalId" to eagle)
        val activity = controller.get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(InformationActivity.RC_LOCATION_PERM, request.requestCode)

        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // An IntArray of zeros means every permission is granted, because PERMISSION_GRANTED is 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        shadowOf(Looper.getMainLooper()).idle()

        // Drains every intent started for a result and reports whether any was the settings check,
        // so a later call only sees new requests.
        fun settingsShown(): Boolean {
            var shown = false
            while (true) {
                val next = shadowOf(activity).nextStartedActivityForResult ?: return shown
                shown = shown || next.requestCode == InformationActivity.REQUEST_CHECK_SETTINGS
            }
        }
        // The settings dialog covers the screen while it is answered.
        fun answer(resultCode: Int) {
            assertTrue(settingsShown())
            // Pausing mirrors the dialog covering the activity, so the result arrives as it would
            // between pause and resume.
            controller.pause()
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).callOnActivityResult(InformationActivity.REQUEST_CHECK_SETTINGS, resultCode, null)
            controller.resume()
            shadowOf(Looper.getMainLooper()).idle()
        }
        answer(Activity.RESULT_CANCELED)
        // A cancelled dialog is not asked for again while the screen stays up.
        assertFalse(settingsShown())

        // Back on the screen later, the dialog is shown again, and this time the GPS is turned on.
        controller.pause()
        shadowOf(Looper.getMainLooper()).idle()
        // A fresh resume brings the settings check back.
        controller.resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The GPS is switched on before OK is answered, so that location updates can start.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        answer(Activity.RESULT_OK)
        val map = mapOf(activity)
        fix(43.3, -2.9)
        assertEquals(43.3, map.cameraPosition.target.latitude, 0.0)
    }

    @Test
    fun foundStoresTheFixLocksTheMapAndUnlocksOneExplorerTier() {
        // Building SignInActivity signs in the local player, which gives the achievements client
        // an account.
        Robolectric.buildActivity(SignInActivity::class.java).setup()
        val activity = open("animalId" to eagle).get()
        val map = mapOf(activity)
        fix(43.3, -2.9)

        shadowOf(activity).clickMenuItem(R.id.found)
        shadowOf(Looper.getMainLooper()).idle()

        val stored = realm.where(Animal::class.java).equalTo("id", eagle).findFirst()!!
        assertEquals(true, stored.found)
        // The stored place is the last fix, which was longitude -2.9.
        assertEquals(-2.9, stored.longitude!!, 0.0)
        assertFalse(map.uiSettings.isZoomControlsEnabled)
        // After found, the map's single marker sits on the stored fix.
        assertEquals(43.3, map.markers.single().position.latitude, 0.0)
        // One animal of six is 16 %: past the 5 and 15 % tiers, but one unlock a call.
        val buffer = Games.getAchievementsClient(app, GoogleSignIn.getLastSignedInAccount(app)!!).load(true).result!!.get()
        assertEquals(1, buffer.count)
        assertEquals(app.getString(R.string.achievement_explorer_1), buffer.get(0).achievementId)
    }

    @Test
    fun anEmptyAnimalIdFallsToThePlantWhoseFoundPlaceIsMarkedOnALockedMap() {
        // The plant is marked found, with a place, before the screen opens, so its marker is drawn
        // at creation.
        val beech = realm.where(Plant::class.java).equalTo("id", "pagoa_fagus_sylvatica").findFirst()!!
        realm.beginTransaction()
        beech.found = true
        beech.latitude = 43.0
        beech.longitude = -2.5
        realm.commitTransaction()

        // An empty animalId is treated as absent, so the plantId chooses the item.
        val activity = open("animalId" to "", "plantId" to "pagoa_fagus_sylvatica").get()

        assertEquals("Pagoa", activity.supportActionBar!!.title)
        val map = mapOf(activity)
        // A found item's map is locked, with zoom gestures off.
        assertFalse(map.uiSettings.isZoomGesturesEnabled)
        assertEquals(-2.5, map.markers.single().position.longitude, 0.0)
    }

    @Test
    fun withNeitherAnimalNorPlantTheZoneIsShown() {
        // Only a zoneId is given, so the zone's name and description are shown.
        val activity = open("zoneId" to "gorbeia").get()
        assertEquals("Gorbeia", activity.supportActionBar!!.title)
        assertEquals("Parke naturala, pagadiak eta larreak.", activity.description.text.toString())
    }
}
