/*
 * Shows stores as markers on a Google Map and opens a store's details when its info window is
 * tapped. onCreate sets up the layout and asks for the map asynchronously. onMapReady then sets up
 * the map, centres it on a fixed start point, installs the info-window handler and only then calls
 * getDataToko, because that method needs the map. getDataToko fetches the store list over HTTP off
 * the main thread and parses it on the UI thread into the static dataToko list. It adds one
 * category-specific marker per store and records each marker-to-store pair in dataMarker, which
 * the info-window handler reads. getData fetches products into the static data list the same way.
 */
package com.mellerix.ercode.komoditas;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mellerix.ercode.komoditas.activities.toko.DetailTokoActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.GPSTracker;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Produk;
import com.mellerix.ercode.komoditas.models.Toko;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetaActivity extends BaseActivity implements OnMapReadyCallback{
    /**
     * Static, so this product list is shared by every PetaActivity instance and can be read from
     * other classes; getData clears and refills it.
     */
    public static ArrayList<Produk> data = new ArrayList<>();
    /**
     * Static store list, cleared at the start of each getDataToko call. A store whose coordinates
     * fail to parse is still added here, even though it gets no marker.
     */
    public static ArrayList<Toko> dataToko = new ArrayList<>();
    private MapView mMapView;
    private GoogleMap map;
    private ImageView ivBack;
    /**
     * A single MarkerOptions is reused for every marker. Each addMarker call overwrites its
     * position, title, snippet, icon and anchor before calling map.addMarker.
     */
    private MarkerOptions markerOptions;
    private double currentLatitude, currentLongitude;
    private Marker markerUser = null;
    private LatLng posisiAwal;
    private GPSTracker gps;
    /**
     * Maps each marker back to the store it was made for, so the info-window click can tell which
     * store was tapped; getDataToko fills it.
     */
    private HashMap<Marker,Toko>dataMarker = new HashMap<Marker, Toko>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_peta);
        actionBarAtas();
        setupView();

        // The map arrives asynchronously, and the map field stays null until onMapReady runs, so
        // no map work may happen before that callback.
        setupMap();
    }

    private void setupView() {
        ivBack =(ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });
    }


    private void setupMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Created here, before onMapReady can fire, because addMarker writes into this object for
        // every store.
        markerOptions = new MarkerOptions();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        // Fixed starting point, shown at zoom 14 until the store markers move the camera.
        posisiAwal = new LatLng(-7.532360, 110.5990543);



        map.animateCamera(CameraUpdateFactory.newLatLngZoom(posisiAwal,14));
        // When an info window is tapped, the store is looked up by its marker and its id is passed
        // to DetailTokoActivity under the extra key "idPasar".
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
            @Override
            public void onInfoWindowClick(Marker marker){

                Toko x = dataMarker.get(marker);
                RbHelper.pre("klik detail");
                Intent i = new Intent(c, DetailTokoActivity.class);
                i.putExtra("idPasar",x.getIdToko());
                startActivity(i);
            }
        });
        // The store fetch starts here rather than in onCreate, because getDataToko calls
        // map.clear() and addMarker, and both need the map delivered to this callback.
        try {
            getDataToko();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so this screen adds no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // action_cari is consumed without any further action; every other id goes to the
            // superclass.
            case R.id.action_cari:
                return true;
            default:

                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Back starts MainActivity with a new intent and finishes this screen. The ivBack button goes
     * through this same path.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(c, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Fetches all products with proStatus=1 and empty proID, catID and stoID filters, and fills
     * the static data list using the same enqueue-then-parse pattern as getDataToko.
     */
    private void getData(){
        data.clear();
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Product/get_all_product?proID=&catID=&stoID=&proStatus=1&token="+sesi.getSession()+"&device="+RbHelper.getUID(c);
        Request request = new Request.Builder()
                .url(url)
                .build();
        // the token is left out of the log
        RbHelper.pre("url : " +url.substring(0, url.indexOf("&token=")));
        // The spinner is shown before the request is queued. Both the failure and the success
        // callback hide it on the UI thread.
        showLoading();
        // enqueue runs the request on an OkHttp worker thread, so the callbacks arrive off the
        // main thread and every view or toast call is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            hideLoading();
                        }catch (Exception e){e.printStackTrace();}
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A non-2xx status is routed through onFailure, so it hides the spinner the same
                // way a network error does.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // The body is read here on the worker thread, because string() blocks and a body
                // can be consumed only once. Only the resulting string is handed to the UI
                // runnable.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            JSONObject json = new JSONObject(responseData);
                            // The response must have the shape {"success": bool, "data": [...]}. A
                            // missing "success" key throws a JSONException and lands in the
                            // parse-error toast.
                            boolean hasil = json.getBoolean("success");

                            if (hasil) {
                                JSONArray jArray = json.getJSONArray("data");
                                if (jArray.length()>0){
                                    // Every element must carry all eleven keys read below, because
                                    // getString throws on a missing key. That throw ends the loop
                                    // in the JSONException handler, and products added before the
                                    // bad element stay in data.
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObj = jArray.getJSONObject(i);

                                        Produk x = new Produk();
                                        x.setIdProduk(jObj.getString("id_product"));
                                        x.setIdKategori(jObj.getString("id_category"));
                                        x.setProdukNama(jObj.getString("product_name"));
                                        x.setUnit(jObj.getString("unit"));
                                        x.setAmount(jObj.getString("amount"));
                                        x.setCreatedAt(jObj.getString("created_at"));
                                        x.setKategoriNama(jObj.getString("category_name"));
                                        x.setStoreName(jObj.getString("store_name"));
                                        x.setStock(jObj.getString("stock"));
                                        x.setCreateBy(jObj.getString("created_by"));
                                        x.setProdukReadyDate(jObj.getString("product_ready_date"));
                                        data.add(x);

                                    }//end for
                                }else{
                                    RbHelper.pesan(c, "Data komoditas belum tersedia");
                                }
                            }else{
                                RbHelper.pesan(c, "Data belum tersedia");
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error parsing data, please try again.");
                        }catch (Exception e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"username or password invalid.");
                        }
                    }
                });//end run on ui
            }
        });
    }

    /**
     * Fetches stores with empty province, regency, district, village and username filters and
     * rebuilds the markers. The map and dataToko are cleared first, so repeated calls do not pile
     * up duplicate markers or entries.
     */
    private void getDataToko(){
        map.clear();
        dataToko.clear();
        // This request authenticates with sesi.getToken(), while getData uses sesi.getSession().
        String url =Constant.server() + "/komodita-api/jsonresult/Komodita_Store/get_store?province=&regency=&district=&village=&username=&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);

        Request request = new Request.Builder()
                .url(url)
                .build();
        // the token is left out of the log
        RbHelper.pre("url : " +url.substring(0, url.indexOf("&token=")));
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        RbHelper.pesan(c,"Error "+e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Only the status code goes into the message, so the toast reads, for example,
                    // "Error Unexpected code 500".
                    onFailure(call, new IOException("Unexpected code " + response.code()));
                    return;
                }
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // hideLoading runs before the try, so the spinner goes away even when
                        // parsing fails.
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");

                            if (hasil) {
                                JSONArray jArray = json.getJSONArray("data");
                                if (jArray.length()>0){
                                    // store_id, name, post_code, mobile_phone, latitude and
                                    // longitude are required, and a missing one aborts the loop
                                    // through the JSONException handler. image and address fall
                                    // back to "" when absent. category_image is left unset when
                                    // absent.
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jObj = jArray.getJSONObject(i);

                                        Toko x = new Toko();
                                        x.setIdToko(jObj.getString("store_id"));
                                        x.setTokoNama(jObj.getString("name"));
                                        if (jObj.has("image"))
                                            x.setTokoImage(jObj.getString("image"));
                                        else
                                            x.setTokoImage("");
                                        if (jObj.has("address"))
                                            x.setTokoAlamat(jObj.getString("address"));
                                        else
                                            x.setTokoAlamat("");
                                        x.setTokoKodePos(jObj.getString("post_code"));
                                        x.setTokoPhone(jObj.getString("mobile_phone"));
                                        x.setTokoLat(jObj.getString("latitude"));
                                        x.setTokoLng(jObj.getString("longitude"));
                                        if (jObj.has("category_image"))
                                            x.setTokoKategori( jObj.getString("category_image"));


                                        dataToko.add(x);

                                        Double currentLatitude = 0.0,currentLongitude=0.0;
                                        // Marker creation has its own try. A bad coordinate, for
                                        // example an empty latitude throwing
                                        // NumberFormatException, then skips only this store's
                                        // marker, while the store stays in dataToko and the loop
                                        // goes on to the next element.
                                        try{
                                            LatLng posisi = new LatLng(Double.parseDouble(x.getTokoLat()), Double.parseDouble(x.getTokoLng()));
                                            Marker marker = addMarker(posisi,x.getTokoNama(),x.getTokoAlamat(),x.getTokoKategori());
                                            dataMarker.put(marker,x);

                                        }catch (Exception e){ e.getStackTrace();}
                                    }

                                }else{
                                    RbHelper.pesan(c,"data toko belum ada");
                                }

                            }else{
                                RbHelper.pesan(c, "data toko belum ada");
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error parsing data, please try again.");
                        }catch (Exception e){
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data.");
                        }
                    }
                });//end run on ui
            }
        });
    }

    /**
     * Picks the icon by matching the category image file name exactly but ignoring case, so
     * "Cabe.png" gets marker_cabe. "peternakan.png" and "daging.png" share marker_daging, and any
     * other name falls back to ic_store. Anchor (.5, 0) ties the map point to the top centre of
     * the icon. The method returns the marker that map.addMarker creates, which getDataToko stores
     * as the key in dataMarker.
     */
    private Marker addMarker(LatLng lokasi,String judul,String isi,String kat){
        markerOptions.position(lokasi).title(judul).snippet(isi);
        RbHelper.pre("marker : "+kat);
        if (kat.equalsIgnoreCase("pertanian.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pertanian)).anchor(.5f,.0f);
        }else if (kat.equalsIgnoreCase("perkebunan.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_perkebunan)).anchor(.5f,.0f);
        }else if (kat.equalsIgnoreCase("peternakan.png") || kat.equalsIgnoreCase("daging.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_daging)).anchor(.5f,.0f);
        }else if (kat.equalsIgnoreCase("perikanan.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_ikan)).anchor(.5f,.0f);
        }else if (kat.equalsIgnoreCase("pertambangan.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pertambangan)).anchor(.5f,.0f);
        }else if (kat.equalsIgnoreCase("umkm.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_umkm)).anchor(.5f,.0f);
        }else if (kat.equalsIgnoreCase("bahan bangunan.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_bahanbangunan)).anchor(.5f,.0f);
        }
        else if( kat.equalsIgnoreCase("bawang.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_bawang)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("brokoli.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_brokoli)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("cabe.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_cabe)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("jagung.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_jagung)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("jamur.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_jamur)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("kacang polong.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_kacangpolong)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("kacang.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_kacang)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("lobak.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_lobak)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("sayur.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_sayur)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("sembako.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_sembako)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("telur.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_telur)).anchor(.5f,.0f);
        }else if( kat.equalsIgnoreCase("wortel.png")){
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_wortel)).anchor(.5f,.0f);
        }
        else {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_store)).anchor(.5f, .0f);
        }
        // Called once per store, so the camera moves to each store in list order at zoom 11,
        // replacing the zoom-14 starting view.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(lokasi,11));
        return map.addMarker(markerOptions);
    }

    /**
     * Overload taking an int instead of a category name. It always uses ic_store anchored at the
     * icon centre (.5, .5) and moves the camera the same way.
     */
    private Marker addMarker(LatLng lokasi,String judul,String isi,int tipe){
        markerOptions.position(lokasi).title(judul).snippet(isi);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_store)).anchor(.5f,.5f);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(lokasi,11));
        return map.addMarker(markerOptions);
    }
}
