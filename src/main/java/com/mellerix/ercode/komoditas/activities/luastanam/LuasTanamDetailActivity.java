/*
 * Shows the detail of one planting-area record, chosen by the village, date and category ids
 * passed in the launching intent. onCreate reads those ids, finds the views, asks for the map
 * asynchronously and starts getData, which sends an OkHttp request and fills the table and the map
 * marker on the UI thread. The map callback and the HTTP response can arrive in either order, so
 * posisiAwal and luasTanam are kept as shared state: whichever arrives second places the marker.
 * Swipe-to-refresh runs getData again against the same ids.
 */
package com.mellerix.ercode.komoditas.activities.luastanam;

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
import com.mellerix.ercode.komoditas.models.LuasTanam;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LuasTanamDetailActivity extends BaseActivity implements OnMapReadyCallback {

	private SwipeRefreshLayout swRefresh;
	private ImageView ivBack;
	private TextView tvBreadcumb;
	private MapView mMapView;
	private GoogleMap map;
	private MarkerOptions markerOptions;
	/**
	 * Holds the record's coordinates once parsed, so onMapReady can place the marker if the data
	 * arrived before the map.
	 */
	private LatLng posisiAwal;
	private GPSTracker gps;
	private double currentLatitude;
	private double currentLongitude;

	private TextView tvKosong,tvKomoditas,tvProvinsi,
			tvKab,tvKec,tvDesa,tvTanggal,tvTglTanam,
			tvTglPerkiraan,tvTglPanen,tvLuasTanam,tvLuasPanen;

	private TableLayout tableView;

	/**
	 * One instance is reused across refreshes and overwritten field by field; onMapReady reads its
	 * category name as the marker title.
	 */
	private LuasTanam luasTanam = new LuasTanam();

	/**
	 * These three ids are set from the intent extras in onCreate and inserted as-is into the query
	 * string built by getData.
	 */
	private String idVillage = "";
	private String tanggal = "";
	private String idCategory = "";

	private Marker markerUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luas_tanam_detail);

		idVillage = getIntent().getStringExtra("idVillage");
		tanggal = getIntent().getStringExtra("tanggal");
		idCategory = getIntent().getStringExtra("idCategory");

		// setupView must run before getData, because getData immediately uses swRefresh, tvKosong
		// and tableView.
		setupView();
		// The map is only requested here; onMapReady may run before or after the response, and
		// either order is handled.
		setupMap();

		getData();
	}

	private void setupView(){
		actionBarAtas();

		tvBreadcumb = (TextView) findViewById(R.id.tvBreadcumb);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(btnAnimasi);
				onBackPressed();
				finish();
			}
		});
		swRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
		// The refresh listener is attached inside a posted Runnable, so it is registered only
		// after the layout has been attached.
		swRefresh.post(new Runnable() {
			@Override
			public void run() {
				swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The spinner is turned off here and getData turns it back on through its
						// own post, so every pull gives exactly one visible refresh cycle.
						swRefresh.setRefreshing(false);
						getData();
					}
				});
			}
		});

		tvKosong = (TextView) findViewById(R.id.tvKosong);
		tvKosong.setVisibility(View.GONE);
		tableView = (TableLayout) findViewById(R.id.tableView);
		tvKomoditas = (TextView) findViewById(R.id.tvKomoditas);
		tvProvinsi = (TextView) findViewById(R.id.tvProvinsi);
		tvTanggal = (TextView) findViewById(R.id.tvTanggal);
		tvKab = (TextView) findViewById(R.id.tvKabupaten);
		tvKec = (TextView) findViewById(R.id.tvKec);
		tvDesa = (TextView) findViewById(R.id.tvDesa);
		tvTglPerkiraan = (TextView) findViewById(R.id.tvTglPerkiraan);
		tvTglTanam = (TextView) findViewById(R.id.tvTglTanam);
		tvTglPanen = (TextView) findViewById(R.id.tvTglPanen);
		tvLuasTanam = (TextView) findViewById(R.id.tvLuasTanam);
		tvLuasPanen = (TextView) findViewById(R.id.tvLuasPanen);

	}

	private void getData(){

		// Each request starts by showing the table again, so an earlier "empty" state does not
		// stay visible while the data reloads.
		tvKosong.setVisibility(View.GONE);
		tableView.setVisibility(View.VISIBLE);

		String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pertanian/get_pertanian_detail?date="
				+tanggal+"&idVillage="+idVillage+"&idCategory="+idCategory;

		final Request request = new Request.Builder().url(url).build();
		RbHelper.pre("url : "+url);
		swRefresh.post(new Runnable() {
			@Override
			public void run() {
				swRefresh.setRefreshing(true);
			}
		});
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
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
				swRefresh.post(new Runnable() {
					@Override
					public void run() {
						swRefresh.setRefreshing(false);
					}
				});
				// On a non-2xx status the response is closed and the method exits by throwing, so
				// the views keep whatever they showed before.
				if (!response.isSuccessful()) {
					response.close();
					throw new IOException("Unexpected code " + response);
				}
				// The body is read into a string here, off the UI thread; only the parsing and the
				// view updates are moved to the UI thread.
				final String responseData = response.body().string();
				RbHelper.pre("response : "+responseData);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(responseData);
							// A missing "success" key makes getBoolean throw, which is caught
							// below as a parse error. A false value, or a success without "data",
							// shows the empty text instead of the table.
							if(json.getBoolean("success")){
								tvKosong.setVisibility(View.GONE);
								tableView.setVisibility(View.VISIBLE);
								if(json.has("data")){
									JSONObject jObj = json.getJSONObject("data");
									// Every field is read with getString, which throws if a key is
									// absent. One missing key stops the rest of the assignments,
									// skips all view updates and leads to the parse-error message.
									luasTanam.setDate(jObj.getString("date"));
									luasTanam.setIdProvinsi(jObj.getString("id_province"));
									luasTanam.setIdKab(jObj.getString("id_regency"));
									luasTanam.setIdKec(jObj.getString("id_district"));
									luasTanam.setIdVillage(jObj.getString("id_villages"));
									luasTanam.setProvinsiNama(jObj.getString("province_name"));
									luasTanam.setKabNama(jObj.getString("regency_name"));
									luasTanam.setKecNama(jObj.getString("district_name"));
									luasTanam.setVillageName(jObj.getString("village_name"));
									luasTanam.setIdCategory(jObj.getString("id_category"));
									luasTanam.setTglTanam(jObj.getString("planting_date"));
									luasTanam.setPrediksiPanen(jObj.getString("harvest_prediction_date"));
									luasTanam.setTglPanen(jObj.getString("harvest_date"));
									luasTanam.setLuasTanam(jObj.getString("planting_spacious"));
									luasTanam.setLuasPanen(jObj.getString("harvest_spacious"));
									luasTanam.setLat(jObj.getString("latitude"));
									luasTanam.setLng(jObj.getString("longitude"));
									luasTanam.setCategoryName(jObj.getString("category_name"));

									tvKomoditas.setText(luasTanam.getCategoryName());
									tvProvinsi.setText(luasTanam.getProvinsiNama());
									tvKab.setText(luasTanam.getKabNama());
									tvKec.setText(luasTanam.getKecNama());
									try{
										// If the date conversion throws for any reason, the raw
										// server string is shown instead. The same fallback is
										// used for the three dates below.
										tvTanggal.setText(RbHelper.tglToIndMellerix(luasTanam.getDate()));
									}catch(Exception e){
										e.printStackTrace();
										tvTanggal.setText(luasTanam.getDate());
									}
									tvDesa.setText(luasTanam.getVillageName());
									try{
										tvTglTanam.setText(RbHelper.tglToIndMellerix(luasTanam.getTglTanam()));
									}catch(Exception e){
										e.printStackTrace();
										tvTglTanam.setText(luasTanam.getTglTanam());
									}
									try{
										tvTglPerkiraan.setText(RbHelper.tglToIndMellerix(luasTanam.getPrediksiPanen()));
									}catch(Exception e){
										e.printStackTrace();
										tvTglPerkiraan.setText(luasTanam.getPrediksiPanen());
									}
									try{
										tvTglPanen.setText(RbHelper.tglToIndMellerix(luasTanam.getTglPanen()));
									}catch(Exception e){
										e.printStackTrace();
										tvTglPanen.setText(luasTanam.getTglPanen());
									}
									// Both areas are shown as the server sent them, with the
									// hectare unit appended.
									tvLuasTanam.setText(luasTanam.getLuasTanam()+" (ha)");
									tvLuasPanen.setText(luasTanam.getLuasPanen()+" (ha)");

									// If the coordinates don't parse, the exception is swallowed
									// and the table is shown without a marker; if the map is not
									// ready yet, onMapReady places the marker.
									try {
										Double lat = Double.parseDouble(luasTanam.getLat());
										Double lng = Double.parseDouble(luasTanam.getLng());
										posisiAwal = new LatLng(lat, lng);
										// When the map is not ready yet, only posisiAwal is stored
										// here. addMarker zooms to 11, and the later call to 14
										// replaces that animation, so the camera ends at zoom 14.
										if (map != null) {
											addMarker(posisiAwal,luasTanam.getCategoryName());
											map.animateCamera(CameraUpdateFactory.newLatLngZoom(posisiAwal, 14));
										}
									} catch (Exception ve) {
										ve.printStackTrace();
									}
								}else{
									tvKosong.setVisibility(View.VISIBLE);
									tableView.setVisibility(View.GONE);
								}
							}else{
								tvKosong.setVisibility(View.VISIBLE);
								tableView.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							RbHelper.pesan(c, "Error parsing data, please try again.");
						} catch (Exception e) {
							e.printStackTrace();
							RbHelper.pesan(c, "error get data.");
						}
					}
				});

			}
		});

	}

	private void setupMap(){

		// The fragment is looked up by the layout's map id; getMapAsync later delivers the
		// GoogleMap to onMapReady on the main thread.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		// One MarkerOptions object is created here and reused for every marker, with its position,
		// title and icon overwritten on each call.
		markerOptions = new MarkerOptions();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Once map is set, later responses place their markers directly in getData instead of
		// leaving them for this callback.
		map = googleMap;

		map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setMyLocationButtonEnabled(true);

		// Default camera position until the detail data is shown; data that came first gets its marker
		if (posisiAwal == null) posisiAwal = new LatLng(-7.53236, 110.5990543);
		else addMarker(posisiAwal, luasTanam.getCategoryName());

		// Runs in both branches: the camera goes either to the default point or to the record, and
		// in the second case it replaces addMarker's zoom-11 animation with zoom 14.
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(posisiAwal, 14));
	}

	private Marker addMarker(LatLng lokasi, String judul) {
		// Clearing first keeps a single marker on the map, so refreshing does not stack duplicate
		// markers.
		map.clear();
		markerOptions.position(lokasi).title(judul).snippet("");
		// An anchor of 0.5, 0.5 centres the green icon on the coordinate, instead of the default
		// bottom-centre point.
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_hijau)).anchor(0.5f, 0.5f);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(lokasi, 11));
		// The Marker is returned, but both callers ignore the return value.
		return map.addMarker(markerOptions);
	}

}
