package com.mellerix.ercode.komoditas.helpers.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Basic Interface of ViewHolder that can show custom view while swiping.
 */
public interface SwipeOpenViewHolder {

    /**
     * get Swipeable View that will be swiped.
     * @return a view
     */
    View getSwipeView();

    /**
     * get the size of shown view while swiping to the start direction.
     * @return size of the hidden view
     */
    float getStartHiddenViewSize();

    /**
     * get the size of shown view while swiping to the end direction.
     * @return size of the hidden view
     */
    float getEndHiddenViewSize();

    RecyclerView.ViewHolder getViewHolder();

    /**
     * callback that executed when the start hidden view is shown.
     */
    void notifyStartOpen();

    /**
     * callback that executed when the end hidden view is shown.
     */
    void notifyEndOpen();
}
