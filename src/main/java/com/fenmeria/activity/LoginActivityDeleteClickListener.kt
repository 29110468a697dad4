package com.fenmeria.activity

import android.view.View

/**
 * The confirm button of a delete question. The work is the branch of LoginActivityClickListener
 * with the same classId and arguments (24: delete a menu).
 */
class LoginActivityDeleteClickListener(first: Any?, classId: Int, second: Any?, third: Any?) : View.OnClickListener {
    private val listener = LoginActivityClickListener(first, classId, second, third)

    override fun onClick(view: View) {
        listener.onClick(view)
    }
}
