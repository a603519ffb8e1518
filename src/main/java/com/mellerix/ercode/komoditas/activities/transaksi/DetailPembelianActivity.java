/*
 * Shows one purchase or sale record. A Constant.FROM value of 1 (the default) reads
 * PembelianFragment.data, and any other value reads PenjualanFragment.data, both at the intent's
 * position. setupView fills the buyer, seller, status and total fields from that record and
 * creates a new static data list. getData then fetches the record's product lines by purchase
 * code, rebuilds data from the reply's "data" array, inflates one row per line into linearProduk
 * and shows the sum of the line totals. setupView must run before getData, because getData clears
 * data and writes to the views that setupView binds.
 */
package com.mellerix.ercode.komoditas.activities.transaksi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.fragments.transaksi.PembelianFragment;
import com.mellerix.ercode.komoditas.fragments.transaksi.PenjualanFragment;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Pembelian;
import com.mellerix.ercode.komoditas.models.Transaksi;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPembelianActivity extends BaseActivity {
    private TextView tvBreadcumb, tvAlamat,tvNama,tvKota,tvProvinsi,tvHp;
    private ImageView ivBack;
    private LinearLayout  linearProduk, linearAlamat;
    /**
     * The product lines of the record opened most recently. It is public static, so it outlives
     * the activity; setupView replaces it and getData refills it.
     */
    public static ArrayList<Transaksi> data;
    private Pembelian  pembelian;
    private TextView tvTotal,tvKode,tvTanggal,tvStatus,tvTotalAll,tvPembeli,tvPenjual;

    /**
     * Holds 1 until onCreate reads the intent. Both the source list and the breadcrumb text depend
     * on whether it equals 1.
     */
    private int from = 1;
    private String kode;
    /**
     * The running sum of the fetched line totals. It is reset at the start of getData so that a
     * repeated fetch does not add to an old sum.
     */
    private double total = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pembelian);
        from = getIntent().getIntExtra(Constant.FROM,1);
        int posisi = getIntent().getIntExtra(Constant.POSISI,0);
        // Any value other than 1, such as 2 or 3, selects the sales list.
        if (from == 1){
           pembelian = PembelianFragment.data.get(posisi);
        }else{
            pembelian = PenjualanFragment.data.get(posisi);
        }

        setupView();
        getData();
    }

    private void setupView(){
        actionBarAtas();

        tvBreadcumb = findViewById(R.id.tvBreadcumb);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });

        if (from == 1){
            tvBreadcumb.setText("Detail Pembelian");
        }else{
            tvBreadcumb.setText("Detail Penjualan");
        }

        tvAlamat = findViewById(R.id.tvAlamat);
        tvNama = findViewById(R.id.tvNama);
        tvKota = findViewById(R.id.tvKota);
        tvProvinsi = findViewById(R.id.tvProvinsi);
        tvHp = findViewById(R.id.tvHp);

        linearProduk = findViewById(R.id.linearProduk);

        tvTotal = findViewById(R.id.tvTotal);
        tvKode = findViewById(R.id.tvKode);
        tvTanggal = findViewById(R.id.tvTanggal);
        tvPembeli = findViewById(R.id.tvPembeli);
        tvPenjual = findViewById(R.id.tvPenjual);
        tvStatus = findViewById(R.id.tvStatus);
        tvTotalAll = findViewById(R.id.tvTotalAll);

        tvNama.setText(pembelian.getBuyerName());
        // replace removes every occurrence of the literal text "null". For example, a postcode of
        // "null" turns the line into the address followed by ", kodepos " with nothing after it.
        tvAlamat.setText(pembelian.getBuyerAddress()+", kodepos "+pembelian.getBuyerKodePos().replace("null",""));
        tvKota.setVisibility(View.GONE);
        tvProvinsi.setVisibility(View.GONE);

        tvHp.setText("Telp / Handphone : "+pembelian.getBuyerPhone());

        tvKode.setText("Kode Transaksi "+pembelian.getKode());
        tvTanggal.setText(RbHelper.tglFromSas2(pembelian.getTanggal()));
        tvPembeli.setText(pembelian.getBuyerName().replace("null",""));
        tvPenjual.setText(pembelian.getSellerName().replace("null",""));
        tvStatus.setText(pembelian.getStatusName());
        tvTotalAll.setText("Rp. "+ RbHelper.toRupiahFormat2(pembelian.getTotal()));

        // The list is created here, after the record's fields are shown. getData, which is called
        // next, needs a non-null list to clear.
        data = new ArrayList<>();
    }

    private void getData(){
        data.clear();
        total = 0.0;
        // The token parameter here comes from sesi.getSession(), while the product image URLs
        // built below use sesi.getToken().
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Transactionhistory/get_transaction_history_product?" +
                "purchase_code="+pembelian.getKode()+"&username="+sesi.getIDUser()+"&token="+sesi.getSession()+"&device="+RbHelper.getUID(c);

        Request request = new Request.Builder()
                .url(url)
                .build();

        // log only the endpoint, the query carries the session token
        RbHelper.pre("url : "+url.substring(0, url.indexOf('?')));
        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The spinner is hidden before the status check, so it also disappears when the
                // reply is not 2xx.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                if (!response.isSuccessful()) {
                    RbHelper.pesan(c,response.message());
                    throw new IOException("Unexpected code " + response);
                }

                // The body is read on the background thread, and only the resulting string is
                // posted to the UI thread.
                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");

                            // When success is false, the message is shown and data stays empty.
                            // The loop below then still clears linearProduk and sets the total to
                            // zero.
                            if (hasil){
                                JSONArray jArray = json.getJSONArray("data");
                                for (int i=0;i<jArray.length();i++){
                                    JSONObject jObj = jArray.getJSONObject(i);

                                    Transaksi x = new Transaksi();
                                    // Each getString throws a JSONException if its key is missing.
                                    // That stops the parse before linearProduk is touched,
                                    // although the lines already added stay in data.
                                    x.setIdProduk(jObj.getString("id_product"));
                                    x.setTransQuantity(jObj.getString("quantity"));
                                    x.setTransTotal(jObj.getString("total_amount"));
                                    x.setProdukNama(jObj.getString("product_name"));
                                    x.setAmount(jObj.getString("amount"));
                                    x.setImage(jObj.getString("product_image"));
                                    x.setStoreName(jObj.getString("store_name"));

                                    data.add(x);
                                }
                            }else{
                                RbHelper.pesan(c,"Tidak ada data cart");
                            }


                            // Existing rows are removed first, so a repeated fetch does not show
                            // the same product lines twice.
                            linearProduk.removeAllViews();
                            for (int i=0;i<data.size();i++){
                                final Transaksi x = data.get(i);

                                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View v = vi.inflate(R.layout.item_produk_pembayaran, null);

                                TextView tvNama = v.findViewById(R.id.tvItemNama);
                                TextView tvJumlah = v.findViewById(R.id.tvItemJumlah);
                                TextView tvSub = v.findViewById(R.id.tvItemSubtotal);

                                tvNama.setText(x.getProdukNama());
                                tvJumlah.setText(x.getTransQuantity()+" produk x @Rp. "+RbHelper.toRupiahFormat2(x.getAmount()));
                                tvSub.setText("Rp. "+RbHelper.toRupiahFormat2(x.getTransTotal()));
                                ImageView ivPict = v.findViewById(R.id.ivCover);
                                // Each line's total string is parsed as a double and added to the
                                // sum. For example, lines of "15000" and "7500" give 22500.0. A
                                // non-numeric total throws a NumberFormatException, which the
                                // generic catch below reports.
                                total = total + Double.parseDouble(x.getTransTotal());
                                String urlImg = Constant.server() + "/komodita-api/jsonresult/Komodita_Product/display_image?" +
                                        "proID="+x.getIdProduk()+"&token="+sesi.getToken()+"&img_number=1" +
                                        "&device="+RbHelper.getUID(c);
                                // AQuery loads the product's first image using its memory and file
                                // caches. It uses ic_images as the fallback and fades the image
                                // in.
                                aq.id(ivPict).image(urlImg,true,true,0,R.drawable.ic_images,null,AQuery.FADE_IN);

                                linearProduk.addView(v);
                            }

                            // tvTotal shows the sum of the fetched lines, while tvTotalAll, set in
                            // setupView, shows the total stored on the record itself.
                            tvTotal.setText("Rp. "+RbHelper.toRupiahFormat2(String.valueOf(total)));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error parsing data, please try again.");
                        }catch (Exception e){
                            e.printStackTrace();
                            RbHelper.pesan(c,".");
                        }
                    }
                });

            }
        });
    }

}
