// Stand-in for MaterialArcMenu's ArcMenu: its XML children, then a round "+" button added last that shows and hides them.
package com.sa90.materialarcmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArcMenu extends LinearLayout {
    private TextView tombol;
    private boolean terbuka;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Menu items are stacked in a vertical column and shown or hidden at once, unlike the
        // library, which fans them out along an arc with an animation.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ShapeDrawable bulat = new ShapeDrawable(new OvalShape());
        bulat.getPaint().setColor(0xFF2E7D32);
        tombol = new TextView(getContext());
        tombol.setBackground(bulat);
        tombol.setText("+");
        tombol.setTextSize(28);
        tombol.setTextColor(Color.WHITE);
        tombol.setGravity(Gravity.CENTER);
        tombol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                terbuka = !terbuka;
                atur();
            }
        });
        int ukuran = (int) (56 * getResources().getDisplayMetrics().density);
        addView(tombol, new LayoutParams(ukuran, ukuran));
        atur();
    }

    private void atur() {
        tombol.setRotation(terbuka ? 45 : 0);
        for (int i = 0; i < getChildCount(); i++) {
            View anak = getChildAt(i);
            if (anak != tombol) anak.setVisibility(terbuka ? VISIBLE : GONE);
        }
    }
}
