/*
 * Builds the form screen for adding or editing a store (a Toko): four region spinners (province,
 * regency, district, village) filled from server lookups, a map-picked location, one image, and
 * text fields, all sent to the server as one multipart save request. In edit mode onCreate takes
 * the store id from TokoFragment.data, getDataToko loads the store's detail into the shared toko
 * field, and only then getRefProvinsi runs, so each lookup can preselect the stored id. Each
 * spinner's selection listener starts the next level's lookup. Every request goes through the
 * inherited OkHttp client, and its callbacks move back to the UI thread with runOnUiThread before
 * touching views. simpanAction checks the region ids, text fields and image, then posts and
 * returns to SettingActivity on success.
 */
package com.mellerix.ercode.komoditas.activities.toko;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopeer.android.librarys.imagegroupview.ImageGroupView;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.SettingActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.fragments.pengaturan.TokoFragment;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.GPSTracker;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Desa;
import com.mellerix.ercode.komoditas.models.Kabupaten;
import com.mellerix.ercode.komoditas.models.Kecamatan;
import com.mellerix.ercode.komoditas.models.Provinsi;
import com.mellerix.ercode.komoditas.models.Toko;
import com.schibstedspain.leku.LocationPickerActivity;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members used here but not declared here, such as c, client, sesi, btnAnimasi, actionBarAtas,
 * showLoading and hideLoading, come from the BaseActivity chain. Nearly all state is shared
 * between the asynchronous lookups and the save path, so the order in which callbacks finish
 * decides what the spinners show.
 */
public class AddTokoActivity extends BaseActivity {

    private TextView tvBreadcumb;
    private ImageView ivBack;

    /**
     * Holds the images the user picks; simpanAction uploads only the first local URL.
     * onActivityResult passes request code 2005 results to it, and it needs a fragment manager,
     * which setupView supplies.
     */
    private ImageGroupView imageGroupAddAble;

    /**
     * txtLokasi is not meant for typing. Focusing or clicking it opens the location picker, and
     * the picker's result is written back as "lat,lng" text.
     */
    private EditText txtNama, txtAlamat, txtKodePos, txtHp, txtLokasi;

    /**
     * Error holders passed to RbHelper.validateText together with their fields. Only the name,
     * address and phone pairs are validated; postcode and location are never checked.
     */
    private TextInputLayout labelNama, labelAlamat, labelKodePos, labelHp, labelLokasi;

    private Spinner spProvinsi, spKabupaten, spKecamatan, spDesa;

    private LinearLayout linearSimpan;

    /**
     * Each model list is paired with a text list that the spinner adapter shows. Both lists are
     * cleared and filled together, so spinner position n always maps to model entry n. When
     * anything is loaded, index 0 is a placeholder row whose id is "0", which simpanAction reads
     * as "nothing chosen".
     */
    private ArrayList<Provinsi> dProvinsi = new ArrayList<>();
    private ArrayList<String> dProvinsiText = new ArrayList<>();
    private ArrayList<Kabupaten> dKabupaten = new ArrayList<>();
    private ArrayList<String> dKabupatenText = new ArrayList<>();
    private ArrayList<Kecamatan> dKecamatan = new ArrayList<>();
    private ArrayList<String> dKecamatanText = new ArrayList<>();
    private ArrayList<Desa> dDesa = new ArrayList<>();
    private ArrayList<String> dDesaText = new ArrayList<>();

    /**
     * A Boolean object, set only in onCreate's main branch from the "isEdit" extra. The lookups
     * read it to decide whether to preselect stored ids, and the save callbacks read it to pick
     * between update and add messages.
     */
    private Boolean isEdit;
    /**
     * Empty for a new store and set to the existing id in edit mode. It is sent as stoID in both
     * the JSON and the multipart body, and getDataToko uses it to fetch the detail.
     */
    private String idToko = "";
    /**
     * Filled only by getDataToko. The region lookups compare their rows against its ids, and only
     * when isEdit is true, so in add mode its contents never affect the spinners.
     */
    private Toko toko = new Toko();
    /**
     * Spinner index to preselect after each lookup. Each is the matched server row index plus one
     * because of the placeholder at 0: if the stored regency id matches the third row (i = 2),
     * selectKab becomes 3. The regency, district and village values are reset to 0 at the start of
     * their lookups.
     */
    private int selectProv=0;
    private int selectKab=0;
    private int selectKec=0;
    private int selectDesa=0;

    /**
     * Rows currently selected in the four spinners, set only by the selection listeners. Each
     * stays null until its spinner reports a selection, and holds the id-"0" placeholder when
     * position 0 is chosen. simpanAction treats both cases as not chosen.
     */
    private Provinsi provinsi;
    private Kabupaten kabupaten;
    private Kecamatan kecamatan;
    private Desa desa;
    /**
     * Chosen store location, filled from the picker result or from getDataToko in edit mode. Until
     * then both are 0.0, and simpanAction sends them as they are, rounded with RbHelper.round to 7
     * places.
     */
    private double latitude, longitude;
    /**
     * Starting point handed to the location picker. It is replaced by a GPS fix when GPSTracker
     * can get one, and set back to these same fallback values whenever the GPS lookup throws.
     */
    private double currentLatitude = -7.53236, currentLongitude = 110.5990543;
    /**
     * Requests permissions one group per launch: location first, then read storage, then write
     * storage. The form is built only when none is pending, or below API 23 where the checks are
     * skipped. Each grant restarts the activity through onRequestPermissionsResult, so these
     * checks run again until all pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_toko);
        // The location request fires only when both coarse and fine are denied. If either one is
        // already granted, the code moves on to the storage checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission
                    .ACCESS_FINE_LOCATION}, Constant.PERMISSIONS_REQUEST_GPS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constant.PERMISSIONS_REQUEST_READ_EXTERNAL);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constant.PERMISSIONS_REQUEST_WRITE_EXTERNAL);
        }else {
            RbHelper.pre("add toko");
            // Must run before any lookup starts, because every network callback writes into the
            // spinners and text fields it binds. On the permission-request paths it is skipped and
            // those views stay null.
            setupView();

            // Defaults to false when the launching intent has no "isEdit" extra, so the screen
            // opens in add mode.
            isEdit = getIntent().getBooleanExtra("isEdit", false);

            if (isEdit) {
                // posisi indexes the static list TokoFragment.data and falls back to 0 when the
                // extra is missing. This local toko shadows the field, and only its id is kept;
                // the full detail is fetched again by getDataToko.
                int posisi = getIntent().getIntExtra(Constant.POSISI, 0);
                Toko toko = TokoFragment.data.get(posisi);
                idToko = toko.getIdToko();
                RbHelper.pre("lewat edit toko2");
                tvBreadcumb.setText("Edit Toko");
                // Does not call getRefProvinsi here. getDataToko calls it after parsing the
                // detail, so the province lookup can already compare against the stored ids.
                getDataToko();
            }
            else {
                getRefProvinsi();
            }
        }
        // Runs on every path, including while a permission request is pending. It only seeds the
        // picker's start point, and any exception leaves the fallback coordinates in place.
        try {
            GPSTracker gpsTracker = new GPSTracker(c);
            if (gpsTracker.canGetLocation()) {
                currentLatitude = gpsTracker.getLatitude();
                currentLongitude = gpsTracker.getLongitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
            currentLatitude = -7.53236;
            currentLongitude = 110.5990543;
        }
    }

    /**
     * Looks up every view and attaches the back and location listeners. The spinners get their
     * adapters and listeners later, from the lookup callbacks.
     */
    private void setupView() {
        actionBarAtas();
        tvBreadcumb = (TextView) findViewById(R.id.tvBreadcumb);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the shared press animation, then leaves the screen through the normal back
                // handling.
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });
        txtNama = (EditText) findViewById(R.id.txtNama);
        txtAlamat = (EditText) findViewById(R.id.txtAlamat);
        txtKodePos = (EditText) findViewById(R.id.txtKodePos);
        txtHp = (EditText) findViewById(R.id.txtHp);
        txtLokasi = (EditText) findViewById(R.id.txtLokasi);
        // A tap on an unfocused EditText usually only gives it focus. So this focus listener
        // handles the first tap, and the click listener below handles taps while the field already
        // has focus. Both run the same GPS refresh and picker launch.
        txtLokasi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus opens the picker; losing focus does nothing.
                if (hasFocus) {
                    // Refreshes the start point on every open, so the picker starts near where the
                    // device is now rather than at the launch-time fix.
                    try {
                        GPSTracker gpsTracker = new GPSTracker(c);
                        if (gpsTracker.canGetLocation()) {
                            currentLatitude = gpsTracker.getLatitude();
                            currentLongitude = gpsTracker.getLongitude();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        currentLatitude = -7.53236;
                        currentLongitude = 110.5990543;
                    }
                    // Passes the start point as "latitude" and "longitude" extras. The chosen
                    // point comes back in onActivityResult under Constant.GET_LOKASI.
                    Intent i = new Intent(AddTokoActivity.this.c, LocationPickerActivity.class);
                    i.putExtra("latitude", currentLatitude);
                    i.putExtra("longitude", currentLongitude);
                    startActivityForResult(i, Constant.GET_LOKASI);
                }
            }
        });
        // Same steps as the focus listener, for taps on an already focused field, which fire no
        // focus change.
        txtLokasi.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    GPSTracker gpsTracker = new GPSTracker(c);
                    if (gpsTracker.canGetLocation()) {
                        currentLatitude = gpsTracker.getLatitude();
                        currentLongitude = gpsTracker.getLongitude();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    currentLatitude = -7.53236;
                    currentLongitude = 110.5990543;
                }
                Intent i = new Intent(AddTokoActivity.this.c, LocationPickerActivity.class);
                i.putExtra("latitude", currentLatitude);
                i.putExtra("longitude", currentLongitude);
                startActivityForResult(i, Constant.GET_LOKASI);
            }
        });
        labelNama = (TextInputLayout) findViewById(R.id.labelNama);
        labelAlamat = (TextInputLayout) findViewById(R.id.labelAlamat);
        // The view id here is spelled labelKodepos, unlike the field name.
        labelKodePos = (TextInputLayout) findViewById(R.id.labelKodepos);
        labelHp = (TextInputLayout) findViewById(R.id.labelHp);
        labelLokasi = (TextInputLayout) findViewById(R.id.labelLokasi);

        spProvinsi = (Spinner) findViewById(R.id.spProvinsi);
        spKabupaten = (Spinner) findViewById(R.id.spKabupaten);
        spKecamatan = (Spinner) findViewById(R.id.spKecamatan);
        spDesa = (Spinner) findViewById(R.id.spDesa);

        // Needs the fragment manager before use. Its selected images are read only by onKlik's
        // null check and by simpanAction.
        imageGroupAddAble = (ImageGroupView) findViewById(R.id.images_group_addable);
        imageGroupAddAble.setFragmentManager(getSupportFragmentManager());

        // Kept as a field so the save path can disable it while a request is in flight and enable
        // it again when a reply or failure arrives.
        linearSimpan = (LinearLayout) findViewById(R.id.linearSimpan);
    }

    /**
     * Acts only on RESULT_OK, so a cancelled picker leaves the previous location and text
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
        RbHelper.pre("request kode " + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2005:
                    // Request code 2005 results go to the image group, which handles its own
                    // picking flow.
                    imageGroupAddAble.onParentResult(requestCode, datas);
                    break;
                case Constant.GET_LOKASI :
                    // Both default to 0 if the result intent lacks the extras. The values are
                    // stored unrounded; rounding happens only for display here and when saving.
                    latitude = datas.getDoubleExtra("latitude", 0);
                    longitude = datas.getDoubleExtra("longitude", 0);
                    // Uses the same RbHelper.round(…, 7) as simpanAction, so the text shown
                    // matches the coordinates that will be sent.
                    txtLokasi.setText(String.valueOf(RbHelper.round(latitude, 7)) + "," + String.valueOf(RbHelper.round(longitude, 7)));
                    RbHelper.pre("lokasi " + latitude + ", " + longitude);
            }
        }
    }


    /**
     * Loads the province list and rebuilds the province spinner. It sets the adapter, selects
     * selectProv, and only then attaches the listener. The spinner reports its current selection
     * to a new listener after layout, so in edit mode a preselected province starts the regency
     * lookup without user input.
     */
    private void getRefProvinsi() {
        RbHelper.pre("lewat prov");
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_provinces";

        // Clears both lists first, so calling this again replaces the rows instead of appending
        // duplicates.
        dProvinsi.clear();
        dProvinsiText.clear();
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : " + url);
        // Every path through the callbacks below calls hideLoading, on failure or on any response.
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                AddTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once on the OkHttp worker thread, because reading it consumes
                // it. Only the resulting string crosses to the UI thread; the status check is
                // deferred to the runnable.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                AddTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            RbHelper.pre("lewat prov1");
                            hideLoading();
                            RbHelper.pre("lewat prov2");
                            // For a non-2xx status, the thrown IOException skips the adapter setup
                            // below. The generic catch then shows "Error get data invalid.", so
                            // the spinner keeps its old contents.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            else {
                                JSONObject json = new JSONObject(responseData);
                                // When success is false nothing is added, not even the
                                // placeholder. The adapter below is still set, over empty lists.
                                if (json.getBoolean("success")) {
                                    JSONArray jArray = json.getJSONArray("data");
                                    // The placeholder goes in before the server rows, which is why
                                    // matched rows are stored as i + 1.
                                    Provinsi xx = new Provinsi();
                                    xx.setIdProvinsi("0");
                                    xx.setProvinsiNama("- Pilih Provinsi -");
                                    dProvinsi.add(xx);
                                    dProvinsiText.add(xx.getProvinsiNama());
                                    // An empty data array leaves only the placeholder and shows a
                                    // message, so the user cannot get past province.
                                    if (jArray.length() > 0) {
                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jObj = jArray.getJSONObject(i);
                                            Provinsi x = new Provinsi();
                                            x.setIdProvinsi(jObj.getString("id"));
                                            x.setProvinsiNama(jObj.getString("name"));
                                            dProvinsi.add(x);
                                            dProvinsiText.add(x.getProvinsiNama());
                                            RbHelper.pre("provinsi " + x.getProvinsiNama());
                                            // Matching is case-insensitive. If several rows match,
                                            // the last one wins because each match overwrites
                                            // selectProv. Any exception in the comparison is
                                            // swallowed so the list still fills.
                                            try {
                                                if (toko.getIdProvinsi() != null && isEdit) {
                                                    if (toko.getIdProvinsi().equalsIgnoreCase(x.getIdProvinsi())) {
                                                        selectProv = (i+1);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        RbHelper.pesan(c, "Data belum tersedia");
                                    }
                                }
                                else {
                                    RbHelper.pesan(c, "Data belum tersedia");
                                }
                            }
                            RbHelper.pre("lewat prov3");
                            // A new adapter over the text list is made on every load and replaces
                            // the old one. item_spinner is the closed view and item_spinner_list
                            // is the dropdown row.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(c, R.layout.item_spinner, dProvinsiText);
                            adapter.setDropDownViewResource(R.layout.item_spinner_list);
                            spProvinsi.setAdapter(adapter);
                            RbHelper.pre("lewat prov4");
                            spProvinsi.setSelection(selectProv);
                            RbHelper.pre("lewat prov5");

                            // Records the selected row, and fetches regencies only for a real
                            // province. Moving back to the placeholder sets provinsi to the id-"0"
                            // row but leaves the lower spinners as they were; simpanAction then
                            // stops at the province check.
                            spProvinsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    provinsi  = dProvinsi.get(position);
                                    if (position > 0) {
                                        getRefKabupaten();
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error get data invalid.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Same flow as getRefProvinsi, one level down. The URL uses provinsi's id, so this must be
     * called only after the province listener has stored a real province.
     */
    private void getRefKabupaten() {
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_regencies?province=" + provinsi.getIdProvinsi();

        dKabupaten.clear();
        dKabupatenText.clear();
        // Reset so a match from an earlier province's list does not preselect a wrong index in the
        // new list.
        selectKab=0;
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : " + url);
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                AddTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                AddTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            else {
                                JSONObject json = new JSONObject(responseData);
                                if (json.getBoolean("success")) {
                                    JSONArray jArray = json.getJSONArray("data");
                                    // As with provinces, the placeholder is added whenever success
                                    // is true, even when the data array is empty.
                                    Kabupaten xx = new Kabupaten();
                                    xx.setIdKabupaten("0");
                                    xx.setKabupatenNama("- Pilih Kabupaten -");
                                    dKabupaten.add(xx);
                                    dKabupatenText.add(xx.getKabupatenNama());
                                    if (jArray.length() > 0) {
                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jObj = jArray.getJSONObject(i);
                                            Kabupaten x = new Kabupaten();
                                            x.setIdKabupaten(jObj.getString("id"));
                                            x.setKabupatenNama(jObj.getString("name"));
                                            dKabupaten.add(x);
                                            dKabupatenText.add(x.getKabupatenNama());
                                            try {
                                                // Preselects the stored regency only in edit mode.
                                                // Once the new adapter is in place, the listener
                                                // cascades on to districts for that row.
                                                if (toko.getIdKabupaten() != null && isEdit) {
                                                    if (toko.getIdKabupaten().equalsIgnoreCase(x.getIdKabupaten())) {
                                                        selectKab = (i+1);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        RbHelper.pesan(c, "Data belum tersedia");
                                    }
                                }
                                else {
                                    RbHelper.pesan(c, "Data belum tersedia");
                                }
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(c, R.layout.item_spinner, dKabupatenText);
                            adapter.setDropDownViewResource(R.layout.item_spinner_list);
                            spKabupaten.setAdapter(adapter);
                            spKabupaten.setSelection(selectKab);

                            spKabupaten.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Stores the choice and fetches districts only for positions
                                    // above 0; the placeholder stops the cascade.
                                    kabupaten  = dKabupaten.get(position);
                                    if (position > 0) {
                                        getRefKecamatan();
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error get data invalid.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads districts for the selected regency. Unlike the two levels above, the placeholder is
     * added only when the array has rows. With no rows the spinner ends empty, no selection event
     * fires, and kecamatan keeps whatever it held before.
     */
    private void getRefKecamatan() {
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_districts?regency=" + kabupaten.getIdKabupaten();

        dKecamatan.clear();
        dKecamatanText.clear();
        // Reset so a match from the previous regency's list does not carry over into this one.
        selectKec=0;
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : " + url);
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                AddTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                AddTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            else {
                                JSONObject json = new JSONObject(responseData);
                                if (json.getBoolean("success")) {
                                    JSONArray jArray = json.getJSONArray("data");
                                    if (jArray.length() > 0) {
                                        Kecamatan xx = new Kecamatan();
                                        xx.setIdKecamatan("0");
                                        xx.setKecamatanNama("- Pilih Kecamatan -");
                                        dKecamatan.add(xx);
                                        dKecamatanText.add(xx.getKecamatanNama());

                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jObj = jArray.getJSONObject(i);
                                            Kecamatan x = new Kecamatan();
                                            x.setIdKecamatan(jObj.getString("id"));
                                            x.setKecamatanNama(jObj.getString("name"));
                                            dKecamatan.add(x);
                                            dKecamatanText.add(x.getKecamatanNama());
                                            try {
                                                // Edit-mode preselection works the same way as the
                                                // levels above, offset by one for the placeholder.
                                                if (toko.getIdKecamatan() != null && isEdit) {
                                                    if (toko.getIdKecamatan().equalsIgnoreCase(x.getIdKecamatan())) {
                                                        selectKec = (i+1);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        RbHelper.pesan(c, "Data belum tersedia");
                                    }
                                }
                                else {
                                    RbHelper.pesan(c, "Data belum tersedia");
                                }
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(c, R.layout.item_spinner, dKecamatanText);
                            adapter.setDropDownViewResource(R.layout.item_spinner_list);
                            spKecamatan.setAdapter(adapter);
                            spKecamatan.setSelection(selectKec);

                            spKecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Stores the choice; only a real district starts the village
                                    // lookup.
                                    kecamatan  = dKecamatan.get(position);
                                    if (position > 0) {
                                        getRefDesa();
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error get data invalid.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads villages for the selected district, the last level of the cascade. The placeholder
     * appears only when rows exist, and the listener just records the choice without starting
     * another lookup.
     */
    private void getRefDesa() {
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_villages?district=" + kecamatan.getIdKecamatan();

        dDesa.clear();
        dDesaText.clear();
        // Reset so an earlier district's village match does not carry over into the new list.
        selectDesa=0;
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : " + url);
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                AddTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                AddTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            else {
                                JSONObject json = new JSONObject(responseData);
                                if (json.getBoolean("success")) {
                                    JSONArray jArray = json.getJSONArray("data");
                                    if (jArray.length() > 0) {
                                        Desa xx = new Desa();
                                        xx.setIdDesa("0");
                                        xx.setDesaNama("- Pilih Desa -");
                                        dDesa.add(xx);
                                        dDesaText.add(xx.getDesaNama());

                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jObj = jArray.getJSONObject(i);
                                            Desa x = new Desa();
                                            x.setIdDesa(jObj.getString("id"));
                                            x.setDesaNama(jObj.getString("name"));
                                            dDesa.add(x);
                                            dDesaText.add(x.getDesaNama());
                                            try {
                                                // Edit-mode preselection of the stored village id,
                                                // offset by one for the placeholder at 0.
                                                if (toko.getIdDesa() != null && isEdit) {
                                                    if (toko.getIdDesa().equalsIgnoreCase(x.getIdDesa())) {
                                                        selectDesa = (i+1);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        RbHelper.pesan(c, "Data belum tersedia");
                                    }
                                }
                                else {
                                    RbHelper.pesan(c, "Data belum tersedia");
                                }
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(c, R.layout.item_spinner, dDesaText);
                            adapter.setDropDownViewResource(R.layout.item_spinner_list);
                            spDesa.setAdapter(adapter);
                            spDesa.setSelection(selectDesa);

                            spDesa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Records the selected village; the placeholder's id "0" makes
                                    // simpanAction ask for a village.
                                    desa  = dDesa.get(position);
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error get data invalid.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Click handler for the form; only linearSimpan is acted on here. It plays the press animation
     * for any view it receives.
     */
    public void onKlik(View v) {
        v.startAnimation(btnAnimasi);
        switch (v.getId()) {
            case R.id.linearSimpan :
                // imageGroupAddAble is null when onCreate took a permission-request path and
                // setupView never ran, so saving is skipped in that case.
                if (imageGroupAddAble == null) break;
                simpanAction();
                break;
        }
    }


    /** endpoint :
     * {url}/Komodita_Store/save_store?token={token_login}&device={device_id}&username={username_login}&datas={json_string}
     * multipart post data :
     * stoID (empty when adding a new toko), username, stoName, stoAddress, stoPostcode, stoPhone,
     * province, regency, district, village, latitude, longitude, image (compressed file)
     * */
    private void simpanAction() {
        // Validates in a fixed order and stops at the first failure: province, regency, district,
        // village, then name, address and phone, then at least one image. The four region models
        // are dereferenced without null checks later, which is safe only because the id checks
        // above pass only when each one is set.
        ArrayList<String> d = imageGroupAddAble.getLocalUrls();
        String namaFilex = "";
        String picturePath = "";
        String newPath = "";

        // Starts at "0" so a spinner never selected (null) is treated the same as its placeholder.
        String idProv = "0";
        if (provinsi != null) {
            idProv = provinsi.getIdProvinsi();
        }
        String idKab = "0";
        if (kabupaten != null) {
            idKab = kabupaten.getIdKabupaten();
        }
        String idKec = "0";
        if (kecamatan != null) {
            idKec = kecamatan.getIdKecamatan();
        }
        String idDesa = "0";
        if (desa != null) {
            idDesa = desa.getIdDesa();
        }

        if (idProv.equalsIgnoreCase("0")) {
            RbHelper.pesan(c, "Silahkan Pilih Provinsi");
        }
        else if (idKab.equalsIgnoreCase("0")) {
            RbHelper.pesan(c, "Silahkan Pilih Kabupaten");
        }
        else if (idKec.equalsIgnoreCase("0")) {
            RbHelper.pesan(c, "Silahkan Pilih Kecamatan");
        }
        else if (idDesa.equalsIgnoreCase("0")) {
            RbHelper.pesan(c, "Silahkan Pilih Desa");
        }
        else if (!RbHelper.validateText(txtNama, labelNama)) {
            return;
        }
        else if (!RbHelper.validateText(txtAlamat, labelAlamat)) {
            return;
        }
        else if (!RbHelper.validateText(txtHp, labelHp)) {
            return;
        }
        else if (d.size() == 0) {
                RbHelper.pesan(c, "silahkan pilih image toko dulu");

        }
        else {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            // The same fields as the multipart body, without the image. They are serialized to
            // JSON and sent as the datas query parameter.
            Map<String, String> params = new HashMap<>();

            params.put("stoID", idToko);
            params.put("username", sesi.getIDUser());
            params.put("stoName", txtNama.getText().toString());
            params.put("stoAddress", txtAlamat.getText().toString());
            params.put("stoPostcode", txtKodePos.getText().toString());
            params.put("stoPhone", txtHp.getText().toString());
            params.put("province", provinsi.getIdProvinsi());
            params.put("regency", kabupaten.getIdKabupaten());
            params.put("district", kecamatan.getIdKecamatan());
            params.put("village", desa.getIdDesa());
            params.put("latitude", String.valueOf(RbHelper.round(latitude, 7)));
            params.put("longitude", String.valueOf(RbHelper.round(longitude, 7)));

            JSONObject jData = null;
            try {
                // Any failure building the JSON shows a message and returns before a request is
                // created.
                jData = new JSONObject(params);
            }catch (Exception e) {
                e.printStackTrace();
                RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
                return;
            }

            RequestBody requestBody;

            // Only the first image is uploaded. The part's file name is the text after the last
            // "/": for "/storage/x/IMG_1.jpg", namaFilex is "IMG_1.jpg".
            if (d.size() > 0) {
                picturePath = d.get(0);
                File file1 = new File(picturePath);
                newPath = file1.getAbsolutePath();
                namaFilex = picturePath.substring(picturePath.lastIndexOf("/") + 1);
                File file = new File(newPath);

                RbHelper.pre("ukuran file " + file.length());

                File resize;
                // Uploads the compressed copy. If compression throws an IOException, the original
                // file is sent instead, so a compression failure never stops the save.
                try { resize = new Compressor(this).compressToFile(file); } catch (IOException e) { resize = file; }

                RbHelper.pre("ukuran file " + resize.length());

                // Every field goes in as a form part, with the image last. The image part is
                // labelled image/png whatever the picked file's format.
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("stoID", idToko)
                        .addFormDataPart("username", sesi.getIDUser())
                        .addFormDataPart("stoName", txtNama.getText().toString())
                        .addFormDataPart("stoAddress", txtAlamat.getText().toString())
                        .addFormDataPart("stoPostcode", txtKodePos.getText().toString())
                        .addFormDataPart("stoPhone", txtHp.getText().toString())
                        .addFormDataPart("province", provinsi.getIdProvinsi())
                        .addFormDataPart("regency", kabupaten.getIdKabupaten())
                        .addFormDataPart("district", kecamatan.getIdKecamatan())
                        .addFormDataPart("village", desa.getIdDesa())
                        .addFormDataPart("latitude", String.valueOf(RbHelper.round(latitude, 7)))
                        .addFormDataPart("longitude", String.valueOf(RbHelper.round(longitude, 7)))
                        .addFormDataPart("image", namaFilex, RequestBody.create(MediaType.parse("image/png"), resize))
                        .build();

            } else {
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("stoID", idToko)
                        .addFormDataPart("username", sesi.getIDUser())
                        .addFormDataPart("stoName", txtNama.getText().toString())
                        .addFormDataPart("stoAddress", txtAlamat.getText().toString())
                        .addFormDataPart("stoPostcode", txtKodePos.getText().toString())
                        .addFormDataPart("stoPhone", txtHp.getText().toString())
                        .addFormDataPart("province", provinsi.getIdProvinsi())
                        .addFormDataPart("regency", kabupaten.getIdKabupaten())
                        .addFormDataPart("district", kecamatan.getIdKecamatan())
                        .addFormDataPart("village", desa.getIdDesa())
                        .addFormDataPart("latitude", String.valueOf(RbHelper.round(latitude, 7)))
                        .addFormDataPart("longitude", String.valueOf(RbHelper.round(longitude, 7)))
                        .addFormDataPart("image", namaFilex, RequestBody.create(MediaType.parse("image/png"), new File(newPath)))
                        .build();

            }

            RbHelper.pre("data post : " + jData.toString());

            // The token, device id from RbHelper.getUID and username travel in the query string.
            // Uri.encode escapes the JSON so its braces, quotes and commas survive as one query
            // value.
            String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Store/save_store?token=" + sesi.getToken() +
                    "&device=" + RbHelper.getUID(c) + "&username=" + sesi.getIDUser() +
                    "&datas=" + Uri.encode(jData.toString());

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            RbHelper.pre("request toko : " + RbHelper.bodyToString(requestBody));
            RbHelper.pre("request toko : " + RbHelper.bodyToString(requestBody));
            showLoading();
            // Disabled to block a second submit while this one is pending. Both callbacks enable
            // it again on the UI thread.
            linearSimpan.setEnabled(false);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure only restores the button and hides loading; no message
                    // tells the user.
                    e.printStackTrace();
                    AddTokoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                linearSimpan.setEnabled(true);
                                hideLoading();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read on the worker thread; the status check and parsing happen
                    // on the UI thread.
                    final String responseData = response.body().string();
                    RbHelper.pre("response : " + responseData);
                    AddTokoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                linearSimpan.setEnabled(true);
                                hideLoading();
                                if (!response.isSuccessful()) {
                                    throw new IOException("Unexpected code " + response);
                                }
                                else {
                                    JSONObject json = new JSONObject(responseData);
                                    // success is read with getString and compared
                                    // case-insensitively with "true", whereas the lookups read it
                                    // with getBoolean.
                                    if (json.getString("success").equalsIgnoreCase("true")) {
                                        if (isEdit) {
                                            RbHelper.pesan(c, "Update Toko Berhasil");
                                        }
                                        else {
                                            RbHelper.pesan(c, "Tambah Toko Berhasil");
                                        }
                                        // On success it opens SettingActivity with posisiMenuTab 2
                                        // and finishes this screen, so Back does not return to the
                                        // filled form.
                                        Intent i = new Intent(c, SettingActivity.class);
                                        i.putExtra("posisiMenuTab", 2);
                                        startActivity(i);
                                        finish();
                                    }else {
                                        // A reply with success other than "true" keeps the form
                                        // open and filled, so the user can press save again.
                                        if (isEdit) {
                                            RbHelper.pesan(c, "Update Toko Gagal, silahkan coba kembali.");
                                        }
                                        else {
                                            RbHelper.pesan(c, "Tambah Toko Gagal, silahkan coba kembali.");
                                        }
                                    }
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                RbHelper.pesan(c, "Error parsing data, please try again.");
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                RbHelper.pesan(c, "Error connection.");
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Alternative save that checks only name, address and phone, and sends all fields, plus the
     * first image's file name as stoImage, in the datas JSON. It reads provinsi, kabupaten,
     * kecamatan and desa directly, so all four must already be selected.
     */
    private void simpanAction2() {
        if (!RbHelper.validateText(txtNama, labelNama)) {
            return;
        }
        else if (!RbHelper.validateText(txtAlamat, labelAlamat)) {
            return;
        }
        else if (!RbHelper.validateText(txtHp, labelHp)) {
            return;
        } else {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            ArrayList<String> d = imageGroupAddAble.getLocalUrls();
            String namaFilex = "";
            // Only the file name of the first image is kept; the file itself is not sent by this
            // path.
            if (d.size() > 0) {
                String picturePath = d.get(0);
                File file1 = new File(picturePath);
                String newPath = file1.getAbsolutePath();
                namaFilex = picturePath.substring(picturePath.lastIndexOf("/") + 1);

            }

            Map<String, String> params = new HashMap<>();

            params.put("stoID", idToko);
            params.put("username", sesi.getIDUser());
            params.put("stoName", txtNama.getText().toString());
            params.put("stoAddress", txtAlamat.getText().toString());
            params.put("stoPostcode", txtKodePos.getText().toString());
            params.put("stoPhone", txtHp.getText().toString());
            params.put("province", provinsi.getIdProvinsi());
            params.put("regency", kabupaten.getIdKabupaten());
            params.put("district", kecamatan.getIdKecamatan());
            params.put("village", desa.getIdDesa());
            params.put("stoImage", namaFilex);
            params.put("latitude", String.valueOf(RbHelper.round(latitude, 7)));
            params.put("longitude", String.valueOf(RbHelper.round(longitude, 7)));

            JSONObject jData = null;
            try {
                jData = new JSONObject(params);
            }catch (Exception e) {
                e.printStackTrace();
                RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
                return;
            }


            RbHelper.pre("data post : " + jData.toString());

            String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Store/save_store?token=" + sesi.getToken() +
                    "&device=" + RbHelper.getUID(c) + "&username=" + sesi.getIDUser() +
                    "&datas=" + Uri.encode(jData.toString());

            // Built without a body or post call, so this request goes out as a plain GET with
            // everything in the query string.
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            RbHelper.pre("request : " + request.headers().toString());
            showLoading();
            // Callbacks match simpanAction's, except that they do not touch linearSimpan.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    AddTokoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hideLoading();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    final String responseData = response.body().string();
                    RbHelper.pre("response : " + responseData);
                    AddTokoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hideLoading();
                                if (!response.isSuccessful()) {
                                    throw new IOException("Unexpected code " + response);
                                } else {
                                    JSONObject json = new JSONObject(responseData);
                                    // Success handling is the same as in simpanAction: a message,
                                    // then SettingActivity on tab 2 and finish.
                                    if (json.getString("success").equalsIgnoreCase("true")) {
                                        if (isEdit) {
                                            RbHelper.pesan(c, "Update Toko Berhasil");
                                        } else {
                                            RbHelper.pesan(c, "Tambah Toko Berhasil");
                                        }
                                        Intent i = new Intent(c, SettingActivity.class);
                                        i.putExtra("posisiMenuTab", 2);
                                        startActivity(i);
                                        finish();
                                    } else {
                                        if (isEdit) {
                                            RbHelper.pesan(c, "Update Toko Gagal, silahkan coba kembali.");
                                        } else {
                                            RbHelper.pesan(c, "Tambah Toko Gagal, silahkan coba kembali.");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RbHelper.pesan(c, "Error parsing data, please try again.");
                            } catch (Exception e) {
                                e.printStackTrace();
                                RbHelper.pesan(c, "Error connection.");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Fetches one store by idToko and copies its fields into toko and the form. It then starts the
     * province lookup, which cascades down and preselects the stored region ids. A network failure
     * shows the error message and a non-2xx status throws before the UI step, so in both cases the
     * region spinners are never loaded.
     */
    private void getDataToko() {
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Store/get_detail_store?stoID=" + idToko;

        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : " + url);
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                AddTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        RbHelper.pesan(c, "Error " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                hideLoading();
                // This throw happens before any UI work, so the runnable below, and with it
                // getRefProvinsi, does not run for a non-2xx reply.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);

                AddTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            if (json.getBoolean("success")) {
                                // A success reply without a data object leaves toko untouched and
                                // shows a not-found message; the province lookup still runs.
                                if (json.has("data")) {
                                    JSONObject jObj = json.getJSONObject("data");
                                    // Every key is read with getString, so a missing key throws
                                    // JSONException and skips the remaining fields and the form
                                    // fill.
                                    toko.setIdToko(jObj.getString("store_id"));
                                    toko.setTokoNama(jObj.getString("store_name"));
                                    toko.setTokoImage(jObj.getString("image"));
                                    toko.setTokoAlamat(jObj.getString("address"));
                                    toko.setTokoKodePos(jObj.getString("post_code"));
                                    toko.setTokoPhone(jObj.getString("mobile_phone"));
                                    toko.setIdProvinsi(jObj.getString("province"));
                                    toko.setIdKabupaten(jObj.getString("regency"));
                                    toko.setIdKecamatan(jObj.getString("district"));
                                    toko.setIdDesa(jObj.getString("village"));
                                    toko.setTokoLat(jObj.getString("latitude"));
                                    toko.setTokoLng(jObj.getString("longitude"));

                                    txtNama.setText(toko.getTokoNama());
                                    txtAlamat.setText(toko.getTokoAlamat());
                                    txtHp.setText(toko.getTokoPhone());
                                    txtKodePos.setText(toko.getTokoKodePos());
                                    // Shows the server's coordinate strings as they are, while the
                                    // parsed doubles below become the values that will be saved.
                                    txtLokasi.setText(toko.getTokoLat() + "," + toko.getTokoLng());
                                    // A non-numeric latitude or longitude throws
                                    // NumberFormatException, which the generic catch reports as
                                    // "error get data.".
                                    latitude = Double.parseDouble(toko.getTokoLat());
                                    longitude = Double.parseDouble(toko.getTokoLng());
                                }
                                else {
                                    RbHelper.pesan(c, "data toko tidak ditemukkan");
                                }
                            }
                            else {
                                RbHelper.pesan(c, "data toko tidak ditemukkan");
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data.");
                        }
                        // Placed after the try/catch, so the province lookup runs whether parsing
                        // worked or not. It uses whatever region ids toko received.
                        getRefProvinsi();
                    }
                });
            }
        });
    }

    /**
     * Each branch checks only grantResults[0], the first permission in its request; for the
     * location request that is coarse location. A grant restarts the activity, and a denial shows
     * a toast and leaves the form unbuilt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constant.PERMISSIONS_REQUEST_GPS) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Restarts with the same intent so extras such as isEdit and the list position
                // survive, and onCreate checks again for the next missing permission.
                startActivity(getIntent());
                finish();
            }
            else {
                Toast.makeText(this, "Until you grant the permission, we canot use GPS", Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == Constant.PERMISSIONS_REQUEST_READ_EXTERNAL) {
            // Read storage grant: restarts the same way so onCreate can move on to the write check
            // or build the form.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(getIntent());
                finish();
            }
            else {
                Toast.makeText(this, "Until you grant the permission, we cannot use to add toko", Toast.LENGTH_SHORT).show();
            }
        }
        else if (requestCode == Constant.PERMISSIONS_REQUEST_WRITE_EXTERNAL) {
            // Write storage grant: the last permission, so the restarted onCreate builds the form
            // once the checks above it also pass.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(getIntent());
                finish();
            }
            else {
                Toast.makeText(this, "Until you grant the permission, we cannot change image profil", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
