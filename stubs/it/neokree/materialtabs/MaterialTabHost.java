// Stand-in for MaterialTabs' MaterialTabHost: a row of tabs; a tap selects one and tells the tabs' listeners.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabHost extends LinearLayout {
    private final List<MaterialTab> tabs = new ArrayList<>();
    private int selected = 0;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(this);
    }

    public void addTab(MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mark();
    }

    public void setSelectedNavigationItem(int position) {
        selected = position;
        mark();
    }

    void klik(MaterialTab tab) {
        if (tab.position == selected) {
            if (tab.listener != null) tab.listener.onTabReselected(tab);
            return;
        }
        MaterialTab old = selected < tabs.size() ? tabs.get(selected) : null;
        selected = tab.position;
        mark();
        if (old != null && old.listener != null) old.listener.onTabUnselected(old);
        if (tab.listener != null) tab.listener.onTabSelected(tab);
    }

    private void mark() {
        for (MaterialTab t : tabs) {
            boolean aktif = t.position == selected;
            t.view.setSelected(aktif);
            // Selection shows only as full opacity and bold text, unlike the library, which marks
            // the selected tab with an accent-coloured indicator.
            t.view.setAlpha(aktif ? 1f : 0.6f);
            t.view.setTypeface(null, aktif ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
