/*
 * Runs the form for creating a new commodity price entry or editing an existing one, and saves it
 * through a price-list web API. In edit mode it first fetches the stored record into `price` and
 * then loads the market, category and unit lists, using the record's ids to preselect each
 * spinner. In create mode it loads only the top category list and the units. Spinner choices
 * cascade: a commodity choice loads its subcategories, which load products, and a province choice
 * loads regencies, which load districts. The source spinner decides which location panels show and
 * which of those lists load. Every request is enqueued on OkHttp, and the results are applied to
 * the views through runOnUiThread.
 */
package com.mellerix.ercode.komoditas.activities.price;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Kabupaten;
import com.mellerix.ercode.komoditas.models.Kategori;
import com.mellerix.ercode.komoditas.models.Kecamatan;
import com.mellerix.ercode.komoditas.models.Pasar;
import com.mellerix.ercode.komoditas.models.Price;
import com.mellerix.ercode.komoditas.models.Produk;
import com.mellerix.ercode.komoditas.models.Provinsi;
import com.mellerix.ercode.komoditas.models.Unit;

import java.io.IOException;
import java.net.URLEncoder;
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
 * Holds both create and edit mode in one screen. The picked model objects, the parallel list pairs
 * and the select* indices are shared between the asynchronous callbacks, and `simpanAction` reads
 * them when saving.
 */
public class AddPriceActivity extends BaseActivity {

    private TextView tvBreadcumb;
    private ImageView ivBack;

    /**
     * `txtTotal` is written by the watchers on `txtVolume` and `txtHarga`, and its text is what
     * gets sent as `pl_harga`.
     */
    private EditText txtVolume, txtHarga, txtTotal, txtTanggal;
    private TextInputLayout labelHarga, labelTotal, labelVolume, labelTanggal;
    /**
     * `spUnit` is bound to the view with id `spJenis`. The other spinners are bound to views whose
     * ids match their field names.
     */
    private Spinner spPasar, spKomoditas, spKategori, spProduk, spUnit;
    private LinearLayout linearProvinsi, linearPasar;
    private Spinner  spProvinsi, spKabupaten, spKecamatan, spSumber;

    /**
     * Each model list is paired with a String list of display names filled in the same loop, so a
     * spinner position indexes both. For example, position 3 in the adapter built from
     * `dKategoriText` is `dKategori.get(3)`. `dKategori` holds the first-level list and
     * `dSubkategori` the list loaded for the chosen `komodita`.
     */
    private ArrayList<Kategori> dKategori = new ArrayList<>();
    private ArrayList<Kategori> dSubkategori = new ArrayList<>();
    private ArrayList<String> dKategoriText = new ArrayList<>();
    private ArrayList<String> dSubkategoriText = new ArrayList<>();

    /**
     * Same pairing for markets: `dPasarText` backs the `spPasar` adapter, and `dPasar` supplies
     * the object the listener stores in `pasar`.
     */
    private ArrayList<Pasar> dPasar = new ArrayList<>();
    private ArrayList<String> dPasarText = new ArrayList<>();

    /**
     * Same pairing for units, filled by `getUnit` and read by the `spUnit` listener.
     */
    private ArrayList<Unit> dUnit = new ArrayList<>();
    private ArrayList<String> dUnitText = new ArrayList<>();

    /**
     * Same pairing for products, filled by `getProduk` for the current `kategori`.
     */
    private ArrayList<Produk> dProduk = new ArrayList<>();
    private ArrayList<String> dProdukText = new ArrayList<>();

    /**
     * These start as empty objects rather than null. `simpanAction` therefore tests their id for
     * null or an empty string to decide whether the user has picked anything yet.
     */
    private Kategori komodita = new Kategori();
    private Kategori kategori = new Kategori();
    private Unit unit = new Unit();
    private Produk produk = new Produk();
    private Pasar pasar = new Pasar();
    /**
     * Spinner positions to preselect. They are set while parsing each list in edit mode and
     * applied with `setSelection`. At 0 the first item is shown.
     */
    private int selectPasar = 0;
    private int selectKomoditas = 0;
    private int selectKategori = 0;
    private int selectProduk = 0;
    private int selectUnit = 0;
    /**
     * Filled by `getDataPrice` in edit mode. Its ids are compared against every list item to
     * compute the select* indices.
     */
    private Price price = new Price();
    /**
     * Default value, sent as `pricelist_id` when creating. In edit mode it is replaced by the
     * intent's `id`, which `getDataPrice` also sends as `idCatalogue`.
     */
    private String idPrice = "0";
    private String priceTanggal = "";
    private String idPasar = "";
    /**
     * Sent as the `action` parameter: it stays "C" for a new entry, and `onCreate` switches it to
     * "U" in edit mode.
     */
    private String action = "C";
    /**
     * Boxed and unset until `onCreate` reads the intent. Every list callback unboxes it, and this
     * works because those callbacks only run after `onCreate` has assigned it.
     */
    private Boolean isEdit;

    /**
     * Location lists for the source panels, paired the same way as the commodity lists and
     * refilled on every province or regency change.
     */
    private ArrayList<Provinsi> dProvinsi = new ArrayList<>();
    private ArrayList<String> dProvinsiText = new ArrayList<>();
    private ArrayList<Kabupaten> dKabupaten = new ArrayList<>();
    private ArrayList<String> dKabupatenText = new ArrayList<>();
    private ArrayList<Kecamatan> dKecamatan = new ArrayList<>();
    private ArrayList<String> dKecamatanText = new ArrayList<>();
    /**
     * Current position of `spSumber`, from 0 to 2. It decides which panels show, which fields
     * `simpanAction` validates, and which location values are sent. It is sent one-based as
     * `pl_sumber`.
     */
    private int sumberPilih = 0;

    /**
     * These stay null until a spinner reports a choice. `getRefKecamatan` sets `kecamatan` back to
     * null, so a stale district cannot pass validation after the regency changes.
     */
    private Provinsi provinsi;
    private Kabupaten kabupaten;
    private Kecamatan kecamatan;

    /**
     * Preselection indices for the location spinners. They only change in edit mode, when an
     * item's id matches the record's province, regency or district.
     */
    private int selectProv = 0;
    private int selectKab = 0;
    private int selectKec = 0;
    /**
     * Taken from the record's one-based `pl_sumber` minus one. For example, "2" becomes 1, which
     * shows both panels.
     */
    private int selectSumber = 0;

    /**
     * `setupView` must run first because both branches below touch views that it binds. In edit
     * mode the record is fetched before any list, so its ids exist when the lists compute their
     * preselections. `getDataPrice` starts the list loads from its own callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_price);

        this.setupView();

        // Without the extra, the default false keeps create mode.
        isEdit = this.getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {
            // These three extras together identify the record for the detail request in
            // `getDataPrice`.
            idPrice = this.getIntent().getStringExtra("id");
            priceTanggal = this.getIntent().getStringExtra("tanggal");
            idPasar = this.getIntent().getStringExtra("idPasar");

            tvBreadcumb.setText("Edit Harga Komoditas");
            action = "U";
            this.getDataPrice();
        } else {
            // Create mode loads only the first-level categories and the units. Subcategories and
            // products follow from spinner selections, and markets and provinces load when the
            // source spinner reports its selection.
            this.getRefKategori(1);
            this.getUnit();
        }
    }

    /**
     * Binds every view and wires up the live total, the date picker and the source spinner. The
     * source spinner's listener starts the market and province loads, so this method also starts
     * part of the data flow.
     */
    private void setupView(){
        this.actionBarAtas();
        tvBreadcumb = (TextView) findViewById(R.id.tvBreadcumb);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });

        // Keeps the total equal to unit price times volume, rounded to a whole number. `txtTotal`
        // is only assigned further down in this method, which works because the watcher runs on
        // later edits, not during registration.
        txtVolume = (EditText) findViewById(R.id.txtVolume);
        txtVolume.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if(sequence.length()>0){
                    // If `txtHarga` cannot be parsed, the exception is only printed and `harga`
                    // keeps 0, so the total becomes "0".
                    double harga = 0;
                    try {
                        if(!RbHelper.isEmpty(txtHarga)){
                            harga = Double.parseDouble(txtHarga.getText().toString());
                        }else{
                            harga = 0;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    try {
                        // Worked example: a price of 2500 and a volume of 1.5 give 3750.0, which
                        // "%.0f" turns into "3750". A volume that is not a number throws and falls
                        // into the catch, which writes "0".
                        double jumlah = (harga * Double.parseDouble(txtVolume.getText().toString()));
                        txtTotal.setText(String.format("%.0f", jumlah));
                    }catch (Exception e){
                        txtTotal.setText("0");
                    }
                }
                else{
                    try {
                        txtTotal.setText("0");
                    }catch (Exception e){
                        txtTotal.setText("0");
                    }
                }


            }
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Logs the field's new content at error level on every keystroke. It is not used
                // for the calculation.
                Log.e("TextWatcherTest","afterTextChanged:\t"+editable.toString());
            }
        });

        // Mirror of the volume watcher with the roles swapped. For example, a price typed as
        // "12000" with a volume of "2" writes "24000". If the volume is empty, the total is "0".
        txtHarga = (EditText) findViewById(R.id.txtHarga);
        txtHarga.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if(sequence.length()>0){
                    double volume = 0;
                    try {
                        if(!RbHelper.isEmpty(txtVolume)){
                            volume = Double.parseDouble(txtVolume.getText().toString());
                        }else{
                            volume = 0;
                        }
                    }catch (Exception e){
                        // A volume that cannot be parsed leaves `volume` at 0, so the product
                        // below becomes "0".
                        e.printStackTrace();
                    }

                    try {
                        double jumlah = (volume * Double.parseDouble(txtHarga.getText().toString()));
                        txtTotal.setText(String.format("%.0f", jumlah));
                    }catch (Exception e){
                        txtTotal.setText("0");
                    }
                }
                else{
                    try {
                        txtTotal.setText("0");
                    }catch (Exception e){
                        txtTotal.setText("0");
                    }
                }


            }
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("TextWatcherTest","afterTextChanged:\t"+editable.toString());
            }
        });
        txtTotal = (EditText) findViewById(R.id.txtHargaTotal);
        txtTanggal = (EditText) findViewById(R.id.txtTanggal);
        // Prefills today's date from `RbHelper.tglSekarang`. The picker replaces it later with a
        // dd-MM-yyyy string.
        txtTanggal.setText(RbHelper.tglSekarang());


        labelHarga = (TextInputLayout) findViewById(R.id.labelHarga);
        labelTotal = (TextInputLayout) findViewById(R.id.labelHargaTotal);
        labelTanggal = (TextInputLayout) findViewById(R.id.labelTanggal);
        labelVolume = (TextInputLayout) findViewById(R.id.labelVolume);
        setTanggal(txtTanggal);


        spPasar = (Spinner) findViewById(R.id.spPasar);
        spKomoditas = (Spinner) findViewById(R.id.spKomoditas);
        spKategori = (Spinner) findViewById(R.id.spKategori);
        spProduk = (Spinner) findViewById(R.id.spProduk);
        spUnit = (Spinner) findViewById(R.id.spJenis);

        //sumber
        linearProvinsi = (LinearLayout) findViewById(R.id.linearProvinsi);
        // Both location panels start hidden. The source spinner's listener is what makes one or
        // both of them visible.
        linearProvinsi.setVisibility(View.GONE);
        linearPasar = (LinearLayout) findViewById(R.id.linearPasar);
        linearPasar.setVisibility(View.GONE);

        spProvinsi = (Spinner) findViewById(R.id.spProvinsi);
        spKabupaten = (Spinner) findViewById(R.id.spKabupaten);
        spKecamatan = (Spinner) findViewById(R.id.spKecamatan);

        spSumber = (Spinner) findViewById(R.id.spSumber);
        // The source entries come from `RbHelper.sumberHarga()`. The listener below handles
        // positions 0, 1 and 2, so it depends on that list's order.
        ArrayAdapter sjAdapter = new ArrayAdapter(c, R.layout.item_spinner, RbHelper.sumberHarga());
        sjAdapter.setDropDownViewResource(R.layout.item_spinner_list);
        spSumber.setAdapter(sjAdapter);
        // Maps the source position to panels and loads. Position 0 shows only the province chain,
        // 1 shows both panels and loads both lists, and 2 shows only the market. Any other
        // position records `sumberPilih` but changes nothing else. Each selection refetches and
        // clears the affected lists.
        spSumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sumberPilih = position;
                if(position == 0){
                    linearProvinsi.setVisibility(View.VISIBLE);
                    linearPasar.setVisibility(View.GONE);
                    getRefProvinsi();
                } else  if(position == 1){
                    linearProvinsi.setVisibility(View.VISIBLE);
                    linearPasar.setVisibility(View.VISIBLE);
                    getRefProvinsi();
                    getRefPasar();
                } else  if(position == 2){
                    linearProvinsi.setVisibility(View.GONE);
                    linearPasar.setVisibility(View.VISIBLE);
                    getRefPasar();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });



    }

    /**
     * Opens the calendar picker from two triggers. The focus listener covers the tap that first
     * focuses the field, and the click listener covers later taps while it already has focus. Both
     * write the same dd-MM-yyyy text.
     */
    private void setTanggal(final EditText editText){
        //tanggal
        // date picker dialog
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus opens the dialog. Losing focus does nothing.
                if (hasFocus){
                    CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
                    cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                        @Override
                        public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                            // `monthOfYear` is zero-based, so 1 is added before padding. For
                            // example, `dayOfMonth` 5 and `monthOfYear` 0 become "05" and "01",
                            // followed by the four-digit year.
                            String tanggal = String.format("%02d",dayOfMonth) +"-"+ String.format("%02d",(monthOfYear + 1)) + "-" + String.valueOf(year);
                            editText.setText(tanggal);
                        }
                    });
                    cdp.show(getSupportFragmentManager(), "fragment_date_picker_name");
                }

            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same picker as the focus path, built fresh for each click.
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
                cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        String tanggal = String.format("%02d",dayOfMonth) +"-"+ String.format("%02d",(monthOfYear + 1)) + "-" + String.valueOf(year);
                        editText.setText(tanggal);
                    }
                });
                cdp.show(getSupportFragmentManager(), "fragment_date_picker_name");
            }

        });
    }

    /**
     * Loads the market list for the session's district, user, token and device id into `dPasar`
     * and `spPasar`. The lists are cleared and the adapter is detached first, so an old list
     * cannot be shown or selected while the request runs.
     */
    private void getRefPasar(){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_market?district="+sesi.getKecamatan()+"&username="+sesi.getIDUser()+"&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);
        dPasar.clear();
        dPasarText.clear();
        spPasar.setAdapter(null);

        // token is masked before logging
        String urlLog = url.replace("token="+sesi.getToken(), "token=***");
        // Only the masked URL is logged.
        Log.e("ADD", "getRefPasar: "+urlLog );
        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : "+urlLog);

        showLoading();
        // OkHttp runs these callbacks on a background thread, so each view change is posted with
        // runOnUiThread. On failure only the loader is hidden, and the spinner stays empty.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread, before posting, because reading it
                // performs I/O. It is then handed to the UI runnable as a final String.
                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            // A non-2xx status is thrown as an IOException, which the generic
                            // catch below turns into an error message. The loader has already been
                            // hidden by then.
                            if (!response.isSuccessful()){
                                throw new IOException("Unexpected code " + response);
                            }

                            JSONObject json = new JSONObject(responseData);
                            // A false `success` flag or an empty `data` array only shows a
                            // message. The adapter is still attached below, with an empty list.
                            boolean hasil = json.getBoolean("success");
                            if(hasil){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length() > 0){
                                    for(int i = 0; i < jArray.length(); i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Pasar x = new Pasar();

                                        x.setIdPasar(jObj.getString("market_id"));
                                        x.setPasarNama(jObj.getString("market_name"));
                                        x.setPasarTipe(jObj.getString("market_type"));

                                        dPasar.add(x);
                                        dPasarText.add(x.getPasarNama());

                                        // In edit mode, the position whose `market_id` equals the
                                        // record's `pl_pasar` becomes the preselection. If ids
                                        // repeat, the last match wins. If nothing matches,
                                        // `selectPasar` keeps its earlier value.
                                        if(isEdit){
                                            if(price.getPricePasar().equals(x.getIdPasar())){
                                                selectPasar = i;
                                            }
                                        }
                                    }
                                }
                                else{
                                    RbHelper.pesan(c, "Data Pasar belum tersedia");
                                }
                            } else{
                                RbHelper.pesan(c, "Data Pasar belum tersedia");
                            }

                            ArrayAdapter sjAdapter3 = new ArrayAdapter(c, R.layout.item_spinner, dPasarText);
                            sjAdapter3.setDropDownViewResource(R.layout.item_spinner_list);
                            spPasar.setAdapter(sjAdapter3);

                            // `pasar` is assigned only through this listener. Until the spinner
                            // reports a selection, `pasar` keeps its previous value, which is why
                            // `simpanAction` checks its id.
                            spPasar.setSelection(selectPasar);
                            spPasar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    pasar = dPasar.get(position);
                                }
                                public void onNothingSelected(AdapterView<?> parent) { }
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
     * Loads one of two category levels. A `jenis` of 1 fetches the first-level list into
     * `dKategori` and `spKomoditas`. Any other value fetches the subcategories of `komodita` into
     * `dSubkategori` and `spKategori`. Choosing a commodity calls this again with 2, and choosing
     * a subcategory calls `getProduk`, forming a cascade.
     */
    private void getRefKategori(int jenis){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_ctlgcat_byrole?userid="+sesi.getIDUser()+"&date="+RbHelper.tglSekarang2();
        if(jenis == 1){
            dKategori.clear();
            dKategoriText.clear();
        } else{
            // Reads `komodita`, so `komodita` must be assigned before this branch runs. The
            // `spKomoditas` listener assigns it right before calling with 2.
            url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_ctlgsubcat_byrole?category="+komodita.getIdKategori()+"&userid="+sesi.getIDUser()+"&date="+RbHelper.tglSekarang2();
            dSubkategori.clear();
            dSubkategoriText.clear();
            spKategori.setAdapter(null);
        }

        Request request = new Request.Builder().url(url).build();
        // This URL carries no token, so it is logged as is.
        Log.e("ADD", "getRefKategori: "+url );
        RbHelper.pre("url : "+url);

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
                        } catch (Exception ee) {
                            ee.printStackTrace();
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
                        try {
                            hideLoading();
                            if (!response.isSuccessful()){
                                throw new IOException("Unexpected code " + response);
                            }

                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");
                            if(hasil){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length() > 0){

                                    // `jenis` is captured by the callback, so the response is
                                    // parsed into the same level that was requested.
                                    if(jenis == 1){
                                        for(int i = 0; i < jArray.length(); i++){
                                            JSONObject jObj = jArray.getJSONObject(i);
                                            Kategori x = new Kategori();

                                            x.setIdKategori(jObj.getString("id_category"));
                                            x.setKategoriNama(jObj.getString("name"));

                                            dKategori.add(x);
                                            dKategoriText.add(x.getKategoriNama());

                                            if(isEdit){
                                                // Preselects the commodity whose `id_category`
                                                // equals the record's `pl_komoditas`.
                                                if(price.getPriceKomoditas().equals(x.getIdKategori())){
                                                    selectKomoditas = i;
                                                }
                                            }
                                        }
                                    }else{
                                        for(int i = 0; i < jArray.length(); i++){
                                            JSONObject jObj = jArray.getJSONObject(i);
                                            Kategori x = new Kategori();

                                            x.setIdKategori(jObj.getString("id_sub_category"));
                                            x.setKategoriNama(jObj.getString("name"));

                                            dSubkategori.add(x);
                                            dSubkategoriText.add(x.getKategoriNama());

                                            if(isEdit){
                                                // Preselects the subcategory whose `id_sub_category`
                                                // equals the record's `pl_kategori`.
                                                if(price.getPriceKategori().equals(x.getIdKategori())){
                                                    selectKategori = i;
                                                }
                                            }
                                        }
                                    }
                                }
                                else{
                                    RbHelper.pesan(c, "Data kategori belum tersedia");
                                }
                            } else{
                                RbHelper.pesan(c, "Data kategori belum tersedia");
                            }

                            if(jenis == 1){
                                ArrayAdapter sjAdapter = new ArrayAdapter(c, R.layout.item_spinner, dKategoriText);
                                sjAdapter.setDropDownViewResource(R.layout.item_spinner_list);
                                spKomoditas.setAdapter(sjAdapter);

                                spKomoditas.setSelection(selectKomoditas);
                                spKomoditas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Each commodity selection, including the one the spinner
                                        // reports after its adapter is set, refetches the
                                        // subcategory list. That refetch clears the old
                                        // subcategory spinner first.
                                        komodita = dKategori.get(position);
                                        getRefKategori(2);
                                    }
                                    public void onNothingSelected(AdapterView<?> parent) { }
                                });
                            }else{
                                ArrayAdapter sjAdapter = new ArrayAdapter(c, R.layout.item_spinner, dSubkategoriText);
                                sjAdapter.setDropDownViewResource(R.layout.item_spinner_list);
                                spKategori.setAdapter(sjAdapter);

                                spKategori.setSelection(selectKategori);
                                spKategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Stores the chosen subcategory and then loads its
                                        // products. `getProduk` reads `kategori`, so this
                                        // assignment has to come first.
                                        kategori = dSubkategori.get(position);
                                        getProduk();
                                    }
                                    public void onNothingSelected(AdapterView<?> parent) { }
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

    /**
     * Loads the products of the current `kategori` subcategory into `dProduk` and `spProduk`. It
     * is called from the subcategory spinner's listener, so every subcategory change refetches and
     * clears the product list.
     */
    private void getProduk(){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_ctlg_byrole?subcategory="+kategori.getIdKategori()+"&userid="+sesi.getIDUser()+"&token="+sesi.getToken()+"&device="+RbHelper.getUID(c)+"&date="+RbHelper.tglSekarang2();
        dProduk.clear();
        dProdukText.clear();
        spProduk.setAdapter(null);

        Request request = new Request.Builder().url(url).build();
        // token is masked before logging
        String urlLog = url.replace("token="+sesi.getToken(), "token=***");
        Log.e("ADD", "getProduk: "+urlLog );
        RbHelper.pre("url : "+urlLog);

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
                        } catch (Exception ee) {
                            ee.printStackTrace();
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
                        try {
                            hideLoading();
                            if (!response.isSuccessful()){
                                throw new IOException("Unexpected code " + response);
                            }

                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");
                            if(hasil){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length() > 0){
                                    for(int i = 0; i < jArray.length(); i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Produk x = new Produk();

                                        x.setIdProduk(jObj.getString("id_catalogue"));
                                        x.setProdukNama(jObj.getString("catalogue_name"));
                                        // The product's unit string is stored on the model. The
                                        // unit that gets saved still comes from `spUnit`.
                                        x.setUnit(jObj.getString("unit"));

                                        dProduk.add(x);
                                        dProdukText.add(x.getProdukNama());

                                        if(isEdit){
                                            // Preselects the product whose `id_catalogue` equals
                                            // the record's `pl_produk`.
                                            if(price.getPriceProduk().equals(x.getIdProduk())){
                                                selectProduk = i;
                                            }
                                        }
                                    }
                                }
                                else{
                                    RbHelper.pesan(c, "Data Produk belum tersedia");
                                }
                            } else{
                                RbHelper.pesan(c, "Data produk belum tersedia");
                            }

                            ArrayAdapter sjAdapter2 = new ArrayAdapter(c, R.layout.item_spinner, dProdukText);
                            sjAdapter2.setDropDownViewResource(R.layout.item_spinner_list);
                            spProduk.setAdapter(sjAdapter2);

                            spProduk.setSelection(selectProduk);
                            spProduk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // `produk` changes only here, and `simpanAction` rejects the
                                    // save while its id is null or empty.
                                    produk = dProduk.get(position);
                                }
                                public void onNothingSelected(AdapterView<?> parent) { }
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
     * Loads the unit list, which depends on no other selection. It is called once from `onCreate`
     * in create mode, or from the `getDataPrice` callback in edit mode. Unlike the other loaders,
     * it does not detach the spinner's adapter before the request.
     */
    private void getUnit(){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/get_md_unit";
        dUnit.clear();
        dUnitText.clear();

        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : "+url);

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
                        } catch (Exception ee) {
                            ee.printStackTrace();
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
                        try {
                            hideLoading();
                            if (!response.isSuccessful()){
                                throw new IOException("Unexpected code " + response);
                            }

                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");
                            if(hasil){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length() > 0){
                                    for(int i = 0; i < jArray.length(); i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Unit x = new Unit();

                                        x.setIdUnit(jObj.getString("unit_id"));
                                        x.setUnitNama(jObj.getString("name"));

                                        dUnit.add(x);
                                        dUnitText.add(x.getUnitNama());

                                        if(isEdit){
                                            // Preselects the unit whose `unit_id` equals the
                                            // record's `pl_unit`.
                                            if(price.getPriceUnit().equals(x.getIdUnit())){
                                                selectUnit = i;
                                            }
                                        }
                                    }
                                }
                                else{
                                    RbHelper.pesan(c, "Data Pasar belum tersedia");
                                }
                            } else{
                                RbHelper.pesan(c, "Data Pasar belum tersedia");
                            }

                            ArrayAdapter sjAdapter3 = new ArrayAdapter(c, R.layout.item_spinner, dUnitText);
                            sjAdapter3.setDropDownViewResource(R.layout.item_spinner_list);
                            spUnit.setAdapter(sjAdapter3);

                            spUnit.setSelection(selectUnit);
                            spUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    unit = dUnit.get(position);
                                }
                                public void onNothingSelected(AdapterView<?> parent) { }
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
     * Public and taking a View, the signature a layout's onClick attribute needs. Of the clicked
     * views, only `linearSimpan` leads to a save, and the animation plays for any of them.
     */
    public void onKlik(View v) {
        v.startAnimation(btnAnimasi);
        if(v.getId() == R.id.linearSimpan) {
            simpanAction();
        }
    }

    /**
     * Validates the form in a fixed order and stops at the first failure: date, market, district,
     * commodity, category, product, volume, unit, then unit price. It then builds a flat parameter
     * map, encodes it as JSON into the `form` query parameter, and sends it. Which location checks
     * apply depends on `sumberPilih`.
     */
    private void simpanAction(){

        // `validateText` returns false for a field that fails its check. The label is passed along
        // with the field for that check.
        if(!RbHelper.validateText(txtTanggal, labelTanggal)){
            return;
        }
        // Sources 1 and 2 both carry a market, so each of them needs a chosen `pasar` with a
        // non-empty id.
        if(sumberPilih == 2 || sumberPilih == 1){
            if(pasar.getIdPasar() == null || pasar.getIdPasar().equals("")){
                RbHelper.pesan(c, "Pasar belum dipilih");
                return;
            }
        }
        // Sources 0 and 1 carry a location. Only `kecamatan` is checked, because it can only be
        // set from a district list, and that list is fetched after a regency, which itself follows
        // a province.
        if(sumberPilih == 0 || sumberPilih == 1){
            if(kecamatan == null){
                RbHelper.pesan(c, "Kecamatan belum dipilih");
                return;
            }
        }

        if(komodita.getIdKategori() == null || komodita.getIdKategori().equals("")){
            RbHelper.pesan(c, "Komoditas belum dipilih");
            return;
        }

        if(kategori.getIdKategori() == null || kategori.getIdKategori().equals("")){
            RbHelper.pesan(c, "Kategori belum dipilih");
            return;
        }

        if(produk.getIdProduk() == null || produk.getIdProduk().equals("")){
            RbHelper.pesan(c, "Produk belum dipilih");
            return;
        }

        if(!RbHelper.validateText(txtVolume, labelVolume)){
            return;
        }
        if(unit.getIdUnit() == null || unit.getIdUnit().equals("")){
            RbHelper.pesan(c, "Unit belum dipilih");
            return;
        }

        if(!RbHelper.validateText(txtHarga, labelHarga)){
            return;
        }


        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", sesi.getIDUser());
        params.put("action", action);
        params.put("pricelist_id", idPrice);
        // The displayed date is converted with `RbHelper.tglToMysql` before sending. The field
        // itself keeps its display form.
        params.put("pl_tanggal", RbHelper.tglToMysql(txtTanggal.getText().toString()));
        params.put("pl_komoditas", komodita.getIdKategori());
        params.put("pl_komoditas_text", komodita.getKategoriNama());
        params.put("pl_kategori", kategori.getIdKategori());
        params.put("pl_kategori_text", kategori.getKategoriNama());
        params.put("pl_produk", produk.getIdProduk());
        params.put("pl_produk_text", produk.getProdukNama());
        params.put("pl_volume", txtVolume.getText().toString());
        params.put("pl_unit", unit.getIdUnit());
        params.put("pl_unit_text", unit.getUnitNama());
        // `pl_harga` takes the computed total, and `pl_harga_satuan` takes the typed unit price.
        // For example, 2500 at volume 4 sends "10000" and "2500".
        params.put("pl_harga", txtTotal.getText().toString());
        params.put("pl_harga_satuan", txtHarga.getText().toString());
        // The zero-based spinner position becomes one-based, so position 2 is sent as "3".
        // `getDataPrice` subtracts one to map it back.
        params.put("pl_sumber", String.valueOf((sumberPilih+1)));

        if(sumberPilih == 0){
            // With no market in this source, a fixed market value "9999" and the name "-" are
            // sent, along with the chosen province, regency and district.
            params.put("pl_pasar", "9999");
            params.put("pl_pasar_text", "-");
            params.put("district", kecamatan.getIdKecamatan());
            params.put("province", provinsi.getIdProvinsi());
            params.put("regency", kabupaten.getIdKabupaten());

            params.put("province_name", provinsi.getProvinsiNama());
            params.put("regency_name", kabupaten.getKabupatenNama());
            params.put("district_name", kecamatan.getKecamatanNama());
        } else if(sumberPilih == 1){
            params.put("pl_pasar", pasar.getIdPasar());
            params.put("pl_pasar_text", pasar.getPasarNama());
            params.put("district", kecamatan.getIdKecamatan());
            params.put("province", provinsi.getIdProvinsi());
            params.put("regency", kabupaten.getIdKabupaten());

            params.put("province_name", provinsi.getProvinsiNama());
            params.put("regency_name", kabupaten.getKabupatenNama());
            params.put("district_name", kecamatan.getKecamatanNama());
        }else{
            params.put("pl_pasar", pasar.getIdPasar());
            params.put("pl_pasar_text", pasar.getPasarNama());
            params.put("district", sesi.getKecamatan());
            params.put("province", "");
            params.put("regency", "");

            params.put("province_name", "");
            params.put("regency_name", "");
            params.put("district_name", sesi.getNamaKota());

        }



        JSONObject jData;
        String form;
        try {
            jData = new JSONObject(params);
            // the form is sent as a query parameter, so it is URL-encoded
            form = URLEncoder.encode(jData.toString(), "UTF-8");
        } catch (Exception e){
            // If building or encoding the payload fails, the save stops here and nothing is sent.
            e.printStackTrace();
            RbHelper.pesan(c, "Error create json object paramater, silahkan coba lagi.");
            return;
        }

        // Logs the full payload before it is sent.
        RbHelper.pre("data post : " + jData.toString());
        // The whole form travels in the query string of a request with no method set, which OkHttp
        // sends as GET. The token, device id and username are added next to it.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/save_pricelist?token="+sesi.getToken()+"&device="+RbHelper.getUID(c)+"&username="+sesi.getIDUser()+"&form="+form;
        Request request = new Request.Builder().url(url).build();
        // The log line masks the token. The headers it prints are the request's defaults, since
        // none are added here.
        RbHelper.pre("url : "+url.replace("token="+sesi.getToken(), "token=***")+", request : "+request.headers().toString());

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
                        } catch (Exception ee) {
                            ee.printStackTrace();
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
                        try {
                            hideLoading();
                            if (!response.isSuccessful()){
                                throw new IOException("Unexpected code " + response);
                            }
                            JSONObject json = new JSONObject(responseData);
                            // `getString` turns a JSON boolean into text, so both a true value and
                            // the string "true" in any letter case count as success.
                            if(json.getString("success").equalsIgnoreCase("true")){
                                if(!isEdit){
                                    RbHelper.pesan(c, "Tambah harga komoditas Berhasil");
                                } else{
                                    RbHelper.pesan(c, "Edit harga komoditas Berhasil");
                                }

                                // Opens the list screen and finishes this one, so going back does
                                // not return to the submitted form.
                                Intent i = new Intent(c, PriceActivity.class);
                                startActivity(i);
                                finish();

                            } else {
                                // On a rejected save the form stays open with every value intact,
                                // so the user can retry.
                                if(!isEdit){
                                    RbHelper.pesan(c, "Tambah Harga Gagal, silahkan coba kembali.");
                                }else{
                                    RbHelper.pesan(c, "Update Harga Gagal, silahkan coba kembali.");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error connection.");
                        }
                    }
                });
            }
        });

    }

    /**
     * Fetches one stored entry by date, `idCatalogue` and `idMarket`, and copies it into `price`
     * and the form fields. It then starts the market, category and unit loads, which use `price`
     * for preselection. A network failure shows the error message and starts none of those loads.
     */
    private void getDataPrice(){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/get_pricelist_detail?date="+priceTanggal+"&idCatalogue="+idPrice+"&idMarket="+idPasar;
        Request request = new Request.Builder().url(url).build();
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
                        RbHelper.pesan(c, "Error "+e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideLoading();
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                // The body is read on the background thread, and only the parsed values are
                // applied on the UI thread.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");
                            if(hasil){
                                if(json.has("data")){
                                    JSONObject jObj = json.getJSONObject("data");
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
                                    price.setIdProvinsi(jObj.getString("province"));
                                    price.setIdKabupaten(jObj.getString("regency"));
                                    price.setIdKecamatan(jObj.getString("district"));
                                    // A non-numeric `pl_sumber` throws NumberFormatException here.
                                    // The generic catch below takes it, so none of the fields
                                    // below get filled.
                                    selectSumber = Integer.parseInt(jObj.getString("pl_sumber")) - 1;

                                    try{
                                        // Shows the stored date converted by `RbHelper.tglToInd5`.
                                        // If the conversion throws, the raw stored text is shown
                                        // instead.
                                        txtTanggal.setText(RbHelper.tglToInd5(price.getPriceTanggal()));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        txtTanggal.setText(price.getPriceTanggal());
                                    }

                                    // Setting these fields fires the watchers. The price goes in
                                    // first while the volume is still empty, which gives "0".
                                    // Setting the volume then recomputes the total: for example,
                                    // "2500" and "4" end at "10000".
                                    txtHarga.setText(price.getPriceHargaSatuan());
                                    txtVolume.setText(price.getPriceVolume());
                                    // Selecting the stored source fires the source listener, which
                                    // shows the matching panels and starts the province and/or
                                    // market loads. Those loads use the ids just copied into
                                    // `price`.
                                    spSumber.setSelection(selectSumber);

                                }else{
                                    RbHelper.pesan(c, "data harga komoditas tidak ditemukkan");
                                }
                            } else{
                                RbHelper.pesan(c, "data harga komoditas tidak ditemukkan");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data.");
                        }

                        // These run after the try/catch, so they also run when the record was
                        // missing or failed to parse. Once the record has been copied in, its ids
                        // are in `price` for the matching loops.
                        getRefPasar();
                        getRefKategori(1);
                        getUnit();
                    }
                });
            }
        });
    }

    //sumber harga
    private void getRefProvinsi(){
        // Loads every province, with no filter, into `dProvinsi` and `spProvinsi`. The source
        // listener calls it for positions 0 and 1. Choosing a province loads its regencies, which
        // in turn load districts. The `lewat prov` lines only trace progress in the log.
        RbHelper.pre("lewat prov");
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_provinces";
        dProvinsi.clear();
        dProvinsiText.clear();
        spProvinsi.setAdapter(null);

        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : "+url);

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
                        } catch (Exception ee) {
                            ee.printStackTrace();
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
                        try {
                            RbHelper.pre("lewat prov1");
                            hideLoading();
                            RbHelper.pre("lewat prov2");
                            if (!response.isSuccessful()){
                                throw new IOException("Unexpected code " + response);
                            }

                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");
                            if(hasil){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length() > 0){
                                    for(int i = 0; i < jArray.length(); i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Provinsi x = new Provinsi();

                                        x.setIdProvinsi(jObj.getString("id"));
                                        x.setProvinsiNama(jObj.getString("name"));

                                        dProvinsi.add(x);
                                        dProvinsiText.add(x.getProvinsiNama());

                                        RbHelper.pre("provinsi "+x.getProvinsiNama());

                                        try{
                                            // The null check keeps create mode, where `price` has
                                            // no province id, out of the comparison. The
                                            // surrounding try only logs, so a failed comparison
                                            // cannot stop the list from loading.
                                            if(price.getIdProvinsi() != null){
                                                if(isEdit && price.getIdProvinsi().equalsIgnoreCase(x.getIdProvinsi())){
                                                    selectProv = i;
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else{
                                    RbHelper.pesan(c, "Data provinsi belum tersedia");
                                }
                            } else{
                                RbHelper.pesan(c, "Data provinsi belum tersedia");
                            }

                            RbHelper.pre("lewat prov3");

                            ArrayAdapter sjAdapter4 = new ArrayAdapter(c, R.layout.item_spinner, dProvinsiText);
                            sjAdapter4.setDropDownViewResource(R.layout.item_spinner_list);
                            spProvinsi.setAdapter(sjAdapter4);

                            RbHelper.pre("lewat prov4");

                            // In create mode `selectProv` stays 0, so the first province is shown.
                            spProvinsi.setSelection(selectProv);
                            RbHelper.pre("lewat prov5");

                            spProvinsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Each province selection, including the first one reported
                                    // after the adapter is set, refetches the regencies for that
                                    // province.
                                    provinsi = dProvinsi.get(position);
                                    getRefKabupaten();
                                }
                                public void onNothingSelected(AdapterView<?> parent) { }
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
     * Loads the regencies of `provinsi`, so `provinsi` must already be assigned. The province
     * listener assigns it before calling this. Each regency selection then loads districts through
     * `getRefKecamatan`.
     */
    private void getRefKabupaten(){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_regencies?province="+provinsi.getIdProvinsi();
        dKabupaten.clear();
        dKabupatenText.clear();
        spKabupaten.setAdapter(null);

        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : "+url);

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
                        } catch (Exception ee) {
                            ee.printStackTrace();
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
                        try {
                            hideLoading();
                            if (!response.isSuccessful()){
                                throw new IOException("Unexpected code " + response);
                            }

                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");
                            if(hasil){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length() > 0){
                                    for(int i = 0; i < jArray.length(); i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Kabupaten x = new Kabupaten();

                                        x.setIdKabupaten(jObj.getString("id"));
                                        x.setKabupatenNama(jObj.getString("name"));

                                        dKabupaten.add(x);
                                        dKabupatenText.add(x.getKabupatenNama());

                                        try{
                                            if(price.getIdKabupaten() != null){
                                                // Matching ignores case, as for provinces. In create
                                                // mode `price` has no regency id, so this is
                                                // skipped.
                                                if(isEdit && price.getIdKabupaten().equalsIgnoreCase(x.getIdKabupaten())){
                                                    selectKab = i;
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else{
                                    RbHelper.pesan(c, "Data kabupaten belum tersedia");
                                }
                            } else{
                                RbHelper.pesan(c, "Data kabupaten belum tersedia");
                            }

                            ArrayAdapter sjAdapter5 = new ArrayAdapter(c, R.layout.item_spinner, dKabupatenText);
                            sjAdapter5.setDropDownViewResource(R.layout.item_spinner_list);
                            spKabupaten.setAdapter(sjAdapter5);

                            spKabupaten.setSelection(selectKab);
                            spKabupaten.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Stores the regency before loading districts, because
                                    // `getRefKecamatan` reads `kabupaten` to build its URL.
                                    kabupaten = dKabupaten.get(position);
                                    getRefKecamatan();
                                }
                                public void onNothingSelected(AdapterView<?> parent) { }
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
     * Loads the districts of `kabupaten` into `dKecamatan` and `spKecamatan`. This is the last
     * step of the location chain, and `kecamatan` is what `simpanAction` checks for sources 0 and
     * 1.
     */
    private void getRefKecamatan(){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_districts?regency="+kabupaten.getIdKabupaten();
        dKecamatan.clear();
        dKecamatanText.clear();
        // Clearing the choice means that a save attempted while the new list is loading fails with
        // the district message, rather than sending a district from a different regency.
        kecamatan = null;
        spKecamatan.setAdapter(null);

        Request request = new Request.Builder().url(url).build();
        RbHelper.pre("url : "+url);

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
                        } catch (Exception ee) {
                            ee.printStackTrace();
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
                        try {
                            hideLoading();
                            if (!response.isSuccessful()){
                                throw new IOException("Unexpected code " + response);
                            }

                            JSONObject json = new JSONObject(responseData);
                            boolean hasil = json.getBoolean("success");
                            if(hasil){
                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length() > 0){
                                    for(int i = 0; i < jArray.length(); i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Kecamatan x = new Kecamatan();

                                        x.setIdKecamatan(jObj.getString("id"));
                                        x.setKecamatanNama(jObj.getString("name"));

                                        dKecamatan.add(x);
                                        dKecamatanText.add(x.getKecamatanNama());

                                        try{
                                            if(price.getIdKecamatan() != null){
                                                // In edit mode, preselects the district whose id
                                                // matches the record's `district`, ignoring case.
                                                if(isEdit && price.getIdKecamatan().equalsIgnoreCase(x.getIdKecamatan())){
                                                    selectKec = i;
                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else{
                                    RbHelper.pesan(c, "Data kecamatan belum tersedia");
                                }
                            } else{
                                RbHelper.pesan(c, "Data kecamatan belum tersedia");
                            }

                            ArrayAdapter sjAdapter6 = new ArrayAdapter(c, R.layout.item_spinner, dKecamatanText);
                            sjAdapter6.setDropDownViewResource(R.layout.item_spinner_list);
                            spKecamatan.setAdapter(sjAdapter6);

                            spKecamatan.setSelection(selectKec);
                            spKecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // `kecamatan` becomes non-null only here, once the district
                                    // spinner reports a selection.
                                    kecamatan = dKecamatan.get(position);
                                }
                                public void onNothingSelected(AdapterView<?> parent) { }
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


}
