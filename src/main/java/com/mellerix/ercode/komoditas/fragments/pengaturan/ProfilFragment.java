/*
 * Loads the signed-in user's record from the backend and shows name, email, username and a Base64
 * avatar. onViewCreated binds the views, disables the edit button and then calls getData. getData
 * sends a GET with the session's user id on the shared OkHttp client. Its callback reads the body
 * on the network thread, then switches to the UI thread to parse the JSON, replace the static user
 * and call tampilkan. tampilkan fills the views and enables the edit button.
 */
package com.mellerix.ercode.komoditas.fragments.pengaturan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.UpdateProfilActivity;
import com.mellerix.ercode.komoditas.base.BaseFragment;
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

/**
 * The user's own profile from the backend, kept in {@link #user} for UpdateProfilActivity.
 */
public class ProfilFragment extends BaseFragment {
    /**
     * Static, so it outlives this fragment instance; it starts as an empty User and is replaced by
     * a freshly built one only after a successful parse.
     */
    public static User user = new User();
    private TextView tvNama, tvEmail, tvUsername;
    private ImageView ivCover;
    private Button btnEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profil, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvNama = (TextView) view.findViewById(R.id.tvNama);
        tvEmail = (TextView) view.findViewById(R.id.tvEmail);
        tvUsername = (TextView) view.findViewById(R.id.tvUsername);
        ivCover = (ImageView) view.findViewById(R.id.ivCover);
        btnEdit = (Button) view.findViewById(R.id.btnEdit);
        // Stays disabled until tampilkan runs, so the edit screen cannot be opened before user
        // holds the loaded record.
        btnEdit.setEnabled(false);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                startActivity(new Intent(c, UpdateProfilActivity.class));
            }
        });
        // Called only after every view lookup above, because the response callback writes into
        // these views.
        getData();
    }

    private void getData() {
        // Only the session's user id goes into the query, appended as it is to the URL.
        String url = Constant.server() + "/komodita-api/jsonresult/Mellerix_Core_Identity_UserManagement/user?user_id=" + sesi.getIDUser();
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : " + url);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's background thread, since string() does
                // blocking I/O; views are touched only inside runOnUiThread below.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            // When success is false, a not-found toast is shown and both user and
                            // the views keep their previous contents.
                            if (json.getBoolean("success")) {
                                JSONObject jObj = json.getJSONObject("data");
                                User x = new User();
                                x.setUsername(jObj.getString("user_id"));
                                x.setUserNama(jObj.getString("name_full"));
                                x.setUserEmail(jObj.getString("user_alias"));
                                // The avatar is optional and is set only when present; every other
                                // field uses getString, which throws JSONException when it is
                                // missing and lands in the catch below.
                                if (jObj.has("user_avatar"))
                                    x.setUserAvatar(jObj.getString("user_avatar"));
                                x.setUserProvinsi(jObj.getString("user_provinsi"));
                                x.setUserKota(jObj.getString("user_kota"));
                                // Assigned only after every field has been read, so a parse error
                                // midway leaves the previous user in place.
                                user = x;
                                tampilkan();
                            } else {
                                RbHelper.pesan(c, "data user tidak ditemukkan");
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

    private void tampilkan() {
        tvNama.setText(user.getUserNama());
        tvEmail.setText(user.getUserEmail());
        tvUsername.setText(user.getUsername());
        try {
            // Any exception from decoding, for example null or badly formed Base64 text, goes to
            // the catch, which shows the bundled avatar instead.
            byte[] avatar = Base64.decode(user.getUserAvatar(), Base64.DEFAULT);
            // Glide decodes the raw bytes as a bitmap, showing the avatar drawable until the load
            // finishes.
            Glide.with(this).load(avatar).asBitmap().placeholder(R.drawable.avatar).into(ivCover);
        } catch (Exception e) {
            ivCover.setImageResource(R.drawable.avatar);
        }
        btnEdit.setEnabled(true);
    }
}
