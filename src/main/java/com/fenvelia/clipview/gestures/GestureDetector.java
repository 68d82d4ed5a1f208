/*
 * Defines the contract for a touch gesture detector that reports drag and scale state to one
 * listener.
 */
package com.fenvelia.clipview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();
    boolean isDragging();
    void setOnGestureListener(OnGestureListener listener);

    boolean onTouchEvent(MotionEvent ev);
}
