/*
 * Hosts BroadcastFragment in the frameBroadcast container, together with the shared top bar, the
 * drawer menu from BaseActivity, and a back icon that plays btnAnimasi before going back.
 */
package com.mellerix.ercode.komoditas.activities.broadcast;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.fragments.penyuluh.BroadcastFragment;

/**
 * The broadcast list as a screen of its own (BroadcastFragment); a push notification opens it.
 */
public class BroadcastActivity extends BaseActivity {
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);
        actionBarAtas();
        drawerMenu();
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });
        tampilkanList();
    }

    private void tampilkanList() {
        // Uses replace rather than add, so when onCreate runs again after recreation the new
        // fragment takes the container instead of stacking on top of the restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameBroadcast, new BroadcastFragment()).commit();
    }
}
