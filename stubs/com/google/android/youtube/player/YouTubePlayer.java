// Stand-in for the YouTube Android Player API's player (in no Maven repository): the one call the app makes on it.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void release();
}
