// Stand-in for SimpleRatingBar: a RatingBar that can be made read-only with setIndicator.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class SimpleRatingBar extends RatingBar {
    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(boolean indicator) {
        setIsIndicator(indicator);
    }
}
