/*
 * Shows the detail of one price-list entry for a given catalogue item, date and market. onCreate
 * takes those three values from the intent, binds the views, then getData sends a GET with them
 * plus the session username, token and device id. On the UI thread the "data" object is copied
 * into the shared Price field and its text fields fill the labels, while pull-to-refresh reruns
 * the same request. If the server reports no success or sends no "data", the empty-state label
 * replaces the table.
 */
package com.mellerix.ercode.komoditas.activities.price;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Price;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceDetailActivity extends BaseActivity {
    private TableLayout tableView;
    private TextView tvKomoditas,tvKategori
            ,tvTanggal,tvProduk,tvPasar,tvBreadcumb, tvHarga,tvTotal
            ,tvVolume, tvKosong;

    /**
     * One Price instance is reused across refreshes, and each successful load overwrites its
     * fields.
     */
    private Price price = new Price();

    private ImageView ivBack;
    private SwipeRefreshLayout swRefresh;

    /**
     * These defaults are replaced by the intent extras; a missing extra becomes null and is
     * written as "null" in the request URL.
     */
    private String idPrice= "0";
    private String priceTanggal= "";
    private String idPasar= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_detail);

        idPrice = getIntent().getStringExtra("id");
        priceTanggal = getIntent().getStringExtra("tanggal");
        idPasar = getIntent().getStringExtra("idPasar");

        setupView();
        getData();
    }

    private void setupView(){
        actionBarAtas();
        tvBreadcumb = findViewById(R.id.tvBreadcumb);
        ivBack      = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
                finish();
            }
        });

        swRefresh  = findViewById(R.id.swipeRefresh);
        // The refresh listener is attached in a runnable posted to the layout, so it is set on a
        // later main-thread pass.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is cleared at once, and getData turns it back on for the new
                        // request.
                        swRefresh.setRefreshing(false);
                        getData();
                    }
                });
            }
        });

        tvKosong    = findViewById(R.id.tvKosong);tvKosong.setVisibility(View.GONE);
        tableView   = findViewById(R.id.tableView);
        tvKomoditas = findViewById(R.id.tvKomoditas);
        // Category text is shown in the view whose id is tvProvinsi.
        tvKategori  = findViewById(R.id.tvProvinsi);
        tvTanggal   = findViewById(R.id.tvTanggal);
        tvProduk    = findViewById(R.id.tvProduk);
        tvPasar     = findViewById(R.id.tvPasar);
        tvHarga     = findViewById(R.id.tvHarga);
        tvTotal     = findViewById(R.id.tvTotal);
        tvVolume    = findViewById(R.id.tvVolume);
    }

    private void getData(){
        // Each request starts with the table visible and the empty label hidden, so a previous
        // empty result does not linger.
        tvKosong.setVisibility(View.GONE);tableView.setVisibility(View.VISIBLE);
        // The values are concatenated without URL encoding, and the session token travels in the
        // query string.
        final String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/get_pricelist_detail" +
        "?date="+priceTanggal+"&idCatalogue="+idPrice+"&idMarket="+idPasar+"&username="+sesi.getIDUser()+"&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);
        Request request = new Request.Builder().url(url).build();
        // The log masks the token by replacing the exact "&token=" substring that was appended to
        // the URL.
        RbHelper.pre("url detail luas tanama: "+url.replace("&token="+sesi.getToken(), "&token=***"));

        // Posted to the view so the spinner starts on its thread, even when getData is called
        // during onCreate.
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
                        swRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swRefresh.setRefreshing(false);
                            }
                        });
                        RbHelper.pesan(c, "Error "+e.getMessage());
                    }
                });
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                // The spinner is stopped for any response, before the status is checked.
                swRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.setRefreshing(false);
                    }
                });

                if (!response.isSuccessful()) {
                    // Throwing here ends the callback for a non-2xx status without touching the
                    // table, the empty label or any toast.
                    throw new IOException("Unexpected code " + response);
                }
                String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");
                            if(hasil) {
                                tvKosong.setVisibility(View.GONE);tableView.setVisibility(View.VISIBLE);
                                // A successful reply without a "data" key is treated like an empty
                                // result.
                                if(json.has("data")) {
                                    JSONObject jObj = json.getJSONObject("data");

                                    // Any missing key throws JSONException and shows the
                                    // parse-error toast, leaving price with only the fields set
                                    // before that key.
                                    price.setPriceTanggal(jObj.getString("pl_tanggal"));
                                    price.setPricePasarText(jObj.getString("pl_pasar_text"));
                                    price.setPricePasar(jObj.getString("pl_pasar"));
                                    price.setPriceProduk(jObj.getString("pl_produk"));
                                    price.setPriceProdukText(jObj.getString("pl_produk_text"));
                                    price.setPriceKomoditas(jObj.getString("pl_komoditas"));
                                    price.setPriceKomoditaText(jObj.getString("pl_komodita_text"));
                                    price.setPriceKategori(jObj.getString("pl_kategori"));
                                    price.setPriceKategoriText(jObj.getString("pl_kategori_text"));
                                    price.setPriceUnit(jObj.getString("pl_unit"));
                                    price.setPriceUnitText(jObj.getString("pl_unit_text"));
                                    price.setPriceHarga(jObj.getString("pl_harga"));
                                    price.setPriceVolume(jObj.getString("pl_volume"));
                                    price.setPriceHargaSatuan(jObj.getString("pl_harga_satuan"));

                                    tvKomoditas.setText(price.getPriceKomoditaText());
                                    tvKategori.setText(price.getPriceKategoriText());
                                    tvProduk.setText(price.getPriceProdukText());
                                    tvPasar.setText(price.getPricePasarText());
                                    // If the date cannot be converted to the display format, the
                                    // raw pl_tanggal value is shown instead.
                                    try {
                                        tvTanggal.setText(RbHelper.tglToInd5(price.getPriceTanggal()));
                                    }catch (Exception e1){
                                        e1.printStackTrace();
                                        tvTanggal.setText(price.getPriceTanggal());
                                    }
                                    // tvHarga gets the unit price (pl_harga_satuan) and tvTotal
                                    // the total (pl_harga), both with an "Rp. " prefix and
                                    // formatted by toRupiahFormat2.
                                    tvHarga.setText("Rp. "+RbHelper.toRupiahFormat2(price.getPriceHargaSatuan()));
                                    tvTotal.setText("Rp. "+RbHelper.toRupiahFormat2(price.getPriceHarga()));
                                    // Volume and unit text are joined by a space, so "10" and "kg"
                                    // show as "10 kg".
                                    tvVolume.setText(price.getPriceVolume()+" "+price.getPriceUnitText());
                                }else{
                                    tvKosong.setVisibility(View.VISIBLE);tableView.setVisibility(View.GONE);
                                }
                            }else{
                                tvKosong.setVisibility(View.VISIBLE);tableView.setVisibility(View.GONE);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error parsing data, please try again.");
                        }catch (Exception e1){
                            e1.printStackTrace();
                            RbHelper.pesan(c,"error get data.");
                        }
                    }
                });
            }
        });
    }
}
