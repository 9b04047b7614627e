/*
 * Backs a list view with one merged list of Animal, Plant and Zone items. Each add method replaces
 * its own category buffer, then addAll rebuilds the shared mData list in animal, plant, zone order
 * and notifies the view. getView reuses row views through a ViewHolder kept in the view tag. It
 * reads display text, an asset image path and the found flag from whichever model type the item
 * is, loads the image with GlideApp and shows the check mark only when found is true.
 */
package com.brareto.biodibertsitatea.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.brareto.biodibertsitatea.R
import com.brareto.biodibertsitatea.models.Animal
import com.brareto.biodibertsitatea.models.Plant
import com.brareto.biodibertsitatea.models.Zone
import com.brareto.biodibertsitatea.utils.GlideApp

import java.util.ArrayList

/**
 * The caller's list is cleared and refilled in place by addAll, so any outside reference to it
 * sees the merged contents.
 */
class DataAdapter(private val mContext: Context, private val mData: MutableList<Any>) : BaseAdapter() {

    /**
     * Each category is buffered separately so that one of them can be replaced without losing the
     * other two.
     */
    val mAnimals: MutableList<Any> = ArrayList()
    val mPlants: MutableList<Any> = ArrayList()
    val mZones: MutableList<Any> = ArrayList()

    fun addAnimals(animals: List<Any>) {
        // Clearing first makes a repeated call replace the category instead of appending
        // duplicates.
        this.mAnimals.clear()
        this.mAnimals.addAll(animals)
        addAll()
    }

    fun addPlants(plants: List<Any>) {
        this.mPlants.clear()
        this.mPlants.addAll(plants)
        addAll()
    }

    fun addZones(zones: List<Any>) {
        this.mZones.clear()
        this.mZones.addAll(zones)
        addAll()
    }

    /**
     * Rebuilds the merged list from scratch in a fixed order. For example, 3 animals, no plants
     * and 2 zones give animals at positions 0–2 and zones at 3–4.
     */
    fun addAll() {
        mData.clear()
        mData.addAll(mAnimals)
        mData.addAll(mPlants)
        mData.addAll(mZones)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): Any {
        return mData[position]
    }

    /**
     * Ids are positions, so an item's id shifts whenever an earlier category changes size.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * bind.
     */
    class ViewHolder {
        var name: TextView
        var latinName: TextView
        var familyName: TextView
        var image: ImageView
        var check: ImageView

        constructor(view: View) {
            name = view.findViewById(R.id.mushroom_name)
            latinName = view.findViewById(R.id.mushroom_latin_name)
            familyName = view.findViewById(R.id.mushroom_family_name)
            image = view.findViewById(R.id.mushroom_image)
            check = view.findViewById(R.id.check)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder

        // A recycled row already carries its holder in its tag, while a new row is inflated and
        // gets one.
        if (convertView != null) {
            holder = convertView.tag as ViewHolder
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_item, parent, false)
            holder = ViewHolder(convertView)
            convertView.tag = holder
        }

        // These defaults leave the row blank with no check mark if the item is none of the three
        // model types.
        var name: String? = ""
        var latinName: String? = ""
        var family: String? = ""
        var image: String? = ""
        var found: Boolean? = false

        if (mData[position] is Animal) {
            val actualAnimal = mData[position] as Animal
            name = actualAnimal.nameEus
            latinName = actualAnimal.nameLatin
            // Joins the two levels into one line, e.g. family "A" and subFamily "B" give "A > B".
            family = String.format("%s > %s", actualAnimal.family, actualAnimal.subFamily)
            image = String.format("file:///android_asset/images/%s", actualAnimal.image)
            found = actualAnimal.found
        } else if (mData[position] is Plant) {
            val actualPlant = mData[position] as Plant
            name = actualPlant.nameEus
            latinName = actualPlant.nameLatin
            family = String.format("%s > %s", actualPlant.family, actualPlant.subFamily)
            image = String.format("file:///android_asset/images/%s", actualPlant.image)
            found = actualPlant.found
        } else if (mData[position] is Zone) {
            val actualZone = mData[position] as Zone
            name = actualZone.nameEus
            // Zones reuse the Latin-name and family text views for their location and short
            // description.
            latinName = actualZone.location
            family = String.format("%s", actualZone.smallDescription)
            image = String.format("file:///android_asset/images/%s", actualZone.imageName)
            found = actualZone.found
        }
        holder.name.text = name
        holder.latinName.text = latinName
        holder.familyName.text = family
        GlideApp.with(mContext).load(image).centerCrop().into(holder.image)
        // A null flag is handled like false. INVISIBLE hides the check but keeps its space, so row
        // layout stays aligned.
        if (found == null) {
            holder.check.visibility = View.INVISIBLE
        } else if (found) {
            holder.check.visibility = View.VISIBLE
        } else {
            holder.check.visibility = View.INVISIBLE
        }

        return convertView!!
    }

}
