package com.fenmeria.activity

import com.squareup.otto.Bus

/**
 * Holds the screen's Otto event bus. Screens register themselves on bus in onResume and
 * unregister in onPause/onStop.
 */
class OttoBusWrapper(val bus: Bus)
