/*
 * Runs once per process, before any activity. Realm.init has to come first, because
 * getDefaultInstance below depends on it. The bundled animals, plants and zones are loaded next,
 * and then one achievement row is seeded per id in a single transaction.
 */
package com.brareto.biodibertsitatea

import android.app.Application

import com.brareto.biodibertsitatea.managers.DataManager
import com.brareto.biodibertsitatea.models.Achivement

import io.realm.Realm

/**
 * Starts Realm, merges the bundled lists with the stored progress, and keeps a local row for each
 * achievement, since the screens only refresh and unlock achievements that have one.
 */
class BiodibertsitateaApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        DataManager.instance.readAnimalsFromFileAndSave(this)
        DataManager.instance.readPlantsFromFileAndSave(this)
        DataManager.instance.readZonesFromFileAndSave(this)

        val achievements = intArrayOf(R.string.achievement_explorer_1, R.string.achievement_explorer_2,
                R.string.achievement_explorer_3, R.string.achievement_explorer_4,
                R.string.achievement_explorer_5, R.string.achievement_explorer_6,
                R.string.achievement_fan_level_1, R.string.achievement_fan_level_2,
                R.string.achievement_fan_level_3, R.string.achievement_fan_level_4)
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        for (achievement in achievements) {
            // Row ids are the achievement strings from resources, the same values the screens
            // compare against.
            val id = getString(achievement)
            // The count check is what preserves progress: insertOrUpdate on an id already stored
            // would overwrite its achieved flag with false on every launch.
            if (realm.where(Achivement::class.java).equalTo("id", id).count() == 0L) {
                realm.insertOrUpdate(Achivement(id, false))
            }
        }
        realm.commitTransaction()
    }
}
