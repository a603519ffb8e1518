/*
 * Loads the signed-in user's planting-area records from the server and lists them in a
 * RecyclerView, sending one request for each tab choice. The selected tab index (0, 1 or 2) starts
 * from the Constant.POSISI_MENU extra and is sent as the status query parameter. Switching tabs or
 * pulling to refresh runs getData again: it clears the shared data list, fetches, parses on the UI
 * thread and installs a fresh CustomAdapter over that same list. Tapping a row starts
 * LuasTanamDetailActivity with the row's village id, date and category id.
 */
package com.mellerix.ercode.komoditas.activities.luastanam;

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
import com.mellerix.ercode.komoditas.models.LuasTanam;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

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
 * Planting and harvest records; the tabs ("posisiMenuTab") show all of them, those still growing
 * (no harvest date yet) or those harvested. A tap opens the record in detail.
 */
public class LuasTanamActivity extends BaseActivity implements MaterialTabListener {
    private ImageView ivBack;
    private MaterialTabHost tabHost;
    private RecyclerView rvData;
    private SwipeRefreshLayout swRefresh;
    private TextView tvKosong;
    /**
     * Index of the selected tab in menuTab, sent unchanged as the status parameter; reordering
     * menuTab changes which status each label requests.
     */
    private int posisiTab = 0;
    private String[] menuTab = {"Semua", "Tanam", "Panen"};
    /**
     * One list shared by getData, which fills it, and CustomAdapter, which reads it by position;
     * it is cleared at the start of every load.
     */
    private ArrayList<LuasTanam> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luas_tanam);
        // Starts on tab 0 when the launching intent carries no Constant.POSISI_MENU extra.
        posisiTab = getIntent().getIntExtra(Constant.POSISI_MENU, 0);
        actionBarAtas();
        drawerMenu();
        setupView();
        getData();
    }

    private void setupView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });
        tabHost = (MaterialTabHost) findViewById(R.id.tabHost);
        for (String judul : menuTab) {
            tabHost.addTab(tabHost.newTab().setText(judul).setTabListener(this));
        }
        tabHost.setSelectedNavigationItem(posisiTab);

        rvData = (RecyclerView) findViewById(R.id.rvData);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        swRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The listener clears the indicator and getData switches it on again, so swipe
                // loads and tab loads go through the same spinner handling.
                swRefresh.setRefreshing(false);
                getData();
            }
        });
        tvKosong = (TextView) findViewById(R.id.tvKosong);
        tvKosong.setVisibility(View.GONE);
    }

    /**
     * Resets the views to list mode before requesting, so an earlier empty result does not hide
     * the new one; the empty text comes back only if the new response yields no rows.
     */
    private void getData() {
        data.clear();
        tvKosong.setVisibility(View.GONE);
        rvData.setVisibility(View.VISIBLE);

        // The query carries the session's user id and token, the tab index as status and the
        // device UID from RbHelper.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pertanian/get_pertanian?username=" + sesi.getIDUser()
                + "&status=" + posisiTab + "&token=" + sesi.getToken() + "&device=" + RbHelper.getUID(c);
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : " + url);
        // Posted to the view's message queue rather than set directly, so the indicator is
        // switched on once the view is attached, including on the first call from onCreate.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setRefreshing(true);
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A status outside the 2xx range throws here, before the body is read or any UI
                // work is queued.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                // The body is read on OkHttp's background thread; only the resulting string is
                // handed to runOnUiThread.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            swRefresh.setRefreshing(false);
                            JSONObject json = new JSONObject(responseData);
                            // When success is false the loop runs over an empty array, which
                            // leaves data empty and shows tvKosong below; for example
                            // {"success":false} gives zero rows.
                            JSONArray jArray = json.getBoolean("success") ? json.getJSONArray("data") : new JSONArray();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                // Every key must be present in each item or getString throws
                                // JSONException and the parse error message appears. The
                                // constructor order is date, village, category, predicted harvest
                                // date, planted area, harvested area, category id, village id.
                                data.add(new LuasTanam(jObj.getString("date"), jObj.getString("village_name"), jObj.getString("category_name"),
                                        jObj.getString("harvest_prediction_date"), jObj.getString("planting_spacious"),
                                        jObj.getString("harvest_spacious"), jObj.getString("id_category"), jObj.getString("id_villages")));
                            }
                            if (data.isEmpty()) {
                                tvKosong.setVisibility(View.VISIBLE);
                                rvData.setVisibility(View.GONE);
                            }
                            // A new adapter is set even when the list is empty, so the
                            // RecyclerView drops rows from the previous load.
                            rvData.setAdapter(new CustomAdapter());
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

    @Override
    public void onTabSelected(MaterialTab tab) {
        // The position indexes menuTab directly, so selecting the third tab requests status=2.
        posisiTab = tab.getPosition();
        getData();
    }

    @Override
    public void onTabReselected(MaterialTab tab) {
    }

    @Override
    public void onTabUnselected(MaterialTab tab) {
    }

    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.UserViewHolder> {

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(LayoutInflater.from(c).inflate(R.layout.item_alert, parent, false));
        }

        @Override
        public void onBindViewHolder(UserViewHolder holder, int position) {
            final LuasTanam x = data.get(position);
            // The title joins category and village with a dash, e.g. "Jagung - Desa A".
            holder.tvJudul.setText(x.getCategoryName() + " - " + x.getVillageName());
            // The areas are the server's strings with "ha" appended; no number formatting is
            // applied.
            holder.tvTipe.setText("Luas tanam " + x.getLuasTanam() + " ha | Luas panen " + x.getLuasPanen() + " ha");
            holder.tvTanggal.setText(RbHelper.tglToIndMellerix(x.getDate()) + " | Perkiraan panen " + RbHelper.tglToIndMellerix(x.getPrediksiPanen()));

            // Takes the first character of the category name, uppercased, so "jagung" gives "J";
            // an empty name gives "?", so substring is never called on an empty string.
            String huruf = x.getCategoryName().isEmpty() ? "?" : x.getCategoryName().substring(0, 1).toUpperCase();
            // ColorGenerator.MATERIAL.getColor derives the colour from the key, so the same letter
            // keeps the same colour across rows and reloads.
            holder.ivCover.setImageDrawable(TextDrawable.builder().buildRound(huruf, ColorGenerator.MATERIAL.getColor(huruf)));

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    // x is final, so each row's listener captures its own model; village id, date
                    // and category id are the extras the detail screen receives for this record.
                    Intent i = new Intent(c, LuasTanamDetailActivity.class);
                    i.putExtra(Constant.ID_VILLAGE, x.getIdVillage());
                    i.putExtra(Constant.TANGGAL, x.getDate());
                    i.putExtra(Constant.ID_CATEGORY, x.getIdCategory());
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class UserViewHolder extends RecyclerView.ViewHolder {
            public TextView tvJudul, tvTanggal, tvTipe;
            public LinearLayout container;
            public ImageView ivCover;

            public UserViewHolder(View v) {
                super(v);
                tvJudul = (TextView) v.findViewById(R.id.tvJudul);
                tvTanggal = (TextView) v.findViewById(R.id.tvTanggal);
                tvTipe = (TextView) v.findViewById(R.id.tvTipe);
                container = (LinearLayout) v.findViewById(R.id.container);
                ivCover = (ImageView) v.findViewById(R.id.ivCover);
            }
        }
    }
}
