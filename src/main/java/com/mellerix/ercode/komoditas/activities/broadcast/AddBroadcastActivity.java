/*
 * Loads the selectable users once at creation and builds one check box per user; ticking and
 * unticking these boxes maintains the recipient list inside the Broadcast model. The "all" box
 * sets the model's selectAll flag and hides the per-user list. Sending checks the title, the
 * content and the recipients, builds a JSON payload, and passes it URL-encoded as the datas query
 * parameter to the save endpoint. A successful send closes the screen. Both requests use the
 * shared client and post every view change back to the UI thread.
 */
package com.mellerix.ercode.komoditas.activities.broadcast;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Broadcast;
import com.mellerix.ercode.komoditas.models.User;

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
 * Writes a broadcast (title, content) to the users ticked in the list, or to everyone, and sends it.
 */
public class AddBroadcastActivity extends BaseActivity {
    private ImageView ivBack;
    private EditText txtJudul, txtIsi;
    private TextInputLayout labelJudul, labelIsi;
    private CheckBox cbSemua;
    private LinearLayout linearUser;
    private Button btnKirim, btnList;

    /**
     * Users from the server in response order; getRefUser fills it and tampilkanUser reads it.
     */
    private ArrayList<User> dUser = new ArrayList<>();
    /**
     * The draft being written. It holds the recipients and the selectAll flag, and simpanAction
     * copies the title and content into it just before sending.
     */
    private Broadcast broadcast = new Broadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_broadcast);
        actionBarAtas();
        setupView();
        getRefUser();
    }

    private void setupView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });

        txtJudul = (EditText) findViewById(R.id.txtJudul);
        txtIsi = (EditText) findViewById(R.id.txtIsi);
        labelJudul = (TextInputLayout) findViewById(R.id.labelJudul);
        labelIsi = (TextInputLayout) findViewById(R.id.labelIsi);

        // The recipient list has to exist before any user check box can add to it.
        broadcast.setDataUser(new ArrayList<User>());
        linearUser = (LinearLayout) findViewById(R.id.linearUser);
        cbSemua = (CheckBox) findViewById(R.id.cbSemua);
        cbSemua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding the list does not untick the individual boxes, so their users stay in
                // dataUser; simpanAction sends no penerima entries while selectAll is true.
                broadcast.setSelectAll(isChecked);
                linearUser.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        btnKirim = (Button) findViewById(R.id.btnKirim);
        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                simpanAction();
            }
        });
        btnList = (Button) findViewById(R.id.btnList);
        btnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                // Opens the broadcast list on top of this form, which stays on the back stack.
                startActivity(new Intent(c, BroadcastActivity.class));
            }
        });
    }

    private void getRefUser() {
        String url = Constant.server() + "/komodita-api/jsonresult/Mellerix_Core_Identity_UserManagement/get_users?username=" + sesi.getIDUser()
                + "&token=" + sesi.getToken() + "&device=" + RbHelper.getUID(c);
        // Cleared before the request so the list holds only this response's users.
        dUser.clear();
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : " + url);
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            // Checked inside the UI runnable, so a non-2xx status lands in the
                            // general catch below and shows its message rather than the parsing
                            // one.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            JSONObject json = new JSONObject(responseData);
                            // A reply with success false is treated as an empty list, which leads
                            // to the "belum tersedia" message and an empty check box area.
                            JSONArray jArray = json.getBoolean("success") ? json.getJSONArray("data") : new JSONArray();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                User x = new User();
                                x.setUsername(jObj.getString("user_id"));
                                x.setUserNama(jObj.getString("name_full"));
                                x.setUserRole(jObj.getString("role_name"));
                                dUser.add(x);
                            }
                            if (dUser.isEmpty()) {
                                RbHelper.pesan(c, "Data pengguna belum tersedia");
                            }
                            tampilkanUser();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error get data invalid.");
                        }
                    }
                });
            }
        });
    }

    /** One check box per user; ticking it adds the user to the broadcast's recipients. */
    private void tampilkanUser() {
        // Cleared first so that a rebuild does not stack duplicate boxes.
        linearUser.removeAllViews();
        for (final User x : dUser) {
            // Inflated with attachToRoot false, so linearUser's layout params apply and the view
            // is attached explicitly below; the cast requires item_user's root to be a CheckBox.
            CheckBox cbUser = (CheckBox) LayoutInflater.from(c).inflate(R.layout.item_user, linearUser, false);
            cbUser.setText(x.getUserNama() + " (" + x.getUserRole() + ")");
            cbUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each box captures its own User x, so unticking removes that user from the
                    // recipient list.
                    if (isChecked) broadcast.getDataUser().add(x);
                    else broadcast.getDataUser().remove(x);
                }
            });
            linearUser.addView(cbUser);
        }
    }

    /**
     * Checks run in this order: title, content, then recipients, and the first failure stops the
     * send. For example, with "all" unticked and no box ticked, the user sees "Silahkan pilih
     * penerima broadcast" and no request is made.
     */
    private void simpanAction() {
        if (!RbHelper.validateText(txtJudul, labelJudul)) return;
        if (!RbHelper.validateText(txtIsi, labelIsi)) return;
        if (!broadcast.isSelectAll() && broadcast.getDataUser().isEmpty()) {
            RbHelper.pesan(c, "Silahkan pilih penerima broadcast");
            return;
        }
        broadcast.setBroadcastJudul(txtJudul.getText().toString());
        broadcast.setBroadcastIsi(txtIsi.getText().toString());

        JSONObject jData = new JSONObject();
        try {
            JSONArray penerima = new JSONArray();
            // With selectAll on, penerima stays an empty array and select_all is "1". Otherwise
            // penerima lists the username of each ticked user, which holds that user's user_id
            // from the list reply.
            if (!broadcast.isSelectAll()) {
                for (User u : broadcast.getDataUser()) penerima.put(u.getUsername());
            }
            jData.put("judul", broadcast.getBroadcastJudul());
            jData.put("konten", broadcast.getBroadcastIsi());
            jData.put("select_all", broadcast.isSelectAll() ? "1" : "0");
            jData.put("penerima", penerima);
        } catch (JSONException e) {
            e.printStackTrace();
            RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
            return;
        }
        // The whole JSON payload travels in the query string, encoded with Uri.encode so that
        // braces, quotes and spaces come through intact.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Broadcast/save_broadcast?token=" + sesi.getToken()
                + "&device=" + RbHelper.getUID(c) + "&username=" + sesi.getIDUser() + "&datas=" + Uri.encode(jData.toString());
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : " + url);
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            JSONObject json = new JSONObject(responseData);
                            // Success closes the screen; failure keeps the draft so the user can
                            // send again.
                            if (json.getBoolean("success")) {
                                RbHelper.pesan(c, "Kirim broadcast Berhasil");
                                finish();
                            } else {
                                RbHelper.pesan(c, "Kirim broadcast gagal, silahkan coba kembali.");
                            }
                        } catch (JSONException e) {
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
