/*
 * Shows the screen laid out in activity_kontak under the top bar that BaseActivity's actionBarAtas
 * sets up. Its back icon plays BaseActivity's btnAnimasi and then closes the screen.
 */
package com.mellerix.ercode.komoditas;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.base.BaseActivity;

public class KontakActivity extends BaseActivity {
    private TextView tvBreadcumb;
    private ImageView ivBack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kontak);
        actionBarAtas();
        // Has to follow setContentView. Before the layout is set, findViewById gives null and
        // setting the listener on ivBack would throw.
        setupView();
    }

    private void setupView(){
        tvBreadcumb = (TextView) findViewById(R.id.tvBreadcumb);
        ivBack =(ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
                finish();
            }
        });

    }
}
