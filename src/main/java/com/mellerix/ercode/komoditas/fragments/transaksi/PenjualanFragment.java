/*
 * Lists the signed-in user's sales transactions in a swipe-to-refresh RecyclerView, using the same
 * layouts and flow as the purchase screen. getData asks the server for transaction_type=sell and
 * reads each entry's purchase_* and buyer/seller keys into Pembelian objects held in a static
 * list. CustomAdapter then shows each row with its buyer's name. A tap opens
 * DetailPembelianActivity with the row position and a FROM value of 2.
 */
package com.mellerix.ercode.komoditas.fragments.transaksi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.activities.transaksi.DetailPembelianActivity;
import com.mellerix.ercode.komoditas.base.BaseFragment;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Pembelian;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PenjualanFragment extends BaseFragment {

    private RecyclerView rvData;
    /**
     * Static and public, so this class's instances share one list apart from PembelianFragment's.
     * Each call to setupView replaces it, and CustomAdapter always reads the current one.
     */
    public static ArrayList<Pembelian> data;
    private SwipeRefreshLayout swRefresh;

    /**
     * Shown, with rvData hidden, only when the reply's "success" flag is false.
     */
    private TextView tvKosong;

    public PenjualanFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pembelian, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before getData, which uses the views and the list that setupView assigns.
        setupView(view);

        getData();
    }

    private void setupView(View v) {
        rvData = (RecyclerView) v.findViewById(R.id.rvData);
        rvData.setLayoutManager(new LinearLayoutManager(c));
        swRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);

        // The listener is attached from a posted runnable, so pull-to-refresh only reloads after
        // the UI thread has run that message.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // Stops the gesture's spinner before getData posts its own
                                // setRefreshing(true), which the network callbacks later clear.
                                swRefresh.setRefreshing(false);
                                getData();
                            }
                        }
                );
            }
        });
        tvKosong = (TextView) v.findViewById(R.id.tvKosong);
        tvKosong.setVisibility(View.GONE);

        // Each new view starts with an empty list, so getData can clear it straight away.
        data = new ArrayList<>();
    }

    private void getData(){
        // Empties the list and notifies any attached adapter before the request, so stale rows
        // disappear at once. The first load has no adapter, hence the null check.
        data.clear();
        if (rvData.getAdapter() != null) rvData.getAdapter().notifyDataSetChanged();
        tvKosong.setVisibility(View.GONE);
        rvData.setVisibility(View.VISIBLE);

        // Only the transaction_type value "sell" sets this request apart from the purchase
        // screen's.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Transactionhistory/get_transaction_history?transaction_type=sell&" +
                "user_id="+sesi.getIDUser()+
                "&token="+sesi.getSession()+
                "&device="+RbHelper.getUID(c);
        Request request = new Request.Builder()
                .url(url)
                .build();
        // log the url without the session token
        RbHelper.pre("url : " + url.substring(0, url.indexOf("&token=")));

        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setRefreshing(true);
            }
        });
        // Both callbacks run on an OkHttp background thread, so every view change is sent back
        // through runOnUiThread or a view post.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Skips all handling once the fragment has no activity, leaving the spinner
                // untouched.
                if (getActivity() == null) return;
                e.printStackTrace();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swRefresh.setRefreshing(false);
                            }
                        });
                        RbHelper.pesan(c,"Error " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Guards the getActivity() call below, which would be null once the fragment is
                // detached.
                if (getActivity() == null) return;
                swRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.setRefreshing(false);
                    }
                });
                // A non-2xx status is thrown as IOException after the spinner is posted off. No
                // toast or empty view follows on this path.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                } else {
                    // Reads the whole body on the background thread. Only the resulting string
                    // reaches the UI-thread parser.
                    final String responseData = response.body().string();
                    RbHelper.pre("response : " + responseData);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(responseData);
                                // A missing or non-boolean "success" throws JSONException and
                                // shows the parsing-error message.
                                boolean isSuccess = json.getBoolean("success");
                                // Success with an empty array leaves an empty, visible list and
                                // keeps tvKosong hidden.
                                if (isSuccess) {
                                    tvKosong.setVisibility(View.GONE);
                                    rvData.setVisibility(View.VISIBLE);
                                    JSONArray jArray = json.getJSONArray("data");
                                    for (int i = 0; i < jArray.length(); i++) {
                                        // Sales entries are read with the same purchase_date,
                                        // purchase_code and other keys as purchases. Any missing
                                        // key throws, keeps the entries already added in data, and
                                        // skips the setAdapter call below.
                                        JSONObject jObj = jArray.getJSONObject(i);

                                        Pembelian x = new Pembelian();
                                        x.setTanggal(jObj.getString("purchase_date"));
                                        x.setKode(jObj.getString("purchase_code"));
                                        x.setTotal(jObj.getString("total_amount"));
                                        x.setStatusName(jObj.getString("status_name"));
                                        x.setStatusDate(jObj.getString("status_date"));
                                        x.setBuyerId(jObj.getString("buyer_user_id"));
                                        x.setBuyerName(jObj.getString("buyer_full_name"));
                                        x.setBuyerAddressType(jObj.getString("buyer_address_type"));
                                        x.setBuyerAddress(jObj.getString("buyer_address"));
                                        x.setBuyerKodePos(jObj.getString("buyer_postal_code"));
                                        x.setBuyerPhone(jObj.getString("buyer_phone"));
                                        x.setSellerId(jObj.getString("seller_user_id"));
                                        x.setSellerName(jObj.getString("seller_full_name"));

                                        data.add(x);
                                    }
                                } else {
                                    tvKosong.setVisibility(View.VISIBLE);
                                    rvData.setVisibility(View.GONE);
                                }
                                // Setting a new adapter over the filled static list is what
                                // redraws the rows.
                                CustomAdapter adapter = new CustomAdapter();
                                rvData.setAdapter(adapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RbHelper.pesan(c, "Error parsing data, please try again.");
                            } catch (Exception e) {
                                e.printStackTrace();
                                RbHelper.pesan(c, "username or password invalid.");
                            }
                        }
                    });
                }
            }
        });
    }

    class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        public CustomAdapter() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvData.getLayoutManager();
        }
        @Override
        public int getItemViewType(int position) {
            // Returns VIEW_TYPE_LOADING only for a null entry. onCreateViewHolder ignores viewType
            // either way.
            return data.get(position) == null? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.item_whislist, parent, false);

            return new UserViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Reads from the static list by bind position, so data must match the count last
            // reported.
            final Pembelian x = data.get(position);
            UserViewHolder mHolder = (UserViewHolder) holder;
            mHolder.tvJudul.setText(x.getKode());
            mHolder.tvKategori.setText("Total " + " Rp. " + RbHelper.toRupiahFormat2(x.getTotal()));
            // Sales rows name the buyer on this line, where purchase rows name the seller.
            mHolder.tvUnit.setText("Status " +x.getStatusName()+", Pembeli "+x.getBuyerName());
            mHolder.tvTanggal.setText(RbHelper.tglFromSas2(x.getTanggal()));

            mHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(btnAnimasi);
                    Intent i = new Intent(c, DetailPembelianActivity.class);
                    // FROM is 2 here, which marks a sale, against 1 from PembelianFragment. The
                    // position is the one captured when the row was bound.
                    i.putExtra(Constant.POSISI, position);
                    i.putExtra(Constant.FROM, 2);
                    startActivity(i);
                }
            });
            mHolder.ivMore.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // Gives 0 while the static field is null, and otherwise the list's current size.
            return (data == null ? 0 : data.size());
        }

        class UserViewHolder extends RecyclerView.ViewHolder {
            public TextView tvJudul;
            public TextView tvKategori;
            public TextView tvUnit;
            public TextView tvTanggal;
            public ImageView ivPict;
            public ImageView ivMore;
            public RelativeLayout container;

            public UserViewHolder(View v) {
                super(v);
                tvJudul = (TextView) v.findViewById(R.id.tvJudul);
                // tvKategori is the view with id tvProvinsi, and onBindViewHolder writes the total
                // into it.
                tvKategori = (TextView) v.findViewById(R.id.tvProvinsi);
                tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                tvTanggal = (TextView) v.findViewById(R.id.tvTanggal);
                ivPict = (ImageView) v.findViewById(R.id.ivCover);
                ivMore = (ImageView) v.findViewById(R.id.ivMore);
                container = (RelativeLayout) v.findViewById(R.id.container);
            }
        }
    }
}
