/*
 * Loads Animal, Plant and Zone lists from bundled JSON assets with Gson and writes them into the
 * default Realm, keeping progress already stored there. Each read method builds an id from the
 * item's names and looks up the stored record with that id. It copies that record's found flag,
 * coordinates and game1Played onto the fresh item, then upserts the whole list in one transaction.
 * The parsed lists also stay in private fields of the single lazily created instance.
 */
package com.brareto.biodibertsitatea.managers

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brareto.biodibertsitatea.models.Animal
import com.brareto.biodibertsitatea.models.Plant
import com.brareto.biodibertsitatea.models.Zone

import io.realm.Realm

import java.io.IOException

/**
 * The private constructor leaves instance as the only way to get a DataManager.
 */
class DataManager private constructor() {
    private var animals: List<Animal>? = null
    private var plants: List<Plant>? = null
    private var zones: List<Zone>? = null

    /**
     * With a null context nothing is read or written.
     */
    fun readAnimalsFromFileAndSave(context: Context?) {
        if (context == null) {
            return
        }
        val animalsContent = readFile(context, "animaliak")
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds Animal objects rather than maps.
        val animalList = object : TypeToken<ArrayList<Animal?>?>() {}.type
        animals = Gson().fromJson(animalsContent, animalList)
        val realm = Realm.getDefaultInstance()
        for (animal in animals!!) {
            // Spaces become underscores and the result is lowercased, e.g. nameEus "Abc Def" with
            // nameLatin "Genus sp" gives "abc_def_genus_sp".
            val animalId = String.format("%s_%s", animal.nameEus!!.replace(" ", "_").toLowerCase(), animal.nameLatin!!.replace(" ", "_").toLowerCase())
            // The stored record is read before the upsert so that user progress survives being
            // overwritten by fresh file data.
            val currentAnimal = realm.where(Animal::class.java).equalTo("id", animalId).findFirst()
            animal.id = animalId
            if (currentAnimal != null) {
                animal.found = currentAnimal.found
                animal.longitude = currentAnimal.longitude
                animal.latitude = currentAnimal.latitude
                animal.game1Played = currentAnimal.game1Played
            }
        }
        // insertOrUpdate overwrites matching stored rows with the parsed items, which is why
        // stored progress was copied onto them first.
        realm.beginTransaction()
        realm.insertOrUpdate(animals!!)
        realm.commitTransaction()
        realm.close()
    }

    fun readPlantsFromFileAndSave(context: Context?) {
        if (context == null) {
            return
        }
        val plantsContent = readFile(context, "landareak")
        val plantList = object : TypeToken<ArrayList<Plant?>?>() {}.type
        plants = Gson().fromJson(plantsContent, plantList)
        val realm = Realm.getDefaultInstance()
        for (plant in plants!!) {
            val plantId = String.format("%s_%s", plant.nameEus!!.replace(" ", "_").toLowerCase(), plant.nameLatin!!.replace(" ", "_").toLowerCase())
            val currentPlant = realm.where(Plant::class.java).equalTo("id", plantId).findFirst()
            plant.id = plantId
            if (currentPlant != null) {
                plant.found = currentPlant.found
                plant.longitude = currentPlant.longitude
                plant.latitude = currentPlant.latitude
                plant.game1Played = currentPlant.game1Played
            }
        }
        realm.beginTransaction()
        realm.insertOrUpdate(plants!!)
        realm.commitTransaction()
        realm.close()
    }

    fun readZonesFromFileAndSave(context: Context?) {
        if (context == null) {
            return
        }
        val zonesContent = readFile(context, "naturguneak")
        val zoneList = object : TypeToken<ArrayList<Zone?>?>() {}.type
        zones = Gson().fromJson(zonesContent, zoneList)
        val realm = Realm.getDefaultInstance()
        for (zone in zones!!) {
            // Zone ids come from nameEus alone, e.g. "Abc Def" gives "abc_def".
            val zoneId = String.format("%s", zone.nameEus!!.replace(" ", "_").toLowerCase())
            val currentZone = realm.where(Zone::class.java).equalTo("id", zoneId).findFirst()
            zone.id = zoneId
            if (currentZone != null) {
                zone.found = currentZone.found
                zone.longitude = currentZone.longitude
                zone.latitude = currentZone.latitude
                zone.game1Played = currentZone.game1Played
            }
        }
        realm.beginTransaction()
        realm.insertOrUpdate(zones!!)
        realm.commitTransaction()
        realm.close()
    }

    /**
     * Reads the asset named filename plus ".json" as UTF-8 text. On IOException it prints the
     * stack trace and returns an empty string.
     */
    private fun readFile(context: Context, filename: String): String {
        val assetManager = context.assets
        try {
            val inputStream = assetManager.open("$filename.json")
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            return String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }

    companion object {
        /**
         * The lazy delegate creates the instance on first access, and its default synchronized
         * mode yields one instance even across threads.
         */
        val instance: DataManager by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE: DataManager = DataManager()
    }

}
