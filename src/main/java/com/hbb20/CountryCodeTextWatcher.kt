package com.hbb20

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/**
 * App code under a library name (see README; the served country-code picker has no class of
 * this name): a merged text watcher. classId 4: the chat's send button is enabled only while the
 * message box holds more than blanks.
 */
class CountryCodeTextWatcher(private val view: View, private val classId: Int) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (classId) {
            4 -> view.isEnabled = s.toString().trim().isNotEmpty()
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
