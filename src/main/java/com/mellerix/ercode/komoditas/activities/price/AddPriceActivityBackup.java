/*
 * Lets a user enter or edit one price-list entry. onCreate either loads an existing entry through
 * getDataPrice or goes straight to the reference loaders, and each loader fetches a list over
 * OkHttp, parses it on the UI thread and binds it to a spinner. Spinner selections feed one
 * another in a chain: picking a root category loads its child categories, and picking a child
 * loads its catalogue entries. Meanwhile the volume and unit-price fields keep the total field
 * updated. simpanAction validates every selection and field, packs them into a JSON form and sends
 * it to the save endpoint, opening PriceActivity on success. In edit mode the entry must be loaded
 * before the lists, because each loader matches its rows against it to preselect one.
 */
package com.mellerix.ercode.komoditas.activities.price;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Kategori;
import com.mellerix.ercode.komoditas.models.Pasar;
import com.mellerix.ercode.komoditas.models.Price;
import com.mellerix.ercode.komoditas.models.Produk;
import com.mellerix.ercode.komoditas.models.Unit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request goes through the inherited OkHttp client, and each showLoading call is paired with
 * a hideLoading in the matching callback.
 */
public class AddPriceActivityBackup extends BaseActivity {
    private TextView tvBreadcumb;
    private ImageView ivBack;
    private EditText txtTanggal, txtVolume, txtHarga, txtTotal;
    private TextInputLayout labelTanggal, labelVolume, labelHarga, labelTotal;
    private Spinner spPasar, spKomoditas, spKategori, spUnit, spProduk;

    /**
     * Each reference list is kept as a pair: the model list, and the text list that backs its
     * spinner adapter. Both are filled together in the same loop, so one spinner position indexes
     * both, and the listeners look up the model with get(position).
     */
    private ArrayList<Kategori> dKategori = new ArrayList<>();
    private ArrayList<Kategori> dSubkategori = new ArrayList<>();
    private ArrayList<String> dKategoriText = new ArrayList<>();
    private ArrayList<String> dSubkategoriText = new ArrayList<>();
    private ArrayList<Pasar> dPasar = new ArrayList<>();
    private ArrayList<String> dPasarText = new ArrayList<>();
    private ArrayList<Unit> dUnit = new ArrayList<>();
    private ArrayList<String> dUnitText = new ArrayList<>();
    private ArrayList<Produk> dProduk = new ArrayList<>();
    private ArrayList<String> dProdukText = new ArrayList<>();

    /**
     * Current selections, replaced by the spinner listeners. simpanAction reads their ids and
     * names, komodita supplies catParent for the child-category request, and kategori supplies
     * product_type for the catalogue request.
     */
    private Kategori komodita = new Kategori(), kategori = new Kategori();
    private Unit unit = new Unit();
    private Produk produk = new Produk();
    private Pasar pasar = new Pasar();
    /**
     * Rows to preselect once each list is bound. They stay 0 in create mode, so every spinner
     * starts on its first row. In edit mode a loader sets the index of the row whose id equals the
     * loaded entry's id, and the last match wins if ids repeat.
     */
    private int selectPasar = 0, selectKomoditas = 0, selectKategori = 0, selectProduk = 0, selectUnit = 0;
    /**
     * Holds the entry fetched by getDataPrice in edit mode; its ids are what the loaders compare
     * their rows against.
     */
    private Price price = new Price();

    /**
     * Wrapper Boolean assigned in onCreate before any request is made; the callbacks unbox it, so
     * it has to be set first.
     */
    private Boolean isEdit;
    /**
     * The defaults serve create mode: idPrice "0" is sent as pricelist_id along with action "C".
     * Edit mode replaces them with the intent extras and "U".
     */
    private String idPrice = "0", priceTanggal = "", idPasar="", action = "C";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_price);

        setupView();

        // The assignment inside the condition stores the flag and tests it at once. Edit mode
        // delays the reference loaders until getDataPrice has filled price, since they match
        // against it; create mode starts them directly.
        if (isEdit = getIntent().getBooleanExtra("isEdit", false)) {
            // The same id is used as idCatalogue when fetching the entry and as pricelist_id when
            // saving.
            idPrice = getIntent().getStringExtra("id");
            priceTanggal = getIntent().getStringExtra("tanggal");
            idPasar = getIntent().getStringExtra("idPasar");

            tvBreadcumb.setText("Edit Harga Komoditas");
            action = "U";
            getDataPrice();
        } else {
            // The three requests are enqueued back to back with no ordering between their
            // responses, and each only touches its own spinner. getRefKategori(1) starts the
            // category chain that ends in the catalogue list.
            getRefPasar();
            getRefKategori(1);
            getUnit();
        }
    }

    private void setupView() {
        actionBarAtas();
        tvBreadcumb = findViewById(R.id.tvBreadcumb);
        ivBack = findViewById(R.id.ivBack);
        // The back arrow plays btnAnimasi and then behaves like the system Back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });

        txtVolume = findViewById(R.id.txtVolume);
        // Recomputes total = unit price × volume on every edit. onTextChanged already sees the new
        // text, so reading txtVolume here gives the updated value. Example: price 12000 and volume
        // 2.5 give 30000.0, written with String.valueOf so the decimal part shows.
        txtVolume.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    try {
                        double h = 0, v = 0, t = 0;

                        try {
                            // An empty or unparseable price field leaves h at 0 instead of
                            // aborting, so the total reads 0.0 while the price is still missing.
                            if (!RbHelper.isEmpty(txtHarga))
                                h = Double.parseDouble(txtHarga.getText().toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // If the volume itself cannot be parsed, for example a lone "." or "-",
                        // the outer catch writes "0" instead.
                        v = Double.parseDouble(txtVolume.getText().toString());

                        t = h * v;

                        txtTotal.setText(String.valueOf(t));
                    } catch (Exception e) {
                        txtTotal.setText("0");
                    }
                } else {
                    // Clearing the volume field resets the total to "0" rather than leaving the
                    // last product.
                    try {
                        txtTotal.setText("0");
                    } catch (Exception e) {
                        txtTotal.setText("0");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Logging only; the total is already computed in onTextChanged.
                Log.e("TextWatcherTest", "afterTextChanged:\t" + s.toString());
            }
        });

        txtHarga = findViewById(R.id.txtHarga);
        // Mirror of the volume watcher with the roles swapped: the price field is parsed strictly
        // and a bad volume counts as 0. When getDataPrice writes price then volume, the first
        // write multiplies by whatever volume is present and the second gives the full product.
        txtHarga.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    try {
                        double h = 0, v = 0, t = 0;

                        try {
                            if (!RbHelper.isEmpty(txtVolume))
                                v = Double.parseDouble(txtVolume.getText().toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        h = Double.parseDouble(txtHarga.getText().toString());

                        t = h * v;

                        txtTotal.setText(String.valueOf(t));
                    } catch (Exception e) {
                        txtTotal.setText("0");
                    }
                } else {
                    try {
                        txtTotal.setText("0");
                    } catch (Exception e) {
                        txtTotal.setText("0");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("TextWatcherTest", "afterTextChanged:\t" + s.toString());
            }
        });

        // Both watchers write this field, and simpanAction sends its text as pl_harga.
        txtTotal = findViewById(R.id.txtHargaTotal);
        txtTanggal = findViewById(R.id.txtTanggal);
        // Starts with RbHelper.tglSekarang(), so create mode has a date without opening the
        // picker. simpanAction converts whatever text is here with RbHelper.tglToMysql.
        txtTanggal.setText(RbHelper.tglSekarang());

        labelHarga = findViewById(R.id.labelHarga);
        labelTotal = findViewById(R.id.labelHargaTotal);
        labelTanggal = findViewById(R.id.labelTanggal);
        labelVolume = findViewById(R.id.labelVolume);
        setTanggal(txtTanggal);

        spPasar = findViewById(R.id.spPasar);
        spKategori = findViewById(R.id.spKategori);
        spUnit = findViewById(R.id.spJenis);
        spKomoditas = findViewById(R.id.spKomoditas);
        spProduk = findViewById(R.id.spProduk);
    }

    /**
     * Both listeners are needed because the first tap on an unfocused EditText gives it focus
     * without a click, while later taps on the already focused field arrive as clicks. Either path
     * opens a CalendarDatePickerDialogFragment whose result overwrites the field.
     */
    private void setTanggal(final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
                    cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                        @Override
                        public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, hence the +1, and day and month are
                            // padded to two digits. For example, day 5 with monthOfYear 0 becomes
                            // "05-01-" followed by the year, the day-month-year text later passed
                            // to tglToMysql.
                            String tanggal = String.format("%02d", (dayOfMonth)) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.valueOf(year);
                            editText.setText(tanggal);
                        }
                    });
                    cdp.show(getSupportFragmentManager(), "fragment_date_picker_name");
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
                cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        String tanggal = String.format("%02d", (dayOfMonth)) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.valueOf(year);
                        editText.setText(tanggal);
                    }
                });
                cdp.show(getSupportFragmentManager(), "fragment_date_picker_name");
            }
        });
    }

    /**
     * Loads the market list into spPasar. Both lists are cleared before the request, so they hold
     * only rows from this response.
     */
    private void getRefPasar() {
        // District, user id, token and device id travel as query parameters of a plain GET;
        // nothing is sent in a body.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_market?district=" + sesi.getKecamatan() + "&username=" + sesi.getIDUser() + "&token=" + sesi.getToken() + "&device=" + RbHelper.getUID(c);
        dPasar.clear();
        dPasarText.clear();

        Request request = new Request.Builder()
                .url(url)
                .build();
        // log without the query string, which carries the session token
        RbHelper.pre("url : " + url.substring(0, url.indexOf('?')));
        showLoading();

        // enqueue runs the callbacks on an OkHttp background thread, so every view change is
        // wrapped in runOnUiThread. On failure only the loading indicator is hidden, and the
        // spinner keeps whatever adapter it had.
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
                // The body is read here on the background thread, so the UI thread never reads
                // from the network; only the finished string is handed to the runnable.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            hideLoading();

                            // A non-2xx status becomes an exception that the generic catch
                            // reports, after the loading indicator has already been hidden.
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }
                            JSONObject json = new JSONObject(responseData);
                            // Rows are added only when success is true and data is non-empty.
                            // Otherwise a message is shown, but the adapter below is still bound,
                            // leaving the spinner empty.
                            if(json.getBoolean("success")){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length()>0){
                                    JSONObject jObj;
                                    Pasar x;
                                    for(int i=0;i<jArray.length(); i++){
                                        jObj = jArray.getJSONObject(i);
                                        x = new Pasar();

                                        x.setIdPasar(jObj.getString("market_id"));
                                        x.setPasarNama(jObj.getString("market_name"));
                                        x.setPasarTipe(jObj.getString("market_type"));

                                        dPasar.add(x);
                                        dPasarText.add(x.getPasarNama());

                                        // In edit mode the row whose market_id equals the loaded
                                        // entry's pl_pasar becomes the preselected index.
                                        if(isEdit){
                                            if(price.getPricePasar().equals(x.getIdPasar())){
                                                selectPasar = i;
                                            }
                                        }
                                    }
                                }else{
                                    RbHelper.pesan(c, "Data Pasar belum tersedia");
                                }
                            }else{
                                RbHelper.pesan(c, "Data Pasar belum tersedia");
                            }

                            // Binding runs even for an empty list, so the spinner never shows
                            // stale rows. Android reports the initial selection through
                            // onItemSelected after layout, so pasar is set without a tap whenever
                            // the list has rows. With no rows nothing is selected and pasar is
                            // left as it was.
                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.item_spinner, dPasarText);
                            adapter1.setDropDownViewResource(R.layout.item_spinner_list);
                            spPasar.setAdapter(adapter1);
                            spPasar.setSelection(selectPasar);
                            spPasar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    pasar = dPasar.get(position);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        } catch (JSONException e) {
                            // JSON errors and the rethrown status error get different messages,
                            // and neither path retries the request.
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

    /**
     * jenis 1 loads root categories into spKomoditas; any other value loads the children of the
     * current komodita into spKategori. Selecting a root reruns this method with 2, and selecting
     * a child calls getProduk, so each change cascades down and refreshes the lists below it.
     */
    private void getRefKategori(final int jenis) {
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_product_categories?catParent=&catLevel=root";

        if(jenis==1){
            dKategori.clear();
            dKategoriText.clear();
        }else{
            // Reads komodita at call time; the spKomoditas listener assigns it just before calling
            // with 2.
            url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_product_categories?catParent="+komodita.getIdKategori()+"&catLevel=1";
            dSubkategori.clear();
            dSubkategoriText.clear();
        }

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
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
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
                            if(json.getBoolean("success")){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length()>0){
                                    JSONObject jObj;
                                    Kategori x;

                                    // Both branches parse the same id_category and category_name
                                    // fields. They differ only in which list pair they fill and
                                    // which recorded id they match: pl_komoditas for roots,
                                    // pl_kategori for children.
                                    if(jenis==1){
                                        for(int i=0;i<jArray.length(); i++){
                                            jObj = jArray.getJSONObject(i);
                                            x = new Kategori();

                                            x.setIdKategori(jObj.getString("id_category"));
                                            x.setKategoriNama(jObj.getString("category_name"));

                                            dKategori.add(x);
                                            dKategoriText.add(x.getKategoriNama());

                                            if(isEdit){
                                                if(price.getPriceKomoditas().equals(x.getIdKategori())){
                                                    selectKomoditas = i;
                                                }
                                            }
                                        }
                                    }else{
                                        for(int i=0;i<jArray.length(); i++){
                                            jObj = jArray.getJSONObject(i);
                                            x = new Kategori();

                                            x.setIdKategori(jObj.getString("id_category"));
                                            x.setKategoriNama(jObj.getString("category_name"));

                                            dSubkategori.add(x);
                                            dSubkategoriText.add(x.getKategoriNama());

                                            if(isEdit){
                                                if(price.getPriceKategori().equals(x.getIdKategori())){
                                                    selectKategori = i;
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    RbHelper.pesan(c, "Data belum tersedia");
                                }
                            }else{
                                RbHelper.pesan(c, "Data belum tersedia");
                            }

                            // In edit mode the preselected root fires its listener on its own,
                            // which calls getRefKategori(2). That call preselects the recorded
                            // child and leads to getProduk, so the whole chain is restored from
                            // the loaded entry without user input.
                            if(jenis==1){
                                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.item_spinner, dKategoriText);
                                adapter1.setDropDownViewResource(R.layout.item_spinner_list);
                                spKomoditas.setAdapter(adapter1);
                                spKomoditas.setSelection(selectKomoditas);
                                spKomoditas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        komodita = dKategori.get(position);
                                        getRefKategori(2);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }else{
                                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.item_spinner, dSubkategoriText);
                                adapter1.setDropDownViewResource(R.layout.item_spinner_list);
                                spKategori.setAdapter(adapter1);
                                spKategori.setSelection(selectKategori);
                                spKategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        kategori = dSubkategori.get(position);
                                        getProduk();
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                            }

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

    //getProduct
    private void getProduk() {
        // Fetches catalogue entries whose product_type is the selected child category and binds
        // them to spProduk. It is called only from the spKategori listener, right after kategori
        // is taken from the loaded child list.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/get_calagoue?product_type=" + kategori.getIdKategori() + "&username=" + sesi.getIDUser() + "&token=" + sesi.getToken() + "&device=" + RbHelper.getUID(c);
        dProduk.clear();
        dProdukText.clear();

        Request request = new Request.Builder()
                .url(url)
                .build();
        // log without the query string, which carries the session token
        RbHelper.pre("url : " + url.substring(0, url.indexOf('?')));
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
                            boolean hasil = json.getBoolean("success");
                            if(hasil){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length()>0){
                                    JSONObject jObj;
                                    Produk x;
                                    for(int i=0;i<jArray.length(); i++){
                                        jObj = jArray.getJSONObject(i);
                                        x = new Produk();

                                        // Each entry also records its own id_category,
                                        // product_type and unit text. None of these drives the
                                        // unit spinner, which getUnit loads separately.
                                        x.setIdProduk(jObj.getString("id_catalogue"));
                                        x.setProdukNama(jObj.getString("catalogue_name"));
                                        x.setIdKategori(jObj.getString("id_category"));
                                        x.setProdukTipe(jObj.getString("product_type"));
                                        x.setUnit(jObj.getString("unit"));

                                        dProduk.add(x);
                                        dProdukText.add(x.getProdukNama());

                                        // Matches pl_produk from the loaded entry, so editing
                                        // reopens on the recorded catalogue row.
                                        if(isEdit){
                                            if(price.getPriceProduk().equals(x.getIdProduk())){
                                                selectProduk = i;
                                            }
                                        }
                                    }
                                }else{
                                    RbHelper.pesan(c, "Data Produk belum tersedia");
                                }
                            }else{
                                RbHelper.pesan(c, "Data produk belum tersedia");
                            }

                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.item_spinner, dProdukText);
                            adapter1.setDropDownViewResource(R.layout.item_spinner_list);
                            spProduk.setAdapter(adapter1);
                            spProduk.setSelection(selectProduk);
                            spProduk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    produk = dProduk.get(position);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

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

    /**
     * Loads the unit list, with no query parameters, and binds it to spUnit. In edit mode the row
     * whose unit_id equals pl_unit is preselected.
     */
    private void getUnit() {
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/get_md_unit";
        dUnit.clear();
        dUnitText.clear();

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
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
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
                            if(json.getBoolean("success")){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length()>0){
                                    JSONObject jObj;
                                    Unit x;
                                    for(int i=0;i<jArray.length(); i++){
                                        jObj = jArray.getJSONObject(i);
                                        x = new Unit();

                                        x.setIdUnit(jObj.getString("unit_id"));
                                        x.setUnitNama(jObj.getString("name"));

                                        dUnit.add(x);
                                        dUnitText.add(x.getUnitNama());

                                        if(isEdit){
                                            if(price.getPriceUnit().equals(x.getIdUnit())){
                                                selectUnit = i;
                                            }
                                        }
                                    }
                                }else{
                                    RbHelper.pesan(c, "Data Pasar belum tersedia");
                                }
                            }else{
                                RbHelper.pesan(c, "Data Pasar belum tersedia");
                            }

                            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(c, R.layout.item_spinner, dUnitText);
                            adapter1.setDropDownViewResource(R.layout.item_spinner_list);
                            spUnit.setAdapter(adapter1);
                            spUnit.setSelection(selectUnit);
                            spUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    unit = dUnit.get(position);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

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

    /**
     * Dispatches by view id. Only R.id.linearSimpan has a case, while the animation plays for any
     * view passed in.
     */
    public void onKlik(View v) {
        v.startAnimation(btnAnimasi);
        switch (v.getId()) {
            case R.id.linearSimpan:
                simpanAction();
                break;
        }
    }

    /**
     * Checks run in form order and the first failure returns, so the user sees one problem at a
     * time: date, market, root category, child category, catalogue entry, volume, unit, then unit
     * price. Text fields go through RbHelper.validateText with their TextInputLayout; each
     * selection must have a non-null, non-empty id.
     */
    private void simpanAction() {
        if(!RbHelper.validateText(txtTanggal, labelTanggal))
            return;

        if(pasar.getIdPasar()==null||pasar.getIdPasar().equals("")){
            RbHelper.pesan(c, "Pasar belum dipilih");
            return;
        }

        if(komodita.getIdKategori()==null||komodita.getIdKategori().equals("")){
            RbHelper.pesan(c, "Komoditas belum dipilih");
            return;
        }

        if(kategori.getIdKategori()==null||kategori.getIdKategori().equals("")){
            RbHelper.pesan(c, "Kategori belum dipilih");
            return;
        }

        if(produk.getIdProduk()==null||produk.getIdProduk().equals("")){
            RbHelper.pesan(c, "Produk belum dipilih");
            return;
        }

        if(!RbHelper.validateText(txtVolume, labelVolume))
            return;

        if(unit.getIdUnit()==null||unit.getIdUnit().equals("")){
            RbHelper.pesan(c, "Unit belum dipilih");
            return;
        }

        if(!RbHelper.validateText(txtHarga, labelHarga))
            return;

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // Keys are the names the save endpoint reads. Each selection is sent as both its id and
        // its display name, and district comes from the session rather than from the chosen
        // market.
        Map<String, String> params = new HashMap<>();
        params.put("user_id",       sesi.getIDUser());
        params.put("action",        action);
        params.put("pricelist_id",  idPrice);
        params.put("pl_tanggal",    RbHelper.tglToMysql(txtTanggal.getText().toString()));
        params.put("pl_pasar",      pasar.getIdPasar());
        params.put("pl_pasar_text", pasar.getPasarNama());
        params.put("pl_komoditas",  komodita.getIdKategori());
        params.put("pl_komoditas_text", komodita.getKategoriNama());
        params.put("pl_kategori",   kategori.getIdKategori());
        params.put("pl_kategori_text", kategori.getKategoriNama());
        params.put("pl_produk",     produk.getIdProduk());
        params.put("pl_produk_text", produk.getProdukNama());
        params.put("pl_volume",     txtVolume.getText().toString());
        params.put("pl_unit",       unit.getIdUnit());
        params.put("pl_unit_text",  unit.getUnitNama());
        // pl_harga takes the total as last written by the watchers, not a fresh product, while
        // pl_harga_satuan is the typed unit price.
        params.put("pl_harga",      txtTotal.getText().toString());
        params.put("pl_harga_satuan", txtHarga.getText().toString());
        params.put("district",      sesi.getKecamatan());

        JSONObject jData=null;
        try {
            // If building the form fails, the catch reports it and returns before any request is
            // made.
            jData = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
            return;
        }
        RbHelper.pre("data post : " + jData.toString());
        // The whole form travels as one query parameter of a GET. Uri.encode escapes characters
        // such as & and = inside the JSON, so they cannot split it into extra parameters.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/save_pricelist?token="+sesi.getToken()+"&device="+RbHelper.getUID(c)+"&username="+sesi.getIDUser()+"&form="+Uri.encode(jData.toString());
        Request request = new Request.Builder()
                .url(url)
                .build();
        // log without the query string, which carries the session token
        RbHelper.pre("url : "+url.substring(0, url.indexOf('?'))+", request : "+request.headers().toString());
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
                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            hideLoading();
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }

                            JSONObject json = new JSONObject(responseData);
                            // success is read as a string and compared case-insensitively. This
                            // accepts both a JSON boolean true and the text "true", because
                            // Android's org.json getString converts non-string values.
                            if(json.getString("success").equalsIgnoreCase("true")){
                                if(!isEdit){
                                    RbHelper.pesan(c, "Tambah harga komoditas Berhasil");
                                }else{
                                    RbHelper.pesan(c, "Edit harga komoditas Berhasil");
                                }

                                // On success the list screen is started and this activity
                                // finished, so Back does not return to the filled form. When the
                                // flag is false the form stays for another try.
                                Intent i = new Intent(c, PriceActivity.class);
                                startActivity(i);
                                finish();
                            }else{
                                if(!isEdit)
                                    RbHelper.pesan(c, "Tambah Harga Gagal, silahkan coba kembali.");
                                else
                                    RbHelper.pesan(c, "Update Harga Gagal, silahkan coba kembali.");
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }catch (Exception e){
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error connection.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches one entry by date, catalogue id and market id, fills price and the text fields, then
     * starts the three reference loaders so their edit-mode matching can use price.
     */
    private void getDataPrice(){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/get_pricelist_detail?date="+priceTanggal+"&idCatalogue="+idPrice+"&idMarket="+idPasar;
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : "+url);
        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A failed request shows the error and stops there: the loaders are never
                        // started, so the spinners stay empty.
                        RbHelper.pesan(c, "Error "+e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideLoading();
                // The status is checked before the body is read. Throwing here ends the callback
                // before the UI runnable is posted, so the loaders are not started in that case
                // either.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{

                            JSONObject json = new JSONObject(responseData);
                            if(json.getBoolean("success")){
                                if(json.has("data")){

                                    JSONObject jObj = json.getJSONObject("data");
                                    // Every field is read with getString, so a missing key throws
                                    // JSONException and skips the remaining assignments and the
                                    // field updates.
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

                                    // tglToInd5 converts the stored date for display; if it
                                    // throws, the raw stored value is shown instead.
                                    try {
                                        txtTanggal.setText(RbHelper.tglToInd5(price.getPriceTanggal()));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        txtTanggal.setText(price.getPriceTanggal());
                                    }
                                    // Writing price before volume lets the two watchers settle the
                                    // total. The first write multiplies by whatever volume is
                                    // present, and the second, for example 12000 × 3, leaves
                                    // 36000.0 in txtTotal.
                                    txtHarga.setText(price.getPriceHargaSatuan());
                                    txtVolume.setText(price.getPriceVolume());

                                }else{
                                    RbHelper.pesan(c, "data harga komoditas tidak ditemukkan");
                                }
                            }else{
                                RbHelper.pesan(c, "data harga komoditas tidak ditemukkan");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data.");
                        }

                        // These run after the try/catch, so the lists load even when the entry
                        // could not be parsed. They must come after the assignments above, because
                        // their matching reads price.
                        getRefPasar();
                        getRefKategori(1);
                        getUnit();
                    }
                });
            }
        });
    }
}
