/*
 * Shows one store's profile and its product list, fetched over HTTP with OkHttp and parsed from
 * JSON on the UI thread. onCreate builds the views, reads the store id from the launching Intent,
 * then starts two independent requests. One fills the header with name, address, phone and a
 * Base64 cover image. The other fills the public static product list and attaches a new adapter.
 * Each product row can be swiped to reveal edit and delete actions; delete asks for confirmation,
 * calls the delete endpoint and reloads the list on success, and the swipe-to-refresh gesture
 * reruns only the product request.
 */
package com.mellerix.ercode.komoditas.activities.toko;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopeer.android.librarys.imagegroupview.ImageGroupView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.activities.produk.AddProdukActivity;
import com.mellerix.ercode.komoditas.activities.produk.ProdukDetailActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.helpers.swipe.BaseSwipeOpenViewHolder;
import com.mellerix.ercode.komoditas.models.Produk;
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
 * The view fields are assigned in setupView and read later by the network callbacks, so setupView
 * has to run before either request is started.
 */
public class DetailTokoActivity extends BaseActivity {
    private SwipeRefreshLayout swRefresh;
    private RecyclerView rvData;
    private ImageGroupView imageGroupAddAble;
    private TextView tvBreadcumb;
    private ImageView ivBack;
    private CircularImageView ivCover;
    private TextView tvNama, tvPhone, tvAlamat;
    private TextView tvKosong;
    /**
     * Store id that both request URLs embed; onCreate fills it from the launching Intent before
     * any request is made.
     */
    private String idToko = "";
    /**
     * Filled field by field from the store-detail response, then read back to build the header
     * texts.
     */
    private Toko toko = new Toko();

    /**
     * Product list shared with the adapter. It is public and static, so other classes can reach it
     * by index, and the row intents pass only a position. setupView recreates it empty and every
     * getData call clears it.
     */
    public static ArrayList<Produk> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_toko);

        setupView();

        // The extra key is idPasar, but its value is used as the stoID parameter of both requests.
        idToko = getIntent().getStringExtra("idPasar");

        // Both calls enqueue asynchronously, so the header and the product list can arrive in
        // either order.
        getDataToko();
        getData();
    }

    private void setupView() {
        actionBarAtas();
        tvBreadcumb = (TextView) findViewById(R.id.tvBreadcumb);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the shared button animation before leaving the screen.
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });

        tvNama = (TextView) findViewById(R.id.tvNama);
        tvAlamat = (TextView) findViewById(R.id.tvAlamat);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        ivCover = (CircularImageView) findViewById(R.id.ivCover);

        rvData = (RecyclerView) findViewById(R.id.rvData);
        // A vertical linear layout; the adapter's constructor reads this manager back from rvData.
        rvData.setLayoutManager(new LinearLayoutManager(this));

        swRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The gesture's own indicator is switched off here, and getData turns it back on
                // through swRefresh.post, so the spinner follows the request rather than the
                // gesture.
                swRefresh.setRefreshing(false);
                getData();
            }
        });

        tvKosong = (TextView) findViewById(R.id.tvKosong);
        tvKosong.setVisibility(View.GONE);
        // Must exist before getData runs, because getData clears it first.
        data = new ArrayList<Produk>();
    }

    private void getData() {
        // Old rows are removed and the current adapter is told at once, so the list stays empty
        // while the new request is in flight. On the first call there is no adapter yet, hence the
        // null check.
        data.clear();
        if (rvData.getAdapter() != null) rvData.getAdapter().notifyDataSetChanged();
        tvKosong.setVisibility(View.GONE);
        rvData.setVisibility(View.VISIBLE);

        // Only stoID and the session values are filled, and the other filters are sent empty. The
        // token and the device UID from RbHelper travel in the query string.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Product/get_all_product?proID=&catID=&stoID=" + idToko +
                "&proStatus=&token=" + sesi.getToken() + "&device=" + RbHelper.getUID(c);
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Logs the URL with the token replaced by ***, so the session token is kept out of the log
        // output.
        RbHelper.pre("url : " + url.replace("&token=" + sesi.getToken(), "&token=***"));
        // Queued on the view so the change runs on the UI thread after pending layout, which also
        // covers the first call made from onCreate.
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
                // OkHttp calls onFailure off the UI thread, so the spinner is stopped through
                // runOnUiThread. No message is shown to the user on this path.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            swRefresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    swRefresh.setRefreshing(false);
                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (!response.isSuccessful()) {
                    // A non-2xx status is routed through onFailure, so the spinner is stopped the
                    // same way as on a network error.
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                // The body is read here on the background thread; only the resulting string is
                // handed to the UI thread.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);

                DetailTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            swRefresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    swRefresh.setRefreshing(false);
                                }
                            });
                            JSONObject json = new JSONObject(responseData);
                            // A false success flag is treated like an empty result and shows the
                            // tvKosong label instead of the list.
                            if (json.getBoolean("success")) {

                                final JSONArray jArray = json.getJSONArray("data");
                                if (jArray.length() > 0) {
                                    tvKosong.setVisibility(View.GONE);
                                    rvData.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < jArray.length(); i++) {
                                        final JSONObject jObj = jArray.getJSONObject(i);

                                        Produk x = new Produk();
                                        // getString throws JSONException when a key is absent.
                                        // Control then jumps to the catch below before the adapter
                                        // is set, and any products added up to that point stay in
                                        // data.
                                        x.setIdProduk(jObj.getString("id_product"));
                                        x.setIdKategori(jObj.getString("id_category"));
                                        x.setProdukNama(jObj.getString("product_name"));
                                        x.setUnit(jObj.getString("unit"));
                                        x.setAmount(jObj.getString("amount"));
                                        x.setMinOrder(jObj.getString("min_order"));
                                        x.setStock(jObj.getString("stock"));
                                        x.setProdukStatus(jObj.getString("product_status"));
                                        x.setPlantingStatus(jObj.getString("planting_status"));
                                        x.setPlantingDate(jObj.getString("planting_date"));
                                        x.setHarvestPredistion(jObj.getString("harvest_prediction_date"));
                                        x.setHarvestDate(jObj.getString("harvest_date"));
                                        x.setProdukReadyDate(jObj.getString("product_ready_date"));
                                        x.setImage(jObj.getString("image"));
                                        x.setImage2(jObj.getString("image_1"));
                                        x.setImage3(jObj.getString("image_2"));
                                        x.setLat(jObj.getString("latitude"));
                                        x.setLng(jObj.getString("longitude"));
                                        x.setProdukTipe(jObj.getString("product_type"));
                                        x.setDesc(jObj.getString("description"));
                                        x.setIdStore(jObj.getString("store_id"));
                                        x.setCreatedAt(jObj.getString("created_at"));
                                        x.setKategoriNama(jObj.getString("category_name"));
                                        x.setStoreName(jObj.getString("store_name"));
                                        x.setStoreAddress(jObj.getString("store_address"));
                                        x.setStorePhone(jObj.getString("store_phone"));
                                        x.setLuasTanam(jObj.getString("planting_spacious"));
                                        x.setCreateBy(jObj.getString("created_by"));

                                        // Products are appended in the order the server returned
                                        // them, and that order becomes the row positions used by
                                        // the click intents.
                                        data.add(x);
                                    }
                                } else {
                                    tvKosong.setVisibility(View.VISIBLE);
                                    rvData.setVisibility(View.GONE);
                                }
                            } else {
                                tvKosong.setVisibility(View.VISIBLE);
                                rvData.setVisibility(View.GONE);
                            }

                            // A fresh adapter is attached after every load, in both the filled and
                            // the empty case, rather than notifying the old one.
                            CustomAdapter adapter = new CustomAdapter();
                            rvData.setAdapter(adapter);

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

    private void getDataToko() {
        // Only the store id is sent to this endpoint; no token or device parameter is added.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Store/get_detail_store?stoID=" + idToko;
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : " + url);
        // showLoading is paired with a hideLoading call in each callback.
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                DetailTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        RbHelper.pesan(c, "Error " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Called before the status check, so the loading state ends even when a non-2xx
                // status makes the next line throw.
                hideLoading();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);

                DetailTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            if (json.getBoolean("success")) {

                                // Both a missing data object and a false success flag lead to the
                                // same not-found message.
                                if (json.has("data")) {
                                    final JSONObject jObj = json.getJSONObject("data");
                                    toko.setIdToko(jObj.getString("store_id"));
                                    toko.setTokoNama(jObj.getString("store_name"));
                                    toko.setTokoImage(jObj.getString("image"));
                                    toko.setTokoAlamat(jObj.getString("address"));
                                    toko.setTokoKodePos(jObj.getString("post_code"));
                                    toko.setTokoPhone(jObj.getString("mobile_phone"));
                                    toko.setIdProvinsi(jObj.getString("province"));
                                    toko.setIdKabupaten(jObj.getString("regency"));
                                    toko.setIdKecamatan(jObj.getString("district"));
                                    toko.setIdDesa(jObj.getString("village"));



                                    tvNama.setText("Toko " + toko.getTokoNama());
                                    // Address and post code are joined with a comma and a space,
                                    // so address "X" and post code "123" give "X, 123".
                                    tvAlamat.setText(toko.getTokoAlamat() + ", " + toko.getTokoKodePos() );
                                    tvPhone.setText("Telepon : " + toko.getTokoPhone());
                                    // The image field carries Base64 text rather than a URL.
                                    // Decoding and loading are skipped when that text is blank.
                                    if (!toko.getTokoImage().equalsIgnoreCase("")) {
                                        try {
                                            // Base64.decode throws IllegalArgumentException on
                                            // malformed input. That lands in the catch below, and
                                            // ivCover keeps its current image.
                                            byte[] imageByteArray = Base64.decode(toko.getTokoImage(), Base64.DEFAULT);
                                            // Glide receives the raw bytes and shows the
                                            // default-user drawable until they are decoded.
                                            Glide.with(DetailTokoActivity.this)
                                                    .load(imageByteArray)
                                                    .asBitmap()
                                                    .placeholder(R.drawable.ic_default_user)
                                                    .into(ivCover);
                                        } catch (Exception e) {

                                            e.getStackTrace();
                                        }
                                    }
                                } else {
                                    RbHelper.pesan(c, "data toko tidak ditemukkan");
                                }
                            } else {
                                RbHelper.pesan(c, "data toko tidak ditemukkan");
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

    private void dialogDelete(final String id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Konfirmasi Hapus");
        builder.setMessage("Apakah yakin mau hapus data ini?");
        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only the positive button starts the delete request. The product id comes from the row
        // that opened this dialog.
        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionDelete(id);
            }
        });
        builder.show();
    }

    private void actionDelete(final String id) {
        // The delete is a GET request, with the user id, token, device UID and product id all in
        // the query string.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Product/delete_product?" +
                "user_id=" + sesi.getIDUser() +
                "&token=" + sesi.getToken() +
                "&device=" + RbHelper.getUID(c) +
                "&proID=" + id;
        Request request = new Request.Builder()
                .url(url)
                .build();
        // As in getData, the token is masked before the URL is logged.
        RbHelper.pre("url : " + url.replace("&token=" + sesi.getToken(), "&token=***"));
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DetailTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {
                            RbHelper.pesan(c, "Error " + e.getMessage());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                // The stack trace is printed on the callback thread, while the message is queued
                // for the UI thread.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // show the HTTP status code and message to the user
                    DetailTokoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            try {
                                String msg = response.message();
                                RbHelper.pesan(c, "Error " + String.valueOf(response.code()) + " : " + msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // After the error message is queued, the method throws, so the parsing path
                    // below is not reached.
                    throw new IOException("Unexpected code " + response);
                }

                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);

                DetailTokoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading ends before parsing, so every branch below starts with it
                        // already hidden.
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");
                            if (hasil) {
                                RbHelper.pesan(c, "Delete Data Berhasil");
                                // A successful delete reloads the whole list through getData,
                                // which clears data and attaches a new adapter.
                                getData();
                            } else {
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
     * Binds the shared static data list. Every row uses the item_produk_edit layout, whose edit
     * and delete buttons are revealed by swiping.
     */
    class CustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        public CustomAdapter() {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvData.getLayoutManager();
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries map to VIEW_TYPE_LOADING and all others to VIEW_TYPE_ITEM;
            // onCreateViewHolder inflates the same layout for either type.
            return data.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(c).inflate(R.layout.item_produk_edit, parent, false);

            return new UserViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Each bind looks the product up in the static list by adapter position. The position
            // is captured as final for the click handlers below.
            final Produk x = data.get(position);
            UserViewHolder mHolder = (UserViewHolder) holder;

            mHolder.tvJudul.setText(x.getProdukNama());
            mHolder.tvKategori.setText(x.getKategoriNama());
            // For stock "10", unit "kg" and any amount, this shows "10 kg  Rp. " followed by
            // RbHelper's formatted amount, with two spaces before Rp.
            mHolder.tvUnit.setText(x.getStock() + " " + x.getUnit() + "  Rp. " + RbHelper.toRupiahFormat2(x.getAmount()));
            mHolder.tvTanggal.setText(RbHelper.tglJamToInd3(x.getCreatedAt()));

            mHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product is identified only by its list position and a FROM value of 2;
                    // no product fields are put in the extras.
                    Intent i = new Intent(c, ProdukDetailActivity.class);
                    i.putExtra(Constant.POSISI, position);
                    i.putExtra(Constant.FROM, 2);
                    startActivity(i);
                }
            });

            mHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    RbHelper.pre("click edit");
                    Intent i = new Intent(c, AddProdukActivity.class);
                    // The edit intent carries isEdit, the list position and the product id
                    // together.
                    i.putExtra("isEdit", true);
                    i.putExtra(Constant.POSISI, position);
                    i.putExtra("id", x.getIdProduk());
                    startActivity(i);
                }
            });

            mHolder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    // The tap only opens the confirmation dialog; the request starts from its
                    // positive button.
                    dialogDelete(x.getIdProduk());
                }
            });

            try {
                // Product images are Base64 text like the store cover. A decode error is caught
                // here, and the row keeps whatever ivPict last showed.
                byte[] imageByteArray = Base64.decode(x.getImage(), Base64.DEFAULT);
                Glide.with(DetailTokoActivity.this)
                        .load(imageByteArray)
                        .asBitmap()
                        .placeholder(R.drawable.ic_images)
                        .into(mHolder.ivPict);
            } catch (Exception e) {
                e.getStackTrace();
            }
        }


        @Override
        public int getItemCount() {
            // Returns 0 when the list has not been created.
            return (data == null) ? 0 : data.size();
        }


        /**
         * Row holder that also supplies the swipe geometry the base class asks for.
         */
        class UserViewHolder extends BaseSwipeOpenViewHolder {
            public TextView tvJudul, tvKategori, tvTanggal, tvUnit;
            public ImageView ivPict;
            public RelativeLayout container;
            public TextView tvEdit, tvDelete;

            public UserViewHolder(View v) {
                super(v);
                tvJudul = (TextView) v.findViewById(R.id.tvJudul);
                // The category text is bound to the view with id tvProvinsi in this layout.
                tvKategori = (TextView) v.findViewById(R.id.tvProvinsi);
                tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                tvTanggal = (TextView) v.findViewById(R.id.tvTanggal);
                ivPict = (ImageView) v.findViewById(R.id.ivCover);
                container = (RelativeLayout) v.findViewById(R.id.container);
                tvEdit = (TextView) v.findViewById(R.id.tvEdit);
                tvDelete = (TextView) v.findViewById(R.id.tvDelete);

            }

            @Override
            public View getSwipeView() {
                // The container, which also carries the row click, is returned as the swipe view.
                return container;
            }

            @Override
            public float getEndHiddenViewSize() {
                // The end-side width is the two buttons' measured widths added, so an edit button
                // of 120 px and a delete button of 150 px give 270.
                return (float) tvEdit.getMeasuredWidth() + tvDelete.getMeasuredWidth();
            }

            @Override
            public void notifyStartOpen() {
            }

            @Override
            public float getStartHiddenViewSize() {
                // Reports no hidden content on the start side; only the end side holds buttons.
                return 0;
            }

            @Override
            public void notifyEndOpen() {
                // Tints the row background once the end-side buttons are fully revealed.
                itemView.setBackgroundColor(Color.parseColor("#0f1d18"));
            }
        }
    }

}
