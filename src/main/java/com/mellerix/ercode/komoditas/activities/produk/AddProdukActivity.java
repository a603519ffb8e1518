/*
 * Form screen for adding or editing a product, sent to the server as one multipart POST. onCreate
 * wires the views and, in edit mode, copies a product from DetailTokoActivity's static list into
 * the form. It then loads the store, category and unit spinners through getRef, passing the
 * product's current values, and picking a category loads the matching type spinner. The location
 * field opens a map picker whose result, like the image group's, arrives in onActivityResult.
 * simpanAction checks the choices and text fields in a fixed order, attaches up to three
 * compressed photos and, on success, returns to the store's detail screen.
 */
package com.mellerix.ercode.komoditas.activities.produk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopeer.android.librarys.imagegroupview.ImageGroupView;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.activities.toko.DetailTokoActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.GPSTracker;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Kategori;
import com.mellerix.ercode.komoditas.models.Produk;
import com.schibstedspain.leku.LocationPickerActivity;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProdukActivity extends BaseActivity {

    private TextView tvBreadcumb;
    private ImageView ivBack;

    private ImageGroupView imageGroupAddAble;

    private EditText txtNama, txtHarga, txtMinOrder, txtStok, txtLuas, txtTglTanam, txtTglPerkiraan, txtTglPanen, txtTglSiap, txtLokasi, txtDesc;

    private TextInputLayout labelNama, labelHarga, labelMinOrder, labelStok;

    private Spinner spToko, spKategori, spJenis, spUnit;

    private CheckBox cbStatus, cbTanam;

    private LinearLayout linearSimpan;

    /**
     * Backing lists for the four spinners; pilihan reads the id at a spinner's selected position
     * from its matching list, so each list must line up with its spinner's items.
     */
    private ArrayList<Kategori> dToko = new ArrayList<>();
    private ArrayList<Kategori> dKategori = new ArrayList<>();
    private ArrayList<Kategori> dJenis = new ArrayList<>();
    private ArrayList<Kategori> dUnit = new ArrayList<>();

    /**
     * Set from the isEdit extra; it decides the breadcrumb text, whether a photo is required and
     * which success and failure messages appear.
     */
    private boolean isEdit;
    /**
     * Stays empty when adding and is sent as id_product in both modes.
     */
    private String idProduk = "";
    /**
     * When adding, this is a fresh Produk whose values are passed to getRef as the current
     * selections.
     */
    private Produk produk = new Produk();
    /**
     * Strings sent as the latitude and longitude form fields; empty until a location is picked or
     * loaded in edit mode.
     */
    private String latitude = "", longitude = "";
    /**
     * Starting point for the location picker when neither a GPS fix nor a stored location replaces
     * it.
     */
    private double currentLatitude = -7.53236, currentLongitude = 110.5990543;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_produk);
        setupView();

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {
            // Edit mode reads the product from DetailTokoActivity.data at the POSISI extra (0 when
            // absent), so that list must still hold the products the caller showed.
            produk = DetailTokoActivity.data.get(getIntent().getIntExtra(Constant.POSISI, 0));
            idProduk = getIntent().getStringExtra("id");
            tvBreadcumb.setText("Edit Produk");
            isiForm();
        }

        // The store spinner is the only one given null instead of a placeholder label; if dToko
        // ends up with no entries, pilihan returns "0" and simpanAction asks for a store to be
        // added first.
        getRef("Komodita_Store/get_store?province=&regency=&district=&village=&username=" + sesi.getIDUser() + "&token=" + sesi.getToken()
                + "&device=" + RbHelper.getUID(c), "store_id", "name", null, spToko, dToko, produk.getIdStore());
        getRef("Komodita_Comboitem/combo_product_categories?catParent=&catLevel=root", "id_category", "category_name",
                "- Pilih Kategori -", spKategori, dKategori, produk.getIdKategori());
        getRef("Komodita_Pricelist/get_md_unit", "name", "name", "- Pilih Satuan -", spUnit, dUnit, produk.getUnit());
    }

    private void setupView() {
        actionBarAtas();
        tvBreadcumb = (TextView) findViewById(R.id.tvBreadcumb);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });
        txtNama = (EditText) findViewById(R.id.txtNama);
        txtHarga = (EditText) findViewById(R.id.txtHarga);
        txtMinOrder = (EditText) findViewById(R.id.txtMinOrder);
        txtStok = (EditText) findViewById(R.id.txtStok);
        txtLuas = (EditText) findViewById(R.id.txtLuas);
        txtDesc = (EditText) findViewById(R.id.txtDesc);
        txtTglTanam = setTanggal(R.id.txtTglTanam);
        txtTglPerkiraan = setTanggal(R.id.txtTglPerkiraan);
        txtTglPanen = setTanggal(R.id.txtTglPanen);
        txtTglSiap = setTanggal(R.id.txtTglSiap);
        txtLokasi = (EditText) findViewById(R.id.txtLokasi);
        txtLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A GPS fix, when available, replaces the start point; any exception from
                // GPSTracker is caught, so the picker still opens with the previous coordinates.
                try {
                    GPSTracker gpsTracker = new GPSTracker(c);
                    if (gpsTracker.canGetLocation()) {
                        currentLatitude = gpsTracker.getLatitude();
                        currentLongitude = gpsTracker.getLongitude();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(c, LocationPickerActivity.class);
                i.putExtra("latitude", currentLatitude);
                i.putExtra("longitude", currentLongitude);
                // The picked location comes back in onActivityResult under Constant.GET_LOKASI.
                startActivityForResult(i, Constant.GET_LOKASI);
            }
        });
        labelNama = (TextInputLayout) findViewById(R.id.labelNama);
        labelHarga = (TextInputLayout) findViewById(R.id.labelHarga);
        labelMinOrder = (TextInputLayout) findViewById(R.id.labelMinOrder);
        labelStok = (TextInputLayout) findViewById(R.id.labelStok);

        cbStatus = (CheckBox) findViewById(R.id.cbStatus);
        cbTanam = (CheckBox) findViewById(R.id.cbTanam);

        spToko = (Spinner) findViewById(R.id.spToko);
        spKategori = (Spinner) findViewById(R.id.spKategori);
        spJenis = (Spinner) findViewById(R.id.spJenis);
        spUnit = (Spinner) findViewById(R.id.spUnit);
        spKategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 loads nothing; any other category fetches its child types
                // (catLevel=1) into spJenis, with the product's type passed as the current value.
                if (position > 0) {
                    getRef("Komodita_Comboitem/combo_product_categories?catParent=" + dKategori.get(position).getIdKategori() + "&catLevel=1",
                            "id_category", "category_name", "- Pilih Jenis -", spJenis, dJenis, produk.getProdukTipe());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        imageGroupAddAble = (ImageGroupView) findViewById(R.id.images_group_addable);
        imageGroupAddAble.setFragmentManager(getSupportFragmentManager());

        linearSimpan = (LinearLayout) findViewById(R.id.linearSimpan);
    }

    /**
     * Copies the product into the form. Dates go through RbHelper.tglFromSas for display and back
     * through tglToMysql on save, and each checkbox is ticked only when its status string is "1".
     */
    private void isiForm() {
        txtNama.setText(produk.getProdukNama());
        txtHarga.setText(produk.getAmount());
        txtMinOrder.setText(produk.getMinOrder());
        txtStok.setText(produk.getStock());
        txtLuas.setText(produk.getLuasTanam());
        txtDesc.setText(produk.getDesc());
        txtTglTanam.setText(RbHelper.tglFromSas(produk.getPlantingDate()));
        txtTglPerkiraan.setText(RbHelper.tglFromSas(produk.getHarvestPredistion()));
        txtTglPanen.setText(RbHelper.tglFromSas(produk.getHarvestDate()));
        txtTglSiap.setText(RbHelper.tglFromSas(produk.getProdukReadyDate()));
        cbStatus.setChecked(produk.getProdukStatus().equalsIgnoreCase("1"));
        cbTanam.setChecked(produk.getPlantingStatus().equalsIgnoreCase("1"));
        latitude = produk.getLat();
        longitude = produk.getLng();
        // An empty stored latitude leaves the location field blank and the picker start point
        // unchanged; otherwise both values must be numeric, or Double.parseDouble throws
        // NumberFormatException.
        if (!latitude.equalsIgnoreCase("")) {
            txtLokasi.setText(latitude + "," + longitude);
            currentLatitude = Double.parseDouble(latitude);
            currentLongitude = Double.parseDouble(longitude);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
        RbHelper.pre("request kode " + requestCode);
        // Cancelled results are ignored, so a dismissed picker keeps the previous location.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2005:
                    imageGroupAddAble.onParentResult(requestCode, datas);
                    break;
                case Constant.GET_LOKASI:
                    // Each coordinate is passed through RbHelper.round with 7 and stored as a
                    // string; a missing extra yields 0.
                    latitude = String.valueOf(RbHelper.round(datas.getDoubleExtra("latitude", 0), 7));
                    longitude = String.valueOf(RbHelper.round(datas.getDoubleExtra("longitude", 0), 7));
                    txtLokasi.setText(latitude + "," + longitude);
            }
        }
    }

    /**
     * Returns the id of the entry at the spinner's selected position, or "0" when the position is
     * negative or past the end of the list; an empty list therefore always gives "0".
     */
    private String pilihan(Spinner sp, ArrayList<Kategori> dList) {
        int posisi = sp.getSelectedItemPosition();
        return posisi < 0 || posisi >= dList.size() ? "0" : dList.get(posisi).getIdKategori();
    }

    /**
     * Only linearSimpan triggers an action; any other view id just plays the button animation.
     */
    public void onKlik(View v) {
        v.startAnimation(btnAnimasi);
        switch (v.getId()) {
            case R.id.linearSimpan:
                simpanAction();
                break;
        }
    }

    /** endpoint :
     * {url}/Komodita_Product/save_product?token={token_login}&device={device_id}&username={username_login}
     * multipart post data : the product's keys as get_all_product gives them (id_product empty when adding),
     * image, image_1, image_2 (compressed files, the ones chosen)
     * */
    private void simpanAction() {
        // Local paths of the photos chosen in the image group; no more than three of them are
        // uploaded.
        ArrayList<String> d = imageGroupAddAble.getLocalUrls();
        final String idToko = pilihan(spToko, dToko);
        String idKategori = pilihan(spKategori, dKategori);
        String idJenis = pilihan(spJenis, dJenis);
        String unit = pilihan(spUnit, dUnit);

        // Checks run in this order and stop at the first failure: store, category, type, name,
        // unit, price, minimum order, stock, then photos. A message branch ends the method just as
        // a bare return does, because nothing follows the chain; the text checks go through
        // RbHelper.validateText with the field and its label.
        if (idToko.equalsIgnoreCase("0")) {
            RbHelper.pesan(c, "Silahkan tambah toko dulu");
        }
        else if (idKategori.equalsIgnoreCase("0")) {
            RbHelper.pesan(c, "Silahkan Pilih Kategori");
        }
        else if (idJenis.equalsIgnoreCase("0")) {
            RbHelper.pesan(c, "Silahkan Pilih Jenis");
        }
        else if (!RbHelper.validateText(txtNama, labelNama)) {
            return;
        }
        else if (unit.equalsIgnoreCase("0")) {
            RbHelper.pesan(c, "Silahkan Pilih Satuan");
        }
        else if (!RbHelper.validateText(txtHarga, labelHarga)) {
            return;
        }
        else if (!RbHelper.validateText(txtMinOrder, labelMinOrder)) {
            return;
        }
        else if (!RbHelper.validateText(txtStok, labelStok)) {
            return;
        }
        else if (!isEdit && d.size() == 0) {
            RbHelper.pesan(c, "silahkan pilih foto produk dulu");
        }
        else {
            // Field names match the server's product keys; unchecked boxes send "0", and planting
            // area, location and description are sent as entered even when empty.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("id_product", idProduk)
                    .addFormDataPart("store_id", idToko)
                    .addFormDataPart("id_category", idKategori)
                    .addFormDataPart("product_type", idJenis)
                    .addFormDataPart("product_name", txtNama.getText().toString())
                    .addFormDataPart("unit", unit)
                    .addFormDataPart("amount", txtHarga.getText().toString())
                    .addFormDataPart("min_order", txtMinOrder.getText().toString())
                    .addFormDataPart("stock", txtStok.getText().toString())
                    .addFormDataPart("product_status", cbStatus.isChecked() ? "1" : "0")
                    .addFormDataPart("planting_status", cbTanam.isChecked() ? "1" : "0")
                    .addFormDataPart("planting_spacious", txtLuas.getText().toString())
                    .addFormDataPart("planting_date", RbHelper.tglToMysql(txtTglTanam.getText().toString()))
                    .addFormDataPart("harvest_prediction_date", RbHelper.tglToMysql(txtTglPerkiraan.getText().toString()))
                    .addFormDataPart("harvest_date", RbHelper.tglToMysql(txtTglPanen.getText().toString()))
                    .addFormDataPart("product_ready_date", RbHelper.tglToMysql(txtTglSiap.getText().toString()))
                    .addFormDataPart("latitude", latitude)
                    .addFormDataPart("longitude", longitude)
                    .addFormDataPart("description", txtDesc.getText().toString());

            String[] namaImage = {"image", "image_1", "image_2"};
            // Photos beyond the three names in namaImage are skipped; four chosen photos produce
            // the parts image, image_1 and image_2.
            for (int i = 0; i < d.size() && i < namaImage.length; i++) {
                File file = new File(d.get(i));
                File resize;
                // If compression throws IOException, the original file is uploaded instead.
                try { resize = new Compressor(this).compressToFile(file); } catch (IOException e) { resize = file; }
                // The part keeps the original file's name and is labelled image/png whatever the
                // file's actual format.
                builder.addFormDataPart(namaImage[i], file.getName(), RequestBody.create(MediaType.parse("image/png"), resize));
            }

            String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Product/save_product?token=" + sesi.getToken() +
                    "&device=" + RbHelper.getUID(c) + "&username=" + sesi.getIDUser();

            Request request = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .build();
            showLoading();
            // The button stays disabled until one of the callbacks turns it back on, so repeated
            // taps cannot send duplicate saves while the request runs.
            linearSimpan.setEnabled(false);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    AddProdukActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            linearSimpan.setEnabled(true);
                            hideLoading();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read on the network thread with no HTTP status check, so a
                    // response that is not JSON ends in the parse error message.
                    final String responseData = response.body().string();
                    RbHelper.pre("response : " + responseData);
                    AddProdukActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                linearSimpan.setEnabled(true);
                                hideLoading();
                                JSONObject json = new JSONObject(responseData);
                                // getString turns a JSON boolean into "true" or "false", so both
                                // true and "true" count as success.
                                if (json.getString("success").equalsIgnoreCase("true")) {
                                    RbHelper.pesan(c, isEdit ? "Update Produk Berhasil" : "Tambah Produk Berhasil");
                                    // Opens the store's detail screen for the chosen store id,
                                    // then closes this form.
                                    Intent i = new Intent(c, DetailTokoActivity.class);
                                    i.putExtra("idPasar", idToko);
                                    startActivity(i);
                                    finish();
                                } else {
                                    RbHelper.pesan(c, isEdit ? "Update Produk Gagal, silahkan coba kembali." : "Tambah Produk Gagal, silahkan coba kembali.");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RbHelper.pesan(c, "Error parsing data, please try again.");
                            }
                        }
                    });
                }
            });
        }
    }
}
