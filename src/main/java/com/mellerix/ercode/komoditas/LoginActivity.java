/*
 * Checks both fields, sends them with the device id to the login endpoint through the shared
 * OkHttp client, and on success copies the returned profile into the session (sesi) before routing
 * to the next screen. OkHttp calls back on a worker thread, so every view or toast step is posted
 * with runOnUiThread. showLoading is paired with hideLoading on both the failure path and the
 * response path. The next screen is chosen from the int extra Constant.TUJUAN on the intent that
 * started this activity.
 */
package com.mellerix.ercode.komoditas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellerix.ercode.komoditas.activities.alert.AddAlertActivity;
import com.mellerix.ercode.komoditas.activities.broadcast.AddBroadcastActivity;
import com.mellerix.ercode.komoditas.activities.luastanam.AddLuasActivity;
import com.mellerix.ercode.komoditas.activities.pesan.PesanActivity;
import com.mellerix.ercode.komoditas.activities.pesan.PesanDetailActivity;
import com.mellerix.ercode.komoditas.activities.price.AddPriceActivity;
import com.mellerix.ercode.komoditas.activities.produk.AddProdukActivity;
import com.mellerix.ercode.komoditas.activities.toko.AddTokoActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.PesanBayarActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.PesanProdukActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.WishlistActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in, fills the session, and opens the screen the caller asked for ("kelas_tujuan"),
 * or the home screen.
 */
public class LoginActivity extends BaseActivity {
    private EditText txtUsername, txtPassword;
    private TextInputLayout labelUsername, labelPassword;
    private Button btnLogin;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        actionBarAtas();
        setupView();
    }

    private void setupView() {
        txtUsername = (EditText) findViewById(R.id.txtUsername);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        labelUsername = (TextInputLayout) findViewById(R.id.labelUsername);
        labelPassword = (TextInputLayout) findViewById(R.id.labelPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                // Returns on the first field that fails RbHelper.validateText, so the password is
                // only checked once the username passes, and login only runs when both pass.
                if (!RbHelper.validateText(txtUsername, labelUsername)) return;
                if (!RbHelper.validateText(txtPassword, labelPassword)) return;
                login();
            }
        });
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });
    }

    private void login() {
        // The username is trimmed but the password is not, so spaces around a password are sent as
        // typed; both go through Uri.encode so characters such as & or = cannot split the query.
        String url = Constant.server() + "/komodita-api/jsonresult/Mellerix_Core_Identity_UserManagement/login?username="
                + Uri.encode(txtUsername.getText().toString().trim()) + "&password=" + Uri.encode(txtPassword.getText().toString())
                + "&device=" + RbHelper.getUID(c);
        Request request = new Request.Builder().url(url).build();
        showLoading();
        // enqueue runs the request off the main thread, and the loading indicator shown just above
        // has to be hidden in both callbacks.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        RbHelper.pesan(c, "Error " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread because body().string() does blocking
                // I/O and can be consumed only once; the UI runnable parses only this string.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // A reply with success false carries its error text as a string in
                            // "data", which is shown as is; a successful reply has an object in
                            // "data" instead.
                            if (json.getBoolean("success")) {
                                simpanSesi(json.getJSONObject("data"));
                                bukaTujuan();
                            } else {
                                RbHelper.pesan(c, json.getString("data"));
                            }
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
     * Copies the profile into the session one key at a time, with the token going to
     * createLoginSession first. Every key is required: a missing one throws JSONException, which
     * reaches the caller's catch and stops the remaining writes.
     */
    private void simpanSesi(JSONObject data) throws JSONException {
        sesi.createLoginSession(data.getString("token"));
        sesi.setSession(data.getString("session"));
        sesi.setIDUser(data.getString("user_id"));
        sesi.setIdLevel(data.getString("role"));
        sesi.setNamaLevel(data.getString("role_name"));
        sesi.setNama(data.getString("name_full"));
        sesi.setEmail(data.getString("user_alias"));
        sesi.setAvatar(data.getString("user_avatar"));
        sesi.setSubrole(data.getString("subrole"));
        sesi.setKecamatan(data.getString("district"));
        sesi.setNamaKota(data.getString("district_name"));
    }

    /**
     * A missing TUJUAN extra reads as 0 and falls to the default, MainActivity. For example, a
     * caller that passed Constant.PAGE_ADD_TOKO lands on AddTokoActivity after logging in. Every
     * branch ends in finish(), so Back never returns to the login form.
     */
    private void bukaTujuan() {
        Intent i;
        switch (getIntent().getIntExtra(Constant.TUJUAN, 0)) {
            case 32: i = new Intent(c, PenyuluhActivity.class); break;
            case 33: i = new Intent(c, PesanActivity.class); break;
            case Constant.PAGE_ADD_TOKO: i = new Intent(c, AddTokoActivity.class); break;
            case Constant.PAGE_ADD_PRODUK: i = new Intent(c, AddProdukActivity.class); break;
            case Constant.PAGE_ADD_PRICE: i = new Intent(c, AddPriceActivity.class); break;
            case Constant.PAGE_ADD_ALERT: i = new Intent(c, AddAlertActivity.class); break;
            case Constant.PAGE_ADD_BROADCAST: i = new Intent(c, AddBroadcastActivity.class); break;
            case Constant.PAGE_PESAN_DETAIL:
                i = new Intent(c, PesanDetailActivity.class);
                // The id arrives on this intent under PARAMS_CEK_LOGIN and is passed on as
                // "idUsernya" for the detail screen.
                i.putExtra("idUsernya", getIntent().getStringExtra(Constant.PARAMS_CEK_LOGIN));
                break;
            // These three transaction screens receive FROM set to PAGE_LOGIN, which marks that
            // they were opened from here.
            case Constant.PAGE_PESAN_PRODUK: i = new Intent(c, PesanProdukActivity.class).putExtra(Constant.FROM, Constant.PAGE_LOGIN); break;
            case Constant.PAGE_PESAN_BAYAR: i = new Intent(c, PesanBayarActivity.class).putExtra(Constant.FROM, Constant.PAGE_LOGIN); break;
            case Constant.PAGE_PESAN_WISHLIST: i = new Intent(c, WishlistActivity.class).putExtra(Constant.FROM, Constant.PAGE_LOGIN); break;
            case Constant.PAGE_ADD_LUAS: i = new Intent(c, AddLuasActivity.class); break;
            default:
                i = new Intent(c, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the existing back stack, so
                // MainActivity becomes the only activity in its task.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(i);
        finish();
    }
}
