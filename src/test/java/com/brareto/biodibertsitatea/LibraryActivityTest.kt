/*
 * Opens LibraryActivity over the seeded data and checks its list. The list holds 11 rows, that is
 * 6 animals, 3 plants and 2 zones. Each kind of item fills the same row views. A click starts
 * InformationActivity with the id extra for that item's kind.
 */
package com.brareto.biodibertsitatea

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.brareto.biodibertsitatea.models.Zone
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_library.*
import kotlinx.android.synthetic.main.row_item.view.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryActivityTest {

    private fun library(): LibraryActivity {
        val activity = Robolectric.buildActivity(LibraryActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun listsEveryItemAndOpensItsInformation() {
        val activity = library()
        assertEquals(11, activity.list.adapter.count)

        // Animals come first at positions 0 to 5, so 6 is the first plant and its id travels as
        // plantId.
        activity.list.performItemClick(null, 6, 6)
        val information = shadowOf(activity).nextStartedActivity
        assertEquals(InformationActivity::class.java.name, information.component!!.className)
        assertEquals("pagoa_fagus_sylvatica", information.getStringExtra("plantId"))
    }

    @Test
    fun rowsShowEachKindOfItem() {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Urdaibai is marked found before the list is built, so its check mark should show.
        realm.where(Zone::class.java).equalTo("id", "urdaibai").findFirst()!!.found = true
        realm.commitTransaction()
        val activity = library()
        val adapter = activity.list.adapter
        // A parent is needed to inflate rows with their layout params.
        val parent = FrameLayout(activity)

        // A null convertView makes the adapter inflate a new row each time.
        val animal = adapter.getView(0, null, parent)
        assertEquals("Arrano beltza", animal.mushroom_name.text.toString())
        assertEquals("Aquila chrysaetos", animal.mushroom_latin_name.text.toString())
        assertEquals("Accipitridae > Aquilinae", animal.mushroom_family_name.text.toString())
        // A check that is not found stays INVISIBLE rather than GONE, so the row keeps its layout.
        assertEquals(View.INVISIBLE, animal.check.visibility)

        // Position 9 is the first zone. Its row reuses the Latin-name and family slots for the
        // province and the description.
        val zone = adapter.getView(9, null, parent)
        assertEquals("Urdaibai", zone.mushroom_name.text.toString())
        assertEquals("Bizkaia", zone.mushroom_latin_name.text.toString())
        assertEquals("Biosfera erreserba, itsasadarra eta hondartzak.", zone.mushroom_family_name.text.toString())
        assertEquals(View.VISIBLE, zone.check.visibility)
    }
}
