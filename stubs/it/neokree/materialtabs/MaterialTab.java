// Stand-in for MaterialTabs' MaterialTab: one clickable tab of a MaterialTabHost, showing its text.
package it.neokree.materialtabs;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Wraps a centred TextView that shows only text, and a click hands this tab to the host's klik.
 */
public class MaterialTab {
    final TextView view;
    MaterialTabListener listener;
    int position;

    MaterialTab(final MaterialTabHost host) {
        view = new TextView(host.getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(8, 24, 8, 24);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.klik(MaterialTab.this);
            }
        });
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }
}
