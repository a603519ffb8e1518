/*
 * Lets a user enter a quantity for one product and add it to a wishlist on the server. The product
 * comes from session JSON when the screen is opened from the login page, and otherwise from the
 * static field of ProdukDetailActivity. setupView binds the views, shows the product details and
 * recomputes the total on every keystroke. On submit, simpanAction validates the quantity and
 * sends the request through the shared client with the JSON payload in the query string. On
 * success it opens TransaksiActivity and finishes this screen.
 */
package com.mellerix.ercode.komoditas.activities.transaksi;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.TransaksiActivity;
import com.mellerix.ercode.komoditas.activities.produk.ProdukDetailActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Produk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WishlistActivity extends BaseActivity {

    private TextView tvBreadcumb, tvProduk, tvKategori, tvPenjual, tvHarga, tvTotal, tvUnit;
    private ImageView ivBack;
    private Button btnSubmit;
    private EditText txtJumlah;
    private Produk produk;
    /**
     * Code of the page that launched this screen, read from the intent extra; it stays 0 when the
     * extra is absent, which selects the else branch in onCreate.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        from = getIntent().getIntExtra(Constant.FROM, 0);
        // 43: reload the product saved in the session
        if(from == Constant.PAGE_LOGIN) {
            try {
                // Each getString throws JSONException if its key is missing, and the catch only
                // prints the trace, so produk is left unassigned when any field is absent.
                JSONObject jObj = new JSONObject(sesi.getSaveProduk());
                Produk x = new Produk();
                x.setIdProduk(jObj.getString("id_product"));
                x.setIdKategori(jObj.getString("id_category"));
                x.setProdukNama(jObj.getString("product_name"));
                x.setUnit(jObj.getString("unit"));
                x.setAmount(jObj.getString("amount"));
                x.setCreatedAt(jObj.getString("created_at"));
                x.setKategoriNama(jObj.getString("category_name"));
                x.setStoreName(jObj.getString("store_name"));
                x.setStock(jObj.getString("stock"));
                x.setCreateBy(jObj.getString("created_by"));
                x.setProdukReadyDate(jObj.getString("product_ready_date"));
                x.setImage(jObj.getString("image"));
                x.setImage2(jObj.getString("image_1"));
                x.setImage3(jObj.getString("image_2"));
                x.setPlantingStatus(jObj.getString("planting_status"));
                x.setLuasTanam(jObj.getString("planting_spacious"));
                x.setHarvestPredistion(jObj.getString("harvest_prediction_date"));
                produk = x;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // This static field is shared with ProdukDetailActivity, so that screen must have set
            // it before this one starts.
            produk = ProdukDetailActivity.produk;
        }

        // Must run after produk is chosen, because setupView reads the product's fields to fill
        // the labels.
        setupView();
    }

    private void setupView() {
        actionBarAtas();
        tvBreadcumb = (TextView) findViewById(R.id.tvBreadcumb);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });

        txtJumlah = (EditText) findViewById(R.id.txtJumlah);
        // Recomputes the total whenever the quantity text changes, so the label always follows the
        // current input.
        txtJumlah.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if(s.length() > 0){
                        // Quantity times unit price: typing "2.5" with amount "10000" gives
                        // 25000.0, which is formatted as a string and followed by "/" and the
                        // unit.
                        double jumlah = Double.parseDouble(s.toString()) * Double.parseDouble(produk.getAmount());
                        tvTotal.setText("Rp. "+ RbHelper.toRupiahFormat2(String.valueOf(jumlah))+"/"+produk.getUnit());
                    } else {
                        tvTotal.setText("Rp. 0");
                    }
                } catch (Exception e){
                    tvTotal.setText("Rp. 0");
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void afterTextChanged(Editable s) {
                Log.e("TextWatcherTest", "afterTextChanged:\t" + s.toString() );
            }
        });

        tvProduk = (TextView) findViewById(R.id.tvBeliNama);
        tvKategori = (TextView) findViewById(R.id.tvBeliKategori);
        tvPenjual = (TextView) findViewById(R.id.tvBeliPenjual);
        tvHarga = (TextView) findViewById(R.id.tvBeliHarga);
        // Assigned after the watcher is registered, which works because the watcher only reads
        // tvTotal when the text changes, after setupView has returned.
        tvTotal = (TextView) findViewById(R.id.tvBeliTotal);
        tvUnit = (TextView) findViewById(R.id.tvUnit);

        btnSubmit = (Button) findViewById(R.id.btnKirim);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                simpanAction();
            }
        });

        tvPenjual.setText(produk.getCreateBy());
        tvProduk.setText(produk.getProdukNama());
        tvKategori.setText(produk.getKategoriNama());
        tvHarga.setText(RbHelper.toRupiahFormat2(produk.getAmount())+"/"+produk.getUnit());
        tvUnit.setText(produk.getUnit());
        // The total starts at zero because the quantity field starts empty.
        tvTotal.setText("Rp. 0");
    }

    private void simpanAction(){
        txtJumlah.setError(null);
        boolean cancel = false;
        View focusView = null;

        // Empty input is checked first, so parseDouble in the next branch only sees non-empty
        // text; "0" or "-1" fails the second check.
        if(TextUtils.isEmpty(txtJumlah.getText().toString())){
            txtJumlah.setError("Jumlah pembelian harus diisi.");
            focusView = txtJumlah;
            cancel = true;
        } else if(Double.parseDouble(txtJumlah.getText().toString()) <= 0){
            txtJumlah.setError("Jumlah pembelian harus lebih dari 0");
            focusView = txtJumlah;
            cancel = true;
        }

        if(cancel){
            // focusView is set in both failing branches, so it is non-null whenever cancel is
            // true.
            focusView.requestFocus();
        } else {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // Price is sent as the product's stored amount string and qty as the raw text typed by
            // the user, not the computed total.
            Map<String, String> params = new HashMap<>();
            params.put("proID", produk.getIdProduk());
            params.put("price", produk.getAmount());
            params.put("qty", txtJumlah.getText().toString());
            params.put("username", sesi.getIDUser());

            JSONObject jData;
            try {
                jData = new JSONObject(params);
            } catch (Exception e) {
                e.printStackTrace();
                RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
                return;
            }
            RbHelper.pre("data post : "+jData.toString());

            // The device id, user, token and JSON payload all travel as query parameters. With no
            // method set, the builder produces a GET request.
            String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Purchaseorder/add_cart_wishlist?type=wishlist&force=false&device="+RbHelper.getUID(c)+"&username="+sesi.getIDUser()+"&token="+sesi.getToken()+"&data="+jData.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // No headers are added to the builder, so this logs the request's header set as built.
            RbHelper.pre("request : "+request.headers().toString());
            showLoading();
            // enqueue runs the callbacks on a background thread, so every view change and toast
            // below goes through runOnUiThread.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                hideLoading();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read here, on the background thread, because string() blocks and
                    // the body can be consumed only once; the UI runnable uses the captured
                    // string.
                    final String responseData = response.body().string();
                    RbHelper.pre("response : "+responseData);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                hideLoading();
                                // A non-2xx status is turned into an IOException so that it falls
                                // into the generic catch and shows the connection error message.
                                if (!response.isSuccessful()) {
                                    throw new IOException("Unexpected code " + response);
                                }
                                JSONObject jo = new JSONObject(responseData);
                                // getString converts a JSON boolean true to "true", so both a
                                // boolean and a string flag pass this case-insensitive check.
                                if(jo.getString("success").equalsIgnoreCase("true")){
                                    RbHelper.pesan(c, "Tambah produk ke wishlist berhasil");
                                    Intent i = new Intent(c, TransaksiActivity.class);
                                    // Opens TransaksiActivity with tab position 3 and then
                                    // finishes, so pressing back does not return to this form.
                                    i.putExtra("posisiMenuTab", 3);
                                    startActivity(i);
                                    finish();
                                } else {
                                    // A "success" value other than true leaves the form open so
                                    // the user can resubmit.
                                    RbHelper.pesan(c, "Tambah produk ke wishlist, silahkan coba kembali.");
                                }
                            } catch (JSONException e) {
                                // Reached when the body is not valid JSON or has no "success" key.
                                e.printStackTrace();
                                RbHelper.pesan(c, "Error parsing data, please try again.");
                            } catch (Exception e) {
                                e.printStackTrace();
                                RbHelper.pesan(c, "Error connection take data.");
                            }
                        }
                    });
                }
            });
        }
    }
}
