// Stand-in for AndroidSwipeLayout's swipe listener (com.daimajia.swipe:library is not served): override what you need.
package com.daimajia.swipe;

public class SimpleSwipeListener {

    /** A drag has started to reveal a bottom view. */
    public void onStartOpen(SwipeLayout layout) {
    }

    /** A bottom view is fully revealed. */
    public void onOpen(SwipeLayout layout) {
    }
}
