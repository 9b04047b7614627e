/*
 * Shows one animal, plant or zone, read from Realm by an id in the starting intent, with its
 * image, a blurred background copy of that image and a map. onCreate picks the kind from the first
 * non-empty extra and keeps the managed record in currentItem. Once the map is ready, the record's
 * found flag configures the map and the location chain starts: locationTask checks permissions,
 * prepareUpdates builds the clients, the request and the callback, and startUpdates checks device
 * settings before asking for fixes. Each fix lands in mCurrentLocation and recentres the camera.
 * The found menu item flips the record's flag with that position, marks it on the map, syncs Play
 * Games achievements and unlocks at most one explorer tier.
 */
package com.brareto.biodibertsitatea

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.Games
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.games.achievement.AchievementBuffer
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.brareto.biodibertsitatea.models.Achivement
import com.brareto.biodibertsitatea.models.Animal
import com.brareto.biodibertsitatea.models.Plant
import com.brareto.biodibertsitatea.models.Zone
import com.brareto.biodibertsitatea.utils.BlurBuilder
import com.brareto.biodibertsitatea.utils.GlideApp

import io.realm.Realm
import io.realm.RealmModel

import java.io.IOException
import java.io.InputStream
import java.text.DateFormat
import java.util.Date

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks so that permission results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied.
 */
class InformationActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    companion object {

        private val TAG = "InformationActivity"

        /**
         * Resolves filePath against the app's assets root and decodes it in one pass. Null comes
         * back when the asset cannot be opened or read, because the IOException is swallowed, and
         * also when BitmapFactory cannot decode the bytes.
         */
        fun getBitmapFromAsset(context: Context, filePath: String): Bitmap? {
            val assetManager = context.assets

            val inputStream: InputStream
            var bitmap: Bitmap? = null

            try {
                inputStream = assetManager.open(filePath)
                bitmap = BitmapFactory.decodeStream(inputStream)
                inputStream.close()
            } catch (e: IOException) {

            }

            return bitmap
        }

        /**
         * Both permissions are needed together. hasLocationPermissions, toggleMyLocationEnabled
         * and the settings success listener each require both to be granted.
         */
        private val LOCATION = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )

        /**
         * The desired interval for location updates. Inexact. Updates may be more or less frequent.
         */
        const val UPDATE_INTERVAL_IN_MILLISECONDS = 5000L

        /**
         * The fastest rate for active location updates. Updates will never be more frequent
         * than this value.
         */
        const val FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2

        /**
         * The same code goes to requestPermissions and to the AfterPermissionGranted annotation,
         * so a grant under it re-runs locationTask.
         */
        const val RC_LOCATION_PERM = 123

        /**
         * Passed to startResolutionForResult and matched in onActivityResult to recognise the
         * answer to the location settings dialog.
         */
        const val REQUEST_CHECK_SETTINGS = 0x1
    }

    /**
     * Holds the managed Animal, Plant or Zone found by id, or null when no record matched.
     * onMapReady and toggleItemFound branch on its runtime type.
     */
    private var currentItem: Any? = null
    /**
     * When an intent is present, onCreate sets exactly one of the three flags below and copies the
     * chosen extra here. That extra may be null in the zone case.
     */
    private var id: String? = null
    private var isAnimal: Boolean = false
    private var isPlant: Boolean = false
    private var isZone: Boolean = false

    /**
     * Built in prepareUpdates, so it stays null until the location permissions are held.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null

    /**
     * Provides access to the Achievement API
     */
    private var mAchievementsClient: AchievementsClient? = null

    /**
     * Also built in prepareUpdates. onResume treats a non-null value as the sign that the location
     * objects are ready.
     */
    private var mSettingsClient: SettingsClient? = null

    /**
     * Set only in onMapReady. addMarker, toggleMapSettings and the location callback dereference
     * it with !!, so they must run after the map is ready.
     */
    private var mGoogleMap: GoogleMap? = null
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private var mLocationRequest: LocationRequest? = null

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private var mLocationSettingsRequest: LocationSettingsRequest? = null

    /**
     * Callback for Location events.
     */
    private var mLocationCallback: LocationCallback? = null

    /**
     * Represents a geographical location.
     */
    private var mCurrentLocation: Location? = null

    /**
     * Tracks the status of the location updates request.
     */
    private var mRequestingLocationUpdates: Boolean? = null

    /**
     * Time when the location was updated represented as a String.
     */
    private var mLastUpdateTime: String? = null

    /** Are we signed in? */
    private val isSignedIn: Boolean
        get() = GoogleSignIn.getLastSignedInAccount(this) != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_information)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // The Play Games clients need a signed-in Google account; signed out, none is built.
        if (isSignedIn) {
            // Bound to the last signed-in account. It stays null when signed out, which is why
            // pushAccomplishments returns early in that case.
            mAchievementsClient = Games.getAchievementsClient(
                this,
                GoogleSignIn.getLastSignedInAccount(this)!!
            )

            // Play Games draws its popups, such as unlock banners, inside the gps_popup frame of
            // this layout.
            Games.getGamesClient(
                this@InformationActivity,
                GoogleSignIn.getLastSignedInAccount(this@InformationActivity)!!
            )
                .setViewForPopups(findViewById<FrameLayout>(R.id.gps_popup)!!)
        }

        // animalId wins over plantId, and anything else is treated as a zone. For example,
        // animalId "" with plantId "p1" selects the plant. With no usable extra, zoneId may be
        // null; id then stays null and nothing is loaded.
        if (intent != null) {
            val animalId = intent.getStringExtra("animalId")
            val plantId = intent.getStringExtra("plantId")
            val zoneId = intent.getStringExtra("zoneId")

            if (animalId != null && animalId.isNotEmpty()) {
                id = animalId
                isAnimal = true
            } else if (plantId != null && plantId.isNotEmpty()) {
                id = plantId
                isPlant = true
            } else {
                id = zoneId
                isZone = true
            }
        }

        // When id is null, currentItem stays null and loadData is not called.
        if (id != null) {
            var name: String? = null
            var description: String? = null
            var imageRes: String? = null

            if (isAnimal) {
                // findFirst returns null when no row has this id. The safe calls then leave all
                // three values null and currentItem null.
                val item = Realm.getDefaultInstance().where(Animal::class.java).equalTo("id", id)
                    .findFirst()
                name = item?.nameEus
                // For animals and plants, the description view shows the Latin name. Zones use
                // smallDescription instead, and take the image from imageName.
                description = item?.nameLatin
                imageRes = item?.image
                currentItem = item
            } else if (isPlant) {
                val item = Realm.getDefaultInstance().where(Plant::class.java).equalTo("id", id)
                    .findFirst()
                name = item?.nameEus
                description = item?.nameLatin
                imageRes = item?.image
                currentItem = item
            } else {
                val item = Realm.getDefaultInstance().where(Zone::class.java).equalTo("id", id)
                    .findFirst()
                name = item?.nameEus
                description = item?.smallDescription
                imageRes = item?.imageName
                currentItem = item
            }

            loadData(name, description, imageRes)
        }

        // MapView needs every lifecycle call forwarded. The create call is here, and onResume,
        // onPause, onDestroy and onLowMemory forward the rest below.
        findViewById<MapView>(R.id.map).onCreate(savedInstanceState)


        if (findViewById<MapView>(R.id.map) != null) {
            // Initialize the location fields
            mRequestingLocationUpdates = false
            // The flag is null until this point. Setting it to false is what lets the first
            // startUpdates call go ahead.
            mLastUpdateTime = ""

            // All map-dependent work happens inside this callback, because mGoogleMap only exists
            // once it fires.
            findViewById<MapView>(R.id.map).getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    Log.d(TAG, "onMapReady: ")

                    mGoogleMap = googleMap

                    // A nullable Boolean is used because a never-toggled record has found == null.
                    // If currentItem is null, no branch below matches and found stays false.
                    var found: Boolean? = false
                    var latLng: LatLng? = null

                    when {
                        currentItem is Animal -> {
                            val item = currentItem as Animal?
                            found = item?.found
                            if (item?.latitude != null && item.longitude != null) {
                                latLng = LatLng(item.latitude!!, item.longitude!!)
                            }
                        }
                        currentItem is Plant -> {
                            val item = currentItem as Plant?
                            found = item?.found
                            if (item?.latitude != null && item.longitude != null) {
                                latLng = LatLng(item.latitude!!, item.longitude!!)
                            }
                        }
                        currentItem is Zone -> {
                            val item = currentItem as Zone?
                            found = item?.found
                            if (item?.latitude != null && item.longitude != null) {
                                latLng = LatLng(item.latitude!!, item.longitude!!)
                            }
                        }
                    }

                    // A null or false found leaves the map zoomable with the my-location layer on.
                    // True locks zoom and shows the stored position. That branch needs
                    // coordinates, which toggleItemFound always writes together with the flag.
                    when (found) {
                        null -> {
                            toggleMapSettings(true)
                            toggleMyLocationEnabled(true)
                        }
                        true -> {
                            toggleMapSettings(false)
                            addMarker(latLng!!)
                        }
                        else -> {
                            toggleMapSettings(true)
                            toggleMyLocationEnabled(true)
                        }
                    }

                    // Panning stays off in every state, so the camera moves only through the
                    // location callback's animateCamera.
                    mGoogleMap!!.uiSettings.isScrollGesturesEnabled = false

                    // Location work starts only from here, so mGoogleMap is already set when the
                    // first fix reaches the callback.
                    MapsInitializer.initialize(this@InformationActivity)
                    locationTask()
                }
            })
        }
    }

    /**
     * Fills the action bar title, the description text, the header image and the blurred scroll
     * background. The image must exist under assets/images, since the decoded bitmap is cast to
     * non-null before blurring.
     */
    private fun loadData(name: String?, description: String?, imageRes: String?) {
        supportActionBar!!.title = name

        findViewById<TextView>(R.id.description).text = description

        GlideApp.with(this@InformationActivity)
            .load(String.format("file:///android_asset/images/%s", imageRes))
            .centerCrop()
            .into(findViewById<ImageView>(R.id.image)!!)

        // Decoded synchronously on the calling thread, here the main thread, because
        // BlurBuilder.blur takes a Bitmap rather than a path.
        val bitmapFromAsset = getBitmapFromAsset(
            this@InformationActivity,
            String.format("images/%s", imageRes)
        )

        val blur = BlurBuilder.blur(this@InformationActivity, bitmapFromAsset as Bitmap)

        findViewById<ImageView>(R.id.scroll_background).apply {
            val vto = viewTreeObserver

            // Waits for the first draw, when the view has been measured. Before layout,
            // measuredWidth and measuredHeight would be 0 and useless as a Glide size override.
            vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

                override fun onPreDraw(): Boolean {
                    val width = measuredWidth
                    val height = measuredHeight

                    GlideApp.with(this@InformationActivity)
                        .load(blur)
                        .override(width, height)
                        .centerCrop()
                        .into(this@InformationActivity.findViewById<ImageView>(R.id.scroll_background))

                    // An observer fetched earlier can go dead once the view is attached, and calls
                    // on a dead observer throw. In that case the listener is removed through the
                    // view's current observer instead.
                    if (vto.isAlive) {
                        vto.removeOnPreDrawListener(this)
                    } else {
                        viewTreeObserver.removeOnPreDrawListener(this)
                    }

                    // Returning true lets the current draw pass continue.
                    return true
                }
            })

            // Loads the blur at once with Glide's default sizing. The sized load issued from
            // onPreDraw later targets the same ImageView.
            Glide.with(this@InformationActivity).load(blur)
                .into(this@InformationActivity.findViewById<ImageView>(R.id.scroll_background)!!)
        }
    }

    /**
     * Does nothing until at least one fix has arrived. The flag flips as null→true, true→false and
     * false→true. The current coordinates are written whatever the new value is.
     */
    private fun toggleItemFound() {
        if (mCurrentLocation != null) {

            // getDefaultInstance returns this thread's cached Realm, so begin, the writes and
            // commit all act on one instance. The writes must sit inside this transaction because
            // currentItem is a managed object.
            Realm.getDefaultInstance().beginTransaction()

            when {
                currentItem is Animal -> {
                    val item = currentItem as Animal?

                    if (item?.found == null) {
                        item?.found = true
                    } else if (item.found!!) {
                        item.found = false
                    } else {
                        item.found = true
                    }

                    item?.latitude = mCurrentLocation!!.latitude
                    item?.longitude = mCurrentLocation!!.longitude

                    Realm.getDefaultInstance().insertOrUpdate(currentItem as RealmModel)
                }
                currentItem is Plant -> {
                    val item = currentItem as Plant?

                    if (item?.found == null) {
                        item?.found = true
                    } else if (item?.found!!) {
                        item.found = false
                    } else {
                        item.found = true
                    }

                    item?.latitude = mCurrentLocation!!.latitude
                    item?.longitude = mCurrentLocation!!.longitude

                    Realm.getDefaultInstance().insertOrUpdate(currentItem as RealmModel)
                }
                currentItem is Zone -> {
                    val item = currentItem as Zone?

                    if (item?.found == null) {
                        item?.found = true
                    } else if (item?.found!!) {
                        item.found = false
                    } else {
                        item.found = true
                    }

                    item?.latitude = mCurrentLocation!!.latitude
                    item?.longitude = mCurrentLocation!!.longitude

                    Realm.getDefaultInstance().insertOrUpdate(currentItem as RealmModel)
                }
            }

            // Committed before pushAccomplishments, so filterAccomplishment's query already sees
            // the new flag.
            Realm.getDefaultInstance().commitTransaction()

            // Locks zoom, hides the my-location layer and pins the stored position. This is the
            // same view onMapReady shows for a found record.
            toggleMapSettings(false)
            addMarker(LatLng(mCurrentLocation!!.latitude, mCurrentLocation!!.longitude))
            pushAccomplishments()
        }
    }

    /**
     * Requires a signed-in account, which onCreate also needs to build mAchievementsClient.
     * load(true) forces a fresh read from the server. Each returned achievement overwrites the
     * local Achivement row with the same id using its unlocked state. Ids with no local row are
     * skipped, and no row is created.
     */
    private fun pushAccomplishments() {
        if (!isSignedIn) {
            return
        }
        // Captured for the listener below. Task listeners added without an executor run on the
        // main thread, the thread this Realm belongs to.
        val realm = Realm.getDefaultInstance()

        mAchievementsClient!!.load(true).addOnCompleteListener(object :
            OnCompleteListener<AnnotatedData<AchievementBuffer>> {
            override fun onComplete(task: Task<AnnotatedData<AchievementBuffer>>) {
                // A failed load, e.g. with no network, has no result, and nothing is synced.
                if (!task.isSuccessful) {
                    return
                }
                val buffer = task.result.get()!!
                val count = buffer.count
                for (i in 0 until count) {
                    val achievement = buffer.get(i)
                    val achievementId = achievement.achievementId

                    // Only STATE_UNLOCKED counts as true. Revealed and hidden achievements are
                    // stored as false.
                    val state = achievement.state == Achievement.STATE_UNLOCKED

                    val exists = realm.where(Achivement::class.java).equalTo("id", achievementId).count() > 0

                    if (exists) {
                        realm.beginTransaction()
                        realm.copyToRealmOrUpdate(Achivement(achievementId, state))
                        realm.commitTransaction()
                    }
                }
                // Frees the buffer's data. Achievement objects taken from it must not be used
                // afterwards.
                buffer.release()

                // Runs after the sync, so isAchived reflects the server state where a local row
                // exists.
                filterAccomplishment()
            }
        })
    }

    /**
     * Percentage of animals marked found, using integer division. The Animal table must be
     * non-empty because its size is the divisor. For example, 7 of 40 gives 700 / 40 = 17, so the
     * 5 and 15 tiers qualify. The tiers are checked from lowest to highest, and only the first
     * qualifying tier whose local row exists and is not achieved is unlocked. With tier 1 already
     * achieved, 17% unlocks tier 2 and then returns.
     */
    private fun filterAccomplishment() {
        val realm = Realm.getDefaultInstance()

        val totalAnimals = realm.where(Animal::class.java).findAll()

        val size = totalAnimals.size
        val unlocked = totalAnimals.where().equalTo("found", true).findAll()

        val unlockedPercent = (unlocked!!.size * 100 / size)

        if (unlockedPercent >= 5) {
            val achievement = getString(R.string.achievement_explorer_1)
            val achiv = realm.where(Achivement::class.java).equalTo("id", achievement).findFirst()

            // A missing local row skips this tier, and the check moves on to the next one.
            if (achiv != null && !achiv.isAchived) {

                // The local row is not changed here. It is only brought up to date by a later
                // pushAccomplishments sync. A failure just prints the stack trace.
                mAchievementsClient!!.unlockImmediate(achievement)
                    .addOnSuccessListener { unused ->
                    }.addOnFailureListener { e -> e.printStackTrace() }

                // Returning here limits each call to one unlock.
                return
            }
        }

        // The remaining tiers repeat the same check at 15, 25, 50, 75 and 95 percent.
        if (unlockedPercent >= 15) {

            val achievement = getString(R.string.achievement_explorer_2)

            val achiv = realm.where(Achivement::class.java).equalTo("id", achievement).findFirst()

            if (achiv != null && !achiv.isAchived) {
                mAchievementsClient!!.unlockImmediate(achievement)
                    .addOnSuccessListener { unused ->
                    }.addOnFailureListener { e -> e.printStackTrace() }
                return
            }
        }

        if (unlockedPercent >= 25) {

            val achievement = getString(R.string.achievement_explorer_3)

            val achiv = realm.where(Achivement::class.java).equalTo("id", achievement).findFirst()

            if (achiv != null && !achiv.isAchived) {
                mAchievementsClient!!.unlockImmediate(achievement)
                    .addOnSuccessListener { unused ->
                    }.addOnFailureListener { e -> e.printStackTrace() }
                return
            }
        }

        if (unlockedPercent >= 50) {

            val achievement = getString(R.string.achievement_explorer_4)

            val achiv = realm.where(Achivement::class.java).equalTo("id", achievement).findFirst()

            if (achiv != null && !achiv.isAchived) {
                mAchievementsClient!!.unlockImmediate(achievement)
                    .addOnSuccessListener { unused ->
                    }.addOnFailureListener { e -> e.printStackTrace() }
                return
            }
        }

        if (unlockedPercent >= 75) {

            val achievement = getString(R.string.achievement_explorer_5)

            val achiv = realm.where(Achivement::class.java).equalTo("id", achievement).findFirst()

            if (achiv != null && !achiv.isAchived) {
                mAchievementsClient!!.unlockImmediate(achievement)
                    .addOnSuccessListener { unused ->
                    }.addOnFailureListener { e -> e.printStackTrace() }
                return
            }
        }

        // Reached only when every lower tier is either achieved or has no local row.
        if (unlockedPercent >= 95) {

            val achievement = getString(R.string.achievement_explorer_6)

            val achiv = realm.where(Achivement::class.java).equalTo("id", achievement).findFirst()

            if (achiv != null && !achiv.isAchived) {
                mAchievementsClient!!.unlockImmediate(achievement)
                    .addOnSuccessListener { unused ->
                    }.addOnFailureListener { e -> e.printStackTrace() }
                return
            }
        }
    }

    /**
     * Draws the launcher icon centred on the point, with a 0.5/0.5 anchor. Each call adds another
     * marker, and nothing here removes earlier ones.
     */
    private fun addMarker(location: LatLng) {
        mGoogleMap!!.addMarker(
            MarkerOptions()
                .position(location)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher_round))
                .anchor(0.5f, 0.5f)
        )
    }

    /**
     * Enabling the my-location layer requires location permission, so the call is skipped silently
     * unless both permissions are held.
     */
    private fun toggleMyLocationEnabled(isEnable: Boolean) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mGoogleMap!!.isMyLocationEnabled = isEnable
        }
    }

    /**
     * Switches zoom buttons, pinch zoom, the my-location layer and its button together. Scroll
     * gestures are set separately in onMapReady.
     */
    private fun toggleMapSettings(isEnable: Boolean) {
        mGoogleMap!!.uiSettings.isZoomControlsEnabled = isEnable

        mGoogleMap!!.uiSettings.isZoomGesturesEnabled = isEnable

        toggleMyLocationEnabled(isEnable)

        mGoogleMap!!.uiSettings.isMyLocationButtonEnabled = isEnable
    }

    /**
     * Check if the user has all required location permission.
     */
    private fun hasLocationPermissions(): Boolean {
        // True only when each permission in LOCATION is granted.
        return EasyPermissions.hasPermissions(this, *LOCATION)
    }

    /**
     * [AfterPermissionGranted] annotation indicates that once the location
     * permission has been granted, the provided method will be executed again
     * to start using the APIs using the permission.
     */

    @AfterPermissionGranted(RC_LOCATION_PERM)
    fun locationTask() {
        // Without the permissions, EasyPermissions shows the rationale. On a grant under
        // RC_LOCATION_PERM, both the annotated re-run of this method and onPermissionsGranted
        // reach prepareUpdates.
        if (hasLocationPermissions()) {
            prepareUpdates()
        } else {
            // Request the location permissions
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.location_rationale),
                RC_LOCATION_PERM,
                *LOCATION
            )
        }
    }

    /**
     * Forwards the result of a permission request to [EasyPermissions].
     *
     * @param requestCode  requestCode of the permission request
     * @param permissions  requested permissions
     * @param grantResults grant results of the requested permissions
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Lets EasyPermissions dispatch to the callbacks below and to the method annotated with
        // this request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Callback for when a permission is granted using the [EasyPermissions.PermissionCallbacks] API.
     *
     * @param requestCode requestCode argument
     * @param perms       list of permissions that were granted
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size)
        // May fire when only part of LOCATION was granted. startUpdates itself checks again that
        // both permissions are held.
        prepareUpdates()
    }

    /**
     * Callback for when a permission is denied using the [EasyPermissions.PermissionCallbacks] API.
     *
     * @param requestCode requestCode argument
     * @param perms       list of permissions that were denied
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size)

        // Permanently denied permissions can only be granted from system settings. The user's
        // return comes back to onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    /**
     * Handle the result of the Settings screen that we launched for the user to enable location
     * permissions.
     *
     * @param requestCode requestCode argument
     * @param resultCode  resultCode argument
     * @param data        data argument
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A declined location settings dialog sets the flag again as after RESOLUTION_REQUIRED, so
        // onResume does not show it again; accepted, onResume requests the updates.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode != Activity.RESULT_OK) {
            mRequestingLocationUpdates = true
        }

        // Only reports, by toast, whether both permissions are now held. It does not start
        // location updates itself.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            val yes = getString(R.string.yes)
            val no = getString(R.string.no)

            // Do something after user returned from AppSettingsDialog
            val hasLocationPermissions = hasLocationPermissions()
            Toast.makeText(
                this,
                getString(
                    R.string.returned_from_app_settings_to_activity,
                    if (hasLocationPermissions) yes else no
                ),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The order matters. buildLocationSettingsRequest reads mLocationRequest with !!, and the
     * request sent through startUpdates passes mLocationCallback with !!, so both must already
     * exist.
     */
    private fun prepareUpdates() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        mSettingsClient = LocationServices.getSettingsClient(this)

        createLocationCallback()
        createLocationRequest()
        buildLocationSettingsRequest()

        startUpdates()
    }

    /**
     * Starts location updates if they are not requested yet and the location permissions are granted.
     */
    fun startUpdates() {
        // This flag is set before the asynchronous settings check. A second call from the
        // permission annotation, onPermissionsGranted or onResume therefore cannot register a
        // duplicate request. The SETTINGS_CHANGE_UNAVAILABLE branch and stopLocationUpdates clear
        // it again.
        if (mRequestingLocationUpdates == false) {
            mRequestingLocationUpdates = true
            // Begin by checking if the device has the necessary location settings.
            if (hasLocationPermissions()) {
                startLocationUpdates()
            }
        }
    }

    /**
     * Checks the device location settings and requests location updates once they are satisfied.
     */
    private fun startLocationUpdates() {

        // The settings check is asynchronous. The listeners are registered against this activity,
        // which scopes them to its lifecycle.
        mSettingsClient!!.checkLocationSettings(mLocationSettingsRequest)
            .addOnSuccessListener(
                this,
                object : OnSuccessListener<LocationSettingsResponse> {
                    override fun onSuccess(locationSettingsResponse: LocationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.")
                        //noinspection MissingPermission
                        if (ContextCompat.checkSelfPermission(
                                this@InformationActivity, Manifest.permission.ACCESS_COARSE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(
                                this@InformationActivity, Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            // Permissions are checked again because they may have changed during
                            // the check. Fixes are delivered on the current looper, the main
                            // thread here, so the callback can touch the map.
                            mFusedLocationClient!!.requestLocationUpdates(
                                mLocationRequest,
                                mLocationCallback!!,
                                Looper.myLooper()
                            )
                        }
                    }
                })
            .addOnFailureListener(this, object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    // The settings API reports its status through an ApiException. Codes other
                    // than the two below leave the flag unchanged.
                    val statusCode = (e as ApiException).statusCode
                    when (statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                            Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade location settings ")
                            try {
                                // Show the dialog by calling startResolutionForResult().
                                val rae = e as ResolvableApiException
                                // Opens the system dialog offering to change the settings. The
                                // user's answer arrives in onActivityResult with
                                // REQUEST_CHECK_SETTINGS.
                                rae.startResolutionForResult(this@InformationActivity, REQUEST_CHECK_SETTINGS)
                            } catch (sie: IntentSender.SendIntentException) {
                                Log.i(TAG, "PendingIntent unable to execute request.")
                            }
                        }
                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            val errorMessage =
                                "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                            Log.e(TAG, errorMessage)

                            Toast.makeText(this@InformationActivity, errorMessage, Toast.LENGTH_LONG).show()

                            // Clearing the flag lets a later onResume try the settings check
                            // again.
                            mRequestingLocationUpdates = false
                        }
                    }
                }
            })
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    private fun stopLocationUpdates() {
        if (mRequestingLocationUpdates != true) {
            Log.d(TAG, "stopLocationUpdates: updates never requested, no-op.")
            return
        }

        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient!!.removeLocationUpdates(mLocationCallback!!)
                .addOnCompleteListener(this, object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        // The flag is cleared only once removal completes, whatever the outcome,
                        // so the next onResume can request updates again.
                        mRequestingLocationUpdates = false
                    }
                })
        }
    }

    /**
     * Sets up the location request with high accuracy and the update intervals defined in the
     * companion object.
     */
    private fun createLocationRequest() {
        // Targets a fix every 5000 ms, never faster than 5000 / 2 = 2500 ms.
        mLocationRequest = LocationRequest()

        // Sets the desired interval for active location updates. This interval is inexact. You
        // may not receive updates at all if no location sources are available, or you may
        // receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest!!.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS)

        // Sets the fastest rate for active location updates. Updates will never be more frequent
        // than this value.
        mLocationRequest!!.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS)

        // High accuracy is also what the settings check built from this request asks the device to
        // support.
        mLocationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

    }

    /**
     * Creates a callback for receiving location events.
     */
    private fun createLocationCallback() {
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)

                // Each fix replaces mCurrentLocation, which toggleItemFound uses for the stored
                // coordinates. The camera then centres on the fix at zoom 15.
                mCurrentLocation = locationResult!!.lastLocation

                // The camera target comes from the same fix that was just stored in
                // mCurrentLocation.
                val me = LatLng(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude)

                // The current time of day, in the default locale's time format.
                mLastUpdateTime = DateFormat.getTimeInstance().format(Date())


                val cameraPosition = CameraPosition.Builder()
                    .target(me)
                    .zoom(15f)
                    .build()
                // Safe to dereference because updates start only from onMapReady. The camera
                // animates on every fix, about every 5 s.
                mGoogleMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            }
        }
    }

    /**
     * Uses a [com.google.android.gms.location.LocationSettingsRequest.Builder] to build
     * a [com.google.android.gms.location.LocationSettingsRequest] that is used for checking
     * if a device has the needed location settings.
     */
    private fun buildLocationSettingsRequest() {
        // The settings check tests the device against this single request.
        val builder = LocationSettingsRequest.Builder()

        builder.addLocationRequest(mLocationRequest!!)

        mLocationSettingsRequest = builder.build()
    }

    override fun onResume() {
        findViewById<MapView>(R.id.map).onResume()
        super.onResume()
        // Requests again the updates that onPause removed, once onMapReady has prepared them.
        if (mSettingsClient != null) {
            startUpdates()
        }
    }

    /**
     * Removes updates whenever the screen leaves the foreground. Each pause and resume pair
     * therefore repeats the settings check.
     */
    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map).onPause()
        stopLocationUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwarded so the MapView can release its resources along with the activity.
        findViewById<MapView>(R.id.map).onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Forwarded so the MapView can trim its memory use too.
        findViewById<MapView>(R.id.map).onLowMemory()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The info menu supplies the found item handled below.
        menuInflater.inflate(R.menu.info, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen and found toggles the record. Both cases still fall through to
        // super, whose result is returned.
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.found -> {
                toggleItemFound()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
