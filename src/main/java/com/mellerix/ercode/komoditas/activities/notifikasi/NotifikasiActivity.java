/*
 * Fetches the signed-in user's notifications from the server and shows them in a RecyclerView,
 * with a text view for the empty case. onCreate sets up the shared screen chrome from
 * BaseActivity, wires the views and then calls getData; pull-to-refresh calls getData again.
 * getData clears the shared list, parses each response item into a Notifikasi on the UI thread and
 * installs a new CustomAdapter over that list. A tap on a row passes its model to buka, which
 * picks the screen to open from the notification code.
 */
package com.mellerix.ercode.komoditas.activities.notifikasi;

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
import com.mellerix.ercode.komoditas.TransaksiActivity;
import com.mellerix.ercode.komoditas.activities.alert.DetailAlertActivity;
import com.mellerix.ercode.komoditas.activities.broadcast.BroadcastActivity;
import com.mellerix.ercode.komoditas.activities.pesan.PesanDetailActivity;
import com.mellerix.ercode.komoditas.activities.price.PriceActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Notifikasi;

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
 * The user's notifications, newest first; a tap opens what the notification names.
 */
public class NotifikasiActivity extends BaseActivity {
    private TextView tvKosong;
    private RecyclerView rvData;
    private SwipeRefreshLayout swRefresh;
    /**
     * Filled by getData and read by CustomAdapter by position; cleared at the start of every load.
     */
    private ArrayList<Notifikasi> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi);
        actionBarAtas();
        drawerMenu();
        menuBawah(1);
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
        // Cleared before the request goes out, so a failed or unparsable response leaves data
        // empty.
        data.clear();
        // The query carries the session's user id and token and the device UID.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Notification/get_notification?username=" + sesi.getIDUser()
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
                        swRefresh.setRefreshing(false);
                        // A network failure shows a toast but leaves tvKosong as it was.
                        RbHelper.pesan(c, "Error connection take data.");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // There is no status check: the body of any HTTP response is read and parsed as
                // JSON.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.setRefreshing(false);
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // When success is false the loop is skipped, so data stays empty and
                            // the empty text appears.
                            if (json.getBoolean("success")) {
                                JSONArray jArray = json.getJSONArray("data");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObj = jArray.getJSONObject(i);
                                    Notifikasi x = new Notifikasi();
                                    // id_type is kept as one generic reference whose meaning
                                    // depends on code; buka uses it as a room id, an alert id or a
                                    // date.
                                    x.setIdNotif(jObj.getString("id_notification"));
                                    x.setNotifNama(jObj.getString("name"));
                                    x.setNotifCode(jObj.getString("code"));
                                    x.setNotifFrom(jObj.getString("send_from"));
                                    x.setNotifText(jObj.getString("text"));
                                    x.setNotifIdTipe(jObj.getString("id_type"));
                                    x.setCreatedAt(jObj.getString("created_at"));
                                    data.add(x);
                                }
                            }
                            // Visibility is set both ways, so a reload that finds rows hides the
                            // empty text again; rvData itself stays visible throughout.
                            tvKosong.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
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

    /**
     * Matches the code case-insensitively, so "chat" and "CHAT" both open a conversation; any
     * other code leaves i null and the tap does nothing. Chat uses id_type as the room and
     * send_from as the other user, Harga sends id_type as the tanggal extra together with FROM set
     * to 2, Order opens the transaction screen on posisiMenuTab 2, and Broadcast passes no extras.
     */
    private void buka(Notifikasi x) {
        Intent i = null;
        String kode = x.getNotifCode();
        if (kode.equalsIgnoreCase("Order")) {
            i = new Intent(c, TransaksiActivity.class);
            i.putExtra("posisiMenuTab", 2);
        } else if (kode.equalsIgnoreCase("Chat")) {
            i = new Intent(c, PesanDetailActivity.class);
            i.putExtra("idRoom", x.getNotifIdTipe());
            i.putExtra("idUsernya", x.getNotifFrom());
        } else if (kode.equalsIgnoreCase("Alert")) {
            i = new Intent(c, DetailAlertActivity.class);
            i.putExtra("id", x.getNotifIdTipe());
        } else if (kode.equalsIgnoreCase("Broadcast")) {
            i = new Intent(c, BroadcastActivity.class);
        } else if (kode.equalsIgnoreCase("Harga")) {
            i = new Intent(c, PriceActivity.class);
            i.putExtra(Constant.FROM, 2);
            i.putExtra("tanggal", x.getNotifIdTipe());
        }
        if (i != null) startActivity(i);
    }

    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.NotifViewHolder> {

        @Override
        public NotifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the broadcast item layout; the view with id tvSender shows the notification
            // text.
            return new NotifViewHolder(LayoutInflater.from(c).inflate(R.layout.item_broadcast, parent, false));
        }

        @Override
        public void onBindViewHolder(NotifViewHolder holder, int position) {
            final Notifikasi x = data.get(position);
            holder.tvJudul.setText(x.getNotifNama());
            holder.tvIsi.setText(x.getNotifText());
            // created_at is formatted for display by RbHelper.tglJamToInd.
            holder.tvTanggal.setText(RbHelper.tglJamToInd(x.getCreatedAt()));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    // x is final, so each row's listener keeps its own model.
                    buka(x);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class NotifViewHolder extends RecyclerView.ViewHolder {
            TextView tvJudul, tvIsi, tvTanggal;
            RelativeLayout container;

            NotifViewHolder(View v) {
                super(v);
                tvJudul = (TextView) v.findViewById(R.id.tvJudul);
                tvIsi = (TextView) v.findViewById(R.id.tvSender);
                tvTanggal = (TextView) v.findViewById(R.id.tvTanggal);
                container = (RelativeLayout) v.findViewById(R.id.container);
            }
        }
    }
}
