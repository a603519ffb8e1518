// Stand-in for Leku's LocationPickerActivity: shows the given latitude and longitude in two fields; "Pilih" returns them as edited.
package com.schibstedspain.leku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LocationPickerActivity extends Activity {
    private EditText txtLatitude, txtLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        // The coordinates are edited in two number fields, unlike Leku, which lets the user pick
        // the point on a map.
        txtLatitude = isian(layout, "Latitude", getIntent().getDoubleExtra("latitude", 0));
        txtLongitude = isian(layout, "Longitude", getIntent().getDoubleExtra("longitude", 0));
        Button pilih = new Button(this);
        pilih.setText("Pilih");
        pilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText salah = txtLatitude;
                try {
                    double latitude = Double.parseDouble(txtLatitude.getText().toString());
                    salah = txtLongitude;
                    double longitude = Double.parseDouble(txtLongitude.getText().toString());
                    setResult(RESULT_OK, new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude));
                    finish();
                } catch (NumberFormatException e) {
                    salah.setError("Koordinat tidak valid");
                }
            }
        });
        layout.addView(pilih);
        setContentView(layout);
    }

    private EditText isian(LinearLayout layout, String label, double nilai) {
        TextView judul = new TextView(this);
        judul.setText(label);
        layout.addView(judul);
        EditText isian = new EditText(this);
        isian.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        isian.setText(String.valueOf(nilai));
        layout.addView(isian);
        return isian;
    }
}
