package com.fenmeria.util

/**
 * A fragment shown in a role activity's frame container that wants to handle the back key.
 * The activity calls onBackPressed() first: false means the fragment consumed the press,
 * true lets the activity go on with its own back handling.
 */
interface IOnBackPressed {
    fun onBackPressed(): Boolean
}
