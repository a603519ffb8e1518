/*
 * Sets up the home screen: a search box, two arc menus and tiles that open product, price, map and
 * add-entry screens, with the add-entry screens guarded by a login check. onCreate builds the UI
 * and registers a local receiver for "registrationComplete" that onDestroy removes again. When the
 * session is logged in but holds no avatar, getDataUser fetches the user record over HTTP on a
 * background thread, then parses it on the UI thread and stores the avatar in the session.
 * displayFirebaseRegId only logs whether a "regId" preference has been saved, both at startup and
 * on each receiver callback.
 */
package com.mellerix.ercode.komoditas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sa90.materialarcmenu.ArcMenu;
import com.mellerix.ercode.komoditas.activities.alert.AddAlertActivity;
import com.mellerix.ercode.komoditas.activities.broadcast.AddBroadcastActivity;
import com.mellerix.ercode.komoditas.activities.cari.CariActivity;
import com.mellerix.ercode.komoditas.activities.luastanam.AddLuasActivity;
import com.mellerix.ercode.komoditas.activities.price.AddPriceActivity;
import com.mellerix.ercode.komoditas.activities.price.PriceActivity;
import com.mellerix.ercode.komoditas.activities.produk.AddProdukActivity;
import com.mellerix.ercode.komoditas.activities.produk.ProdukActivity;
import com.mellerix.ercode.komoditas.activities.toko.AddTokoActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.User;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private ImageView ivCari;
    private EditText txtCari;
    private ArcMenu arcMenu;
    private ArcMenu arcMenu2;
    private ImageView ivMenuPrice;
    /**
     * Filled in by getDataUser from the server response; it starts empty, so it holds no data
     * until that request succeeds.
     */
    private User user = new User();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        this.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));

        // Must stay paired with the unregisterReceiver call in onDestroy, or the receiver would
        // outlive the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastFcmRegID,
                new IntentFilter("registrationComplete"));
        actionBarAtas();
        drawerMenu();
        setupView();
        RbHelper.pre("avatar " + sesi.getAvatar());
        // Once a fetch has stored a non-empty avatar in sesi, later onCreate calls skip the
        // request; a logged-out session never triggers it.
        if(sesi.getAvatar().equalsIgnoreCase("") && sesi.isLoggedIn()){
            getDataUser();
        }

        // Checked once at startup because the registration broadcast may have fired before this
        // receiver was registered.
        displayFirebaseRegId();
    }

    private void setupView() {
        menuBawah(0);
        btnBawah.selectTab(0);
        arcMenu = (ArcMenu) findViewById(R.id.arcMenu);
        arcMenu2 = (ArcMenu) findViewById(R.id.arcMenu2);
        arcMenu.setVisibility(View.VISIBLE);
        // Only the first arc menu is shown; arcMenu2 is looked up but kept hidden.
        arcMenu2.setVisibility(View.GONE);
        if(sesi.getIdLevel().equalsIgnoreCase("verifikator")){
            // Removes the child at index 2, the third item, of the first arc menu for the
            // "verifikator" level; the comparison ignores case.
            arcMenu.removeViewAt(2);
        }

        txtCari = (EditText) findViewById(R.id.txtCari);
        ivCari = (ImageView) findViewById(R.id.ivCari);
        ivCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtCari.setError(null);
                View facusView = null;
                boolean cancel = false;
                // An empty field stops the search: the error is shown and focus moves to the
                // field, so CariActivity only ever gets a non-empty "keywordCari".
                if (RbHelper.isEmpty(txtCari)) {
                    txtCari.setError("Harus diisi");
                    facusView = txtCari;
                    cancel = true;
                }
                if (cancel) {
                    facusView.requestFocus();
                } else {
                    Intent i = new Intent(c, CariActivity.class);
                    i.putExtra("keywordCari", txtCari.getText().toString());
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_cari:
                // The action_cari item calls dialogKeluar; any other item id falls through to the
                // superclass.
                dialogKeluar();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Click handler shared by the home tiles and menu icons. The animation runs for every click,
     * including ids that match no case, which then do nothing else.
     */
    public void onKlik(View v) {
        v.startAnimation(btnAnimasi);
        Intent i;
        switch (v.getId()) {
            case R.id.ivMainPertanian:
                i = new Intent(c, ProdukActivity.class);
                // The "tipe" extra picks the category shown by ProdukActivity: 1, 2, 3, 4 and 6
                // are sent here, and no tile sends 5.
                i.putExtra("tipe", 1);
                startActivity(i);
                break;
            case R.id.ivMainPerkebunan:
                i = new Intent(c, ProdukActivity.class);
                i.putExtra("tipe", 2);
                startActivity(i);
                break;
            case R.id.ivMainPeternakan:
                i = new Intent(c, ProdukActivity.class);
                i.putExtra("tipe", 3);
                startActivity(i);
                break;
            case R.id.ivMainPerikanan:
                i = new Intent(c, ProdukActivity.class);
                i.putExtra("tipe", 4);
                startActivity(i);
                break;
            case R.id.ivMainUMKM:
                i = new Intent(c, ProdukActivity.class);
                i.putExtra("tipe", 6);
                startActivity(i);
                break;
            case R.id.ivMenuProduk2:
                //tambah produk
                i = new Intent(c, AddProdukActivity.class);
                // Add screens follow one pattern: start directly when logged in, otherwise hand
                // the intent and a page constant to cekLogin, for example an unlogged click on
                // ivMenuProduk2 gives cekLogin(i, Constant.PAGE_ADD_PRODUK).
                if (sesi.isLoggedIn())
                    startActivity(i);
                else
                    cekLogin(i, Constant.PAGE_ADD_PRODUK);
                break;
            case R.id.ivMenuPrice:
                //tambah price
                i = new Intent(c, AddPriceActivity.class);
                if (sesi.isLoggedIn())
                    startActivity(i);
                else
                    cekLogin(i, Constant.PAGE_ADD_PRICE);
                break;
            // Both alert icons, one in each arc menu, share this branch; the broadcast pair below
            // works the same way.
            case R.id.ivMenuAlert2:
            case R.id.ivMenuAlert:
                i = new Intent(c, AddAlertActivity.class);
                if (sesi.isLoggedIn())
                    startActivity(i);
                else
                    cekLogin(i, Constant.PAGE_ADD_ALERT);
                break;
            case R.id.ivMenuBroadcast2:
            case R.id.ivMenuBroadcast:
                i = new Intent(c, AddBroadcastActivity.class);
                if (sesi.isLoggedIn())
                    startActivity(i);
                else
                    cekLogin(i, Constant.PAGE_ADD_BROADCAST);
                break;
            case R.id.ivMenuToko2:
                i = new Intent(c, AddTokoActivity.class);
                if (sesi.isLoggedIn())
                    startActivity(i);
                else
                    cekLogin(i, Constant.PAGE_ADD_TOKO);
                break;
            case R.id.linearMenuHarga:
                i = new Intent(c, PriceActivity.class);
                startActivity(i);
                break;
            case R.id.linearMenuPeta:
                i = new Intent(c, PetaActivity.class);
                startActivity(i);
                break;
            case R.id.ivMenuTanam:
                i = new Intent(c, AddLuasActivity.class);
                if (sesi.isLoggedIn())
                    startActivity(i);
                else
                    cekLogin(i, Constant.PAGE_ADD_LUAS);
                break;
        }
    }

    private void getDataUser() {
        // The URL is built by concatenation, so the request is
        // "<server>/komodita-api/jsonresult/Mellerix_Core_Identity_UserManagement/user?user_id=<id>".
        String url = Constant.server() + "/komodita-api/jsonresult/" + "Mellerix_Core_Identity_UserManagement/user";
        url += "?user_id=" + sesi.getIDUser();

        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : "+url);

        // enqueue runs the call on an OkHttp background thread, so both callbacks use
        // runOnUiThread before touching the UI or any fields.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RbHelper.pesan(c, "Error " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx response ends the callback with this exception; no message is
                    // shown to the user in that case.
                    throw new IOException("Unexpected code " + response);
                } else {
                    // The body is read here, off the UI thread, because string() blocks until the
                    // whole body has arrived.
                    final String responseData = response.body().string();
                    RbHelper.pre("response : " + responseData);
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(responseData);
                                // A false "success" flag and a missing "data" object both lead to
                                // the same "not found" message.
                                if (json.getBoolean("success")) {
                                    if(json.has("data")){
                                        JSONObject jObj = json.getJSONObject("data");
                                        user.setUsername(jObj.getString("user_id"));
                                        user.setUserNama(jObj.getString("name_full"));
                                        user.setUserEmail(jObj.getString("user_alias"));
                                        // The avatar is copied into the User model only when the
                                        // key is present.
                                        if(jObj.has("user_avatar"))
                                            user.setUserAvatar(jObj.getString("user_avatar"));
                                        user.setUserProvinsi(jObj.getString("user_provinsi"));
                                        user.setUserKota(jObj.getString("user_kota"));
                                        // The role comes from the current session, not from the
                                        // response.
                                        user.setUserRole(sesi.getIdLevel());
                                        RbHelper.pre("lewat sini "+user.getUserNama() +" :: " + sesi.getAvatar());
                                        // Writing the avatar into the session is what makes the
                                        // check in onCreate skip this request on later starts.
                                        sesi.setAvatar(jObj.getString("user_avatar"));
                                    }
                                    else
                                        RbHelper.pesan(c,"data user tidak ditemukkan");
                                } else {
                                    RbHelper.pesan(c,"data user tidak ditemukkan");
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
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastFcmRegID);
        Log.e("MainActivity", "DESTROY");
    }

    /**
     * Broadcast receiver to handle the Firebase reg id response
     */
    private BroadcastReceiver broadcastFcmRegID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MainActivity", "broadcastFcmRegID");
            // Each "registrationComplete" local broadcast triggers a fresh read of the saved id.
            displayFirebaseRegId();
        }
    };

    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("komodita_firebase_", Context.MODE_PRIVATE);
        // A missing key reads as "", so an id that was never saved and an empty one both take the
        // "not received" branch; the method only logs and changes no state.
        String regId = pref.getString("regId", "");

        if (!TextUtils.isEmpty(regId)) {
            Log.e("MainAct", "Firebase reg id received");
        } else {
            Log.e("MainActivity", "Firebase Reg Id is not received yet!");
        }
    }
}
