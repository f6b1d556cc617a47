/*
 * Callback that receives the index of the sort item the user picked.
 */
package com.fentebex.callback.widget;

public interface OnFindSortClickListener {

    void onSortClick(int selectItem);
}
