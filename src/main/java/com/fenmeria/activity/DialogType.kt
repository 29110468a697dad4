package com.fenmeria.activity

import com.bupos.R

/** The messages NotifyDialog shows: this device's user could not be added (main app / side apps). */
enum class DialogType(val messageId: Int) {
    ERROR_ADDING_USER(R.string.error_adding_user),
    ERROR_ADDING_USER1(R.string.error_adding_user1)
}
