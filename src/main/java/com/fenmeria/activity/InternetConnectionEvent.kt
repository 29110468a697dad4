package com.fenmeria.activity

/** Posted on a screen's Otto bus when the network connection comes or goes. */
class InternetConnectionEvent(val isConnected: Boolean)
