package com.fenmeria.cloud

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * The Google sign-out of a refused account (a merged lambda; classId 8 waiter, 9 kitchen, 10
 * waiter and kitchen, 11 courier): once it completes the screen goes back to its first state, so
 * the next sign-in starts without an account, as the screen does after its own sign-outs.
 */
class RefusedAccountSignOutListener(private val activity: CreateAccountActivity, private val classId: Int) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        when (classId) {
            8, 9, 10, 11 -> activity.setItemsToInitState()
        }
    }
}
