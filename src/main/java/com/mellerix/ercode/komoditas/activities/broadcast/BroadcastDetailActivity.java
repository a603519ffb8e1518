/*
 * Shows one broadcast message, fetched by the id passed in the launching intent. onCreate binds
 * the views and reads the "id" extra, then calls getData. getData builds the detail URL, shows the
 * swipe-refresh spinner and enqueues an OkHttp request. The callback moves back to the UI thread
 * to stop the spinner, parse the JSON and fill the title, date, sender and body views, or to
 * reveal the empty-state text. Pull-to-refresh repeats the same request, and every response
 * overwrites the one Broadcast instance held by the activity.
 */
package com.mellerix.ercode.komoditas.activities.broadcast;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Broadcast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastDetailActivity extends BaseActivity {

    private TextView tvBreadcumb,tvJudul,tvTanggal,tvIsi,tvSender,tvKosong;
    private ImageView ivBack;
    private SwipeRefreshLayout swRefresh;

    /**
     * Filled from the intent in onCreate; if the "id" extra is absent, getStringExtra gives null
     * and string concatenation puts the text "null" into the query.
     */
    private String idBroadcast = "";
    private Broadcast broadcast = new Broadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast_detail);

        setupView();
        // The id must be read before getData, because the request URL is built from it.
        idBroadcast = getIntent().getStringExtra("id");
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
            }
        });

        tvJudul = (TextView) findViewById(R.id.tvJudul);
        tvTanggal = (TextView) findViewById(R.id.tvTanggal);
        tvIsi = (TextView) findViewById(R.id.tvIsi);
        tvSender = (TextView) findViewById(R.id.tvSender);
        swRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the gesture's own spinner at once; getData then posts setRefreshing(true)
                // again for the duration of the request.
                swRefresh.setRefreshing(false);
                getData();
            }
        });

        tvKosong = (TextView) findViewById(R.id.tvKosong);
        tvKosong.setVisibility(View.GONE);
    }

    private void getData(){
        // Hidden on each reload, so an empty result from an earlier attempt doesn't stay on screen
        // while new data loads.
        tvKosong.setVisibility(View.GONE);
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Broadcast/get_detail_broadcast?id_broadcast="+idBroadcast;
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : "+url);

        // Queued through the view rather than called directly, so the spinner change runs on the
        // UI thread after work already pending for the view.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setRefreshing(true);
            }
        });

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                // OkHttp runs onFailure on a background thread, so the spinner and the toast are
                // handled on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swRefresh.setRefreshing(false);
                            }
                        });

                        RbHelper.pesan(c,"Error "+e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The spinner is stopped before the status check, so it also stops when the server
                // answers with a non-2xx code and the method throws below.
                swRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.setRefreshing(false);
                    }
                });

                if(!response.isSuccessful()){
                    throw new IOException("Unexpected code "+response);
                }
                // The body is read here on the background thread; only the finished string is
                // handed to the UI thread.
                final String responseData = response.body().string();

                RbHelper.pre("response : "+responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject json = new JSONObject(responseData);
                            // A false "success" flag and a missing "data" key both show the empty
                            // text; a present but empty "data" array makes getJSONObject(0) throw
                            // and ends in the parse-error toast instead.
                            if(json.getBoolean("success")){
                                tvKosong.setVisibility(View.GONE);
                                if(json.has("data")){
                                    JSONArray jsonArray = json.getJSONArray("data");
                                    // Only the first element of the array is used.
                                    JSONObject jObj = jsonArray.getJSONObject(0);
                                    broadcast.setIdBroadcast(jObj.getString("id_broadcast"));
                                    broadcast.setBroadcastJudul(jObj.getString("judul"));
                                    broadcast.setBroadcastTanggal(jObj.getString("tanggal"));
                                    broadcast.setBroadcastIsi(jObj.getString("konten"));
                                    broadcast.setBroadcastFrom(jObj.getString("penerima"));

                                    tvJudul.setText(broadcast.getBroadcastJudul());
                                    tvTanggal.setText(RbHelper.tglJamToInd(broadcast.getBroadcastTanggal()));
                                    // The sender label comes from the intent's "sender" extra, not
                                    // from the "penerima" value stored just above.
                                    tvSender.setText("Pengirim: "+getIntent().getStringExtra("sender"));
                                    tvIsi.setText(broadcast.getBroadcastIsi());

                                }else{
                                    tvKosong.setVisibility(View.VISIBLE);
                                }
                            }else{
                                tvKosong.setVisibility(View.VISIBLE);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error parsing data, please try again.");
                        }catch (Exception e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"error get data.");
                        }
                    }
                });
            }
        });
    }
}
