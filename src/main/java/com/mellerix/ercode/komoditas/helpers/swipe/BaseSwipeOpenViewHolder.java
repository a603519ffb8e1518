/*
 * Gives RecyclerView view holders the SwipeOpenViewHolder contract: getViewHolder returns this
 * holder, and both open callbacks do nothing. Subclasses still supply the swipe view and the
 * hidden view sizes.
 */
package com.mellerix.ercode.komoditas.helpers.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseSwipeOpenViewHolder extends RecyclerView.ViewHolder implements SwipeOpenViewHolder {

    public BaseSwipeOpenViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder() {
        return this;
    }

    @Override
    public void notifyStartOpen() {
    }

    @Override
    public void notifyEndOpen() {
    }
}
