/*
 * Lets the signed-in user edit their profile (full name, email, province, regency and avatar) and
 * sends the changes to the server. onCreate first makes sure both storage permissions are granted,
 * restarting the activity after each grant, and only then wires the views and starts the province
 * download. Picking a province triggers the regency download, and each spinner selection updates
 * the shared provinsi and kabupaten fields. The crop result fills path and isImage. simpanAction
 * reads all of this state, puts the profile in the URL query and posts either the image or a
 * placeholder field, returning to SettingActivity on success.
 */
package com.mellerix.ercode.komoditas;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.fragments.pengaturan.ProfilFragment;
import com.mellerix.ercode.komoditas.helpers.CircleTransform;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.FileUtility;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Kabupaten;
import com.mellerix.ercode.komoditas.models.Provinsi;
import com.mellerix.ercode.komoditas.models.User;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP client, the loading indicator and the button animation used throughout are inherited
 * from BaseActivity.
 */
public class UpdateProfilActivity extends BaseActivity {

    private TextView tvBreadcumb;
    private ImageView ivBack;
    private EditText txtNama, txtUsername, txtEmail;
    private TextInputLayout labelNama, labelUsername, labelEmail;
    private Button btnSimpan;
    private ImageView ivCover;
    private static final int SELECT_PHOTO = 321;
    private final int TAKE_PHOTO = SELECT_PHOTO - 87;

    private FileUtility fileUtility;
    /**
     * The reference is read from ProfilFragment's static field when this activity instance is
     * created; its values prefill the form and choose the initial spinner entries.
     */
    private User user = ProfilFragment.user;
    private Spinner spProvinsi, spKabupaten;

    /**
     * Set only by a successful crop in onActivityResult, and read by simpanAction to decide
     * whether the request carries an image file at path.
     */
    private boolean isImage = false;
    private String path = "";

    /**
     * Each pair of lists is kept parallel: entry i of the name list is the label shown at spinner
     * position i, and entry i of the object list is what a selection at that position resolves to.
     */
    private ArrayList<Provinsi> dProvinsi = new ArrayList<>();
    private ArrayList<String> dProvinsiText = new ArrayList<>();
    private ArrayList<Kabupaten> dKabupaten = new ArrayList<>();
    private ArrayList<String> dKabupatenText = new ArrayList<>();
    /**
     * These start as freshly constructed objects and are replaced only when a spinner reports a
     * selection, so a save before that sends the IDs the default objects carry.
     */
    private Provinsi provinsi = new Provinsi();
    private Kabupaten kabupaten = new Kabupaten();

    /**
     * Spinner positions matching the user's saved province and regency; both stay at 0, the first
     * entry, when no ID matches.
     */
    private int selectProv = 0, selectKab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profil);
        // ask for one missing storage permission at a time; the view is set up only once both are granted
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When READ is missing, WRITE is not checked in this pass; the restart after a grant
            // brings execution back here to check the next one.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},Constant.PERMISSIONS_REQUEST_READ_EXTERNAL);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},Constant.PERMISSIONS_REQUEST_WRITE_EXTERNAL);
        }
        else {
            // setupView must run first because the province callback uses spProvinsi and the user
            // field it prepares.
            setupView();
            getRefProvinsi();
        }
    }

    private void setupView() {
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

        txtNama = findViewById(R.id.txtNama);
        txtUsername = findViewById(R.id.txtUsername);
        txtEmail = findViewById(R.id.txtEmail);
        labelNama = findViewById(R.id.labelNama);
        labelUsername = findViewById(R.id.labelUsername);
        labelEmail = findViewById(R.id.labelEmail);
        btnSimpan = findViewById(R.id.btnSimpan);
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                simpanAction();
            }
        });

        ivCover = findViewById(R.id.ivCover);
        // A circular default icon is shown first so the image has content even when the stored
        // avatar cannot be decoded.
        Glide.with(c)
                .load(R.drawable.ic_user)
                .placeholder(R.drawable.ic_user)
                .transform(new CircleTransform(c))
                .crossFade()
                .into(ivCover);

        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(btnAnimasi);
                showDialogPilih();
            }
        });

        // The form is prefilled from the profile held in user.
        txtNama.setText(user.getUserNama());
        txtEmail.setText(user.getUserEmail());
        txtUsername.setText(user.getUsername());
        // The username is shown but cannot be edited; the save request takes user_id from the user
        // object, not from this field.
        txtUsername.setEnabled(false);

        try {
            // The stored avatar is Base64 text. If decoding or loading throws, the catch leaves
            // the circular default icon in place; a successful load replaces it in the same
            // ImageView.
            byte[] imageByteArray = Base64.decode(user.getUserAvatar(), Base64.DEFAULT);
            Glide.with(this).load(imageByteArray).asBitmap().placeholder(R.drawable.avatar).into(ivCover);
        }
        catch (Exception e) {
            e.getStackTrace();
        }

        // Both spinners must be found here, before getRefProvinsi runs, because its response
        // callback fills them.
        spProvinsi = findViewById(R.id.spProvinsi);
        spKabupaten = findViewById(R.id.spKabupaten);
    }

    /**
     * Starts the image cropper with guidelines shown. The cropped result comes back through
     * onActivityResult under the cropper's own request code.
     */
    private void showDialogPilih() {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    private void callKamera() {
        fileUtility = new FileUtility(c);
        Uri uriSavedImage=Uri.fromFile(fileUtility.getTempJpgImageFile());
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriSavedImage);
        imageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(imageIntent, TAKE_PHOTO);
    }

    private void callGaleri() {
        Intent photoPicker = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPicker.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(photoPicker, SELECT_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        // Only the cropper's result is handled here. A cancelled crop matches neither branch, so
        // an image picked earlier keeps its path and isImage flag.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (responseCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // The cropped image's URI path is used directly as a file path, both for the
                // preview below and for the upload in simpanAction.
                path = resultUri.getPath();

                RbHelper.pre("path image : " + path);

                Glide.with(c)
                        .load(new File(path))
                        .placeholder(R.drawable.ic_user)
                        .transform(new CircleTransform(c))
                        .crossFade()
                        .into(ivCover);

                isImage = true;
            } else if (responseCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                RbHelper.pesan(c, error.getMessage());
                isImage = false;
            }
        }
    }

    /**
     * Validates name and email, builds the profile parameters from the form, session and spinner
     * state, and posts them. The profile travels as JSON in the user_data query parameter, while
     * the body holds only the image or a placeholder part.
     */
    private void simpanAction() {
        // Each check returns early when validation fails, so no request is sent.
        if (!RbHelper.validateText(txtNama, labelNama)) return;
        if (!RbHelper.validateText(txtEmail, labelEmail)) return;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The email field's text is sent under the user_alias key, and the province and regency
        // IDs come from the last spinner selections.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", user.getUsername());
        params.put("name_full", txtNama.getText().toString());
        params.put("user_alias", txtEmail.getText().toString());
        params.put("user_avatar", "");
        params.put("mime_type", "");
        params.put("role", sesi.getIdLevel());
        params.put("subrole", sesi.getSubrole());
        params.put("auth_user_password_initial", "");
        params.put("user_provinsi", provinsi.getIdProvinsi());
        params.put("user_kota", kabupaten.getIdKabupaten());
        params.put("original_file_name", "");
        params.put("size", "");

        RequestBody requestBody;
        // With an image, its file name, compressed copy and form part are prepared; otherwise a
        // body without a file is built.
        if (this.isImage) {
            File f = new File(path);
            String ektensi = RbHelper.getExtension(f);
            RbHelper.pre("ektensi " + ektensi);
            // The file name is the text after the last slash, for example "/cache/crop/abc.jpg"
            // gives "abc.jpg".
            String namaFile = path.substring(path.lastIndexOf("/") + 1);
            if (ektensi.equalsIgnoreCase("png")) {
            }

            RbHelper.pre("ukuran file " + f.length());
            File resize;
            // If compression fails with an IOException, the original cropped file is uploaded
            // unchanged.
            try { resize = new Compressor(this).compressToFile(f); } catch (IOException e) { resize = f; }
            RbHelper.pre("ukuran file " + resize.length());
            // The image is sent as a multipart form part named "image" under the name computed
            // above, with an image/png media type whatever the extension.
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("image", namaFile, RequestBody.create(MediaType.parse("image/png"), resize))
                    .build();
        }
        else {
            // OkHttp's MultipartBody.Builder refuses to build a body with no parts, so this single
            // "update" field keeps the POST valid when no image was chosen. Without setType, the
            // builder's default multipart/mixed type applies.
            requestBody = new MultipartBody.Builder()
                    .addFormDataPart("update", "")
                    .build();
        }

        JSONObject jData;
        try {
            // The map keys and values become the JSON object sent in the query string.
            jData = new JSONObject(params);
        }
        catch (Exception e) {
            e.printStackTrace();
            RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
            return;
        }
        RbHelper.pre("data post : " + jData.toString());

        // Uri.encode percent-escapes the JSON's braces, quotes and commas so that the whole object
        // survives as a single query value.
        String url = Constant.server() + "/komodita-api/jsonresult/Mellerix_Core_Identity_UserManagement/save?user_data="
                + Uri.encode(jData.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        RbHelper.pre("url : " + url + ", request : " + request.headers().toString());

        // The loading indicator is hidden in both callbacks, each time on the UI thread.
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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on OkHttp's background thread, before switching to the UI
                // thread, and is captured for the runnable.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();

                            // A non-2xx status is turned into an IOException, which the general
                            // catch below reports as a connection error.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            else {
                                JSONObject json = new JSONObject(responseData);
                                // getString turns a JSON boolean into text, so both true and
                                // "true" from the server count as success when compared
                                // case-insensitively.
                                String success = json.getString("success");
                                if (success.equalsIgnoreCase("true")) {
                                    RbHelper.pesan(c, "Update Profile Berhasil");
                                    // On success the settings screen opens with posisiMenuTab set
                                    // to 1, and this activity finishes so Back does not return to
                                    // the form.
                                    Intent i = new Intent(c, SettingActivity.class);
                                    i.putExtra("posisiMenuTab", 1);
                                    startActivity(i);
                                    finish();
                                }
                                else
                                    RbHelper.pesan(c, "Update profil Gagal, silahkan coba kembali.");
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error connection take data.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Downloads the province list, fills the province spinner, preselects the user's province and
     * attaches the listener that loads regencies. Its listener drives getRefKabupaten, so
     * provinces must load before any regencies can.
     */
    private void getRefProvinsi() {
        RbHelper.pre("lewat prov");
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_provinces";
        // The lists are emptied first so entries from an earlier load are not duplicated.
        dProvinsi.clear();
        dProvinsiText.clear();
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : " + url);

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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
                            RbHelper.pre("lewat prov1");
                            hideLoading();
                            RbHelper.pre("lewat prov2");
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            else {
                                JSONObject json = new JSONObject(responseData);
                                boolean success = json.getBoolean("success");
                                if (success) {
                                    JSONArray jArray = json.getJSONArray("data");
                                    if (jArray.length() > 0) {
                                        // Each item's id and name become a Provinsi, added at the
                                        // same index in both lists.
                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jObj = jArray.getJSONObject(i);
                                            Provinsi x = new Provinsi();
                                            x.setIdProvinsi(jObj.getString("id"));
                                            x.setProvinsiNama(jObj.getString("name"));
                                            dProvinsi.add(x);
                                            dProvinsiText.add(x.getProvinsiNama());

                                            RbHelper.pre("provinsi " + x.getProvinsiNama());

                                            // The IDs are compared case-insensitively. If several
                                            // match, the last match's index wins.
                                            if (x.getIdProvinsi().equalsIgnoreCase(user.getUserProvinsi())) {
                                                selectProv = i;
                                            }
                                        }
                                    }
                                    else
                                        RbHelper.pesan(c, "Data belum tersedia");
                                }
                                else
                                    RbHelper.pesan(c, "Data belum tersedia");

                                RbHelper.pre("lewat prov3");
                                // The adapter is set even when the list is empty or the server
                                // reported failure, so the spinner then shows no entries.
                                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.item_spinner, dProvinsiText);
                                adapter1.setDropDownViewResource(R.layout.item_spinner_list);
                                spProvinsi.setAdapter(adapter1);
                                RbHelper.pre("lewat prov4");
                                // Android's Spinner reports its initial selection to the listener
                                // once it is laid out, so setting the listener after setSelection
                                // still loads the regencies for the preselected province.
                                spProvinsi.setSelection(selectProv);
                                RbHelper.pre("lewat prov5");

                                spProvinsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The position indexes dProvinsi, which is valid because
                                        // the adapter was built from the parallel dProvinsiText.
                                        provinsi = dProvinsi.get(position);
                                        getRefKabupaten();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                        catch (Exception e) {
                            // This also catches the IOException thrown above for a non-2xx status.
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error get data invalid.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the regencies of the currently selected province into the regency spinner and
     * preselects the user's saved city. It runs again on every province selection, and each run
     * rebuilds the lists and the adapter.
     */
    private void getRefKabupaten() {
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_regencies?province="
                + provinsi.getIdProvinsi();
        dKabupaten.clear();
        dKabupatenText.clear();
        // Resetting the index keeps a position from the previous province from carrying over; with
        // no matching ID, the first regency is selected.
        selectKab = 0;
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : " + url);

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
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
                            else {
                                JSONObject json = new JSONObject(responseData);
                                boolean success = json.getBoolean("success");
                                if (success) {
                                    JSONArray jArray = json.getJSONArray("data");
                                    if (jArray.length() > 0) {
                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject jObj = jArray.getJSONObject(i);
                                            Kabupaten x = new Kabupaten();
                                            x.setIdKabupaten(jObj.getString("id"));
                                            x.setKabupatenNama(jObj.getString("name"));
                                            dKabupaten.add(x);
                                            dKabupatenText.add(x.getKabupatenNama());

                                            // The user's saved city ID is matched the same way the
                                            // province ID is matched.
                                            if (x.getIdKabupaten().equalsIgnoreCase(user.getUserKota())) {
                                                selectKab = i;
                                            }
                                        }
                                    }
                                    else
                                        RbHelper.pesan(c, "Data belum tersedia");
                                }
                                else
                                    RbHelper.pesan(c, "Data belum tersedia");

                                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.item_spinner, dKabupatenText);
                                adapter1.setDropDownViewResource(R.layout.item_spinner_list);
                                spKabupaten.setAdapter(adapter1);
                                // As with the provinces, the spinner reports this initial
                                // selection to the listener set below, which stores the matching
                                // Kabupaten.
                                spKabupaten.setSelection(selectKab);
                                spKabupaten.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Only this listener updates kabupaten, which simpanAction
                                        // sends as user_kota.
                                        kabupaten = dKabupaten.get(position);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error get data invalid.");
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // on grant, restart the activity so onCreate checks the next permission
        if (requestCode == Constant.PERMISSIONS_REQUEST_READ_EXTERNAL) {
            // An empty result array means the request was interrupted, so it is treated like a
            // denial and only a toast is shown. The activity then stays without wired views.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(getIntent());
                finish();
            }
            else
                Toast.makeText(this, "Until you grant the permission, we cannot use to add toko", Toast.LENGTH_SHORT).show();
        }
        else if (requestCode == Constant.PERMISSIONS_REQUEST_WRITE_EXTERNAL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(getIntent());
                finish();
            }
            else
                Toast.makeText(this, "Until you grant the permission, we cannot change image profil", Toast.LENGTH_SHORT).show();
        }
    }
}
