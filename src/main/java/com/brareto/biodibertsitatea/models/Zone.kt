/*
 * Realm-stored zone record that Gson fills from snake_case JSON keys. Next to the text, image and
 * area fields it holds coordinates plus found and game flags, and getFoundLocation turns those
 * coordinates into a map LatLng. The location string and the coordinate pair are separate
 * properties.
 */
package com.brareto.biodibertsitatea.models

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Zone() : RealmObject() {

    @SerializedName("full_description")
    var fullDescription: String? = null

    /**
     * Only Zone has this short description next to the full one.
     */
    @SerializedName("small_description")
    var smallDescription: String? = null

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("image_name")
    var imageName: String? = null

    @SerializedName("detail_url")
    var detailUrl: String? = null

    @SerializedName("category")
    var category: String? = null

    @SerializedName("area")
    var area: String? = null

    @SerializedName("name_eus")
    var nameEus: String? = null

    /**
     * A JSON string apart from latitude and longitude, which getFoundLocation reads.
     */
    @SerializedName("location")
    var location: String? = null

    /**
     * Realm keeps one row per id, so zones that share an id refer to the same stored zone.
     */
    @PrimaryKey
    var id: String? = null

    var latitude: Double? = null
    var longitude: Double? = null

    var found: Boolean? = null
    var game1Played: Boolean? = false


    /**
     * Throws a NullPointerException if latitude or longitude is null.
     */
    fun getFoundLocation(): LatLng {
        return LatLng(latitude!!, longitude!!)
    }
}
