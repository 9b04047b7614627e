/*
 * Realm-stored animal record whose annotated fields Gson fills from JSON using snake_case keys.
 * Location, discovery and game state are kept beside those fields, and getLocation turns the
 * stored coordinates into a map LatLng.
 */
package com.brareto.biodibertsitatea.models

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Animal() : RealmObject() {

    /**
     * Each SerializedName maps a snake_case JSON key onto the camelCase property below it.
     */
    @SerializedName("full_description")
    var fullDescription: String? = null

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("image_name")
    var image: String? = null

    @SerializedName("detail_url")
    var detailUrl: String? = null

    @SerializedName("category")
    var category: String? = null

    @SerializedName("name_eus")
    var nameEus: String? = null

    @SerializedName("name_lat")
    var nameLatin: String? = null

    @SerializedName("family")
    var family: String? = null

    @SerializedName("sub_family")
    var subFamily: String? = null

    /**
     * Realm keeps one row per id, so records that share an id refer to the same stored animal.
     */
    @PrimaryKey
    var id: String? = null

    /**
     * These carry no SerializedName, so Gson matches them by field name.
     */
    var latitude: Double? = null
    var longitude: Double? = null

    /**
     * Starts as null, a third state apart from true and false.
     */
    var found: Boolean? = null
    var game1Played: Boolean? = false

    /**
     * Throws a NullPointerException when either coordinate is still null, so call it only after
     * both are set.
     */
    fun getLocation(): LatLng {
        return LatLng(latitude!!, longitude!!)
    }
}
