/*
 * Lists the user's message rooms fetched from the server, one row per room showing the other
 * user's name, a message and its time. getData runs from onCreate and from pull-to-refresh: it
 * clears the shared list, fills it from the response on the UI thread and sets a new CustomAdapter
 * over it. A tap opens PesanDetailActivity with the room id and the other user's id, the same
 * idRoom and idUsernya extras that NotifikasiActivity sends for a Chat notification.
 */
package com.mellerix.ercode.komoditas.activities.pesan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Pesan;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's conversations, the latest first, each with the other party and the last message; a tap opens it.
 */
public class PesanActivity extends BaseActivity {
    private TextView tvKosong;
    private RecyclerView rvData;
    private SwipeRefreshLayout swRefresh;
    /**
     * Shared by getData and CustomAdapter; the adapter reads it by position, and it is cleared at
     * the start of every load.
     */
    private ArrayList<Pesan> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesan);
        actionBarAtas();
        drawerMenu();
        menuBawah(3);
        setupView();
        getData();
    }

    private void setupView() {
        rvData = (RecyclerView) findViewById(R.id.rvData);
        rvData.setLayoutManager(new LinearLayoutManager(c));
        swRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared here because getData switches the spinner on again itself.
                swRefresh.setRefreshing(false);
                getData();
            }
        });
        tvKosong = (TextView) findViewById(R.id.tvKosong);
    }

    private void getData() {
        data.clear();
        // The query carries the session's user id and token and the device UID.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Message/get_room?username=" + sesi.getIDUser()
                + "&token=" + sesi.getToken() + "&device=" + RbHelper.getUID(c);
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : " + url);
        swRefresh.setRefreshing(true);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure stops the spinner and shows a toast; data stays
                        // cleared.
                        swRefresh.setRefreshing(false);
                        RbHelper.pesan(c, "Error connection take data.");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body of any HTTP response is read and parsed; there is no status check.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.setRefreshing(false);
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // When success is false the loop is skipped, so data stays empty and
                            // the empty text shows.
                            if (json.getBoolean("success")) {
                                JSONArray jArray = json.getJSONArray("data");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObj = jArray.getJSONObject(i);
                                    Pesan x = new Pesan();
                                    x.setIdPesan(jObj.getString("id_room"));
                                    // id_user is stored as the username and later sent as
                                    // idUsernya; name is only the displayed name.
                                    x.setUsername(jObj.getString("id_user"));
                                    x.setUserNama(jObj.getString("name"));
                                    x.setPesanIsi(jObj.getString("message"));
                                    x.setPesanTanggal(jObj.getString("created_at"));
                                    data.add(x);
                                }
                            }
                            // Visibility is set both ways, so a reload that finds rooms hides the
                            // empty text again.
                            tvKosong.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                            // A new adapter is set even when the list is empty, replacing the rows
                            // from the previous load.
                            rvData.setAdapter(new CustomAdapter());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                    }
                });
            }
        });
    }

    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.PesanViewHolder> {

        @Override
        public PesanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Shares the item_broadcast layout with the notification list: tvJudul holds the name
            // and tvSender the message.
            return new PesanViewHolder(LayoutInflater.from(c).inflate(R.layout.item_broadcast, parent, false));
        }

        @Override
        public void onBindViewHolder(PesanViewHolder holder, int position) {
            final Pesan x = data.get(position);
            holder.tvNama.setText(x.getUserNama());
            holder.tvIsi.setText(x.getPesanIsi());
            // The message time is formatted for display by RbHelper.tglJamToInd.
            holder.tvTanggal.setText(RbHelper.tglJamToInd(x.getPesanTanggal()));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    // x is final, so each row opens its own room with its own other user.
                    Intent i = new Intent(c, PesanDetailActivity.class);
                    i.putExtra("idRoom", x.getIdPesan());
                    i.putExtra("idUsernya", x.getUsername());
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class PesanViewHolder extends RecyclerView.ViewHolder {
            TextView tvNama, tvIsi, tvTanggal;
            RelativeLayout container;

            PesanViewHolder(View v) {
                super(v);
                tvNama = (TextView) v.findViewById(R.id.tvJudul);
                tvIsi = (TextView) v.findViewById(R.id.tvSender);
                tvTanggal = (TextView) v.findViewById(R.id.tvTanggal);
                container = (RelativeLayout) v.findViewById(R.id.container);
            }
        }
    }
}
