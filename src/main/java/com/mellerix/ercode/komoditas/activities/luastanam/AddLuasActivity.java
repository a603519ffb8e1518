/*
 * Fills four cascading region spinners and a commodity spinner from combo endpoints through the
 * seven-argument getRef. The user then picks dates, areas and a map point, and the form is checked
 * and sent as a JSON payload in the datas query parameter of the save endpoint. Choosing an item
 * in a region spinner clears every lower level and, for a real item, loads the next level using
 * that item's id. Position 0 of each spinner is treated as the prompt passed to getRef, so only
 * positions above 0 count as choices. A successful save closes the screen.
 */
package com.mellerix.ercode.komoditas.activities.luastanam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Kategori;
import com.schibstedspain.leku.LocationPickerActivity;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a planting (and, once known, its harvest) for a village and a commodity on a date: the
 * region chosen from province down to village, the dates, the areas in ha and the place on the map.
 */
public class AddLuasActivity extends BaseActivity {
    private ImageView ivBack;
    private EditText txtTanggal, txtTglTanam, txtTglPerkiraan, txtTglPanen, txtLuasTanam, txtLuasPanen, txtLokasi;
    private TextInputLayout labelTanggal, labelTglTanam, labelTglPerkiraan, labelLuasTanam, labelLokasi;
    private Spinner spKomoditas;
    private Button btnSimpan;
    /**
     * Coordinates from the location picker. They stay 0.0 until it returns and are rounded to 7
     * decimals both for display and for sending.
     */
    private double latitude, longitude;

    // wilayah berjenjang: provinsi, kabupaten, kecamatan, desa
    private Spinner[] spWilayah;
    /**
     * One item list per region level, index-aligned with spWilayah, urlWilayah and namaWilayah;
     * setupView creates the four lists.
     */
    private ArrayList<ArrayList<Kategori>> dWilayah = new ArrayList<>();
    /**
     * Endpoint suffix for each level. The parent id is appended right after it, which is why each
     * suffix ends in "?" or "=". For example, level 2 with a regency id r gives
     * Komodita_Comboitem/combo_districts?regency=r.
     */
    private String[] urlWilayah = {"combo_provinces?", "combo_regencies?province=", "combo_districts?regency=", "combo_villages?district="};
    private String[] namaWilayah = {"Provinsi", "Kabupaten", "Kecamatan", "Desa"};
    private ArrayList<Kategori> dKomoditas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_luas);
        actionBarAtas();
        setupView();
        // Only provinces are loaded up front, with an empty parent id; lower levels load as the
        // user chooses down the chain.
        getRef(0, "");
        getRef("Komodita_Comboitem/combo_product_categories?catParent=&catLevel=root", "id_category", "category_name",
                "- Pilih Komoditas -", spKomoditas, dKomoditas, null);
    }

    private void setupView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });

        txtTanggal = setTanggal(R.id.txtTanggal);
        txtTglTanam = setTanggal(R.id.txtTglTanam);
        txtTglPerkiraan = setTanggal(R.id.txtTglPerkiraan);
        txtTglPanen = setTanggal(R.id.txtTglPanen);
        txtLuasTanam = (EditText) findViewById(R.id.txtLuasTanam);
        txtLuasPanen = (EditText) findViewById(R.id.txtLuasPanen);
        txtLokasi = (EditText) findViewById(R.id.txtLokasi);
        labelTanggal = (TextInputLayout) findViewById(R.id.labelTanggal);
        labelTglTanam = (TextInputLayout) findViewById(R.id.labelTglTanam);
        labelTglPerkiraan = (TextInputLayout) findViewById(R.id.labelTglPerkiraan);
        labelLuasTanam = (TextInputLayout) findViewById(R.id.labelLuasTanam);
        labelLokasi = (TextInputLayout) findViewById(R.id.labelLokasi);

        txtTanggal.setText(RbHelper.tglSekarang());
        txtLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(c, LocationPickerActivity.class);
                // Starting map position for the picker; the chosen point comes back in
                // onActivityResult under the same two extra keys.
                i.putExtra("latitude", -7.53236);
                i.putExtra("longitude", 110.5990543);
                startActivityForResult(i, Constant.GET_LOKASI);
            }
        });

        spWilayah = new Spinner[]{(Spinner) findViewById(R.id.spProvinsi), (Spinner) findViewById(R.id.spKabupaten),
                (Spinner) findViewById(R.id.spKecamatan), (Spinner) findViewById(R.id.spDesa)};
        for (int k = 0; k < spWilayah.length; k++) {
            // A final copy of k for the anonymous listener, since Java does not let the changing
            // loop variable be captured.
            final int level = k;
            // Created in level order so dWilayah.get(level) exists before any listener or
            // getRef(level, ...) uses it.
            dWilayah.add(new ArrayList<Kategori>());
            spWilayah[k].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every lower level is emptied and unbound first, so a stale kabupaten or desa
                    // cannot survive a change higher up. For example, changing the province clears
                    // kabupaten, kecamatan and desa, and choosing a kabupaten afterwards loads
                    // only kecamatan.
                    for (int j = level + 1; j < spWilayah.length; j++) {
                        dWilayah.get(j).clear();
                        spWilayah[j].setAdapter(null);
                    }
                    // Position 0, the prompt, loads nothing, and neither does a choice in desa,
                    // the last level.
                    if (position > 0 && level + 1 < spWilayah.length) {
                        // Reads the id at the spinner's own position, which requires the list and
                        // the spinner's adapter to hold items in the same order with the prompt at
                        // index 0.
                        getRef(level + 1, dWilayah.get(level).get(position).getIdKategori());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        spKomoditas = (Spinner) findViewById(R.id.spKomoditas);

        btnSimpan = (Button) findViewById(R.id.btnSimpan);
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                simpanAction();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
        super.onActivityResult(requestCode, resultCode, datas);
        // Reacts only to a result from the location picker; cancelling leaves the earlier
        // coordinates and text unchanged.
        if (resultCode == RESULT_OK && requestCode == Constant.GET_LOKASI) {
            latitude = datas.getDoubleExtra("latitude", 0.0);
            longitude = datas.getDoubleExtra("longitude", 0.0);
            txtLokasi.setText(RbHelper.round(latitude, 7) + "," + RbHelper.round(longitude, 7));
        }
    }

    /**
     * Loads one region level: the endpoint is urlWilayah[level] plus the parent id, the "id" and
     * "name" fields are read, and the results fill that level's spinner and list.
     */
    private void getRef(int level, String idInduk) {
        getRef("Komodita_Comboitem/" + urlWilayah[level] + idInduk, "id", "name", "- Pilih " + namaWilayah[level] + " -",
                spWilayah[level], dWilayah.get(level), null);
    }

    /** The chosen item of a spinner filled by getRef, or null while none is chosen. */
    private Kategori pilihan(Spinner sp, ArrayList<Kategori> list) {
        int i = sp.getSelectedItemPosition();
        // Returns null for position 0 (the prompt), for a negative position such as a spinner left
        // without an adapter, and for any position past the end of the list.
        return i > 0 && i < list.size() ? list.get(i) : null;
    }

    /**
     * Checks run in this order: report date, desa, commodity, planting date, predicted harvest
     * date, planting area, location. The && chain stops at the first failure, and the harvest date
     * and harvest area are optional.
     */
    private void simpanAction() {
        Kategori desa = pilihan(spWilayah[3], dWilayah.get(3));
        Kategori komoditas = pilihan(spKomoditas, dKomoditas);
        if (!RbHelper.validateText(txtTanggal, labelTanggal)) return;
        if (desa == null) {
            RbHelper.pesan(c, "Silahkan pilih wilayah sampai desa");
        } else if (komoditas == null) {
            RbHelper.pesan(c, "Silahkan pilih komoditas");
        } else if (RbHelper.validateText(txtTglTanam, labelTglTanam) && RbHelper.validateText(txtTglPerkiraan, labelTglPerkiraan)
                && RbHelper.validateText(txtLuasTanam, labelLuasTanam) && RbHelper.validateText(txtLokasi, labelLokasi)) {
            JSONObject jData = new JSONObject();
            try {
                jData.put("date", RbHelper.tglToMysql(txtTanggal.getText().toString()));
                jData.put("id_villages", desa.getIdKategori());
                jData.put("id_category", komoditas.getIdKategori());
                jData.put("planting_date", RbHelper.tglToMysql(txtTglTanam.getText().toString()));
                jData.put("harvest_prediction_date", RbHelper.tglToMysql(txtTglPerkiraan.getText().toString()));
                jData.put("harvest_date", RbHelper.tglToMysql(txtTglPanen.getText().toString()));
                jData.put("planting_spacious", txtLuasTanam.getText().toString());
                // An empty harvest area is sent as "0"; the planting area is sent as typed, since
                // validateText has already required it.
                jData.put("harvest_spacious", RbHelper.isEmpty(txtLuasPanen) ? "0" : txtLuasPanen.getText().toString());
                // Coordinates go as strings rounded to 7 decimals, the same values shown in
                // txtLokasi.
                jData.put("latitude", String.valueOf(RbHelper.round(latitude, 7)));
                jData.put("longitude", String.valueOf(RbHelper.round(longitude, 7)));
            } catch (JSONException e) {
                e.printStackTrace();
                RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
                return;
            }
            simpan(jData);
        }
    }

    private void simpan(JSONObject jData) {
        // The payload travels URL-encoded in the query string, together with the token, the device
        // id and the user id from the session.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pertanian/save_pertanian?token=" + sesi.getToken()
                + "&device=" + RbHelper.getUID(c) + "&username=" + sesi.getIDUser() + "&datas=" + Uri.encode(jData.toString());
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : " + url);
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            // Success closes the screen; success false keeps the form filled so it
                            // can be sent again.
                            if (new JSONObject(responseData).getBoolean("success")) {
                                RbHelper.pesan(c, "Tambah luas tanam Berhasil");
                                finish();
                            } else {
                                RbHelper.pesan(c, "Tambah luas tanam gagal, silahkan coba kembali.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error connection take data.");
                        }
                    }
                });
            }
        });
    }
}
