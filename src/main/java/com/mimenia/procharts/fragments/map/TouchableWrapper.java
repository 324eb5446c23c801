/*
 * A FrameLayout that watches touches on their way to its children and reports drags and long
 * presses through IGestureCallback without consuming them. onInterceptTouchEvent passes each event
 * to a GestureDetector and returns false, so the child views still receive the whole gesture. The
 * inner GestureListener forwards onScroll and onLongPress to the callback when one is set.
 */
package com.mimenia.procharts.fragments.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    /**
     * Null until setOnDragListener is called; every use checks for null.
     */
    private IGestureCallback gestureListener;
    private GestureDetector gestureDetector;

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Its parameter type differs from View's setOnDragListener(OnDragListener), so this overloads
     * that method rather than overriding it.
     */
    public void setOnDragListener(IGestureCallback listener) {
        this.gestureListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Returning false never claims the gesture, so the children keep getting every event while
        // the detector only observes.
        return false;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gestureListener != null) {
                gestureListener.onDrag();
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // True marks the down event as handled inside the detector; the wrapper's own
            // intercept result is still false.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            if (gestureListener != null) {
                gestureListener.onLongPress();
            }
        }
    }

    public interface IGestureCallback {

        void onDrag();

        void onLongPress();
    }
}
