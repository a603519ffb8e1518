/*
 * Runs the checkout screen. It loads either one cart entry or all of a seller's cart rows, lists
 * them with a running total, then loads the user's shipping addresses into a spinner. Once the
 * user picks an address and COD or ATM, it sends the order as a purchase request. Calls run in a
 * fixed chain: onCreate calls getData, whose success handler calls getDataAlamat; picking an
 * address fills idAlamat, and simpanAction reads it. The fields data, dataProduk, total, idAlamat
 * and isCOd are shared across these steps, so each step relies on the one before it having filled
 * them.
 */
package com.mellerix.ercode.komoditas.activities.transaksi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.mellerix.ercode.komoditas.MainActivity;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Alamat;
import com.mellerix.ercode.komoditas.models.Transaksi;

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

public class PembayaranActivity extends BaseActivity {

    private TextView tvBreadcumb,tvAlamat,tvNama,tvKota,tvProvinsi,tvHp,tvTotal;
    private ImageView ivBack;
    private Button btnSelesai;

    /**
     * Static list of parsed cart rows. setupView replaces it with a new list on each onCreate, and
     * getData clears and refills it before the rows are drawn.
     */
    public static ArrayList<Transaksi> data;
    private ArrayList<String> dataAlamatText ;
    private ArrayList<Alamat> dataAlamat ;
    /**
     * Payment choice read by simpanAction: true sends purchase_type "1", false sends "2". It
     * starts as true whatever the check boxes show until one of them changes.
     */
    private boolean isCOd = true;
    private LinearLayout linearProduk,linearAlamat;
    private CheckBox cbCod,cbAtm;
    private Spinner spAlamat;

    /**
     * Selects the cart query. The default 1 asks for a single cart row by cartID; 2 or 3 ask for
     * every cart row of the seller in idSeller.
     */
    private int from = 1;
    private String idCart = "";
    private String idToko = "", idSeller = "";
    /**
     * Sum of every drawn row's total. getData resets it to 0 before each load, and simpanAction
     * sends it as total_amount.
     */
    private double total = 0;
    /**
     * Empty means no address is chosen, and simpanAction refuses to submit while it is empty. It
     * is set by spinner selection and cleared whenever addresses are reloaded.
     */
    private String idAlamat = "";
    /**
     * Raw text of the cart "data" array as the server returned it; simpanAction parses it back and
     * sends it as "details".
     */
    private String dataProduk = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran);
        setupView();

        // When the extra is absent, the value falls back to 1, the single-cart mode.
        from = getIntent().getIntExtra(Constant.FROM,1);
        idCart = getIntent().getStringExtra("id");

        // Only modes 2 and 3 read SellerID; in mode 1 idSeller stays "" and the query uses cartID
        // instead.
        if(from == 2 || from == 3){
            idSeller = getIntent().getStringExtra("SellerID");
        }
        RbHelper.pre("seller "+idSeller);
        // getData must come after setupView, because its callbacks use the lists and views created
        // there.
        getData();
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

        spAlamat = (Spinner) findViewById(R.id.spAlamat);
        // The listener is attached before the address text views are looked up. This works because
        // a selection only arrives after getDataAlamat sets an adapter, by which time all the
        // views exist.
        spAlamat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int posisi, long id) {
                // posisi indexes dataAlamat directly, because dataAlamatText, which backs the
                // adapter, is filled at the same index for each address.
                Alamat x = dataAlamat.get(posisi);

                idAlamat = x.getIdAlamat();
                tvNama.setText(x.getAlamatNama());
                tvAlamat.setText(x.getAlamatAddress());
                // For example, district "Cibeunying" and regency "Bandung" show as "Cibeunying,
                // Bandung"; the next line joins province and postal code the same way.
                tvKota.setText(x.getKecamatanNama()+", "+x.getKabupatenNama());
                tvProvinsi.setText(x.getProvinsiNama()+", "+x.getAlamatKodePos());
                tvHp.setText("Telp / Handphone : "+x.getAlamatHp());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tvAlamat = (TextView) findViewById(R.id.tvAlamat);
        tvNama = (TextView) findViewById(R.id.tvNama);
        tvKota = (TextView) findViewById(R.id.tvKota);
        tvProvinsi = (TextView) findViewById(R.id.tvProvinsi);
        tvHp = (TextView) findViewById(R.id.tvHp);
        linearProduk = (LinearLayout) findViewById(R.id.linearProduk);
        tvTotal = (TextView) findViewById(R.id.tvTotal);

        btnSelesai = (Button) findViewById(R.id.btnKirim);
        btnSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                simpanAction();
            }
        });

        // The lists are created here once, so that getData and getDataAlamat can clear and refill
        // the same instances.
        data = new ArrayList<>();
        dataAlamat = new ArrayList<>();
        dataAlamatText = new ArrayList<>();

        // COD and ATM are mutually exclusive: checking one unchecks the other
        cbCod = (CheckBox) findViewById(R.id.cbCod);
        cbCod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unchecking COD re-checks ATM, so one box stays checked. The nested setChecked
                // fires the other listener once, then stops, because setting a box to the state it
                // already has fires no further change.
                if(b) {
                    isCOd =true;
                    cbAtm.setChecked(false);
                }else {
                    isCOd =false;
                    cbAtm.setChecked(true);
                }
            }
        });
        // cbCod's listener refers to cbAtm only when it fires, so assigning cbAtm after that
        // listener is attached is enough.
        cbAtm = (CheckBox) findViewById(R.id.cbAtm);
        cbAtm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    isCOd =false;
                    cbCod.setChecked(false);
                }else {
                    isCOd =true;
                    cbCod.setChecked(true);
                }
            }
        });
    }

    private void getData() {
        // The list and total are reset first so a reload does not add rows to the previous sum.
        data.clear();
        total = 0;
        // Mode 1 filters by cartID; the seller modes below replace the whole URL with one filtered
        // by sellerID.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Purchaseorder/get_cart_wishlist"+"?type=cart&status=1" +
                "&username="+sesi.getIDUser()+"&cartID="+idCart+"&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);
        if(from == 2 || from == 3){
            url = Constant.server() + "/komodita-api/jsonresult/Komodita_Purchaseorder/get_cart_wishlist"+"?type=cart&status=1&username="+sesi.getIDUser()+"&sellerID="+idSeller+"&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);
        }
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Only the part before "&token=" is logged, so the token and device parameters are left
        // out of the log.
        RbHelper.pre("url pembayaran : "+url.split("&token=")[0]);
        showLoading();
        // OkHttp runs these callbacks on a background thread, so every view change is posted back
        // with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                        }catch (Exception error){
                            error.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The loader is hidden before the status check, so it goes away for any HTTP
                // response, successful or not.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                        }catch (Exception error){
                            error.printStackTrace();
                        }
                    }
                });

                // For a non-2xx status, processing ends here: nothing is parsed and getDataAlamat
                // is never called.
                if (!response.isSuccessful()) {
                    RbHelper.pesan(c, response.message());
                    throw new IOException("Unexpected code " + response);
                }
                // The body is read here, off the UI thread, because string() performs blocking
                // I/O; only the finished text is passed to the UI runnable.
                final String responseData = response.body().string();
                RbHelper.pre("response pembayaran : "+responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            Boolean hasil = json.getBoolean("success");
                            if (hasil) {
                                JSONArray jArray = json.getJSONArray("data");
                                // The array text is kept unchanged, so the purchase request later
                                // sends back exactly the rows the server returned.
                                dataProduk = jArray.toString();
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObj = jArray.getJSONObject(i);
                                    Transaksi x = new Transaksi();
                                    x.setIdTrans(jObj.getString("id_cart"));
                                    x.setTransKode(jObj.getString("purchase_code"));
                                    x.setTransUser(jObj.getString("user_id"));
                                    x.setTransAddedDate(jObj.getString("date_added"));
                                    x.setTransQuantity(jObj.getString("quantity"));
                                    x.setTransTotal(jObj.getString("total"));
                                    x.setMinOrder(jObj.getString("min_order"));
                                    x.setTransSeller(jObj.getString("seller"));
                                    x.setTransSellerName(jObj.getString("seller_name"));
                                    x.setIdProduk(jObj.getString("id_product"));
                                    x.setProdukNama(jObj.getString("product_name"));
                                    x.setUnit(jObj.getString("unit"));
                                    x.setAmount(jObj.getString("amount"));
                                    x.setDesc(jObj.getString("description"));
                                    // Only "image" is optional. Every other key is read with
                                    // getString, so a missing key throws JSONException, shows the
                                    // parse error, and skips the address load.
                                    if(jObj.has("image")){
                                        x.setImage(jObj.getString("image"));
                                    }

                                    x.setStoreName(jObj.getString("store_name"));
                                    x.setStock(jObj.getString("stock"));
                                    x.setIdStore(jObj.getString("store_id"));
                                    data.add(x);
                                }
                            } else {
                                // When success is false, data stays empty, so the list below is
                                // cleared, the total shows 0, and addresses are still loaded.
                                RbHelper.pesan(c, "Tidak ada data cart");
                            }
                            // Old rows are removed first so a reload does not duplicate the
                            // product views.
                            linearProduk.removeAllViews();
                            for (int i = 0; i < data.size(); i++) {
                                Transaksi x = data.get(i);
                                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View v = li.inflate(R.layout.item_produk_pembayaran, null);
                                TextView tvNama = (TextView) v.findViewById(R.id.tvItemNama);
                                TextView tvJumlah = (TextView) v.findViewById(R.id.tvItemJumlah);
                                TextView tvSub = (TextView) v.findViewById(R.id.tvItemSubtotal);
                                ImageView ivPict = (ImageView) v.findViewById(R.id.ivCover);

                                tvNama.setText(x.getProdukNama());
                                // For example, quantity "3" and amount "15000" give "3 produk x
                                // @Rp. " followed by the formatted 15000.
                                tvJumlah.setText(x.getTransQuantity()+" produk x @Rp. "+RbHelper.toRupiahFormat2(x.getAmount()));
                                tvSub.setText("Rp. "+RbHelper.toRupiahFormat2(x.getTransTotal()));

                                // The row total is parsed from its string. Rows totalling "45000"
                                // and "20000" give 65000.0. A non-numeric value throws
                                // NumberFormatException, which lands in the generic Exception
                                // branch below.
                                total = total + Double.parseDouble(x.getTransTotal());

                                // Each row's cover image is fetched by product id, always asking
                                // for image number 1.
                                String urlImg = Constant.server() + "/komodita-api/jsonresult/Komodita_Product/display_image"+"?proID="+x.getIdProduk()+"&token="+sesi.getToken()+"&img_number=1&device="+RbHelper.getUID(c);
                                // AQuery loads the image with memory and file caching and no
                                // target width, showing ic_images as the fallback and fading the
                                // image in.
                                aq.id(ivPict).image(urlImg, true, true, 0, R.drawable.ic_images, null, AQuery.FADE_IN);

                                linearProduk.addView(v);
                            }
                            // String.valueOf turns 65000.0 into "65000.0", which is the form
                            // passed to the formatter.
                            tvTotal.setText("Rp. "+RbHelper.toRupiahFormat2(String.valueOf(total)));
                            // Addresses are fetched only after the cart has parsed and drawn,
                            // which keeps the two loaders in sequence.
                            getDataAlamat();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "username or password invalid.");
                        }
                    }
                });
            }
        });
    }

    private void getDataAlamat() {
        // Clearing idAlamat blocks submission until the spinner reports a selection from the new
        // list.
        dataAlamat.clear();
        dataAlamatText.clear();
        idAlamat = "";
        // Addresses are requested for the logged-in user only; no cart or seller value affects
        // this list.
        String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Location_Combo/storeAddress"+"?&user_id="+sesi.getIDUser()+"&token="+sesi.getToken()+"&device="+RbHelper.getUID(c);
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : "+url.split("&token=")[0]);
        showLoading();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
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
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(responseData);
                            Boolean hasil = json.getBoolean("success");
                            if (hasil) {
                                JSONArray jArray = json.getJSONArray("data");
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject jObj = jArray.getJSONObject(i);
                                    Alamat x = new Alamat();
                                    x.setIdAlamat(jObj.getString("address_id"));
                                    x.setAlamatNama(jObj.getString("address_name"));
                                    x.setIdProvinsi(jObj.getString("province"));
                                    x.setIdKabupaten(jObj.getString("regency"));
                                    x.setIdKecamatan(jObj.getString("district"));
                                    x.setAlamatAddress(jObj.getString("address_text"));
                                    x.setAlamatHp(jObj.getString("phone"));
                                    x.setAlamatKodePos(jObj.getString("postal_code"));

                                    x.setProvinsiNama(jObj.getString("prov_name"));
                                    x.setKabupatenNama(jObj.getString("kab_name"));
                                    x.setKecamatanNama(jObj.getString("kec_name"));

                                    dataAlamat.add(x);
                                    // The spinner label "name, address" is added at the same index
                                    // as its Alamat, which keeps onItemSelected's lookup aligned.
                                    dataAlamatText.add(x.getAlamatNama()+", "+x.getAlamatAddress());
                                }
                            } else {
                                RbHelper.pesan(c, "Data Alamat Belum Ada");
                            }
                            // Setting a non-empty adapter makes the Spinner select position 0 and
                            // call onItemSelected, which fills idAlamat and the address views.
                            // With an empty list nothing is selected and idAlamat stays "".
                            ArrayAdapter adapter = new ArrayAdapter(c, R.layout.item_spinner, dataAlamatText);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spAlamat.setAdapter(adapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        } catch (Exception e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "username or password invalid.");
                        }
                    }
                });
            }
        });
    }


    private void simpanAction() {
        // An empty idAlamat means no address has been selected yet, so only a message is shown and
        // nothing is sent.
        if(idAlamat.equalsIgnoreCase("") || idAlamat == null){
            RbHelper.pesan(c,"Silahkan pilih Alamat Pengiriman");
        }else {
            // Purchase type "1" means COD; the ATM choice (isCOd false) switches it to "2".
            String tipe = "1";
            if(!isCOd){
                tipe = "2";
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                Map<String, Object> params = new HashMap<>();
                params.put("username", sesi.getIDUser());
                // The total goes out as Java's double text, for example "65000.0".
                params.put("total_amount", String.valueOf(total));
                params.put("purchase_type", tipe);
                params.put("status", "1");
                params.put("address_id", idAlamat);
                // If dataProduk is not a valid JSON array, such as the initial "" when no cart was
                // parsed, "details" is left out of the parameters.
                try {
                    JSONArray jsonArray= new JSONArray(dataProduk);
                    params.put("details", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            JSONObject jData;
            try {
                // JSONObject wraps the map, keeping the JSONArray under "details" as a nested
                // array rather than a string.
                jData = new JSONObject(params);
            } catch (Exception e) {
                e.printStackTrace();
                RbHelper.pesan(c,"Error create json object paramater, silahkan coba lagi.");
                return;
            }
            RbHelper.pre("data post : "+jData.toString());

            // The whole order is URL-encoded into a single "data" query parameter. The builder
            // sets no body, so this is a plain GET.
            String url = Constant.server() + "/komodita-api/jsonresult/Komodita_Purchaseorder/purchase"+"?device=" + RbHelper.getUID(c) + "&token="+sesi.getIDUser()+"&data=" + Uri.encode(jData.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // Unlike the loaders above, this log keeps the complete URL, including the encoded
            // order.
            RbHelper.pre("url : " + url +", request : "+request.headers().toString());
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
                            }catch (Exception error){
                                error.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read on the background thread before switching to the UI thread,
                    // as in getData.
                    final String responseData = response.body().string();
                    RbHelper.pre("response : " + responseData);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                hideLoading();
                                // A non-2xx status is thrown inside the try block, so it is
                                // reported by the generic Exception branch as a connection error.
                                if (!response.isSuccessful()) {
                                    throw new IOException("Unexpected code " + response);
                                }
                                JSONObject json = new JSONObject(responseData);
                                // "success" is read with getString, so both a JSON boolean true
                                // and the string "true" count as success.
                                if (json.getString("success").equalsIgnoreCase("true")) {
                                    RbHelper.pesan(c,"Transaksi Berhasil");
                                    // On success it opens MainActivity with tab position 1 and
                                    // finishes, so Back does not return to this checkout.
                                    Intent i = new Intent(c, MainActivity.class);
                                    i.putExtra("posisiMenuTab",1);
                                    startActivity(i);
                                    finish();
                                } else {
                                    RbHelper.pesan(c, "Transaksi gagal, silahkan coba kembali.");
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
}
