/*
 * Subclasses must call setSignInClient before startSignInIntent or signOut, because both
 * dereference the client with !!. Signed-in state is never cached here: isSignedIn and
 * showAchievements ask GoogleSignIn for the last account on every call. A sign-in comes back
 * through onActivityResult under RC_SIGN_IN, and only a lookup that succeeds posts the event. A
 * cancelled or failed sign-in posts nothing.
 */
package com.brareto.biodibertsitatea

import android.content.Intent
import android.support.v7.app.AppCompatActivity

import com.brareto.onddoak.events.GoogleGamesSignInEvent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.games.Games

import org.greenrobot.eventbus.EventBus

/**
 * Play Games sign-in for the screens that offer it. While started, the activity receives its
 * EventBus events; a successful sign-in posts GoogleGamesSignInEvent.
 */
open class BaseActivity : AppCompatActivity() {

    companion object {
        private const val RC_SIGN_IN = 9001
        private const val RC_ACHIEVEMENT_UI = 9003
    }

    private var signInClient: GoogleSignInClient? = null

    fun setSignInClient(client: GoogleSignInClient) {
        signInClient = client
    }

    fun isSignedIn(): Boolean {
        return GoogleSignIn.getLastSignedInAccount(this) != null
    }

    fun startSignInIntent() {
        startActivityForResult(signInClient!!.signInIntent, RC_SIGN_IN)
    }

    fun signOut() {
        signInClient!!.signOut()
    }

    fun showAchievements() {
        // With no signed-in account the !! throws, so callers must first make sure isSignedIn is
        // true.
        Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)!!)
                .achievementsIntent
                .addOnSuccessListener { intent -> startActivityForResult(intent, RC_ACHIEVEMENT_UI) }
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws on register when neither this class nor a subclass declares a @Subscribe
        // method, so every activity built on this one needs at least one.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener { EventBus.getDefault().post(GoogleGamesSignInEvent()) }
        }
    }
}
