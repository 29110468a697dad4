// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe:library is not served): a FrameLayout that shows its
// surface (the last child) and, dragged sideways, pulls out the bottom view added for that edge; let go past half of
// that view's width it opens, else it closes.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Handles only sideways drags and sets translations at once, with no sliding animation, whereas
 * AndroidSwipeLayout also drags from the top and bottom edges and slides the surface into place.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Only two edges here, unlike the library's DragEdge, which also has Top and Bottom.
     */
    public enum DragEdge {
        Left,
        Right
    }

    /**
     * Only PullOut here, unlike the library, which also has LayDown.
     */
    public enum ShowMode {
        PullOut
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final List<SimpleSwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private boolean topSwipeEnabled = true;
    private boolean bottomSwipeEnabled = true;
    private ShowMode showMode = ShowMode.PullOut;
    private DragEdge dragEdge = DragEdge.Left;
    private float downX;
    private float downY;
    private boolean dragging;
    private float offset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The mode is stored but never read, so it changes nothing here, whereas in the library it
     * decides how the bottom view is laid out.
     */
    public void setShowMode(ShowMode mode) {
        showMode = mode;
    }

    /** The view that a drag from this edge pulls out. */
    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
        child.setVisibility(INVISIBLE);
        requestLayout();
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        listeners.add(listener);
    }

    public void removeAllSwipeListener() {
        listeners.clear();
    }

    /** The edge of the drag now or last. */
    public DragEdge getDragEdge() {
        return dragEdge;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    /** Kept as set; the app adds no view for the top edge. */
    public void setTopSwipeEnabled(boolean enabled) {
        topSwipeEnabled = enabled;
    }

    /** Kept as set; the app adds no view for the bottom edge. */
    public void setBottomSwipeEnabled(boolean enabled) {
        bottomSwipeEnabled = enabled;
    }

    /** Puts the surface back over the bottom views. */
    public void close() {
        dragging = false;
        // Snaps back at once and tells no listener, while the library slides the surface back and
        // reports the close to its listeners.
        move(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View rightView = dragViews.get(DragEdge.Right);
        if (rightView != null) {
            int width = rightView.getMeasuredWidth();
            int parentWidth = right - left - getPaddingRight();
            rightView.layout(parentWidth - width, rightView.getTop(), parentWidth, rightView.getBottom());
        }
        move(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(event);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return swipeEnabled;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(event)) {
                    float dx = event.getX() - downX;
                    float width = width(dragEdge);
                    move(dragEdge == DragEdge.Left ? Math.max(0, Math.min(dx, width)) : Math.min(0, Math.max(dx, -width)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float width = width(dragEdge);
                    if (width > 0 && Math.abs(offset) >= width / 2) {
                        move(dragEdge == DragEdge.Left ? width : -width);
                        for (SimpleSwipeListener listener : new ArrayList<>(listeners)) {
                            listener.onOpen(this);
                        }
                    } else {
                        close();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Starts a drag when the move is sideways past the touch slop, toward an edge that has a view and is enabled. */
    private boolean startDrag(MotionEvent event) {
        if (dragging) {
            return true;
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!swipeEnabled || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        DragEdge edge = dx > 0 ? DragEdge.Left : DragEdge.Right;
        boolean enabled = edge == DragEdge.Left ? leftSwipeEnabled : rightSwipeEnabled;
        if (!enabled || dragViews.get(edge) == null) {
            return false;
        }
        dragEdge = edge;
        dragging = true;
        downX = event.getX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        for (SimpleSwipeListener listener : new ArrayList<>(listeners)) {
            listener.onStartOpen(this);
        }
        return true;
    }

    private float width(DragEdge edge) {
        View view = dragViews.get(edge);
        return view == null ? 0 : view.getWidth();
    }

    /** Shifts the surface by the offset and pulls the bottom view of that side out along with it. */
    private void move(float newOffset) {
        offset = newOffset;
        View surface = getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
        if (surface != null && !dragViews.containsValue(surface)) {
            surface.setTranslationX(offset);
        }
        View leftView = dragViews.get(DragEdge.Left);
        if (leftView != null) {
            leftView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            leftView.setTranslationX(offset - leftView.getWidth());
        }
        View rightView = dragViews.get(DragEdge.Right);
        if (rightView != null) {
            rightView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            rightView.setTranslationX(offset + rightView.getWidth());
        }
    }
}
