/*
 * Searches products by a keyword taken from the launching intent and lists them. onCreate reads
 * "keywordCari" and sets up the views, then getData clears the shared static list and sends the
 * keyword query through OkHttp. On the UI thread, getData parses each returned object into a
 * Produk, appends it to CariActivity.data and attaches a fresh CustomAdapter. The adapter binds
 * rows straight from that same static list. A tap on a row opens ProdukDetailActivity with a
 * source flag of 3 and the row position, but no product data. Pull-to-refresh repeats the whole
 * fetch.
 */
package com.mellerix.ercode.komoditas.activities.cari;

import android.content.Intent;
import android.net.Uri;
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

import com.androidquery.AQuery;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.activities.produk.ProdukDetailActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Produk;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CariActivity extends BaseActivity {

    private TextView tvBreadcumb;
    private ImageView ivBack;
    private SwipeRefreshLayout swRefresh;
    private RecyclerView rvData;

    /**
     * Public and static, so it is shared by every instance and readable from other classes by
     * index; each new CariActivity replaces it in setupView.
     */
    public static ArrayList<Produk> data;
    private String keyword = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cari);
        // Read before getData, which URL-encodes it into the query and echoes it in the not-found
        // message.
        keyword = getIntent().getStringExtra("keywordCari");
        actionBarAtas();
        setupView();
        getData();
    }

    private void setupView(){
        rvData = (RecyclerView) findViewById(R.id.rvData);
        rvData.setLayoutManager(new LinearLayoutManager(this));
        swRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swRefresh.setRefreshing(false);
                getData();
            }
        });
        // Must exist before getData runs, since getData clears it first; onCreate keeps that order
        // by calling setupView first.
        data = new ArrayList<>();
        tvBreadcumb = (TextView) findViewById(R.id.tvBreadcumb);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });
    }

    private void getData(){
        // Clearing and notifying the current adapter empties the visible list while loading, so no
        // row is bound to a position that is no longer in the list.
        data.clear();
        if(rvData.getAdapter() != null) rvData.getAdapter().notifyDataSetChanged();
        // Uri.encode escapes the keyword, so for example "beras merah" is sent as "beras%20merah".
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Location_Combo/getProductByKeyword?keyword="+Uri.encode(keyword);
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : "+url);
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // A failed request only hides the loading indicator; the user gets no
                            // message on this path.
                            hideLoading();
                        }catch (Exception ee){
                            ee.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(!response.isSuccessful()){
                    // A non-2xx reply is routed into onFailure, so loading is hidden the same way,
                    // and the return skips reading the body.
                    onFailure(call, new IOException("Unexpected code "+response));
                    return;
                }
                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            hideLoading();
                            JSONObject json = new JSONObject(responseData);
                            if(json.getBoolean("success")){
                                JSONArray jArray = json.getJSONArray("data");
                                // An empty array shows the not-found toast but still installs an
                                // empty adapter; a false "success" shows the toast without
                                // replacing the adapter, so the list stays as cleared in getData.
                                if(jArray.length() > 0){
                                    for (int i=0;i<jArray.length();i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Produk x = new Produk();
                                        x.setIdProduk(jObj.getString("id_product"));
                                        x.setIdKategori(jObj.getString("id_category"));
                                        x.setProdukNama(jObj.getString("product_name"));
                                        x.setUnit(jObj.getString("unit"));
                                        x.setAmount(jObj.getString("amount"));
                                        x.setMinOrder(jObj.getString("min_order"));
                                        x.setStock(jObj.getString("stock"));
                                        x.setCreatedAt(jObj.getString("created_at"));
                                        x.setStoreName(jObj.getString("store_name"));
                                        x.setStoreAddress(jObj.getString("store_address"));
                                        x.setStorePhone(jObj.getString("store_phone"));
                                        // optString yields "" when "category_name" is missing.
                                        // Every getString key here is required, so one absent key
                                        // throws JSONException; items appended before that point
                                        // stay in data, but no new adapter is set.
                                        x.setKategoriNama(jObj.optString("category_name"));
                                        x.setCreateBy(jObj.getString("created_by"));
                                        x.setProdukReadyDate(jObj.getString("product_ready_date"));
                                        x.setImage(jObj.getString("image"));
                                        x.setImage2(jObj.getString("image_1"));
                                        x.setImage3(jObj.getString("image_2"));
                                        x.setPlantingStatus(jObj.getString("planting_status"));
                                        // Defaults to "" and is overwritten only when the optional
                                        // key is present; the harvest date below follows the same
                                        // pattern.
                                        x.setLuasTanam("");
                                        if(jObj.has("planting_spacious")){
                                            x.setLuasTanam(jObj.getString("planting_spacious"));
                                        }
                                        x.setHarvestPredistion("");
                                        if(jObj.has("harvest_prediction_date")){
                                            x.setHarvestPredistion(jObj.getString("harvest_prediction_date"));
                                        }
                                        CariActivity.data.add(x);
                                    }
                                }else{
                                    RbHelper.pesan(c,"Komoditas "+keyword+" tidak ditemukan");
                                }
                                // A new adapter is attached after every successful parse instead
                                // of notifying the old one.
                                CustomAdapter adapter = new CustomAdapter();
                                rvData.setAdapter(adapter);
                            }else{
                                RbHelper.pesan(c,"Komoditas "+keyword+" tidak ditemukan");
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error parsing data, please try again.");
                        }catch (Exception e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"Erro get data");
                        }
                    }
                });
            }
        });
    }

    /**
     * Holds no list of its own; count, view type and binding all read CariActivity.data.
     */
    class CustomAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{

        /**
         * Null entries would get the loading type, yet onCreateViewHolder inflates item_produk for
         * both types; the parse loop never adds null.
         */
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        public CustomAdapter(){
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvData.getLayoutManager();
        }

        @Override
        public int getItemViewType(int position) {
            return data.get(position) == null?VIEW_TYPE_LOADING:VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            view = LayoutInflater.from(c).inflate(R.layout.item_produk,parent,false);
            UserViewHolder vh = new UserViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // position is captured as final for the click listener, so the click uses the index
            // the row had when it was bound.
            final Produk  x = data.get(position);
            UserViewHolder mHolder = (UserViewHolder) holder;
            mHolder.tvJudul.setText(x.getProdukNama());
            // The store name is shown in the view held as tvKategori, which is bound to
            // R.id.tvProvinsi.
            mHolder.tvKategori.setText(x.getStoreName());
            // With stock "10", unit "kg" and some amount, the text reads "10 kg  Rp. " followed by
            // the amount as formatted by toRupiahFormat2; note the two spaces before "Rp.".
            mHolder.tvUnit.setText(x.getStock()+" "+x.getUnit()+"  Rp. "+ RbHelper.toRupiahFormat2(x.getAmount()));
            mHolder.tvTanggal.setText(RbHelper.tglJamToInd3(x.getCreatedAt()));

            mHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    Intent i = new Intent(c, ProdukDetailActivity.class);
                    // Only the source flag 3 and the list index are passed, so the receiving
                    // screen gets no Produk object through the intent.
                    i.putExtra(Constant.FROM,3);
                    i.putExtra(Constant.POSISI,position);
                    startActivity(i);
                }
            });

            try{
                // Requests only the product's first image (img_number=1), authenticated by the
                // session token and this device's UID.
                String urlImg = Constant.server() + "/komodita-api/jsonresult/Komodita_Product/display_image?proID="+x.getIdProduk()+"&token="+sesi.getToken()+"&img_number=1&device="+RbHelper.getUID(c);
                // Loads the image through AQuery with memory and file caching turned off,
                // ic_images as the fallback drawable and a fade-in animation.
                aq.id(mHolder.ivPict).image(urlImg,false,false,0,R.drawable.ic_images,null,AQuery.FADE_IN);
            }catch (Exception e){
                e.getStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Guards against a null list, although setupView always creates one before any adapter
            // exists.
            return data == null?0:data.size();
        }

        /**
         * Finds the row views in item_produk: tvKategori maps to R.id.tvProvinsi, and ivPict maps
         * to R.id.ivCover.
         */
        class UserViewHolder extends RecyclerView.ViewHolder{
            public TextView tvJudul,tvKategori,tvUnit,tvTanggal;
            public ImageView ivPict;
            public RelativeLayout container;

            public UserViewHolder(View v){
                super(v);
                tvJudul = (TextView) v.findViewById(R.id.tvJudul);
                tvKategori = (TextView) v.findViewById(R.id.tvProvinsi);
                tvUnit = (TextView) v.findViewById(R.id.tvUnit);
                tvTanggal = (TextView) v.findViewById(R.id.tvTanggal);
                ivPict = (ImageView) v.findViewById(R.id.ivCover);
                container = (RelativeLayout) v.findViewById(R.id.container);
            }
        }
    }
}
