/*
 * Shows the logged-in user's alerts as a list fetched from the server as JSON, with
 * pull-to-refresh and an empty-state text. onCreate builds the views first, then getData clears
 * the shared static list and sends an OkHttp GET. On the UI thread, getData parses each array
 * element into an Alert, appends it, and sets a fresh CustomAdapter. The adapter reads that same
 * static list for its count and for binding rows. Tapping a row opens DetailAlertActivity with the
 * alert id.
 */
package com.mellerix.ercode.komoditas.activities.alert;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Alert;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertActivity extends BaseActivity {

    private TextView tvBreadcumb;
    private ImageView ivBack;
    /**
     * Static, so it belongs to the class rather than to one screen. setupView replaces it with a
     * new list and each getData clears it. CustomAdapter reads it directly for both getItemCount
     * and onBindViewHolder.
     */
    public static ArrayList<Alert> data;
    private RecyclerView rvData;
    private SwipeRefreshLayout swRefresh;
    private TextView tvKosong;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_alert);
            actionBarAtas();
            drawerMenu();
            setupView();
            getData();
        }

    private void setupView() {

        // set up tampilan
        tvBreadcumb= (TextView) findViewById(R.id.tvBreadcumb);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                AlertActivity.this.onBackPressed();
            }
        });

        // set up recycler view
        rvData = findViewById(R.id.rvData);
        rvData.setLayoutManager(new LinearLayoutManager(this));

        // set up swipe refresh/pull to refresh
        swRefresh = findViewById(R.id.swipeRefresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The gesture's own spinner is turned off at once, because getData starts and
                // stops the spinner itself through its posted runnables.
                swRefresh.setRefreshing(false);
                getData();
            }
        });

        tvKosong = findViewById(R.id.tvKosong);
        // secara default kita hilangkan dulu data kosongnya
        tvKosong.setVisibility(View.GONE);

        // jangan lupa inisialisasi array listnya
        data = new ArrayList<>();
    }


    private void getData(){

        // hilangkan dulu data array listnya
        data.clear();
        // The old adapter is told the list is now empty, so the RecyclerView does not keep rows
        // for positions that no longer exist. On the first load there is no adapter yet and this
        // is skipped.
        if (rvData.getAdapter() != null) rvData.getAdapter().notifyDataSetChanged();

        // hilangkan dulu data kosongnya
        tvKosong.setVisibility(View.GONE);
        rvData.setVisibility(View.VISIBLE);

        // date_from and date_to are sent empty. The user id, session token and device id are
        // appended as query values in that order.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Alert/get_alert?username="+sesi.getIDUser()+"&date_from=&date_to=&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);

        final Request request = new Request.Builder()
                .url(url)
                .build();

        RbHelper.pre("url : "+url);

        // Posted to the view's queue, so the spinner starts on the UI thread after any pending
        // layout work.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setRefreshing(true);
            }
        });

        // enqueue runs the request on an OkHttp worker thread. Both callbacks arrive off the main
        // thread, which is why every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only the spinner is stopped. The list stays empty from the earlier
                // clear, tvKosong stays hidden and no message is shown.
                e.printStackTrace();
                // kita hentikan refreshnya
                AlertActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // hentikan refreshnya
                            swRefresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    swRefresh.setRefreshing(false);
                                }
                            });
                        }catch (Exception err){
                            err.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed and handed to onFailure with an IOException naming the
                // response. HTTP errors therefore end the same way as network errors.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                // string() reads and consumes the body on this worker thread. The text is kept in
                // a final local so the UI runnable can parse it.
                final String responseData = response.body().string();

                RbHelper.pre("response : "+responseData);

                AlertActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{

                            // hentikan refreshnya
                            swRefresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    swRefresh.setRefreshing(false);
                                }
                            });

                            // parsing data
                            JSONObject json = new JSONObject(responseData);
                            // A false "success" shows the empty state. A missing "success" or
                            // "data" key throws JSONException, which the catch below turns into a
                            // parsing message.
                            if(json.getBoolean("success")){

                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length()>0){

                                    tvKosong.setVisibility(View.GONE);
                                    rvData.setVisibility(View.VISIBLE);

                                    // Each field is read with getString, which throws if a key is
                                    // absent. The loop then stops at that element, and the alerts
                                    // added before it stay in data without a new adapter being
                                    // set.
                                    for (int i=0;i<jArray.length();i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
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
                                        data.add(x);
                                    }

                                }else{

                                    // tampilkan belum ada data
                                    tvKosong.setVisibility(View.VISIBLE);
                                    rvData.setVisibility(View.GONE);
                                }
                            }else{

                                // tampilkan belum ada data
                                tvKosong.setVisibility(View.VISIBLE);
                                rvData.setVisibility(View.GONE);
                            }

                            // kita bind datanya ke view
                            CustomAdapter adapter = new CustomAdapter();
                            rvData.setAdapter(adapter);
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
     * An inner class, so it uses the activity's context c, rvData and the static data list rather
     * than holding its own copy.
     */
    class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        public CustomAdapter() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvData.getLayoutManager();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry reports the loading type, but onCreateViewHolder inflates item_alert
            // and a UserViewHolder for every type.
            return data.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View v = LayoutInflater.from(c).inflate(R.layout.item_alert, parent, false);
            vh = new UserViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Alert x = data.get(position);
            UserViewHolder mHolder = (UserViewHolder) holder;

            mHolder.tvJudul.setText(x.getAlertName());
            // status_active is parsed as an integer and shifted to a zero-based index, e.g. "1"
            // becomes index 0 for RbHelper.dataStatusAlert. A non-numeric value throws
            // NumberFormatException here, outside the try below.
            String status = RbHelper.dataStatusAlert(Integer.parseInt(x.getAlertStatus())-1);
            mHolder.tvTipe.setText("Tipe "+x.getAlertLevelNama()+" | "+status);
            try {
                // Date and time strings are joined with no separator before formatting, e.g.
                // start_date followed directly by start_time. If formatting throws, tvTanggal is
                // not set in this bind.
                String mulai = RbHelper.tglJamToInd4(x.getAlertTglMulai() + x.getAlertWaktuMulai());
                String selesai = RbHelper.tglJamToInd4(x.getAlertTglSelesai() + x.getAlertWaktuSelesai());
                mHolder.tvTanggal.setText(mulai + " - " + selesai);
            }catch (Exception er){
                er.printStackTrace();
            }

            ColorGenerator generator = ColorGenerator.MATERIAL;
            // The icon letter is the uppercased first character of the level name, e.g. a name
            // starting with "s" gives "S". An empty level name would make substring throw.
            String huruf = x.getAlertLevelNama().substring(0,1).toUpperCase();
            generator.getRandomColor();
            // getColor picks from the MATERIAL palette by the key's hash, so the same letter gets
            // the same color on every row.
            int color2 = generator.getColor(huruf);
            // buat bulat
            TextDrawable drawable = TextDrawable.builder().buildRound(huruf, color2);
            mHolder.ivCover.setImageDrawable(drawable);

            // The listener captures this row's Alert. The id is passed as the "id" extra, which
            // DetailAlertActivity reads in its onCreate.
            mHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    Intent i = new Intent(c, DetailAlertActivity.class);
                    i.putExtra("id", x.getIdAlert());
                    startActivity(i);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Guards against a list that has not been created yet. When it is null no rows are
            // requested.
            return data == null ? 0 : data.size();
        }

        /**
         * Looks up the five item_alert views once per holder, so binding only sets text, icons and
         * listeners.
         */
        class UserViewHolder extends RecyclerView.ViewHolder {
            public TextView tvJudul, tvTanggal;
            public LinearLayout container;
            public TextView tvTipe;
            public ImageView ivCover;
            public UserViewHolder(View v) {
                super(v);
                tvJudul = v.findViewById(R.id.tvJudul);
                tvTanggal = v.findViewById(R.id.tvTanggal);
                container = v.findViewById(R.id.container);
                tvTipe = v.findViewById(R.id.tvTipe);
                ivCover = v.findViewById(R.id.ivCover);
            }
        }
    }
}
