/*
 * Shows the full details of one product chosen on a previous screen and offers chat, order,
 * payment and wishlist actions. onCreate reads the position and FROM extras. It takes the product
 * at that index from the static list of ProdukActivity (1), DetailTokoActivity (2) or CariActivity
 * (3), holds it in the static produk field and saves it as a JSON string through
 * sesi.setSaveProduk. setupView then fills the views from produk, loads the cover image from the
 * server and decodes up to three inline gallery images. onKlik starts the chosen screen directly
 * when logged in and otherwise hands the intent to cekLogin.
 */
package com.mellerix.ercode.komoditas.activities.produk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.activities.cari.CariActivity;
import com.mellerix.ercode.komoditas.activities.pesan.PesanDetailActivity;
import com.mellerix.ercode.komoditas.activities.toko.DetailTokoActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.PesanBayarActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.PesanProdukActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.WishlistActivity;
import com.mellerix.ercode.komoditas.base.BaseActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.models.Produk;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProdukDetailActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvBreadcumb;

    private TextView tvJudul, tvTanggal, tvKategori, tvHarga, tvJudulTanggal, tvTanggalReady, tvNamaToko, tvAlamatToko, tvPhoneToko;
    private ImageView ivCover, ivPict1, ivPict2, ivPict3;
    private SimpleRatingBar rbRating;
    private Button btnWhislist, btnBooking, btnPesan, btnBeli;
    private LinearLayout framePhone;
    private LinearLayout linearGalery;

    private int posisi = 0;
    /**
     * Public and static, so the selected product is reachable without an instance of this
     * activity.
     */
    public static Produk produk;
    /**
     * 1 selects the list of ProdukActivity, 2 that of DetailTokoActivity, 3 that of CariActivity;
     * it defaults to 1 when the extra is absent.
     */
    private int from = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produk_detail);

        actionBarAtas();
        // Position defaults to 0, so a missing extra picks the first product of the chosen list.
        posisi = getIntent().getIntExtra(Constant.POSISI,0);
        from = getIntent().getIntExtra(Constant.FROM,1);
        // For any FROM other than 1 to 3, produk keeps whatever value it already held from an
        // earlier opening.
        if (from == 1){
            produk = ProdukActivity.data.get(posisi);
        } else if (from == 2){
            produk = DetailTokoActivity.data.get(posisi);
        } else if (from == 3){
            produk = CariActivity.data.get(posisi);
        }

        try {

            HashMap<String,String> datax = new HashMap<String,String>();
            // The map is empty, so this starts as an empty JSON object.
            JSONObject p = new JSONObject(datax);
            // The keys match those read in ProdukActivity.getData, except that the store address
            // and phone are not saved.
            p.put("id_product",produk.getIdProduk());
            p.put("id_category",produk.getIdKategori());
            p.put("product_name",produk.getProdukNama());
            p.put("unit",produk.getUnit());
            p.put("amount",produk.getAmount());
            p.put("created_at",produk.getCreatedAt());
            p.put("category_name",produk.getKategoriNama());
            p.put("store_name",produk.getStoreName());
            p.put("stock",produk.getStock());
            p.put("created_by",produk.getCreateBy());
            p.put("product_ready_date",produk.getProdukReadyDate());
            p.put("image",produk.getImage());
            p.put("image_1",produk.getImage2());
            p.put("image_2",produk.getImage3());
            p.put("planting_status",produk.getPlantingStatus());
            p.put("planting_spacious",produk.getLuasTanam());
            p.put("harvest_prediction_date",produk.getHarvestPredistion());
            // The whole product is stored as one JSON string.
            sesi.setSaveProduk(p.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        setupView();

    }

    private void setupView() {

        tvBreadcumb = (TextView) findViewById(R.id.tvBreadcumb);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(btnAnimasi);
                onBackPressed();
            }
        });

        tvJudul = (TextView) findViewById(R.id.tvJudul);
        tvTanggal = (TextView) findViewById(R.id.tvTanggal);
        tvKategori = (TextView) findViewById(R.id.tvProvinsi);
        tvHarga = (TextView) findViewById(R.id.tvHarga);
        tvJudulTanggal = (TextView) findViewById(R.id.tvTanggalJudul);
        tvTanggalReady = (TextView) findViewById(R.id.tvTanggalJual);
        ivCover = (ImageView) findViewById(R.id.ivPict);
        rbRating = (SimpleRatingBar) findViewById(R.id.ratingBar);
        // Indicator mode makes the rating bar display-only.
        rbRating.setIndicator(true);

        tvJudul.setText(produk.getProdukNama());
        tvTanggal.setText(RbHelper.tglJamToInd3(produk.getCreatedAt()));
        tvKategori.setText(produk.getKategoriNama());
        // The default text is stock, unit and formatted price, built the same way as in the list
        // row.
        String harga = produk.getStock() + " " + produk.getUnit() + "  Rp. " + RbHelper.toRupiahFormat2(produk.getAmount());
        // Planting status "1" replaces the price with the planted area. For example, area "2" and
        // an empty harvest date give "Luas 2 (ha)", and a harvest date adds a second line with
        // that date as formatted by tglToIndMellerix.
        if (produk.getPlantingStatus().equalsIgnoreCase("1")){
            if (produk.getHarvestPredistion().equalsIgnoreCase("")){
                harga = "Luas "+produk.getLuasTanam()+" (ha)";
            } else {
                harga = "Luas "+produk.getLuasTanam()+" (ha)"+"\nPerkiraan Panen "+RbHelper.tglToIndMellerix(produk.getHarvestPredistion());
            }
        }

        tvHarga.setText(harga);
        tvHarga.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tvJudulTanggal.setText("Siap untuk dijual");
        String tglReady = produk.getProdukReadyDate();
        RbHelper.pre(" tgl ready "+produk.getProdukReadyDate());
        // An empty ready date shows "-" instead of a formatted date.
        if (tglReady.equalsIgnoreCase("")){
            tvTanggalReady.setText("-");
        } else {
            tvTanggalReady.setText(RbHelper.tglToIndMellerix(tglReady));
        }
        try {
            // Same image URL as the list row, but both AQuery cache flags are false here.
            String urlImg = Constant.server() + "/komodita-api/jsonresult/Komodita_Product/display_image?proID=" + produk.getIdProduk() + "&token=" + sesi.getToken() + "&img_number=1&device=" + RbHelper.getUID(c);
            aq.id(ivCover).image(urlImg, false, false, 0, R.drawable.ic_images, null, AQuery.FADE_IN);
        } catch (Exception e){
            e.getStackTrace();
        }

        ivPict1 = (ImageView) findViewById(R.id.ivPict1);
        ivPict2 = (ImageView) findViewById(R.id.ivPict2);
        ivPict3 = (ImageView) findViewById(R.id.ivPict3);
        // Starts true and turns false as soon as any of the three gallery images is present; it
        // decides below whether the gallery row is shown.
        boolean iskosong = true;

        // A usable value is non-null, non-empty and not the text "null". It is decoded as Base64
        // image bytes and loaded by Glide as a bitmap; malformed Base64 throws
        // IllegalArgumentException, which the catch absorbs.
        if (produk.getImage()!=null && !produk.getImage().equalsIgnoreCase("") && !produk.getImage().equalsIgnoreCase("null")) {
            ivPict1.setVisibility(View.VISIBLE);
            iskosong = false;
            try {
                byte[] imageByteArray = Base64.decode(produk.getImage(), Base64.DEFAULT);
                Glide.with(this).load(imageByteArray).asBitmap().placeholder(R.drawable.ic_images).into(ivPict1);
            } catch (Exception e){
                e.getStackTrace();
            }
        } else {
            ivPict1.setVisibility(View.GONE);
        }
        // The same rule applies to the second image, which ProdukActivity fills from image_1.
        if (produk.getImage2()!=null && !produk.getImage2().equalsIgnoreCase("") && !produk.getImage2().equalsIgnoreCase("null")) {
            ivPict2.setVisibility(View.VISIBLE);
            iskosong = false;
            try {
                byte[] imageByteArray = Base64.decode(produk.getImage2(), Base64.DEFAULT);
                Glide.with(this).load(imageByteArray).asBitmap().placeholder(R.drawable.ic_images).into(ivPict2);
            } catch (Exception e){
                e.getStackTrace();
            }
        } else {
            ivPict2.setVisibility(View.GONE);
        }
        // The same rule applies to the third image, which ProdukActivity fills from image_2.
        if (produk.getImage3()!=null && !produk.getImage3().equalsIgnoreCase("") && !produk.getImage3().equalsIgnoreCase("null")) {
            ivPict3.setVisibility(View.VISIBLE);
            iskosong = false;
            try {
                byte[] imageByteArray = Base64.decode(produk.getImage3(), Base64.DEFAULT);
                Glide.with(this).load(imageByteArray).asBitmap().placeholder(R.drawable.ic_images).into(ivPict3);
            } catch (Exception e){
                e.getStackTrace();
            }
        } else {
            ivPict3.setVisibility(View.GONE);
        }

        linearGalery = (LinearLayout) findViewById(R.id.linearGalery);
        // The gallery row appears only when at least one image was shown.
        if (!iskosong){
            linearGalery.setVisibility(View.VISIBLE);
        } else {
            linearGalery.setVisibility(View.GONE);
        }

        framePhone = (LinearLayout) findViewById(R.id.framePhone);
        tvNamaToko = (TextView) findViewById(R.id.tvNamaToko);
        tvAlamatToko = (TextView) findViewById(R.id.tvAlamatToko);
        tvPhoneToko = (TextView) findViewById(R.id.tvPhoneToko);

        // The store address and phone come from the Produk object itself, not from the JSON saved
        // in onCreate.
        tvNamaToko.setText(produk.getStoreName());
        tvAlamatToko.setText(produk.getStoreAddress());
        tvPhoneToko.setText(produk.getStorePhone());

        framePhone.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // Dialing is offered only with a ready SIM; ACTION_DIAL opens the dialer with the
                // number filled in and does not place the call.
                if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                    Toast.makeText(ProdukDetailActivity.this, "Tidak support melakukan panggilan", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+produk.getStorePhone())));
                }
            }
        });

    }

    /**
     * Chooses the target screen by the clicked view's id; the button animation plays for every id,
     * even ones that match no case.
     */
    public void onKlik(View v) {
        v.startAnimation(btnAnimasi);
        Intent intent;
        switch (v.getId()) {

            // The chat screen gets the product creator's id as "idUsernya"; when logged out,
            // cekLogin also receives that id along with the page constant.
            case R.id.btnChat:
                intent = new Intent(c, PesanDetailActivity.class);
                intent.putExtra("idUsernya",produk.getCreateBy());
                if (sesi.isLoggedIn()) {
                    startActivity(intent);
                } else {
                    cekLogin(intent, Constant.PAGE_PESAN_DETAIL,produk.getCreateBy());
                }
                break;
            // The order, payment and wishlist intents carry no extras.
            case R.id.btnPesan:
                intent = new Intent(c, PesanProdukActivity.class);
                if (sesi.isLoggedIn()) {
                    startActivity(intent);
                } else {
                    cekLogin(intent, Constant.PAGE_PESAN_PRODUK);
                }
                break;
            case R.id.btnPesanBayar:
                intent = new Intent(c, PesanBayarActivity.class);
                if (sesi.isLoggedIn()) {
                    startActivity(intent);
                } else {
                    cekLogin(intent, Constant.PAGE_PESAN_BAYAR);
                }
                break;
            case R.id.btnWishlist:
                intent = new Intent(c, WishlistActivity.class);
                if (sesi.isLoggedIn()) {
                    startActivity(intent);
                } else {
                    cekLogin(intent, Constant.PAGE_PESAN_WISHLIST);
                }
                break;
            default:
                break;
        }
    }

}
