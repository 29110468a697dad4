package com.fenmeria.cloud

import android.content.Context
import com.fenmeria.services.SettingsServiceImpl
import com.google.firebase.auth.FirebaseAuth

/**
 * Whether the signed-in account is the one that opened the business: its mail is the business's
 * master mail (settings "mastermail"), as opening a new business stores it. Accounts that joined
 * an existing business keep the owner's mail there instead.
 */
fun isCurrentUserOriginalOwner(context: Context): Boolean {
    val mail = FirebaseAuth.getInstance().currentUser?.email ?: return false
    val masterMail = SettingsServiceImpl().getValue("mastermail")
    return masterMail != null && masterMail.equals(mail, ignoreCase = true)
}
