package com.brareto.biodibertsitatea

import com.brareto.biodibertsitatea.models.Achivement
import com.brareto.biodibertsitatea.models.Animal
import com.brareto.biodibertsitatea.models.Plant
import com.brareto.biodibertsitatea.models.Zone
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startLoadsTheBundledListsAndOpensTheMainScreen() {
        val realm = Realm.getDefaultInstance()
        assertEquals(6, realm.where(Animal::class.java).count())
        assertEquals(3, realm.where(Plant::class.java).count())
        assertEquals(2, realm.where(Zone::class.java).count())
        assertEquals(10, realm.where(Achivement::class.java).equalTo("isAchived", false).count())

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(activity.getString(R.string.login), activity.google_games.text)
    }
}
