// Stand-in for LuseenBottomNavigation's BottomNavigationView: a row of tabs (icon over title); a tap calls the listener with the tab's index.
package com.luseen.luseenbottomnavigation.BottomNavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one equal-width TextView per tab, icon above title, and repaints every tab after each add,
 * tap or selectTab. The current tab gets the active colour and the rest gray, and with text off
 * only the current tab keeps its title. A tap notifies the listener even on the current tab, while
 * selectTab on the current index does nothing.
 */
public class BottomNavigationView extends LinearLayout {
    private final List<BottomNavigationItem> items = new ArrayList<>();
    private OnBottomNavigationItemClickListener listener;
    private boolean withText = true;
    private int activeColor;
    private Typeface font;
    private int current = 0;

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void isWithText(boolean withText) {
        this.withText = withText;
    }

    public void setItemActiveColorWithoutColoredBackground(int color) {
        activeColor = color;
    }

    public void setFont(Typeface font) {
        this.font = font;
    }

    public void addTab(BottomNavigationItem item) {
        final int index = items.size();
        items.add(item);
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, 12, 0, 12);
        if (item.getImageResource() != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(0, item.getImageResource(), 0, 0);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                current = index;
                refresh();
                if (listener != null) listener.onNavigationItemClick(index);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        refresh();
    }

    public int getCurrentItem() {
        return current;
    }

    public void selectTab(int index) {
        if (index == current) return;
        current = index;
        refresh();
        if (listener != null) listener.onNavigationItemClick(index);
    }

    public void setOnBottomNavigationItemClickListener(OnBottomNavigationItemClickListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        for (int i = 0; i < items.size(); i++) {
            TextView tab = (TextView) getChildAt(i);
            int warna = i == current ? activeColor : Color.GRAY;
            tab.setText(withText || i == current ? items.get(i).getTitle() : "");
            tab.setTextColor(warna);
            tab.setTypeface(font);
            Drawable icon = tab.getCompoundDrawables()[1];
            if (icon != null) icon.mutate().setColorFilter(warna, PorterDuff.Mode.SRC_IN);
        }
    }
}
