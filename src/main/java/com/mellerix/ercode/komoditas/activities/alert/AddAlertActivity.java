/*
 * Lets the user create or edit an alert through a form with type and level spinners filled from
 * two server lookups, a status spinner, start and end date and time fields, and a location field
 * filled from a map picker. onCreate first makes sure a location permission is held. It then
 * builds the views in setupView, reads edit-mode data from the intent and the static
 * AlertActivity.data list, and starts both lookups in parallel. The lookup callbacks fill
 * index-aligned id and text lists and preselect the stored values in edit mode, while spinner
 * listeners and the picker result copy each choice into fields. simpanAction checks those fields,
 * sends everything as one URL-encoded JSON query parameter, and closes the screen on success.
 */
package com.mellerix.ercode.komoditas.activities.alert;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Alert;
import com.mellerix.ercode.komoditas.models.AlertLevel;
import com.mellerix.ercode.komoditas.models.Kategori;
import com.mellerix.ercode.komoditas.models.Unit;
import com.schibstedspain.leku.LocationPickerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members such as client, sesi, btnAnimasi, showLoading, hideLoading and actionBarAtas are not
 * declared here and come from BaseActivity.
 */
public class AddAlertActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvBreadcumb;
    private EditText txtNama;
    private Spinner spTipe, spStatus;
    private Spinner spLevel;
    private Button btnKirim;
    private EditText txtTglMulai, txtTglSelesai;
    private EditText txtWaktuMulai, txtWaktuSelesai;
    private EditText txtLokasi;
    private Button btnList;
    /**
     * Set only by the location picker result in onActivityResult. They start at 0.0 and are sent
     * rounded to 7 decimals when saving.
     */
    private double latitude, longitude;
    private TextInputLayout labelNama;
    private TextInputLayout labelTglMulai;
    private TextInputLayout labelTglSelesai;
    private TextInputLayout labelWaktuMulai;
    private TextInputLayout labelWaktuSelesai;
    private TextInputLayout labelLokasi;
    /**
     * The alert being edited, taken from AlertActivity.data in onCreate. It stays null outside
     * edit mode, and each use of it here is guarded by isEdit.
     */
    private Alert alert;

    // data referensi
    private ArrayList<Kategori> dTipe = new ArrayList<>();
    /**
     * Display names kept index-aligned with dTipe, so a spinner position picks the matching
     * Kategori. Once data arrives, index 0 is a placeholder whose id is "0".
     */
    private ArrayList<String> dTipeText = new ArrayList<>();
    /**
     * Alert levels, index-aligned with dLevelText in the same way as dTipe and dTipeText, with the
     * placeholder at index 0.
     */
    private ArrayList<AlertLevel> dLevel = new ArrayList<>();
    private ArrayList<String> dLevelText = new ArrayList<>();
    private ArrayList<Unit> dUnit = new ArrayList<>();
    private ArrayList<String> dUnitText = new ArrayList<>();

    /**
     * Current type choice, replaced by the type spinner listener. simpanAction rejects it while
     * its id is null, empty or "0".
     */
    private Kategori tipe = new Kategori();
    /**
     * Position in the status spinner, sent as status_active. Position 0 is treated as not chosen.
     */
    private int status = 0;
    /**
     * Current level choice, replaced by the level spinner listener and checked the same way as
     * tipe.
     */
    private AlertLevel alertLevel = new AlertLevel();

    // posisi pilihan spinner dan mode edit
    private int selectTipe = 0;
    /**
     * Spinner positions to preselect in edit mode, already offset by one for the placeholder row.
     */
    private int selectLevel = 0;
    private int selectStatus = 0;
    /**
     * Set from the isEdit intent extra in onCreate. It enables preselection in the lookups and
     * switches the save result messages.
     */
    private boolean isEdit = false;
    /**
     * Sent as id_alert on save. It stays empty for a new alert and holds the edited alert's id in
     * edit mode.
     */
    private String idAlert = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alert);

        //check permission request location
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is requested on Android 6+ only when neither coarse nor fine location is
            // granted. In that case the form is not built here, and onRequestPermissionsResult
            // relaunches the activity once permission is granted.
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, Constant.PERMISSIONS_REQUEST_GPS);
        } else {
            // setupView must run before the lookups because their callbacks set adapters on spTipe
            // and spLevel.
            setupView();

            Intent it = getIntent();
            // The assignment inside the condition stores the extra in isEdit. The alert is picked
            // by its position in AlertActivity.data, which defaults to 0 when the POSISI extra is
            // absent.
            if (isEdit = it.getBooleanExtra("isEdit", false)) {
                alert = AlertActivity.data.get(it.getIntExtra(Constant.POSISI, 0));
                idAlert = alert.getIdAlert();
            }
            // isEdit and alert are set before these calls so the callbacks can compare server rows
            // with the stored type and level. Both requests run concurrently, and each calls
            // showLoading and hideLoading on its own.
            getRefTipe();
            getRefLevel();
        }
    }

    /**
     * Binds the form views and their listeners. The type and level spinners get adapters only
     * later, when their lookups return.
     */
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

        // input form
        txtNama = (EditText) findViewById(R.id.txtNama);
        txtTglMulai = (EditText) findViewById(R.id.txtTglMulai);
        txtTglSelesai = (EditText) findViewById(R.id.txtTglSelesai);
        txtWaktuMulai = (EditText) findViewById(R.id.txtWaktuMulai);
        txtWaktuSelesai = (EditText) findViewById(R.id.txtWaktuSelesai);
        txtLokasi = (EditText) findViewById(R.id.txtLokasi);

        // label input form
        labelNama = (TextInputLayout) findViewById(R.id.labelNama);
        labelTglMulai = (TextInputLayout) findViewById(R.id.labelTglMulai);
        labelTglSelesai = (TextInputLayout) findViewById(R.id.labelTglSelesai);
        labelWaktuMulai = (TextInputLayout) findViewById(R.id.labelWaktuMulai);
        labelWaktuSelesai = (TextInputLayout) findViewById(R.id.labelWaktuSelesai);
        labelLokasi = (TextInputLayout) findViewById(R.id.labelLokasi);

        // date picker tanggal
        setTanggal(txtTglMulai);
        setTanggal(txtTglSelesai);
        // Date fields get a calendar picker and time fields a clock picker, and each writes the
        // picked value back into its own field.
        setWaktu(txtWaktuMulai);
        setWaktu(txtWaktuSelesai);

        // Both focus and click open the location picker: the first tap on an EditText gives it
        // focus without a click, and later taps while it is focused arrive as clicks. The picker
        // always starts at the same fixed coordinate rather than at a previously chosen point. Its
        // answer comes back in onActivityResult under GET_LOKASI.
        txtLokasi.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Intent i = new Intent(c, LocationPickerActivity.class);
                    i.putExtra("latitude", -7.53236);
                    i.putExtra("longitude", 110.5990543);
                    startActivityForResult(i, Constant.GET_LOKASI);
                }
            }
        });
        txtLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(c, LocationPickerActivity.class);
                i.putExtra("latitude", -7.53236);
                i.putExtra("longitude", 110.5990543);
                startActivityForResult(i, Constant.GET_LOKASI);
            }
        });

        // load status
        spStatus = (Spinner) findViewById(R.id.spStatus);
        // The status entries come from RbHelper.dataStatusAlert(). The first entry maps to status
        // 0, which simpanAction refuses.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.item_spinner, RbHelper.dataStatusAlert());
        adapter1.setDropDownViewResource(R.layout.item_spinner_list);
        spStatus.setAdapter(adapter1);
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw position is stored and later sent as status_active, so the order of that
                // list decides the values sent.
                status = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spTipe = (Spinner) findViewById(R.id.spTipe);
        spLevel = (Spinner) findViewById(R.id.spLevel);

        btnKirim = (Button) findViewById(R.id.btnKirim);
        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                // simpanAction validates first and sends only when every check passes.
                simpanAction();
            }
        });

        btnList = (Button) findViewById(R.id.btnList);
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                // Opens the alert list on top of this screen without finishing it.
                Intent intent = new Intent(c, AlertActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Attaches a radial time picker to the field on both focus and click, for the same reason as
     * the location field. The pick is written as HH:mm:00, so hour 9 and minute 5 give 09:05:00.
     */
    private void setWaktu(final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment();
                    rtpd.setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                            // Seconds are always 00 because the picker yields only hours and
                            // minutes. On save this text is passed through RbHelper.waktuToHi.
                            String tanggal = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":00";
                            ((EditText) v).setText(tanggal);
                        }
                    });

                    rtpd.show(getSupportFragmentManager(), "dialogTime");
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                RadialTimePickerDialogFragment rtpd = new RadialTimePickerDialogFragment();
                rtpd.setOnTimeSetListener(new RadialTimePickerDialogFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute) {
                        String tanggal = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute) + ":00";
                        ((EditText) v).setText(tanggal);
                    }
                });
                rtpd.show(getSupportFragmentManager(), "dialogTime");
            }
        });
    }


    /**
     * Attaches a calendar date picker on both focus and click and writes the pick as
     * day-month-year. On save, simpanAction passes this text through RbHelper.tglToMysql.
     */
    private void setTanggal(EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
                    cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                        @Override
                        public void onDateSet(CalendarDatePickerDialogFragment dialog, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, hence the +1: day 5 with monthOfYear 0
                            // becomes 05-01 followed by the year. Day and month are zero-padded to
                            // two digits, and the year is written as is.
                            String tanggal = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.valueOf(year);
                            ((EditText) v).setText(tanggal);
                        }
                    });

                    cdp.show(getSupportFragmentManager(), "fragment_date_picker_name");
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
                cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String tanggal = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.valueOf(year);
                        ((EditText) v).setText(tanggal);
                    }
                });
                cdp.show(getSupportFragmentManager(), "fragment_date_picker_name");
            }
        });
    }


    /**
     * Only a successful location pick is handled. A cancelled pick leaves latitude, longitude and
     * the field text unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas) {

        RbHelper.pre("request kode " + requestCode);
        // call back lokasi
        if (resultCode == RESULT_OK && requestCode == Constant.GET_LOKASI) {
            // Missing extras fall back to 0.0.
            latitude = datas.getDoubleExtra("latitude", 0.0);
            longitude = datas.getDoubleExtra("longitude", 0.0);

            // Shows the coordinates as "lat,lng" rounded to 7 decimals, the same rounding used
            // when they are sent.
            txtLokasi.setText(String.valueOf(RbHelper.round(latitude, 7)) + "," + String.valueOf(RbHelper.round(longitude, 7)));

            RbHelper.pre("lokasi " + latitude + ", " + longitude);
        }

    }

    /**
     * Loads alert types from the server, fills dTipe and dTipeText, and installs the type spinner
     * adapter. It runs once, from onCreate.
     */
    private void getRefTipe() {
        // request data
        final String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Alert/get_md_alert";
        // Clearing first keeps the lists from gaining a second copy if the method runs again.
        dTipe.clear();
        dTipeText.clear();
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : " + url);
        showLoading();
        // enqueue runs the call on an OkHttp worker thread. Both callbacks switch to the UI thread
        // with runOnUiThread before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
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
                // The body is read here, off the UI thread, because string() does I/O and can be
                // consumed only once. It is read before the status check, so error bodies are
                // logged too.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            // A non-2xx status is thrown as IOException and lands in the generic
                            // catch below, which shows the invalid-data message.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            JSONObject json = new JSONObject(responseData);
                            // The success key must be present. A missing key throws JSONException
                            // and shows the parsing error message.
                            if (json.getBoolean("success")) {
                                JSONArray jArray = json.getJSONArray("data");
                                if (jArray.length() > 0) {
                                    // json array
                                    Kategori xx = new Kategori();
                                    // A placeholder row with id "0" goes first so that nothing
                                    // real is selected by default, and simpanAction rejects this
                                    // id. It is added only when the server returns at least one
                                    // row.
                                    xx.setIdKategori("0");
                                    xx.setKategoriNama("");
                                    dTipe.add(xx);
                                    dTipeText.add(xx.getKategoriNama());
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Kategori x = new Kategori();
                                        x.setIdKategori(jObj.getString("id_alert"));
                                        x.setKategoriNama(jObj.getString("alert_name"));
                                        dTipe.add(x);
                                        dTipeText.add(x.getKategoriNama());

                                        // In edit mode the row matching the stored type is
                                        // remembered. i + 1 skips the placeholder, so server row 2
                                        // becomes spinner position 3. If several rows match, the
                                        // last one wins.
                                        if (isEdit && alert.getAlertTipe().equals(x.getIdKategori())) {
                                            selectTipe = i + 1;
                                        }
                                    }

                                } else {
                                    RbHelper.pesan(c, "Data Tipe Alert tersedia");
                                }
                            } else {
                                RbHelper.pesan(c, "Data Tipe Alert tersedia");
                            }
                            // The adapter is set even when no rows arrived, which leaves an empty
                            // spinner and tipe at its initial value.
                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.item_spinner, dTipeText);
                            adapter1.setDropDownViewResource(R.layout.item_spinner_list);
                            spTipe.setAdapter(adapter1);
                            // The selection is set before the listener is attached. The spinner
                            // still reports its current selection when it lays out, so tipe
                            // receives the preselected row without user action.
                            spTipe.setSelection(selectTipe);
                            spTipe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // position indexes dTipe directly because dTipeText was built
                                    // in the same order.
                                    tipe = dTipe.get(position);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (final Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error get data invalid.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as getRefTipe for alert levels, keeping the id, name and code of each
     * row in dLevel and the names in dLevelText.
     */
    private void getRefLevel() {
        // request data
        final String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Alert/get_md_alert_level";
        dLevel.clear();
        dLevelText.clear();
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
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            JSONObject json = new JSONObject(responseData);
                            if (json.getBoolean("success")) {
                                JSONArray jArray = json.getJSONArray("data");
                                if (jArray.length() > 0) {
                                    // json array
                                    AlertLevel xx = new AlertLevel();
                                    // Placeholder level with id "0", which simpanAction rejects.
                                    xx.setIdLevel("0");
                                    xx.setLevelNama("");
                                    xx.setLevelKode("");
                                    dLevel.add(xx);
                                    dLevelText.add(xx.getLevelNama());
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        AlertLevel x = new AlertLevel();
                                        // Each row keeps three server values: id_alert_level as
                                        // the id, alert_status as the displayed name and
                                        // alert_level as the code.
                                        x.setIdLevel(jObj.getString("id_alert_level"));
                                        x.setLevelNama(jObj.getString("alert_status"));
                                        x.setLevelKode(jObj.getString("alert_level"));
                                        dLevel.add(x);
                                        dLevelText.add(x.getLevelNama());

                                        // Matches the stored level id, with i + 1 offsetting for
                                        // the placeholder.
                                        if (isEdit && alert.getAlertLevel().equals(x.getIdLevel())) {
                                            selectLevel = i + 1;
                                        }
                                    }
                                } else {
                                    RbHelper.pesan(c, "Data Level Alert tersedia");
                                }
                            } else {
                                RbHelper.pesan(c, "Data Level Alert tersedia");
                            }
                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.item_spinner, dLevelText);
                            adapter1.setDropDownViewResource(R.layout.item_spinner_list);
                            spLevel.setAdapter(adapter1);
                            // As with types, the listener copies the preselected or chosen row
                            // into alertLevel.
                            spLevel.setSelection(selectLevel);
                            spLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    alertLevel = dLevel.get(position);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (final Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error get data invalid.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks the form in a fixed order and stops at the first failure. Type, level and status show
     * a message here. The date, time and location fields go through RbHelper.validateText in this
     * order: start date, start time, end date, end time, location. The save request is sent only
     * when all checks pass.
     */
    private void simpanAction() {

        // A null, empty or "0" id all mean nothing real is chosen, which covers the placeholder
        // row and a spinner that never loaded.
        if (tipe.getIdKategori() == null || tipe.getIdKategori().equalsIgnoreCase("") || tipe.getIdKategori().equalsIgnoreCase("0")) {
            RbHelper.pesan(c, "Silahkan pilih peringatan");
        } else if (alertLevel.getIdLevel() == null || alertLevel.getIdLevel().equalsIgnoreCase("") || alertLevel.getIdLevel().equalsIgnoreCase("0")) {
            RbHelper.pesan(c, "Silahkan pilih level peringatan");
        } else if (status == 0) {
            RbHelper.pesan(c, "Silahkan pilih status alert");
        } else if (!RbHelper.validateText(txtTglMulai, labelTglMulai)) {

        } else if (!RbHelper.validateText(txtWaktuMulai, labelWaktuMulai))
            return;
        else if (!RbHelper.validateText(txtTglSelesai, labelTglSelesai))
            return;

        else if (!RbHelper.validateText(txtWaktuSelesai, labelWaktuSelesai))
            return;

        else if (!RbHelper.validateText(txtLokasi, labelLokasi))
            return;

        else {

            MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            // All values are strings. idAlert is empty for a new alert and is sent that way.
            Map<String, String> params = new HashMap<>();
            params.put("id_alert", idAlert);
            params.put("id_alert_catalogue", tipe.getIdKategori());
            params.put("id_alert_level", alertLevel.getIdLevel());
            params.put("start_date", RbHelper.tglToMysql(txtTglMulai.getText().toString()));
            params.put("end_date", RbHelper.tglToMysql(txtTglSelesai.getText().toString()));
            params.put("start_time", RbHelper.waktuToHi(txtWaktuMulai.getText().toString()));
            params.put("end_time", RbHelper.waktuToHi(txtWaktuSelesai.getText().toString()));
            // The status spinner position is sent as the active-status value.
            params.put("status_active", String.valueOf(status));
            // The coordinates come from the fields set by the location picker, not from the text
            // in txtLokasi.
            params.put("alert_latitude", String.valueOf(RbHelper.round(latitude, 7)));
            params.put("alert_longitude", String.valueOf(RbHelper.round(longitude, 7)));
            params.put("alert_level_name", alertLevel.getLevelNama());
            params.put("alert_name", tipe.getKategoriNama());

            JSONObject jData = null;
            try {
                // Wrapped in try so that a failure to build the JSON shows a message and stops
                // before any request is made.
                jData = new JSONObject(params);
            } catch (Exception e) {
                e.printStackTrace();
                RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
                return;
            }
            RbHelper.pre("data post : " + jData.toString());
            // request data
            final String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Alert/save_alert" + "?&device=" + RbHelper.getUID(c) + "&username=" + sesi.getIDUser() + "&datas=" + Uri.encode(jData.toString());
            Request request = new Request.Builder().url(url).build();
            RbHelper.pre("url : " + url + ", request : " + request.headers().toString());
            Log.e("ADDALERT", "DATA: " + url);
            showLoading();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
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
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hideLoading();
                                if (!response.isSuccessful()) {
                                    throw new IOException("Unexpected code " + response);
                                }
                                JSONObject json = new JSONObject(responseData);
                                // success is read as text and compared ignoring case, so both a
                                // JSON boolean true and the string "true" pass.
                                if (json.getString("success").equalsIgnoreCase("true")) {
                                    if (!isEdit) {
                                        RbHelper.pesan(c, "Send alert Berhasil");
                                    } else {
                                        RbHelper.pesan(c, "Update alert Berhasil");
                                    }

                                    // Both branches finish the activity, so after a successful
                                    // save the previous screen is shown whatever the user level.
                                    if (sesi.getIdLevel().equalsIgnoreCase("penyuluh")) {
                                        finish();

                                    } else {
                                        finish();
                                    }
                                } else {
                                    // On a rejected save the form stays open with its values for
                                    // another attempt.
                                    if (!isEdit) {
                                        RbHelper.pesan(c, "Send alert gagal, silahkan coba kembali.");
                                    } else {
                                        RbHelper.pesan(c, "Update alert Gagal, silahkan coba kembali.");
                                    }
                                }
                            } catch (final JSONException e) {
                                e.printStackTrace();
                                RbHelper.pesan(c, "Error parsing data, please try again.");
                            } catch (final Exception e) {
                                e.printStackTrace();
                                RbHelper.pesan(c, "Error connection take data.");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Handles only the GPS request code. grantResults[0] is the coarse location result, because
     * that permission was requested first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constant.PERMISSIONS_REQUEST_GPS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Relaunching with the same intent keeps the isEdit and POSISI extras. The new
                    // instance passes the permission check in onCreate and builds the form, and
                    // finish removes this instance, which never ran setupView.
                    Intent itt = getIntent();
                    startActivity(itt);
                    finish();
                } else {
                    // On denial the activity stays open with none of its form views bound, since
                    // setupView was skipped in onCreate.
                    Toast.makeText(this, "Until you grant the permission, we canot use GPS", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
