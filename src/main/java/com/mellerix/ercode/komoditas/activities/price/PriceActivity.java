/*
 * Shows one day's commodity price list in a sortable table and lets some user roles act on its
 * rows. onCreate builds the views, then getData asks the server for rows matching the date field,
 * product text, chosen market name, price source and, for some roles, status; the rows go into the
 * shared static data list and a fresh table adapter on the UI thread. getRefToko fills the market
 * spinner, and its selection feeds the next getData call. A penyuluh can long-press a row to edit
 * or delete it, and a verifikator viewing status index 0 gets an Acc column and a button that
 * verify one entry or the whole date. Each verify or delete call that succeeds reloads the list
 * through getData, and network callbacks hand view work back to the UI thread through
 * runOnUiThread or View.post.
 */
package com.mellerix.ercode.komoditas.activities.price;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.mellerix.ercode.komoditas.models.Price;
import com.mellerix.ercode.komoditas.models.Produk;
import com.mellerix.ercode.komoditas.models.Toko;

import de.codecrafters.tableview.SortableTableView;
import de.codecrafters.tableview.TableDataAdapter;
import de.codecrafters.tableview.TableHeaderAdapter;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableDataLongClickListener;
import de.codecrafters.tableview.toolkit.TableDataRowBackgroundProviders;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members it does not declare: sesi for the logged-in user's level, id, token
 * and district, client for HTTP calls, c as the context, btnAnimasi for the tap animation, and
 * showLoading and hideLoading around the write calls.
 */
public class PriceActivity extends BaseActivity {
    private TextView tvBreadcumb;
    private ImageView ivBack;
    private Button btnValidasi;
    /**
     * Tracks whether the search panel linearCari is open; the search menu item flips it, and the
     * search button resets it to false.
     */
    private boolean isCari = false;
    /**
     * Holds the rows of the last getData call and is public and static, so any other code can read
     * it. setupView assigns a fresh list, and each getData clears it before the request is sent.
     */
    public static ArrayList<Price> data;
    private SortableTableView tableView;
    private String[] headers = {"No", "Komoditas", "Pasar", "Harga"};
    private SwipeRefreshLayout swRefresh;
    /**
     * Gates the row click: it is true when a click may open the detail screen, false right after
     * one did, and onResume sets it back to true.
     */
    private boolean isKlik = true;
    /**
     * Becomes true after the first response is parsed, so the click and long-click listeners are
     * added to the table only once even though getData runs many times.
     */
    private boolean isPasangListener = false;

    private TextView tvKosong, tvSubtitle, tvTanggal;
    private EditText txtPasar, txtProduk, txtTanggal;
    private LinearLayout linearCari;
    private Button btnCari;
    private Spinner spProduk, spToko, spStatus, spSumber;

    /**
     * Tells how the screen was opened; only the value 2 changes behaviour, by taking the date from
     * the launching intent.
     */
    private int from = 1;
    /**
     * Position chosen in the status spinner, starting at 0. Position 0 with a verifikator session
     * adds the Aksi column, and penyuluh and verifikator sessions send it as the status parameter.
     */
    private int statusPilih = 0;

    /**
     * Header titles read by index in CustomTableHeaderAdapter, so its order must match the column
     * indexes used in CustomTableDataAdapter.getCellView.
     */
    private ArrayList<String> dataHeader = new ArrayList<>();
    /**
     * dToko and dTokoText are filled together, but dTokoText starts with a placeholder, so the
     * spinner item at position p maps to dToko entry p - 1.
     */
    private ArrayList<Toko> dToko = new ArrayList<>();
    private ArrayList<String> dTokoText = new ArrayList<>();
    /**
     * Same layout as the market lists: dProduk holds the product objects, and dProdukText holds a
     * placeholder followed by their names.
     */
    private ArrayList<Produk> dProduk = new ArrayList<>();
    private ArrayList<String> dProdukText = new ArrayList<>();

    /**
     * Market last picked in the market spinner, replaced on each non-placeholder selection.
     */
    private Toko toko = new Toko();
    private Produk produk = new Produk();

    /**
     * Market name sent as the market filter in getData; it is empty while the spinner shows its
     * placeholder.
     */
    private String pasarCari = "";
    private String produkCari = "";
    /**
     * Position in the price-source spinner, sent as the sumber_harga parameter of getData.
     */
    private int sumberPilih = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price);
        // setupView must run first, because the date override below and getData both use views it
        // looks up.
        setupView();

        // The default of 1 applies when the intent carries no FROM extra. With 2, the intent's
        // "tanggal" value is converted by RbHelper.tglFromSas and replaces the today date that
        // setupView put in the field.
        from = getIntent().getIntExtra(Constant.FROM, 1);
        if(from == 2){
            String tanggal = getIntent().getStringExtra("tanggal");
            txtTanggal.setText(RbHelper.tglFromSas(tanggal));
        }
        // getData reads txtTanggal, so the date override has to happen before it. getRefToko runs
        // in parallel and only fills the market spinner.
        getData();
        getRefToko();
    }

    /**
     * Looks up every view and wires its listeners, and it sets up the table's columns, header,
     * weights and row colours. It also creates the data list, so it must run before any getData
     * call.
     */
    private void setupView(){
        actionBarAtas();

        tvBreadcumb = (TextView) findViewById(R.id.tvBreadcumb);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the shared tap animation before the action, as every button handler in
                // this screen does.
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });

        btnValidasi = (Button) findViewById(R.id.btnValidasi);
        btnValidasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                validasiAll();
            }
        });

        //setup table view
        tableView = (SortableTableView)findViewById(R.id.tableView);

        // These four titles are always present; "Aksi" is appended only when a fifth column is
        // set.
        dataHeader.add("No");
        dataHeader.add("Komoditas");
        dataHeader.add("Pasar");
        dataHeader.add("Harga");

        // statusPilih still holds its initial 0 here, so in practice this only checks whether the
        // user is a verifikator.
        if(statusPilih == 0){
            if(sesi.getIdLevel().equalsIgnoreCase("verifikator")) {
                dataHeader.add("Aksi");
                tableView.setColumnCount(5);
            }else {
                tableView.setColumnCount(4);
            }
        }else{
            tableView.setColumnCount(4);
        }

        btnValidasi.setVisibility(View.GONE);
        // The header adapter reads its titles from dataHeader on demand, so later changes to that
        // list show up the next time the headers are drawn.
        tableView.setHeaderAdapter(new CustomTableHeaderAdapter(c));
        // Weights are relative shares of the width: with four columns, No gets 2 of 14 shares and
        // each other column gets 4; with Aksi added, the total is 16.
        tableView.setColumnWeight(0,2);
        tableView.setColumnWeight(1,4);
        tableView.setColumnWeight(2,4);
        tableView.setColumnWeight(3,4);
        if((sesi.getIdLevel().equalsIgnoreCase("verifikator")) && statusPilih == 0){
            tableView.setColumnWeight(4,2);
        }

        // Even rows are white and odd rows light grey, which keeps rows apart once the table is
        // sorted.
        int colorEvenRows = Color.WHITE;
        int colorOddRows = Color.parseColor("#eeeeee");
        tableView.setDataRowBackgroundProvider(TableDataRowBackgroundProviders.alternatingRowColors(colorEvenRows, colorOddRows));

        //get data if layout is pulled to refresh
        swRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        // The refresh listener is attached from a posted Runnable, so it is set on the UI thread
        // after the layout's current work is done.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The pull indicator is cleared at once, and getData then turns it back on
                        // through its own posted Runnable while the request runs.
                        swRefresh.setRefreshing(false);
                        getData();
                    }
                });
            }
        });

        // Stays hidden until getData shows it at the start of a load; the response or failure
        // handler hides it again.
        swRefresh.setVisibility(View.GONE);

        tvKosong = (TextView) findViewById(R.id.tvKosong);
        tvKosong.setVisibility(View.GONE);

        //inisialisasi data
        data = new ArrayList<>();

        tvSubtitle = (TextView) findViewById(R.id.tvSubtitle);
        tvTanggal = (TextView) findViewById(R.id.tvTanggal);

        txtPasar = (EditText) findViewById(R.id.txtPasar);
        txtProduk = (EditText) findViewById(R.id.txtProduk);
        txtTanggal = (EditText) findViewById(R.id.txtTanggal);
        // The date field starts at today, in the form RbHelper.tglSekarang returns; onCreate may
        // replace it when opened with FROM 2.
        txtTanggal.setText(RbHelper.tglSekarang());
        // Turns the date field into a picker trigger instead of a free-text input.
        setTanggal(txtTanggal);

        linearCari = (LinearLayout) findViewById(R.id.linearCari);
        // The search panel with the filter spinners stays hidden until the search menu item opens
        // it.
        linearCari.setVisibility(View.GONE);

        btnCari = (Button) findViewById(R.id.btnCari);
        btnCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                // Closes the panel and reloads with the current field and spinner values; picking
                // spinner items alone does not reload.
                linearCari.setVisibility(View.GONE);
                isCari = false;
                getData();
            }
        });

        spStatus = (Spinner) findViewById(R.id.spStatus);
        // The status choices come from RbHelper.statusPrice, and the chosen position, not its
        // text, becomes statusPilih.
        ArrayAdapter adapterStatus = new ArrayAdapter(c, R.layout.item_spinner_list2, RbHelper.statusPrice());
        adapterStatus.setDropDownViewResource(R.layout.item_spinner_list2);
        spStatus.setAdapter(adapterStatus);
        spStatus.setSelection(0);
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only stores the position; the table's columns and query change on the next
                // getData.
                statusPilih = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spSumber = (Spinner) findViewById(R.id.spSumber);
        ArrayAdapter adapterSumber = new ArrayAdapter(c, R.layout.item_spinner_list2, RbHelper.sumberHarga2());
        adapterSumber.setDropDownViewResource(R.layout.item_spinner_list2);
        spSumber.setAdapter(adapterSumber);
        spSumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only stores the position for the next getData; it does not trigger a reload.
                sumberPilih = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only penyuluh and verifikator sessions can filter by status; other roles never see the
        // spinner and send an empty status.
        if(sesi.getIdLevel().equalsIgnoreCase("penyuluh") || sesi.getIdLevel().equalsIgnoreCase("verifikator")) {
            spStatus.setVisibility(View.VISIBLE);
            tableView.setColumnWeight(4,2);
        }else{
            spStatus.setVisibility(View.GONE);
        }

        spProduk = (Spinner) findViewById(R.id.spProduk);
        // The market spinner gets its adapter in getRefToko, and the product spinner in
        // getRefProduk.
        spToko = (Spinner) findViewById(R.id.spToko);
    }

    /**
     * Opens a date picker both on gaining focus and on click. On Android, the first tap on an
     * unfocused EditText only gives it focus and fires no click, while later taps on the focused
     * field fire clicks, so both paths are needed.
     */
    private void setTanggal(final EditText editText){
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
                    cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                        @Override
                        public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                            // The picker's month is zero-based, so 1 is added; day 5 and month
                            // index 2 give "05-03-" followed by the year, in the day-month-year
                            // order that RbHelper.tglToMysql is later given.
                            String tanggal = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.valueOf(year);
                            editText.setText(tanggal);
                        }
                    });
                    // Both listeners show their picker under the same fragment tag.
                    cdp.show(getSupportFragmentManager(), "fragment_date_picker_name");
                }
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
                cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        String tanggal = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.valueOf(year);
                        editText.setText(tanggal);
                    }
                });
                // Same dialog and format as the focus path, for taps on a field that already has
                // focus.
                cdp.show(getSupportFragmentManager(), "fragment_date_picker_name");
            }
        });
    }

    /**
     * Loads the price rows for the current filters and redraws the table. Column setup happens
     * before the request, the response is read on OkHttp's background thread, and the parsing and
     * view updates run on the UI thread. Verify and delete calls use it to reload once they
     * succeed.
     */
    private void getData(){
        // Clearing up front means the table shows no stale rows if the request fails.
        data.clear();
        tvKosong.setVisibility(View.GONE);
        tableView.setVisibility(View.VISIBLE);
        // Keeps the column count and header titles in step with the role and status before new
        // data arrives. A verifikator at status 0 gets a fifth "Aksi" column; everyone else gets
        // four, and any "Aksi" title is removed.
        if(statusPilih == 0){
            if(sesi.getIdLevel().equalsIgnoreCase("verifikator")) {
                dataHeader.add("Aksi");
                tableView.setColumnCount(5);
            }else {
                if(dataHeader.contains("Aksi")){
                    dataHeader.remove("Aksi");
                }
                tableView.setColumnCount(4);
            }
        }else{
            if(dataHeader.contains("Aksi")){
                dataHeader.remove("Aksi");
            }
            tableView.setColumnCount(4);
        }
        // Showing the swipe layout here lets its refresh indicator be seen while the request runs.
        swRefresh.setVisibility(View.VISIBLE);
        String url = null;
        try {
            // The product text goes through Uri.encode and the market name through URLEncoder with
            // UTF-8, because both hold user-facing text. The date is converted by
            // RbHelper.tglToMysql, and the price source is sent as the spinner position.
            url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/get_pricelist?date="+RbHelper.tglToMysql(txtTanggal.getText().toString())+"&produk="+Uri.encode(txtProduk.getText().toString())+"&market="+ URLEncoder.encode(pasarCari, "UTF-8")+"&username="+sesi.getIDUser()+"&user_role=&district="+sesi.getKecamatan()+"&token="+sesi.getToken()+"&device="+RbHelper.getUID(c)+"&sumber_harga="+String.valueOf(sumberPilih);
            if(sesi.getIdLevel().equalsIgnoreCase("penyuluh") || sesi.getIdLevel().equalsIgnoreCase("verifikator")) {
                url = url + "&status=" + String.valueOf(statusPilih);
            }else{
                // Roles without the status spinner send the two-character text "" as the status
                // value rather than a number.
                url = url + "&status=\"\"";
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run.
            e.printStackTrace();
        }
        Request request = new Request.Builder().url(url).build();

        RbHelper.pre("url : "+url);

        // Posted, so the indicator is turned on from the UI thread's queue even if the layout is
        // mid-pass.
        swRefresh.post(new Runnable() {
            @Override
            public void run() {
                swRefresh.setRefreshing(true);
            }
        });

        // enqueue runs the call on OkHttp's dispatcher thread, so both callbacks below must move
        // view work back to the UI thread.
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
                        // On a network failure, the swipe layout is hidden again and the table
                        // keeps the empty list cleared at the start.
                        swRefresh.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The indicator is turned off before the status check, so it also clears when the
                // HTTP status is not successful and the method throws.
                swRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swRefresh.setRefreshing(false);
                        swRefresh.setVisibility(View.GONE);
                    }
                });

                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }

                // The body is read here on the background thread, because string() does blocking
                // I/O; only the finished text is passed to the UI thread.
                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject json = new JSONObject(responseData);
                            // A missing or non-boolean "success" key throws a JSONException, which
                            // the catch below turns into the parsing-error message.
                            boolean hasil = json.getBoolean("success");
                            if(hasil){
                                tvKosong.setVisibility(View.GONE);
                                tableView.setVisibility(View.VISIBLE);
                                JSONArray jArray = json.getJSONArray("data");
                                // A successful reply with an empty data array is shown the same
                                // way as success false: the empty-state text is visible and the
                                // table is hidden.
                                if(jArray.length() > 0){
                                    for(int i=0; i < jArray.length(); i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Price x = new Price();
                                        x.setIdPrice("1");
                                        x.setPriceTanggal(jObj.getString("pl_tanggal"));
                                        x.setPricePasarText(jObj.getString("pl_pasar_text"));
                                        x.setPriceProduk(jObj.getString("pl_produk"));
                                        x.setPriceProdukText(jObj.getString("pl_produk_text"));
                                        x.setPriceHarga(jObj.getString("pl_harga"));
                                        x.setPricePasar(jObj.getString("pl_pasar"));
                                        x.setPriceHargaSatuan(jObj.getString("pl_harga_satuan"));
                                        data.add(x);
                                    }

                                    // The verify-all button shows only for a verifikator at status
                                    // 0 who has at least one row loaded; every other case hides
                                    // it.
                                    if(statusPilih == 0){
                                        if(sesi.getIdLevel().equalsIgnoreCase("verifikator")) {
                                            btnValidasi.setVisibility(View.VISIBLE);
                                        }else {
                                            btnValidasi.setVisibility(View.GONE);
                                        }
                                    }else{
                                        btnValidasi.setVisibility(View.GONE);
                                    }

                                }else{
                                    tvKosong.setVisibility(View.VISIBLE);
                                    tableView.setVisibility(View.GONE);
                                }
                            }else{
                                tvKosong.setVisibility(View.VISIBLE);
                                tableView.setVisibility(View.GONE);
                            }
                            //notify data
                            CustomTableDataAdapter adapter = new CustomTableDataAdapter(c, data);
                            // A new adapter over the same static list is set on each load, so the
                            // table shows exactly what this parse put into data.
                            tableView.setDataAdapter(adapter);
                            // Sorting by product and market names uses String.compareTo, which is
                            // case-sensitive and orders by character codes.
                            tableView.setColumnComparator(1, new Comparator<Price>() {
                                @Override
                                public int compare(Price p1, Price p2) {
                                    return p1.getPriceProdukText().compareTo(p2.getPriceProdukText());
                                }
                            });
                            tableView.setColumnComparator(2, new Comparator<Price>() {
                                @Override
                                public int compare(Price p1, Price p2) {
                                    return p1.getPricePasarText().compareTo(p2.getPricePasarText());
                                }
                            });
                            // Price sorting parses the unit price as a double, so "9000" sorts
                            // before "10000", which plain string comparison would reverse. A
                            // non-numeric value throws NumberFormatException while sorting.
                            tableView.setColumnComparator(3, new Comparator<Price>() {
                                @Override
                                public int compare(Price p1, Price p2) {
                                    return Double.compare(Double.parseDouble(p1.getPriceHargaSatuan()), Double.parseDouble(p2.getPriceHargaSatuan()));
                                }
                            });
                            // The listener is added only on the first parsed response; later loads
                            // reuse it, and it reads the clicked row passed in by the table.
                            if(!isPasangListener) tableView.addDataClickListener(new TableDataClickListener<Price>() {
                                // Counts clicks only for the log line below.
                                int jumlahKlik = 0;
                                @Override
                                public void onDataClicked(int rowIndex, Price clickedData) {
                                    RbHelper.pre("click detail "+jumlahKlik+" : "+isKlik);
                                    jumlahKlik++;
                                    // A click opens the detail screen and disarms the gate, and
                                    // the next click before onResume only re-arms it. This way a
                                    // second click delivered while the detail screen is starting
                                    // does not open it twice.
                                    if(isKlik) {
                                        Intent i = new Intent(c, PriceDetailActivity.class);
                                        i.putExtra("id", clickedData.getPriceProduk());
                                        i.putExtra("idPasar", clickedData.getPricePasar());
                                        i.putExtra("tanggal", clickedData.getPriceTanggal());
                                        startActivity(i);
                                        isKlik = false;
                                    }else{
                                        isKlik = true;
                                    }
                                }
                            });
                            // Only penyuluh sessions get the edit and delete menu, and it is
                            // attached once under the same isPasangListener guard.
                            if(sesi.getIdLevel().equalsIgnoreCase("penyuluh") && !isPasangListener) {
                                tableView.addDataLongClickListener(new TableDataLongClickListener<Price>() {
                                    @Override
                                    public boolean onDataLongClicked(int rowIndex, final Price clickedData) {
                                        RbHelper.pre("click lama sekali");
                                        // Takes the table's second child as the row list, and
                                        // subtracts the first visible position to turn the data
                                        // index into an index among visible rows. Row 12 with row
                                        // 10 at the top gives child 2.
                                        AdapterView daftar = (AdapterView) tableView.getChildAt(1);
                                        View v = daftar.getChildAt(rowIndex - daftar.getFirstVisiblePosition());
                                        // The popup is anchored to the pressed row's view, so it
                                        // opens next to that row.
                                        PopupMenu popup = new PopupMenu(PriceActivity.this, v);
                                        MenuInflater inflater = popup.getMenuInflater();
                                        inflater.inflate(R.menu.menu_edit, popup.getMenu());
                                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem item) {
                                                switch (item.getItemId()) {
                                                    case R.id.action_edit:
                                                        //update data
                                                        Intent i = new Intent(c, AddPriceActivity.class);
                                                        // AddPriceActivity gets the isEdit flag plus the
                                                        // same product, market and date keys that the detail
                                                        // screen receives on a normal click.
                                                        i.putExtra("isEdit", true);
                                                        i.putExtra("id", clickedData.getPriceProduk());
                                                        i.putExtra("idPasar", clickedData.getPricePasar());
                                                        i.putExtra("tanggal", clickedData.getPriceTanggal());
                                                        startActivity(i);
                                                        popup.dismiss();
                                                        return true;
                                                    case R.id.action_delete:
                                                        //delete data
                                                        dialogDelete(clickedData);
                                                        popup.dismiss();
                                                        return true;
                                                    default:
                                                        return false;
                                                }
                                            }
                                        });
                                        popup.show();
                                        return true;
                                    }
                                });
                            }
                            // Set whenever parsing reaches this point, including success false or
                            // an empty list, so the listeners are attached by the first response
                            // that parses.
                            isPasangListener = true;

                            try {
                                // The heading date is rebuilt from the date field; any conversion
                                // failure clears the heading instead of stopping the update.
                                tvTanggal.setText(RbHelper.tglToInd4(txtTanggal.getText().toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                tvTanggal.setText("");
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            // Covers a body that is not valid JSON or lacks the expected keys,
                            // including any row missing one of the pl_ fields.
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any other exception during parsing or table setup ends up here and
                            // shows this fixed message.
                            RbHelper.pesan(c, "username or password invalid.");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the row click after returning from the detail or edit screen.
        isKlik = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cari, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The search item toggles the filter panel open or closed; it does not run a search
        // itself.
        if (id == R.id.action_cari) {
            if(isCari){
                isCari = false;
                linearCari.setVisibility(View.GONE);
            }else{
                isCari = true;
                linearCari.setVisibility(View.VISIBLE);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation with the product name before deleting; only the Ya button goes on to
     * actionDelete, and Tidak just closes the dialog.
     */
    private void dialogDelete(final Price id){
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Konfirmasi Hapus");
        builder.setMessage("Apakah yakin mau hapus data "+id.getPriceProdukText()+"?");

        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the delete request; the dialog itself does not reload anything.
                actionDelete(id);
            }
        });

        builder.show();
    }

    /**
     * Deletes one price entry by its date, product id and market id. The date is sent exactly as
     * the server returned it in pl_tanggal, with no tglToMysql conversion. On success it reloads
     * the list through getData.
     */
    private void actionDelete(final Price id){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/delete_pricelist?date="+id.getPriceTanggal()+"&idCatalogue="+id.getPriceProduk()+"&idMarket="+id.getPricePasar()+"&user_id="+sesi.getIDUser()+"&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);

        Request request = new Request.Builder().url(url).build();

        RbHelper.pre("url : "+url);

        // The loading indicator from the base class stays up until one of the callbacks below
        // calls hideLoading on the UI thread.
        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //hide loading
                        hideLoading();
                        try {
                            RbHelper.pesan(c, "Error "+e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-success status, the code and message are shown on the UI thread first,
                // and only then is the exception thrown from the callback.
                if (!response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //hide loading
                            hideLoading();
                            try {
                                String msg = response.message();
                                RbHelper.pesan(c, "Error "+String.valueOf(response.code())+" : "+msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    throw new IOException("Unexpected code " + response);
                }

                // As in getData, the body is read on the background thread and parsed on the UI
                // thread.
                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //hide loading
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(responseData);

                            boolean hasil = json.getBoolean("success");

                            if(hasil){
                                RbHelper.pesan(c, "Delete Data Berhasil");
                                // A successful delete reloads the table so the removed row
                                // disappears.
                                getData();
                            }else{
                                RbHelper.pesan(c, "Delete data gagal");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data : "+e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Verifies every entry for the date currently in the date field. That is the field's value at
     * the moment of the click, which can differ from the date of the loaded rows if the field was
     * changed without reloading. On success it reloads through getData.
     */
    private void validasiAll(){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/verifikasi?tanggal="+RbHelper.tglToMysql(txtTanggal.getText().toString())+"&username="+sesi.getIDUser()+"&verified=1&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);

        Request request = new Request.Builder().url(url).build();

        RbHelper.pre("url : "+url);

        // The loading indicator is hidden in every callback path below, including the non-success
        // status branch.
        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //hide loading
                        hideLoading();
                        try {
                            RbHelper.pesan(c, "Error "+e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //hide loading
                            hideLoading();
                            try {
                                String msg = response.message();
                                RbHelper.pesan(c, "Error "+String.valueOf(response.code())+" : "+msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    throw new IOException("Unexpected code " + response);
                }

                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //hide loading
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(responseData);

                            boolean hasil = json.getBoolean("success");

                            if(hasil){
                                RbHelper.pesan(c, "Verifikasi semua data berhasil");
                                // Reloading after verifying all rows refreshes the table; the
                                // result depends on the status filter the server applies to the
                                // current statusPilih.
                                getData();
                            }else{
                                RbHelper.pesan(c, "Verifikasi semua data gagal");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data : "+e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Verifies one entry, identified by the market and catalogue ids from an Acc cell, for the
     * date in the date field; on success it reloads through getData.
     */
    private void validasiData(String idPasar, String idProduk){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Pricelist/verifikasi_item?tanggal="+RbHelper.tglToMysql(txtTanggal.getText().toString())+"&username="+sesi.getIDUser()+"&verified=1&token="+sesi.getToken()+"&device="+RbHelper.getUID(c)+"&id_market="+idPasar+"&id_catalogue="+idProduk;

        Request request = new Request.Builder().url(url).build();

        RbHelper.pre("url : "+url);
        // Besides RbHelper.pre, this request is also written to the Android log with error
        // priority under the PRICELIST tag.
        Log.e("PRICELIST", "DATA: "+url);

        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //hide loading
                        hideLoading();
                        try {
                            RbHelper.pesan(c, "Error "+e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //hide loading
                            hideLoading();
                            try {
                                String msg = response.message();
                                RbHelper.pesan(c, "Error "+String.valueOf(response.code())+" : "+msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    throw new IOException("Unexpected code " + response);
                }

                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //hide loading
                        hideLoading();
                        try {
                            JSONObject json = new JSONObject(responseData);

                            boolean hasil = json.getBoolean("success");

                            if(hasil){
                                RbHelper.pesan(c, "Verifikasi data berhasil");
                                // Reloading after a single verify redraws the table with the
                                // latest server data.
                                getData();
                            }else{
                                RbHelper.pesan(c, "Verifikasi data gagal");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "error get data : "+e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the market list for the market spinner with empty region filters. The response is
     * handled entirely on the UI thread, including the status check, and the spinner's listener
     * maps selections back to dToko.
     */
    private void getRefToko(){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_market?province=&regency=&district=&village=&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);

        // Both lists are cleared before the request, so a second call does not add duplicates.
        dToko.clear();
        dTokoText.clear();

        Request request = new Request.Builder().url(url).build();

        RbHelper.pre("url : "+url);

        // Shows the shared loading indicator, which every callback path below hides again.
        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //hide loading
                            hideLoading();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status is checked, so an error reply's body is also
                // consumed and logged.
                final String responseData = response.body().string();
                RbHelper.pre("response : "+responseData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //hide loading
                            hideLoading();

                            // Thrown inside the try block, so a non-success status ends in the
                            // generic catch and shows "Error get data invalid."
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }

                            JSONObject json = new JSONObject(responseData);

                            boolean hasil = json.getBoolean("success");

                            if(hasil){

                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length() > 0){
                                    // The placeholder is added only when at least one market came
                                    // back; with no markets both lists stay empty and the spinner
                                    // has no items.
                                    dTokoText.add("Pilih Pasar");
                                    for(int i=0; i < jArray.length(); i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Toko x = new Toko();
                                        x.setIdToko(jObj.getString("market_id"));
                                        x.setTokoNama(jObj.getString("market_name"));
                                        dToko.add(x);
                                        dTokoText.add(x.getTokoNama());
                                    }
                                }else{
                                    RbHelper.pesan(c, "Data pasar belum tersedia");
                                }
                            }else{
                                RbHelper.pesan(c, "Data pasar belum tersedia");
                            }

                            // The adapter and listener are set even when the server reported no
                            // data, leaving an empty spinner.
                            ArrayAdapter adapterToko = new ArrayAdapter(c, R.layout.item_spinner_list2, dTokoText);
                            adapterToko.setDropDownViewResource(R.layout.item_spinner_list2);
                            spToko.setAdapter(adapterToko);
                            spToko.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Position 0 is the placeholder and clears the filter;
                                    // position 3 maps to dToko entry 2 because of the placeholder
                                    // offset.
                                    if(position == 0){
                                        pasarCari = "";
                                    }else {
                                        toko = dToko.get(position - 1);
                                        // The market name, not its id, becomes the filter that
                                        // getData sends as the market parameter.
                                        pasarCari = toko.getTokoNama();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } catch (final JSONException e) {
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
     * Loads the product list for the product spinner and follows the same steps as getRefToko:
     * clear both lists, fetch, add a placeholder when the list is non-empty, then bind the
     * spinner.
     */
    private void getRefProduk(){
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Comboitem/combo_products?proID=&catID=&stoID=&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);

        dProduk.clear();
        dProdukText.clear();

        Request request = new Request.Builder().url(url).build();

        RbHelper.pre("url : "+url);

        showLoading();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //hide loading
                            hideLoading();
                        } catch (Exception e) {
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
                        try {
                            //hide loading
                            hideLoading();

                            // As in getRefToko, this throw is caught by the generic catch and
                            // shows "Error get data invalid."
                            if (!response.isSuccessful()) {
                                throw new IOException("Unexpected code " + response);
                            }

                            JSONObject json = new JSONObject(responseData);

                            boolean hasil = json.getBoolean("success");

                            if(hasil){

                                JSONArray jArray = json.getJSONArray("data");
                                if(jArray.length() > 0){
                                    // The placeholder goes in only when products came back, which
                                    // keeps the position - 1 mapping below correct.
                                    dProdukText.add("Pilih Produk");
                                    for(int i=0; i < jArray.length(); i++){
                                        JSONObject jObj = jArray.getJSONObject(i);
                                        Produk x = new Produk();
                                        x.setIdProduk(jObj.getString("id_product"));
                                        x.setProdukNama(jObj.getString("product_name"));
                                        dProduk.add(x);
                                        dProdukText.add(x.getProdukNama());
                                    }
                                }else{
                                    RbHelper.pesan(c, "Data produk belum tersedia");
                                }
                            }else{
                                RbHelper.pesan(c, "Data produk belum tersedia");
                            }
                            ArrayAdapter adapterProduk = new ArrayAdapter(c, R.layout.item_spinner_list2, dProdukText);
                            adapterProduk.setDropDownViewResource(R.layout.item_spinner_list2);
                            spProduk.setAdapter(adapterProduk);
                            spProduk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if(position == 0){
                                        produkCari = "";
                                    }else {
                                        // Position 0 clears produkCari; any other position p
                                        // selects dProduk entry p - 1 and stores its name.
                                        produk = dProduk.get(position - 1);
                                        produkCari = produk.getProdukNama();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } catch (final JSONException e) {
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
     * Builds a plain TextView for each cell from the Price row at that position. Column 4 is a
     * clickable Acc cell that verifies one entry.
     */
    public class CustomTableDataAdapter extends TableDataAdapter<Price> {
        private static final int TEXT_SIZE = 14;

        public CustomTableDataAdapter(final Context context, final List<Price> data) {
            super(context, data);
        }

        @Override
        public View getCellView(final int rowIndex, final int columnIndex, final ViewGroup parentView) {
            // getRowData returns the row at the given display position, so after a sort the cells
            // follow the sorted order.
            final Price price = getRowData(rowIndex);
            View renderedView = null;

            switch (columnIndex) {
                case 0:
                    // The row number comes from the display position, not from the data, so it
                    // always runs 1 to n from top to bottom, even after sorting.
                    renderedView = renderString(String.valueOf(rowIndex+1));
                    break;
                case 1:
                    renderedView = renderString(price.getPriceProdukText());
                    break;
                case 2:
                    renderedView = renderString(price.getPricePasarText());
                    break;
                case 3:
                    // Shows the unit price, not the pl_harga value, formatted by
                    // RbHelper.toRupiahFormat2; the price column sorts on this same unit-price
                    // field.
                    renderedView = renderString(RbHelper.toRupiahFormat2(price.getPriceHargaSatuan()));
                    break;
                case 4:
                    // The Acc cell carries the row's market and product ids so its click can
                    // verify exactly that entry; this column exists only when five columns are
                    // set.
                    renderedView = renderString("Acc", price.getPricePasar(), price.getPriceProduk());
                    break;
            }

            // Any column index outside 0 to 4 returns null.
            return renderedView;
        }

        private View renderString(final String value) {
            final TextView textView = new TextView(getContext());
            textView.setText(value);
            textView.setPadding(20, 10, 20, 10);
            textView.setTextSize(TEXT_SIZE);
            return textView;
        }

        // clickable "Acc" cell that verifies a single price entry
        private View renderString(final String value, final String idMarket, final String idKatalog) {
            // Uses the activity context c rather than getContext, and the click calls validasiData
            // on the activity directly.
            final TextView textView = new TextView(c);
            textView.setText(value);
            textView.setPadding(20, 10, 20, 10);
            // setWidth takes pixels, so 60 gives a narrow button-like cell no matter the screen
            // density.
            textView.setWidth(60);
            textView.setGravity(Gravity.CENTER);
            // The Acc text is two units smaller than the other cells, 12 against 14.
            textView.setTextSize(TEXT_SIZE-2);
            textView.setBackgroundColor(Color.parseColor("#ff8000"));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(btnAnimasi);
                    // Each tap sends one verify request for this row's market and product, and a
                    // successful reply reloads the whole table.
                    validasiData(idMarket, idKatalog);
                }
            });
            return textView;
        }
    }

    /**
     * Draws each header cell as bold white text taken from dataHeader by column index.
     */
    public class CustomTableHeaderAdapter extends TableHeaderAdapter{
        private static final int TEXT_SIZE = 14;

        public CustomTableHeaderAdapter(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(int columnIndex, ViewGroup parentView) {
            // dataHeader must hold at least as many titles as the column count. The code keeps
            // this by adding "Aksi" whenever it sets five columns, and there are always four base
            // titles.
            final String judul = dataHeader.get(columnIndex);

            return renderString(judul);
        }

        private View renderString(final String value) {
            final TextView textView = new TextView(getContext());
            textView.setText(value);
            // Header cells get more vertical padding than data cells, 20 against 10, which sets
            // the header row apart from the rows below.
            textView.setPadding(20, 20, 20, 20);
            textView.setTextColor(Color.WHITE);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextSize(TEXT_SIZE);
            return textView;
        }
    }

}
