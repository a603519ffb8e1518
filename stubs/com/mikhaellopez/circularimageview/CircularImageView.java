// Stand-in for CircularImageView: an ImageView clipped to a circle.
package com.mikhaellopez.circularimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Clips each draw to a circle centred in the view, with a radius of half the shorter side.
 */
public class CircularImageView extends ImageView {
    private final Path lingkaran = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        lingkaran.reset();
        lingkaran.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(lingkaran);
        super.onDraw(canvas);
    }
}
