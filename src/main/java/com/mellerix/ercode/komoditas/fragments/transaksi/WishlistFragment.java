/*
 * Shows the signed-in user's wishlist in a pull-to-refresh list fetched from the server, and lets
 * each row be deleted, moved into the cart, or ordered for payment. onViewCreated wires the views
 * and then calls getData, which empties the shared static list, requests the wishlist over OkHttp,
 * parses the JSON reply on the UI thread into Transaksi objects and installs a fresh
 * CustomAdapter. Each of the three row actions empties the list and sends one GET request. On
 * success it either reloads through getData or opens PembayaranActivity and finishes the host
 * activity. Every network callback returns early when the fragment has no activity, and it moves
 * view work onto the UI thread.
 */
package com.mellerix.ercode.komoditas.fragments.transaksi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.activities.produk.ProdukDetailActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.PembayaranActivity;
import com.mellerix.ercode.komoditas.base.BaseFragment;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Transaksi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishlistFragment extends BaseFragment {


    /**
     * Static list that backs the adapter. setupView replaces it, and getData and each row action
     * clear it at their start. Only getData's response handler fills it. Because it is static,
     * every instance of this fragment shares the same list.
     */
    public static ArrayList<Transaksi> data;

    private RecyclerView rvData;

    private SwipeRefreshLayout swRefresh;

    private TextView tvKosong;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wishlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupView must run before getData, because getData touches rvData, tvKosong, swRefresh
        // and data, which stay null until setupView assigns them.
        setupView(view);

        getData();

    }


    private void setupView(View v) {
        rvData = (RecyclerView) v.findViewById(R.id.rvData);

        rvData.setLayoutManager(new LinearLayoutManager(c));

        swRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        // The refresh listener is attached from a Runnable posted to the view's queue. It is set
        // once the current UI work has run, not during setupView itself.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // The built-in spinner is switched off here because getData switches it on
                        // again itself and switches it off from its own network callbacks.
                        swRefresh.setRefreshing(false);

                        getData();
                    }
                });
            }
        });

        tvKosong = (TextView) v.findViewById(R.id.tvKosong);
        // The empty-list message starts hidden. getData shows it only when the server reports
        // success false or returns an empty array.
        tvKosong.setVisibility(View.GONE);

        // Created before getData's first data.clear(), which would throw NullPointerException on a
        // null list.
        data = new ArrayList<Transaksi>();
    }


    /**
     * Reloads the wishlist. Old rows are removed and the adapter is notified before the request,
     * so the list is blank while loading. The reply then refills data and sets a new adapter
     * instead of notifying the current one.
     */
    private void getData() {

        data.clear();
        // On the first load no adapter exists yet, hence the null check. On later loads this tells
        // the current adapter that its rows are gone, so RecyclerView does not bind positions that
        // no longer exist.
        if (rvData.getAdapter() != null) rvData.getAdapter().notifyDataSetChanged();
        tvKosong.setVisibility(View.GONE);
        rvData.setVisibility(View.VISIBLE);

        // Example: with user id "42" the query ends in "type=wishlist&status=1&username=42".
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Purchaseorder/get_cart_wishlist?type=wishlist&status=1&username="
                + sesi.getIDUser();

        Request request = new Request.Builder().url(url).build();

        RbHelper.pre("url : " + url);

        // The true posted here is matched by a posted false in each callback below.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setRefreshing(true);
            }
        });

        // enqueue runs the call on OkHttp's background threads, so both callbacks must hop to the
        // UI thread before touching views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A detached fragment has no activity. Returning here avoids a
                // NullPointerException from getActivity().runOnUiThread, and the spinner is then
                // left as it was.
                if (getActivity() == null) return;
                e.printStackTrace();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The list was cleared before sending, so after a failure it stays empty
                        // until the next refresh, and the error text is shown.
                        swRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swRefresh.setRefreshing(false);
                            }
                        });

                        RbHelper.pesan(c, "Error " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null) return;

                // The spinner is stopped before the status check, so it also stops for an
                // unsuccessful HTTP reply even though the exception thrown next skips the rest.
                swRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.setRefreshing(false);
                    }
                });


                if (!response.isSuccessful()) {
                    // Thrown on the callback thread, this ends handling without touching the list,
                    // the adapter or the empty message. No text is shown to the user in this case.
                    throw new IOException("Unexpected code " + response);
                }

                // body().string() reads the whole body into memory and may be called only once per
                // response. It is read here on the background thread, and only the resulting
                // string is handed to the UI thread.
                final String responseData = response.body().string();

                RbHelper.pre("response : " + responseData);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject json = new JSONObject(responseData);
                            // getBoolean throws JSONException when "success" is missing or not a
                            // boolean, and that lands in the first catch below.
                            boolean hasil = json.getBoolean("success");

                            if (hasil) {

                                tvKosong.setVisibility(View.GONE);
                                rvData.setVisibility(View.VISIBLE);

                                JSONArray jArray = json.getJSONArray("data");

                                // An empty array shows the empty message. The loop below then adds
                                // nothing, and an adapter with zero rows is still set.
                                if (jArray.length() == 0) {
                                    tvKosong.setVisibility(View.VISIBLE);
                                    rvData.setVisibility(View.GONE);
                                }

                                for (int i = 0; i < jArray.length(); i++) {

                                    // Each element must carry all eighteen keys read below.
                                    // getString throws JSONException on any missing key, so rows
                                    // added earlier stay in data, but the setAdapter call below is
                                    // skipped.
                                    JSONObject jObj = jArray.getJSONObject(i);

                                    Transaksi x = new Transaksi();

                                    // The cart row id stored here is later passed by dialogDelete,
                                    // actionCart and actionBayar as wishID, and by actionBayar as
                                    // the "id" extra.
                                    x.setIdTrans(jObj.getString("id_cart"));
                                    x.setTransKode(jObj.getString("purchase_code"));
                                    x.setTransUser(jObj.getString("user_id"));
                                    x.setTransAddedDate(jObj.getString("date_added"));
                                    x.setTransQuantity(jObj.getString("quantity"));
                                    x.setTransTotal(jObj.getString("total"));
                                    x.setMinOrder(jObj.getString("min_order"));
                                    x.setTransSeller(jObj.getString("seller"));
                                    x.setTransSellerName(jObj.getString("seller_name"));
                                    x.setIdProduk(jObj.getString("id_product"));
                                    x.setProdukNama(jObj.getString("product_name"));
                                    x.setUnit(jObj.getString("unit"));
                                    x.setAmount(jObj.getString("amount"));
                                    x.setDesc(jObj.getString("description"));
                                    x.setImage(jObj.getString("image"));
                                    x.setStoreName(jObj.getString("store_name"));
                                    x.setStock(jObj.getString("stock"));
                                    x.setIdStore(jObj.getString("store_id"));

                                    data.add(x);
                                }

                            } else {
                                // A reply with success false is shown the same way as an empty
                                // list.
                                tvKosong.setVisibility(View.VISIBLE);
                                rvData.setVisibility(View.GONE);
                            }

                            // Runs in both branches. A new adapter is built on each load and reads
                            // the shared data list directly.
                            CustomAdapter adapter = new CustomAdapter();
                            rvData.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            // Any other exception raised in the block ends here with its own fixed
                            // message instead of the parsing message.
                            e.printStackTrace();
                            RbHelper.pesan(c, "username or password invalid.");
                        }
                    }
                });
            }
        });
    }


    /**
     * Asks for confirmation before deleting. Only the positive button sends the request, and the
     * negative button just closes the dialog. id is the row's cart id from getIdTrans.
     */
    private void dialogDelete(final String id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Konfirmasi Hapus");
        builder.setMessage("Apakah yakin mau hapus data ini?");
        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionDelete(id);
            }
        });

        builder.show();
    }

    /**
     * Removes one wishlist entry on the server. The list is emptied before sending and reloaded by
     * getData only on success. After a failure or a success false reply it stays empty until the
     * user pulls to refresh.
     */
    private void actionDelete(String id) {

        data.clear();
        // getAdapter() is non-null here because this method is reached only from a row's popup,
        // and rows exist only after getData has set an adapter.
        rvData.getAdapter().notifyDataSetChanged();

        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Purchaseorder/remove_cart_wishlist?wishID="
                + id + "&token=" + sesi.getToken() + "&device=" + RbHelper.getUID(c) + "&username=" + sesi.getIDUser();


        Request request = new Request.Builder().url(url).build();

        // Matched by hideLoading on each callback path that reaches the UI thread. The early
        // return taken when there is no activity skips it.
        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {

                            RbHelper.pesan(c, "Error " + e.getMessage());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                e.printStackTrace();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null) return;

                if (!response.isSuccessful()) {
                    // The code and message are read inside the posted Runnable. The IOException
                    // thrown right after only ends the background callback, and the posted
                    // Runnable still runs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            try {

                                String msg = response.message();
                                int code = response.code();
                                RbHelper.pesan(c, "Error " + code + " : " + msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    throw new IOException("Unexpected code " + response);
                }

                final String responseData = response.body().string();

                RbHelper.pre("response : " + responseData);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");

                            if (hasil) {
                                RbHelper.pesan(c, "Delete Data Berhasil");
                                // The reload refills the list that was cleared at the start of
                                // this method.
                                getData();
                            } else {
                                // On success false the list stays as cleared above.
                                RbHelper.pesan(c, "Delete data gagal");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data : " + e.getMessage());
                        }
                    }
                });
            }
        });
    }


    /**
     * Moves a wishlist entry into the cart. The product id, the row total as price, the quantity
     * and the username go into a JSON object. That object is sent as the data query parameter
     * alongside wishID, token, device and username.
     */
    private void actionCart(Transaksi t) {

        data.clear();
        rvData.getAdapter().notifyDataSetChanged();

        Map<String, String> params = new HashMap<>();
        params.put("proID", t.getIdProduk());
        params.put("price", t.getTransTotal());
        params.put("qty", t.getTransQuantity());
        params.put("username", sesi.getIDUser());

        JSONObject jData;
        try {
            // Example: product "7", total "5000", quantity "2" and user "42" give an object with
            // proID 7, price 5000, qty 2 and username 42, all as strings. The key order follows
            // the HashMap's iteration, not the put order.
            jData = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning here comes before showLoading, so no spinner is left running, but the list
            // cleared above stays empty.
            RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
            return;
        }

        // The JSON text from jData.toString() is appended directly after "&data=".
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Purchaseorder/wishlist_into_cart?wishID="
                + t.getIdTrans() + "&token=" + sesi.getToken() + "&device=" + RbHelper.getUID(c) + "&username="
                + sesi.getIDUser() + "&data=" + jData.toString();

        Request request = new Request.Builder().url(url).build();

        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {

                            RbHelper.pesan(c, "Error " + e.getMessage());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                e.printStackTrace();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null) return;

                if (!response.isSuccessful()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            try {

                                String msg = response.message();
                                int code = response.code();
                                RbHelper.pesan(c, "Error " + code + " : " + msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Ends the background callback after the UI thread has been asked to show the
                    // code and message.
                    throw new IOException("Unexpected code " + response);
                }

                final String responseData = response.body().string();

                RbHelper.pre("response : " + responseData);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");

                            if (hasil) {
                                RbHelper.pesan(c, "Masukkan produk ke cart Berhasil");

                                // Reloads the list that was cleared at the start of this method.
                                getData();

                            } else {
                                RbHelper.pesan(c, "Masukkan produk ke cart gagal");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data : " + e.getMessage());
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends the same request as actionCart, to the same endpoint with the same parameters. It
     * differs only on a successful reply: it shows the server's data string, opens
     * PembayaranActivity for this row, and finishes the host activity.
     */
    private void actionBayar(Transaksi t) {

        data.clear();
        rvData.getAdapter().notifyDataSetChanged();

        Map<String, String> params = new HashMap<>();
        params.put("proID", t.getIdProduk());
        params.put("price", t.getTransTotal());
        params.put("qty", t.getTransQuantity());
        params.put("username", sesi.getIDUser());

        JSONObject jData;
        try {
            jData = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
            return;
        }

        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Purchaseorder/wishlist_into_cart?wishID="
                + t.getIdTrans() + "&token=" + sesi.getToken() + "&device=" + RbHelper.getUID(c) + "&username="
                + sesi.getIDUser() + "&data=" + jData.toString();

        Request request = new Request.Builder().url(url).build();

        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {

                            RbHelper.pesan(c, "Error " + e.getMessage());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                e.printStackTrace();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (getActivity() == null) return;

                if (!response.isSuccessful()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            try {

                                String msg = response.message();
                                int code = response.code();
                                RbHelper.pesan(c, "Error " + code + " : " + msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    throw new IOException("Unexpected code " + response);
                }

                final String responseData = response.body().string();

                RbHelper.pre("response : " + responseData);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");

                            if (hasil) {

                                // Here "data" is read as a message string, unlike getData where it
                                // is an array. getString throws JSONException when it is absent.
                                String msg = json.getString("data");
                                RbHelper.pesan(c, msg);

                                // t is the Transaksi captured from the tapped row, so its id is
                                // still available even though data was cleared at the start of
                                // this method.
                                String idTrans = t.getIdTrans();

                                Intent i = new Intent(c, PembayaranActivity.class);
                                i.putExtra("id", idTrans);
                                i.putExtra(Constant.FROM, 1);
                                startActivity(i);

                                // Finishing the host activity also tears down this fragment, so
                                // the list cleared above is not shown again.
                                getActivity().finish();

                            } else {
                                RbHelper.pesan(c, "Pemesanan gagal");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data : " + e.getMessage());
                        }
                    }
                });
            }
        });
    }


    /**
     * Reads the shared static data list live on every call. Whenever data is cleared, the adapter
     * must be notified before RecyclerView binds again, which getData and the row actions do.
     */
    class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        public CustomAdapter() {
            super();

            LinearLayoutManager layoutManager = (LinearLayoutManager) rvData.getLayoutManager();
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries map to type 1 and others to type 0, so a list [x, null] gives 0 and
            // then 1. This fragment adds only new Transaksi objects, so its rows here are type 0.
            return data.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The view type is not consulted. Each row inflates item_whislist.
            View view = LayoutInflater.from(c).inflate(R.layout.item_whislist, parent, false);

            RecyclerView.ViewHolder vh;
            // every row uses the data holder
            vh = new UserViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // x and position are captured by the listeners below, so the popup acts on the
            // Transaksi bound at this moment, even after data has been cleared.
            Transaksi x = data.get(position);

            if (holder instanceof UserViewHolder) {

                final UserViewHolder mHolder = (UserViewHolder) holder;

                mHolder.tvJudul.setText(x.getProdukNama());
                mHolder.tvKategori.setText("Toko " + x.getStoreName());
                // Example: quantity "2" and total "5000" give "Quantity 2, Total  Rp. " followed
                // by RbHelper.toRupiahFormat2("5000"). The double space comes from the literal.
                mHolder.tvUnit.setText("Quantity " + x.getTransQuantity() + ", Total  Rp. " + RbHelper.toRupiahFormat2(x.getTransTotal()));
                mHolder.tvTanggal.setText(RbHelper.tglFromSas2(x.getTransAddedDate()));

                mHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(btnAnimasi);
                        Intent i = new Intent(c, ProdukDetailActivity.class);
                        i.putExtra(Constant.POSISI, position);
                    }
                });

                mHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(btnAnimasi);

                        PopupMenu popup = new PopupMenu(getActivity(), v);

                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.menu_whislist, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // Each handled item returns true to mark the click as consumed,
                                // and an unknown id returns false. Delete goes through the
                                // confirmation dialog first, while cart and order send their
                                // request at once.
                                switch (item.getItemId()) {
                                    case R.id.action_cart:
                                        actionCart(x);
                                        return true;
                                    case R.id.action_delete:
                                        dialogDelete(x.getIdTrans());
                                        return true;
                                    case R.id.action_pesanbayar:
                                        actionBayar(x);
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        });

                        popup.show();
                    }
                });


                // Requests image number 1 of the row's product, with the session token and device
                // id. Example query: proID=7&token=…&img_number=1&device=….
                String urlImg = Constant.server() + "/komodita-api/jsonresult/Komodita_Product/display_image?proID="
                        + x.getIdProduk() + "&token=" + sesi.getToken() + "&img_number=1&device="
                        + RbHelper.getUID(c);

                // AQuery loads the image into ivPict. The two true flags turn on its memory and
                // file caches, 0 is the target width, ic_images is the fallback drawable, and
                // FADE_IN animates the image in.
                aq.id(mHolder.ivPict).image(urlImg, true, true, 0, R.drawable.ic_images, null, AQuery.FADE_IN);

            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 when data is null, otherwise the size of the shared list.
            return data == null ? 0 : data.size();
        }

        // -- Untuk data --------------------------------------------------------------------------
        class UserViewHolder extends RecyclerView.ViewHolder {
            public TextView tvJudul;
            public TextView tvKategori;
            public TextView tvTanggal;
            public TextView tvUnit;
            public ImageView ivPict;
            public ImageView ivMore;
            public RelativeLayout container;

            /**
             * Looks each view up once per inflated row, so onBindViewHolder does not repeat
             * findViewById on every bind.
             */
            public UserViewHolder(View v) {
                super(v);

                tvJudul = (TextView) v.findViewById(R.id.tvJudul);
                // tvKategori is bound to the view with id tvProvinsi, and onBindViewHolder writes
                // the store name into it.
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
