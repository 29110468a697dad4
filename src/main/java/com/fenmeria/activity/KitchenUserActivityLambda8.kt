package com.fenmeria.activity

/**
 * The OK button of the role screens' "your user changed on the cloud" dialog
 * (LoginActivityLambda36 6, 8, 10, 13): KitchenUserActivityClickListener's cases 3, 4, 5 and 7,
 * under the name those dialogs give it.
 */
typealias KitchenUserActivityLambda8 = KitchenUserActivityClickListener
