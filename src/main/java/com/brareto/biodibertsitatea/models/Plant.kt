/*
 * Realm-stored plant record with the same layout as Animal: Gson fills the annotated fields from
 * snake_case JSON keys, and the coordinates, found flag and game flag sit beside them. getLocation
 * turns the stored coordinates into a map LatLng.
 */
package com.brareto.biodibertsitatea.models

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Plant() : RealmObject() {

    /**
     * Each SerializedName links a JSON key such as name_lat to the property below, here nameLatin.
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
     * Realm keeps one row per id, so records that share an id refer to the same stored plant.
     */
    @PrimaryKey
    var id: String? = null

    var latitude: Double? = null
    var longitude: Double? = null

    /**
     * Defaults to null, while game1Played starts as false.
     */
    var found: Boolean? = null
    var game1Played: Boolean? = false

    /**
     * Both coordinates must be non-null, or the !! operators throw before a LatLng is built.
     */
    fun getLocation(): LatLng {
        return LatLng(latitude!!, longitude!!)
    }
}
