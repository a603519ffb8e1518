/*
 * Lists the session user's stores in a pull-to-refresh RecyclerView, with actions to add, open or
 * edit a store. getData clears the static data list and requests the store endpoint with the user
 * id, token and device id. On the UI thread it appends one Toko per JSON item, toggles the empty
 * text and attaches a new CustomAdapter. The adapter reads data directly, and its edit action
 * passes a row position that indexes that same static list.
 */
package com.mellerix.ercode.komoditas.fragments.pengaturan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.activities.toko.AddTokoActivity;
import com.mellerix.ercode.komoditas.activities.toko.DetailTokoActivity;
import com.mellerix.ercode.komoditas.base.BaseFragment;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Toko;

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
 * The member's own stores: open one, edit one, or add a new one.
 */
public class TokoFragment extends BaseFragment {
    private TextView tvKosong;
    private RecyclerView rvData;
    private SwipeRefreshLayout swRefresh;
    /**
     * Public and static, so it is shared beyond this instance; getData refills it, and the adapter
     * indexes it by position.
     */
    public static ArrayList<Toko> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toko, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvData = (RecyclerView) view.findViewById(R.id.rvData);
        rvData.setLayoutManager(new LinearLayoutManager(c));
        swRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once instead of when the response arrives; the reload
                // then runs in the background.
                swRefresh.setRefreshing(false);
                getData();
            }
        });
        tvKosong = (TextView) view.findViewById(R.id.tvKosong);
        Button btnTambah = (Button) view.findViewById(R.id.btnTambah);
        btnTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                startActivity(new Intent(c, AddTokoActivity.class));
            }
        });
        getData();
    }

    private void getData() {
        // Cleared before the request so the response's rows do not pile onto those from the
        // previous load.
        data.clear();
        // The region filters are sent empty; the device value is ANDROID_ID, or "0" when that is
        // null.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Store/get_store?province=&regency=&district=&village=&username="
                + sesi.getIDUser() + "&token=" + sesi.getToken() + "&device=" + RbHelper.getUID(c);
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : " + url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // When success is false nothing is added, so data stays empty and the
                            // empty-state text appears without a toast.
                            if (json.getBoolean("success")) {
                                JSONArray jArray = json.getJSONArray("data");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObj = jArray.getJSONObject(i);
                                    Toko x = new Toko();
                                    x.setIdToko(jObj.getString("store_id"));
                                    x.setTokoNama(jObj.getString("name"));
                                    x.setTokoAlamat(jObj.getString("address"));
                                    data.add(x);
                                }
                            }
                            // For example, zero stores show tvKosong; three stores hide it and
                            // show three rows.
                            tvKosong.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                            // A fresh adapter is attached on every load instead of notifying the
                            // old one, so all rows are rebound from data.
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
     * Keeps no copy of its own; every count and row comes straight from the outer static data
     * list.
     */
    class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.TokoViewHolder> {

        @Override
        public TokoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TokoViewHolder(LayoutInflater.from(c).inflate(R.layout.item_toko, parent, false));
        }

        @Override
        public void onBindViewHolder(TokoViewHolder holder, final int position) {
            // The row's store and position are captured as finals for the click listeners below.
            final Toko x = data.get(position);
            holder.tvJudul.setText(x.getTokoNama());
            holder.tvAlamat.setText(x.getTokoAlamat());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    Intent i = new Intent(c, DetailTokoActivity.class);
                    // The store id travels under the extra key "idPasar".
                    i.putExtra("idPasar", x.getIdToko());
                    startActivity(i);
                }
            });
            holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    // Editing reuses the add screen, marked by isEdit, and sends the row position
                    // under Constant.POSISI rather than the store id, so that position refers to
                    // the static data list.
                    Intent i = new Intent(c, AddTokoActivity.class);
                    i.putExtra("isEdit", true);
                    i.putExtra(Constant.POSISI, position);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Holds the row's views, looked up once when the row is inflated.
         */
        class TokoViewHolder extends RecyclerView.ViewHolder {
            TextView tvJudul, tvAlamat, tvEdit;
            RelativeLayout container;

            TokoViewHolder(View v) {
                super(v);
                tvJudul = (TextView) v.findViewById(R.id.tvJudul);
                tvAlamat = (TextView) v.findViewById(R.id.tvAlamat);
                tvEdit = (TextView) v.findViewById(R.id.tvEdit);
                container = (RelativeLayout) v.findViewById(R.id.container);
            }
        }
    }
}
