/*
 * Runs a picture quiz over the Realm Animal, Plant and Zone records whose game1Played is still
 * false. setGame draws four of them, shows one's image under an 18-tile cover and labels four
 * buttons with the candidates' names. Once the photo is laid out, a Timer hides one random tile
 * per second on the UI thread. A right answer scores points, marks the item played and starts a
 * new round. A wrong answer, a fully uncovered photo or too few items left ends the game through
 * loseGame. The shared state is the tile lists, the timer pair and the running score.
 */
package com.brareto.biodibertsitatea

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.support.v7.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.brareto.biodibertsitatea.config.GameConstants
import com.brareto.biodibertsitatea.models.Animal
import com.brareto.biodibertsitatea.models.Plant
import com.brareto.biodibertsitatea.models.Zone

import io.realm.Realm

import kotlinx.android.synthetic.main.activity_gameplay.*

import java.util.Random
import java.util.Timer
import java.util.TimerTask

class GameActivity : AppCompatActivity() {

    /**
     * Running score across every round of this activity instance; loseGame hands it to
     * ScoreActivity.
     */
    private var points: Int = 0
    /**
     * Cover tiles of the current round; null until the first setGame, then rebuilt by each round's
     * pre-draw listener.
     */
    var mViews: MutableList<LinearLayout>? = null
    /**
     * Indexes into mViews of tiles already hidden; its size equal to mViews' size means the photo
     * is fully uncovered.
     */
    var mRemovedIndexes: MutableList<Int>? = null
    /**
     * A cancelled Timer cannot schedule again, so setGame's listener and onRestart each assign a
     * fresh one.
     */
    var mTimer = Timer()
    var mTask: TimerTask? = null
    /**
     * Opened with the activity and closed in onDestroy; every query and write here goes through
     * this instance.
     */
    private val realm = Realm.getDefaultInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gameplay)

        if(supportActionBar!=null){
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        // Only items not yet answered correctly take part, so each correct answer shrinks the
        // pool.
        val animals = realm.where(Animal::class.java).equalTo("game1Played", false).findAll()
        val plants = realm.where(Plant::class.java).equalTo("game1Played", false).findAll()
        val zones = realm.where(Zone::class.java).equalTo("game1Played", false).findAll()

        val data = mutableListOf<Any>()
        data.addAll(animals)
        data.addAll(plants)
        data.addAll(zones)

        // A round draws four distinct items, so fewer than four left ends the game.
        if (data.size < 4) {
            loseGame()
        } else {
            setGame(data)
        }
    }

    /**
     * Callers guarantee at least four entries; the draw loop below would never end with fewer
     * distinct items.
     */
    private fun setGame(data: List<Any>) {
        // Drops the previous round's tiles from the cover view before new lists are made.
        mViews?.clear()
        mRemovedIndexes?.clear()
        courtain?.removeAllViews()
        mRemovedIndexes = mutableListOf()
        mViews = mutableListOf()
// generate 4 items (from all items), one will be the chosen
        val chosenItems = mutableSetOf<Any>()
        // Draws until four distinct elements (by equals) are in the set, so repeated picks are
        // simply absorbed.
        do {
            // The bound is size + 1, so a draw equal to data.size adds nothing and the loop draws
            // again.
            val random = Random().nextInt(data.size + 1)
            if (random < data.size) {
                val element = data[random]
                chosenItems.add(element)
            }
        } while (chosenItems.size < 4)

// now choose from the first 4
        val chosenIndex = Random().nextInt(chosenItems.size)
        // mutableSetOf keeps insertion order, so this array lines up with the one used for the
        // buttons below.
        val item = chosenItems.toTypedArray()[chosenIndex]

        // nameLatin is the answer key; for a Zone the Basque name serves as the key.
        val nameLatin: String?
        val imageName: String?
        when (item) {
            is Animal -> {
                imageName = item.image
                nameLatin = item.nameLatin
            }
            is Plant -> {
                imageName = item.image
                nameLatin = item.nameLatin
            }
            is Zone -> {
                imageName = item.imageName
                nameLatin = item.nameEus
            }
            else -> {
                nameLatin = ""
                imageName = ""
            }
        }

        val path = String.format("file:///android_asset/images/%s", imageName)
        // The chosen item's image loads from the app's asset images folder into the photo view.
        Glide.with(this)
                .load(path)
                .into(photo)
// now choose where to put the response
        for (i  in 0..3) {
            // Buttons get the items in draw order, so the answer's button position follows from
            // when it was drawn.
            val element = chosenItems.toTypedArray()[i]
            val optionNameLatin: String?
            val optionName: String?
            when (element) {
                is Animal -> {
                    optionNameLatin = element.nameLatin
                    optionName = element.nameEus
                }
                is Plant -> {
                    optionNameLatin = element.nameLatin
                    optionName = element.nameEus
                }
                is Zone -> {
                    optionNameLatin = element.nameEus
                    optionName = element.nameEus
                }
                else -> {
                    optionNameLatin = ""
                    optionName = ""
                }
            }

            when (i) {
                0 -> {
                    button1.setTextColor(resources.getColor(R.color.button_text))
                    // Shows the Basque name, or the Latin name when that is null or empty; the tag
                    // keeps the key compared on click.
                    button1.text= if (optionName.isNullOrEmpty()) optionNameLatin else optionName
                    button1.tag = optionNameLatin
                }
                1 -> {
                    button2.setTextColor(resources.getColor(R.color.button_text))
                    button2.text= if (optionName.isNullOrEmpty()) optionNameLatin else optionName
                    button2.tag = optionNameLatin
                }
                2 -> {
                    button3.setTextColor(resources.getColor(R.color.button_text))
                    button3.text= if (optionName.isNullOrEmpty()) optionNameLatin else optionName
                    button3.tag = optionNameLatin
                }
                3 -> {
                    button4.setTextColor(resources.getColor(R.color.button_text))
                    button4.text= if (optionName.isNullOrEmpty()) optionNameLatin else optionName
                    button4.tag = optionNameLatin
                }
            }
        }
        // set listeners
        button1.setOnClickListener ({
            // Case-insensitive match of the key against the clicked button's tag; any mismatch
            // ends the game.
            if (nameLatin.equals(it.tag.toString(), true)) {
                winGame(item)
            } else {
                loseGame()
            }
        })
        button2.setOnClickListener ({
            if (nameLatin.equals(it.tag.toString(), true)) {
                winGame(item)
            } else {
                loseGame()
            }
        })
        button3.setOnClickListener ({
            if (nameLatin.equals(it.tag.toString(), true)) {
                winGame(item)
            } else {
                loseGame()
            }
        })
        button4.setOnClickListener ({
            if (nameLatin.equals(it.tag.toString(), true)) {
                winGame(item)
            } else {
                loseGame()
            }
        })
        // see what to do when in preDraw
        photo.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            // Runs before drawing, when the photo has its laid-out size; removing the listener
            // makes the grid and timer start once per round.
            override fun onPreDraw(): Boolean {
                //  make sure to remove the listener
                if (photo.viewTreeObserver.isAlive) {
                    photo.viewTreeObserver.removeOnPreDrawListener(this)
                }
                val totalWidth = photo.width
                val totalHeight = photo.height
                // Integer division: a 1000×600 photo gives 166×200 tiles, leaving 4 pixels on the
                // right uncovered.
                val width = totalWidth / 6
                val height = totalHeight / 3
                for (i in 0..5) {
                    for (j in 0..2) {
                        // Tiles are added column by column, so tile (i, j) sits at index i * 3 + j
                        // in mViews.
                        val view = LinearLayout(this@GameActivity)
                        val params = RelativeLayout.LayoutParams(width, height)
                        params.height = height
                        params.width = width
                        params.topMargin = j * height
                        params.leftMargin = i * width
                        view.layoutParams = params
                        view.setBackgroundColor(resources.getColor(R.color.button_bg))
                        view.orientation = LinearLayout.VERTICAL
                        mViews!!.add(view)
                        courtain.addView(view)
                    }
                }
                // The bar starts full at 18 and drops by one per hidden tile, so progress counts
                // tiles still covering.
                progressBar.max = mViews!!.size
                progressBar.progress = mViews!!.size

//command set timer
                mTimer = Timer()
                // Timer ticks run on a background thread, so the view changes are posted to the UI
                // thread.
                mTask = object : TimerTask() {
                    override fun run() {
                        this@GameActivity.runOnUiThread(object : Runnable {
                            override fun run() {
                                if (mViews!!.size == mRemovedIndexes!!.size) {
// every courtain part is hidden
                                    clearTimer()
                                    loseGame()
                                }else{
                                    hideRandomCourtainPart()
                                }
                            }
                        })
                    }
                }
                // Delay 0 hides the first tile at once; the 19th tick, about 18 seconds in, finds
                // all hidden and ends the game.
                mTimer.scheduleAtFixedRate(mTask, 0, 1000)


                return true
            }
        })
    }


    /**
     * Stops the current round's ticks; the cancelled Timer cannot be reused afterwards.
     */
    internal fun clearTimer() {
        mTask?.cancel()
        mTimer.cancel()
        mTimer.purge()
    }
    /**
     * Retries random indexes recursively until it hits a still-visible tile; callers only call it
     * while one remains.
     */
    internal fun hideRandomCourtainPart() {
        val rand = Random()
        val randomIndex = rand.nextInt(mViews!!.size)
        if (!mRemovedIndexes!!.contains(randomIndex)) {
            mViews!![randomIndex].visibility = View.INVISIBLE
            mRemovedIndexes!!.add(randomIndex)
            progressBar.progress = progressBar.progress - 1
        } else {
            hideRandomCourtainPart()
        }
    }

    fun winGame(item: Any) {
        Log.d("POINTS", points.toString())
        // With progress 13 of 18 the gain is GRACE_POINTS + (MAX_POINTS / 18) * 13, the division
        // truncating first.
        points += GameConstants.GRACE_POINTS+((GameConstants.MAX_POINTS/progressBar.max)*progressBar.progress)
        clearTimer()
        // Marks the answered item as played inside one write transaction so later queries leave it
        // out.
        realm.beginTransaction()
        when (item) {
            is Animal -> {
                item.game1Played = true
                realm.copyToRealmOrUpdate(item)
            }
            is Plant -> {
                item.game1Played = true
                realm.copyToRealmOrUpdate(item)
            }
            is Zone -> {
                item.game1Played = true
                realm.copyToRealmOrUpdate(item)
            }
        }

        realm.commitTransaction()
//        check if can play again
        val animals = realm.where(Animal::class.java).equalTo("game1Played", false).findAll()
        val plants = realm.where(Plant::class.java).equalTo("game1Played", false).findAll()
        val zones = realm.where(Zone::class.java).equalTo("game1Played", false).findAll()

        val data = mutableListOf<Any>()
        data.addAll(animals)
        data.addAll(plants)
        data.addAll(zones)

        // When fewer than four unplayed items remain, too few for a round, the game ends on the
        // score screen like a loss, keeping the points.
        if (data.size < 4) {
            //cant play anymore
           loseGame()
        } else {
            //still plays, go again
            setGame(data)
        }

    }
    /**
     * Serves both as the loss path and the normal end; finishing prevents returning to a finished
     * round.
     */
    fun loseGame(){
        clearTimer()
        val intent = Intent(this, ScoreActivity::class.java)
        intent.putExtra("points", points)
        startActivity(intent)
        finish()
    }

    /**
     * Stops the ticks while hidden so tiles are not uncovered off screen.
     */
    override fun onStop() {
        super.onStop()
        clearTimer()
    }

    override fun onRestart() {
        super.onRestart()
        // Starts the round's timer again where onStop cancelled it, with the same task, unless
        // every tile is already hidden or the new round's grid is not built yet.
        val task = mTask
        if (task != null && mRemovedIndexes!!.size < mViews!!.size) {
            mTask = object : TimerTask() {
                // A cancelled TimerTask cannot be scheduled again, so a new task wraps the old
                // one's run.
                override fun run() = task.run()
            }
            mTimer = Timer()
            mTimer.scheduleAtFixedRate(mTask, 1000, 1000)
        }
    }

    /**
     * Closes the instance opened when this activity was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm.close()
    }

    //    Botones navegacion y funcionalidad
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.empty, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Leaves via the up button without opening the score screen.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
