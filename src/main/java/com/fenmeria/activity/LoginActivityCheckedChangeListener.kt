/*
 * Mirrors the state of whichever compound button this listener is attached to onto box. Every
 * classId value, listed or not, runs the same assignment, so classId never changes the result and
 * box always ends up with the new state.
 */
package com.fenmeria.activity

import android.widget.CheckBox
import android.widget.CompoundButton

class LoginActivityCheckedChangeListener(
    val box: CheckBox,
    val classId: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (classId) {
            0 -> {
                box.isChecked = isChecked
            }
            1 -> {
                box.isChecked = isChecked
            }
            2 -> {
                box.isChecked = isChecked
            }
            3 -> {
                box.isChecked = isChecked
            }
            4 -> {
                box.isChecked = isChecked
            }
            else -> {
                box.isChecked = isChecked
            }
        }
    }
}
