/*
 * Receives the drag, fling and scale callbacks that a gesture detector produces from touch events.
 */
package com.fenvelia.clipview.gestures;

public interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
