/*
 * Shows one cart entry, taken from CartFragment.data at the position passed in the intent, and
 * offers two actions on it. Submit hands the entry's transaction id and seller id to
 * PembayaranActivity, but only when the seller id is usable. Delete asks for confirmation and then
 * sends an asynchronous GET to the remove_cart_wishlist endpoint. The network callbacks post their
 * view work back to the UI thread, and a reply whose success flag is true opens TransaksiActivity
 * and closes this screen. CartFragment.data must already be filled before this activity starts,
 * because onCreate indexes it straight away.
 */
package com.mellerix.ercode.komoditas.activities.transaksi;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.TransaksiActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.fragments.transaksi.CartFragment;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Transaksi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailCartActivity extends BaseActivity {
    private TextView tvBreadcumb;
    private ImageView ivBack;
    private EditText txtJumlah;
    private TextView tvProduk,tvKategori,tvPenjual,
    tvHarga,tvTotal,tvUnit;
    private Button btnSubmit,btnHapus;
    /**
     * The cart entry on display, set once in onCreate and read by both button handlers.
     */
    private Transaksi produk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_cart);
        // The position defaults to 0 when the extra is absent, so the first cart entry is shown in
        // that case. Any position passed must lie inside CartFragment.data.
        int p = getIntent().getIntExtra(Constant.POSISI,0);
        produk = CartFragment.data.get(p);
        // setupView reads produk at once to fill the labels, so produk must be assigned before
        // this call.
        setupView();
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

        txtJumlah = findViewById(R.id.txtJumlah);
        tvProduk = findViewById(R.id.tvBeliNama);
        tvKategori = findViewById(R.id.tvBeliKategori);
        tvPenjual = findViewById(R.id.tvBeliPenjual);
        tvHarga = findViewById(R.id.tvBeliHarga);
        tvTotal = findViewById(R.id.tvBeliTotal);
        tvUnit = findViewById(R.id.tvUnit);

        tvPenjual.setText(produk.getTransSellerName());
        tvProduk.setText(produk.getProdukNama());
        tvKategori.setText(produk.getStoreName());
        // Shows the formatted unit price followed by a slash and the unit. For example, an amount
        // of 15000 with unit "kg" shows the formatted 15000 followed by "/kg".
        tvHarga.setText(RbHelper.toRupiahFormat2(produk.getAmount())+"/"+produk.getUnit());
        tvUnit.setText(produk.getUnit());
        tvTotal.setText("Rp. "+RbHelper.toRupiahFormat2(produk.getTransTotal()));
        txtJumlah.setText(produk.getTransQuantity());

        btnSubmit = findViewById(R.id.btnKirim);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                // Rejects three seller values: null, the empty string, and the literal text "null"
                // in any letter case, so "NULL" is rejected too. The null test must come first so
                // that equalsIgnoreCase is never called on a null reference.
                if (produk.getTransSeller() != null && !produk.getTransSeller().equalsIgnoreCase("") &&
                        !produk.getTransSeller().equalsIgnoreCase("null")){
                    Intent i = new Intent(c,PembayaranActivity.class);
                    i.putExtra("id",produk.getIdTrans());
                    // PembayaranActivity receives 3 under Constant.FROM, and it also receives the
                    // transaction id and the seller id.
                    i.putExtra(Constant.FROM,3);
                    RbHelper.pre("seller "+produk.getTransSeller());
                    i.putExtra("SellerID",produk.getTransSeller());
                    startActivity(i);
                }else{
                    RbHelper.pesan(c,"Seller/Toko tidak boleh kosong");
                }
            }
        });

        btnHapus = findViewById(R.id.btnHapus);
        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                dialogDelete(produk.getIdTrans());
            }
        });

    }

    /**
     * The id is final so the anonymous positive-button listener can capture it. The delete request
     * is sent only when the user taps "Ya"; "Tidak" just closes the dialog.
     */
    private void dialogDelete(final String id){
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Konfirmasi Hapus");
        builder.setMessage("Apakah yakin mau hapus data ini?");
        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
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

    private void actionDelete(final String iid){
        // The cart entry's transaction id is sent as wishID, together with the session token, the
        // device UID and the user id, all as plain GET query parameters.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Purchaseorder/remove_cart_wishlist?" +
                 "wishID="+iid+"&token="+sesi.getToken()+"&device="
                +RbHelper.getUID(c)+"&username="+sesi.getIDUser();

        Request request = new Request.Builder()
                .url(url)
                .build();
        
        // log only the endpoint, the query carries the session token
        RbHelper.pre("url : "+url.substring(0, url.indexOf('?')));
        // The spinner shown here is hidden again on each outcome below: the network failure, the
        // non-2xx reply and the parsed reply.
        showLoading();

        // OkHttp runs these callbacks on a background thread, so every view update and toast
        // inside them goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {
                            RbHelper.pesan(c,"Error "+e.getMessage());
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });

                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // For a non-2xx reply, the HTTP code and message are shown on the UI thread. The
                // throw then ends the callback before the body is read.
                if (!response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            try {
                                String msg = response.message();
                                RbHelper.pesan(c,"Error "+String.valueOf(response.code())+" : "+msg);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                    throw new IOException("Unexpected code " + response);
                }
                // The body is read here, on the background thread, because string() does blocking
                // I/O and can consume the body only once. Only the resulting text is handed to the
                // UI thread.
                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // getBoolean throws a JSONException when "success" is missing or
                            // cannot be read as a boolean. That case is caught below and shows the
                            // parse-error message.
                            boolean hasil = json.getBoolean("success");
                            if (hasil){
                                RbHelper.pesan(c,"Delete Data Berhasil");
                                // After a successful delete, the transaction list is opened again
                                // and this screen finishes, so the deleted entry's detail screen
                                // is not left on the back stack.
                                Intent i = new Intent(c,TransaksiActivity.class);
                                startActivity(i);
                                finish();
                            }else{
                                RbHelper.pesan(c,"Delete data gagal");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error parsing data, please try again.");
                        }catch (Exception e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"error delete : "+e.getMessage());
                        }
                    }
                });

            }
        });
    }

}
