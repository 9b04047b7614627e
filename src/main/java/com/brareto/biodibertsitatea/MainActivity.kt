/*
 * Main menu that opens the game and the library, shows achievements, opens an external web page,
 * and toggles Google Play Games sign-in. onCreate hands a games sign-in client to the BaseActivity
 * helpers before any sign-in check runs. The sign-in button's label tracks state: it is reset to
 * login right after sign-out, while a successful sign-in is reported later through
 * GoogleGamesSignInEvent, which EventBus delivers on the main thread.
 */
package com.brareto.biodibertsitatea

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.brareto.onddoak.events.GoogleGamesSignInEvent

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        val gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN

        val signInClient = GoogleSignIn.getClient(this, gso)

        setSignInClient(signInClient)

        game.setOnClickListener {
            val intent = Intent(this, GameActivity::class.java)
            startActivity(intent)
        }

        info.setOnClickListener {
            val intent = Intent(this, LibraryActivity::class.java)
            startActivity(intent)
        }

        // Tapping while signed out does nothing.
        achievements.setOnClickListener {
            if (isSignedIn()) {
                showAchievements()
            }
        }

        // The label names the action the button will take: login when signed out, logout when
        // signed in.
        if (!isSignedIn()) {
            google_games.text = getString(R.string.login)
        } else {
            google_games.text = getString(R.string.logout)
        }

        google_games.setOnClickListener {
            if (! isSignedIn()) {
                startSignInIntent()
            } else {
                signOut()
                google_games.text = getString(R.string.login)
            }
        }

        about.setOnClickListener {
            Intent(Intent.ACTION_VIEW).also {
                it.data = Uri.parse("http://learning.example/aplikazioak/helduentzako/hamaika-minutu/")
                startActivity(it)
            }
        }

    }


    /**
     * Runs on the main thread so the label can be set directly once sign-in succeeds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GoogleGamesSignInEvent) {
        google_games.text = getString(R.string.logout)
    }
}
