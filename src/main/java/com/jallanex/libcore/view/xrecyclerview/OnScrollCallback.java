/*
 * Receives a scroll state and whether the last item has been reached.
 */
package com.jallanex.libcore.view.xrecyclerview;

public interface OnScrollCallback {
    void callback(int state, boolean isLastItem);
}
