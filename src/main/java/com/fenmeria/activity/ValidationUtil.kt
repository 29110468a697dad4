package com.fenmeria.activity

import android.widget.EditText

/** Input checks of the role screens' dialogs. */
object ValidationUtil {
    /** True when the field is missing or holds nothing but blanks. */
    @JvmStatic
    fun isValidNullOrEmpty(editText: EditText?): Boolean =
        editText == null || editText.text.toString().trim().isEmpty()
}
