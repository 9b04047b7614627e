package com.brareto.onddoak.events

/**
 * Posted on EventBus once a Play Games sign-in has succeeded.
 */
class GoogleGamesSignInEvent
