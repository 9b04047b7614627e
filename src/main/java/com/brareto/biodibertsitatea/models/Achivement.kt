/*
 * Realm-stored flag telling whether the achievement with a given id has been reached.
 */
package com.brareto.biodibertsitatea.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Achivement() : RealmObject() {

    @PrimaryKey
    var id: String? = null

    var isAchived: Boolean = false

    /**
     * Sets both fields in one call; the empty primary constructor stays for Realm to use.
     */
    constructor(id: String, achived: Boolean) : this() {
        this.id = id
        this.isAchived = achived
    }
}
