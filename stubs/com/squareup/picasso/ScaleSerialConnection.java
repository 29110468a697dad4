package com.squareup.picasso;

import android.app.Activity;

/**
 * Stand-in for the app's connection to the USB serial scale that the scale dialog opens (the
 * app's own class under this package name, not a class of the Picasso library). No scale is
 * attached on this machine, so no weight reading ever reaches the dialog's observers.
 */
public final class ScaleSerialConnection {

    public ScaleSerialConnection(Activity activity) {
    }
}
