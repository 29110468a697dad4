package com.fenmeria.chat

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.fenmeria.cloud.services.ChatDataService
import com.fenmeria.model.AppData

/**
 * Writing the signed-in user's support chat messages: each one lies under the chat root of the
 * build flavor and the user's uid, keyed by its own entry key.
 */
object ChatMessages {

    /** The user's chat node, or null when nobody is signed in. */
    @JvmStatic
    fun userNode(): DatabaseReference? {
        val user = FirebaseAuth.getInstance().currentUser ?: return null
        return FirebaseDatabase.getInstance().reference.child(ChatDataService.getPathChild() + "/" + user.uid)
    }

    /**
     * Writes the message into the entry (a new one when key is null) with the user's name, photo
     * and mail, and returns the entry's key; null when nobody is signed in.
     */
    @JvmStatic
    fun write(key: String?, text: String?, imageUrl: String?, storagePath: String?, time: Long, read: Boolean): String? {
        val user = FirebaseAuth.getInstance().currentUser ?: return null
        val node = userNode() ?: return null
        val entry = if (key == null) node.push() else node.child(key)
        val message = FriendlyMessage(
            entry.key, AppData.masterMail, text, user.displayName ?: "anonymous",
            user.photoUrl?.toString(), imageUrl, user.email, time, storagePath, read, false
        )
        @Suppress("UNCHECKED_CAST")
        entry.setValue(ObjectMapper().convertValue(message, Map::class.java) as Map<String, Any?>)
        return entry.key
    }
}
