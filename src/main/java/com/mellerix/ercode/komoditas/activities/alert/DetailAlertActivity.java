/*
 * Shows one alert's details and its location on a Google map, using the id passed in the "id"
 * extra. onCreate builds the views, requests the map asynchronously and starts the fetch. The map
 * callback and the network response can arrive in either order, so the alert's position is kept in
 * posisiAwal and whichever arrives second places the marker. The JSON reply is parsed on the UI
 * thread into an Alert, stored in the alert field and written into the table of text views. An
 * empty or unsuccessful reply swaps the table for the empty-state text, and pull-to-refresh
 * repeats the fetch.
 */
package com.mellerix.ercode.komoditas.activities.alert;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.GPSTracker;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Alert;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailAlertActivity extends BaseActivity implements OnMapReadyCallback {

    private TextView tvBreadcumb, tvNama, tvLevel, tvMulai, tvSelesai, tvStatus, tvCreated, tvLokasi;
    private ImageView ivBack;
    private SwipeRefreshLayout swRefresh;
    private TextView tvKosong;
    private TableLayout tableView;
    private MapView mMapView;
    private GoogleMap map;
    private double currentLatitude;
    private double currentLongitude;
    private GPSTracker gps;
    private LatLng posisiAwal;
    private MarkerOptions markerOptions;
    private Marker markerUser = null;
    /**
     * Starts as an empty Alert and is replaced only after a successful parse. onMapReady reads its
     * name only when posisiAwal is already set, which happens after this assignment.
     */
    private Alert alert = new Alert();
    /**
     * Overwritten in onCreate. If the intent has no "id" extra, getStringExtra returns null and
     * the request URL carries the text "null".
     */
    private String idAlert = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_alert);
        // Read before getData, because the request URL is built from idAlert.
        idAlert = getIntent().getStringExtra("id");

        setupView();
        setupMap();
        getData();
    }

    private void setupView() {

        actionBarAtas();

        tvBreadcumb= (TextView) findViewById(R.id.tvBreadcumb);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                DetailAlertActivity.this.onBackPressed();
                // Closes this screen after the back handling runs, after the tap animation has
                // started.
                finish();
            }
        });

        // setup swipe refresh
        swRefresh = findViewById(R.id.swipeRefresh);
        // The refresh listener is attached from a posted runnable, so it is registered only once
        // the view's queue runs it. Until then a pull does not trigger getData.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        swRefresh.setRefreshing(false);
                        getData();
                    }
                });
            }
        });

        tvKosong = findViewById(R.id.tvKosong);
        // secara default kita hilangkan dulu data kosongnya
        tvKosong.setVisibility(View.GONE);

        // set up tampilan
        tableView = findViewById(R.id.tableView);
        tvNama = findViewById(R.id.tvNama);
        tvLevel = findViewById(R.id.tvLevel);
        tvMulai = findViewById(R.id.tvMulai);
        tvSelesai = findViewById(R.id.tvSelesai);
        tvStatus = findViewById(R.id.tvStatus);
        tvCreated = findViewById(R.id.tvCreate);
        tvLokasi = findViewById(R.id.tvLokasi);
    }


    private void getData(){

        // hilangkan dulu data kosongnya
        tvKosong.setVisibility(View.GONE);
        tableView.setVisibility(View.VISIBLE);

        // Only the alert id is sent; unlike the list request, no session token or device id is
        // added.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Alert/get_detail_alert?idAlert="+idAlert;

        final Request request = new Request.Builder()
                .url(url)
                .build();

        RbHelper.pre("url : "+url);

        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setRefreshing(true);
            }
        });

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the spinner is stopped and the exception's message is shown to the
                // user.
                e.printStackTrace();
                // kita hentikan refreshnya
                DetailAlertActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                      // hentikan refreshnya
                        swRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swRefresh.setRefreshing(false);
                            }
                        });
                        RbHelper.pesan(c, "Error "+e.getMessage());
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // hentikan refreshnya
                swRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.setRefreshing(false);
                    }
                });

                // A non-2xx reply is closed and an IOException is thrown before any view is
                // touched, so the table keeps its previous contents.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                final String responseData = response.body().string();

                RbHelper.pre("response : "+responseData);

                DetailAlertActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{

                            // parsing data ke get detail
                            JSONObject json = new JSONObject(responseData);
                            if(json.getBoolean("success")){

                                tvKosong.setVisibility(View.GONE);
                                tableView.setVisibility(View.VISIBLE);

                                // Unlike the list screen, a missing "data" key is treated as "no
                                // data" and shows the empty state instead of raising a parse
                                // error.
                                if(json.has("data")){

                                        JSONObject jObj = json.getJSONObject("data");

                                        Alert x = new Alert();

                                        x.setIdAlert(jObj.getString("id_alert"));
                                        x.setAlertName(jObj.getString("alert_name"));
                                        x.setAlertLevelNama(jObj.getString("alert_level_name"));
                                        x.setAlertTipe(jObj.getString("id_alert_catalogue"));
                                        x.setAlertLevel(jObj.getString("id_alert_level"));
                                        x.setAlertLat(jObj.getString("alert_latitude"));
                                        x.setAlertLng(jObj.getString("alert_longitude"));
                                        x.setAlertStatus(jObj.getString("status_active"));
                                        x.setAlertCreateBy(jObj.getString("created_by"));
                                        x.setIdProvinsi(jObj.getString("id_province"));
                                        x.setIdKabupaten(jObj.getString("id_regency"));
                                        x.setIdKecamatan(jObj.getString("id_district"));
                                        x.setIdDesa(jObj.getString("id_village"));
                                        x.setAlertTglSelesai(jObj.getString("end_date"));
                                        x.setAlertTglMulai(jObj.getString("start_date"));
                                        x.setAlertWaktuMulai(jObj.getString("start_time"));
                                        x.setAlertWaktuSelesai(jObj.getString("end_time"));
                                        x.setProvinsiNama(jObj.getString("province"));
                                        x.setKabupatenNama(jObj.getString("regency"));
                                        x.setKecamatanNama(jObj.getString("district"));
                                        x.setDesaNama(jObj.getString("village"));

                                        // Stored before the map is touched, so a later onMapReady
                                        // can label the marker with this alert's name.
                                        alert = x;

                                        tvNama.setText(x.getAlertName());
                                        // Same zero-based status lookup as the list, e.g.
                                        // status_active "2" uses index 1. A non-numeric value
                                        // falls through to the generic catch below.
                                        String status = RbHelper.dataStatusAlert(Integer.parseInt(x.getAlertStatus())-1);
                                        tvStatus.setText(status);
                                        tvLevel.setText(x.getAlertLevelNama());

                                    try {
                                        // Date and time are joined without a separator before
                                        // formatting. On failure the start and end fields are left
                                        // unchanged while the rest still fills in.
                                        String mulai = RbHelper.tglJamToInd4(x.getAlertTglMulai() + x.getAlertWaktuMulai());
                                        String selesai = RbHelper.tglJamToInd4(x.getAlertTglSelesai() + x.getAlertWaktuSelesai());
                                        tvMulai.setText(mulai);
                                        tvSelesai.setText(selesai);
                                    }catch (Exception er){
                                        er.printStackTrace();
                                    }

                                    tvCreated.setText(x.getAlertCreateBy());
                                    // Shows the village name followed by the district name,
                                    // separated by a comma.
                                    tvLokasi.setText(x.getDesaNama()+", "+x.getKecamatanNama());

                                    // If a coordinate is not a number, parseDouble throws. The
                                    // generic catch then shows "error get data." after the text
                                    // fields above are already filled.
                                    Double lat = Double.parseDouble(x.getAlertLat());
                                    Double lng = Double.parseDouble(x.getAlertLng());
                                    posisiAwal = new LatLng(lat, lng);

                                    // If the map is not ready yet, only posisiAwal is kept and
                                    // onMapReady places the marker later. If it is ready,
                                    // addMarker animates to zoom 11, and this later call replaces
                                    // that animation, so the camera ends at zoom 14.
                                    if (map != null) {
                                        addMarker(posisiAwal, x.getAlertName());
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(posisiAwal, 14));
                                    }
                                }else{

                                    // tampilkan belum ada data
                                    tvKosong.setVisibility(View.VISIBLE);
                                    tableView.setVisibility(View.GONE);
                                }
                            }else{

                                // tampilkan belum ada data
                                tvKosong.setVisibility(View.VISIBLE);
                                tableView.setVisibility(View.GONE);
                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data.");
                        }
                    }
                });
            }
        });
    }


    /**
     * The layout must contain a SupportMapFragment with id map. onMapReady is delivered on the
     * main thread, so it cannot run before this method returns and markerOptions is set.
     */
    private void setupMap(){

        // Get the SupportMapFragment and request notification when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        markerOptions = new MarkerOptions();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // tampilkan tombol zoom in dan out
        map.getUiSettings().setZoomControlsEnabled(true);

        // tampilkan tombol lokasi saat ini
        map.getUiSettings().setMyLocationButtonEnabled(true);

        // set titik awal, atau penanda alert jika datanya sudah tiba
        if (posisiAwal == null) posisiAwal = new LatLng(-7.53236, 110.5990543);
        else addMarker(posisiAwal, alert.getAlertName());
        // kita geser kamera ke titik awal
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(posisiAwal, 14));
    }

    /**
     * Clears the map first, so at most one marker is shown at a time. It reuses the single
     * markerOptions object, overwriting its position, title and icon on each call. The 0.5/0.5
     * anchor puts the center of the marker_hijau image on the coordinate. The camera is moved to
     * zoom 11 and the new Marker is returned.
     */
    private Marker addMarker(LatLng lokasi, String judul) {

        // hilangkan marker lama
        map.clear();

        // kemudian set posisi penanda
        markerOptions.position(lokasi).title(judul).snippet("");

        // kita buat iconnya dari drawable marker_hijau
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_hijau)).anchor(0.5f, 0.5f);

        // geser kamera lalu tambahkan ke maps
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(lokasi, 11));

        return map.addMarker(markerOptions);
    }
}
