package com.fenmeria.activity

/**
 * The confirm button of the password reset's code dialog: LoginActivityClickListener's view
 * branch 0 (the code's check), under the name the code dialog's builder gives it.
 */
typealias LoginActivityExternalSyntheticLambda35 = LoginActivityClickListener
