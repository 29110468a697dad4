package com.fenmeria.activity

import com.bupos.R

/**
 * What a screen tells the user after a cloud change to the logged-in user or a refused action.
 * The cloud-sync ones carry the sync event's name (the one the screens receive in
 * onDataChangedFromCloudSync) and the message shown for it.
 */
sealed class Feedback(val eventName: String, val messageRes: Int) {
    /** The user was edited on another device. */
    object CloudSyncAnauthorised : Feedback("CurrentUserSyncUpdate", R.string.currentUserEdited)

    /** The user was made passive or deleted on another device. */
    object CloudSyncInvalid : Feedback("CurrentUserSyncDelete", R.string.passiveUserMessage)

    /** The user's mail changed: log in again. */
    object CloudSyncEmailChanged : Feedback("CurrentUserSyncUpdateMailChanged", R.string.currentUserEditedRelogin)

    /** The logged-in mail was deleted: log in again. */
    object CloudSyncEmailDeleted : Feedback("CurrentUserSyncDeleteMailLogged", R.string.currentUserDeleted)

    /** The user has no authorisation for the action. */
    object UnAuthorized : Feedback("", R.string.no_auth)
}
