package com.fenmeria.activity

/**
 * The answers of the "work with us" dialog of the cashier screen: whether the user left a way to be
 * reached, the stored e-mail, phone and name, and the text of each ticked section (empty when its
 * box is not ticked).
 */
class UserDatagram(
    @JvmField val hasContact: Boolean,
    @JvmField val email: String?,
    @JvmField val phone: String?,
    @JvmField val name: String?
) {
    @JvmField var msg1: String = ""
    @JvmField var msg2: String = ""
    @JvmField var msg3: String = ""
}
