/*
 * Lists every stored animal, plant and zone from the default Realm in one list and opens an
 * information screen for the tapped entry. onCreate builds the empty adapter and click handling,
 * then starts three asynchronous queries whose change listeners push each result set into that
 * shared adapter. onResume reissues the queries and moves the listeners onto them, and onStop
 * detaches them, so the adapter only gets updates while the screen is visible. The adapter is
 * assigned before any listener is registered, which the `adapter!!` calls in the listeners depend
 * on.
 */
package com.brareto.biodibertsitatea

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import com.brareto.biodibertsitatea.adapters.DataAdapter
import com.brareto.biodibertsitatea.models.Animal
import com.brareto.biodibertsitatea.models.Plant
import com.brareto.biodibertsitatea.models.Zone

import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults

import kotlinx.android.synthetic.main.activity_library.*

class LibraryActivity : AppCompatActivity() {

    // Source of all three queries; onResume replaces it with a fresh default instance.
    private var realm: Realm? = null

    // Each result set is kept so its listener can later be removed from the same object it was
    // added to.
    private var animalResults: RealmResults<Animal>? = null
    private var plantsResults: RealmResults<Plant>? = null
    private var zonesResults: RealmResults<Zone>? = null

    // Realm calls this once the async query first loads and again after each change, passing the
    // whole current result set rather than only changed rows; the changeset argument is ignored.
    private val callbackAnimals = OrderedRealmCollectionChangeListener<RealmResults<Animal>>() { results, set ->
        adapter!!.addAnimals(results)
    }

    private val callbackPlants = OrderedRealmCollectionChangeListener<RealmResults<Plant>>() { results, set ->
        adapter!!.addPlants(results)
    }

    private val callbackZones = OrderedRealmCollectionChangeListener<RealmResults<Zone>>() { results, set ->
        adapter!!.addZones(results)
    }

    private var adapter : DataAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_library)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Starts empty; rows arrive only through the three Realm listeners.
        adapter = DataAdapter(this, arrayListOf())
        list!!.adapter = adapter
        list!!.setOnItemClickListener(object: AdapterView.OnItemClickListener {
            override fun onItemClick(item: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The runtime type picks the extra key, e.g. a tapped Plant sends its id as
                // "plantId"; any other type starts the screen with no id extra.
                val obj = item!!.getItemAtPosition(position)
                val intent = Intent(this@LibraryActivity, InformationActivity::class.java)
                if (obj is Animal) {
                    intent.putExtra("animalId", obj.id)
                } else if (obj is Plant) {
                    intent.putExtra("plantId", obj.id)
                } else if (obj is Zone) {
                    intent.putExtra("zoneId", obj.id)
                }
                startActivity(intent)
            }
        })

        realm = Realm.getDefaultInstance()
        // findAllAsync returns an empty result at once and loads in the background, so rows appear
        // only when callbackAnimals fires.
        animalResults = realm!!.where(Animal::class.java).findAllAsync()
        animalResults!!.addChangeListener(callbackAnimals)
        plantsResults = realm!!.where(Plant::class.java).findAllAsync()
        plantsResults!!.addChangeListener(callbackPlants)
        zonesResults = realm!!.where(Zone::class.java).findAllAsync()
        zonesResults!!.addChangeListener(callbackZones)

    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so on first start the queries are issued a
        // second time; the listeners leave the held results and attach to these newer ones.
        animalResults?.removeChangeListener(callbackAnimals)
        plantsResults?.removeChangeListener(callbackPlants)
        zonesResults?.removeChangeListener(callbackZones)
        realm = Realm.getDefaultInstance()
        animalResults = realm!!.where(Animal::class.java).findAllAsync()
        animalResults!!.addChangeListener(callbackAnimals)
        plantsResults = realm!!.where(Plant::class.java).findAllAsync()
        plantsResults!!.addChangeListener(callbackPlants)
        zonesResults = realm!!.where(Zone::class.java).findAllAsync()
        zonesResults!!.addChangeListener(callbackZones)
    }

    override fun onStop() {
        super.onStop()
        // The `!!` calls assume onCreate already assigned all three results; removing the
        // listeners here stops adapter updates while the screen is hidden.
        animalResults!!.removeChangeListener(callbackAnimals)
        plantsResults!!.removeChangeListener(callbackPlants)
        zonesResults!!.removeChangeListener(callbackZones)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.empty, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow closes this screen; the call still falls through to the superclass.
                finish()
            }
        }

        return super.onOptionsItemSelected(item)

    }
}
