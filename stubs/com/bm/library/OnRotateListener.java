/*
 * Stand-in for the unserved library com.bm.library (PhotoView): what RotateGestureDetector reports
 * a two-finger turn to.
 */
package com.bm.library;

interface OnRotateListener {
    void onRotate(float degrees, float focusX, float focusY);
}
