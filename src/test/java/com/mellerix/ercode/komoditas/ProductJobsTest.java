/*
 * Walks the product screens as a guest or as member 11: the product list of a category, search,
 * the map of stores, one store's products, and the add/edit product form. Each test starts from
 * the home screen and follows the screens that open, checking the texts shown and, through api,
 * what the backend then stores. bukaTambahProduk and pilihFoto bring the add form to a loaded
 * state with a picture chosen. The tall screen from @Config lets each list lay out all its rows at
 * once, and picture widths of 8 or 4 pixels show which image a view loaded.
 */
package com.mellerix.ercode.komoditas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.activities.cari.CariActivity;
import com.mellerix.ercode.komoditas.activities.produk.AddProdukActivity;
import com.mellerix.ercode.komoditas.activities.produk.ProdukActivity;
import com.mellerix.ercode.komoditas.activities.produk.ProdukDetailActivity;
import com.mellerix.ercode.komoditas.activities.toko.DetailTokoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs J7-J11: products of a category, search, the map of stores, a store, adding and editing a product. */
@Config(qualifiers = "w360dp-h1600dp")
public class ProductJobsTest extends AppTest {

    @Test
    public void j7CategoryTileListsItsProductsWithPicturesAndOpensOne() {
        MainActivity main = buka(MainActivity.class);
        klik(main, R.id.ivMainPertanian);
        ProdukActivity list = berikutnya(ProdukActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvData);
        // The category's two products are laid out as rows only after the list loads.
        tunggu(() -> rv.getChildCount() == 2);
        assertEquals("Daftar Komoditas Pertanian", teks(list, R.id.tvBreadcumb));
        assertNotNull(baris(rv, "Jagung Manis"));
        View row = baris(rv, "Cabai Merah Keriting");
        assertEquals("Pertanian | Tani Makmur", teks(row, R.id.tvProvinsi));
        // Units come first with two spaces, then the price in the Indonesian format with a dot for
        // thousands.
        assertEquals("120 Kg  Rp. 35.000", teks(row, R.id.tvUnit));
        // A width of 8 means the seeded 8x8 picture has replaced whatever the view showed before
        // loading.
        tunggu(() -> lebar(row.findViewById(R.id.ivCover)) == 8);

        row.findViewById(R.id.container).performClick();
        ProdukDetailActivity detail = berikutnya(ProdukDetailActivity.class);
        assertEquals("Cabai Merah Keriting", teks(detail, R.id.tvJudul));
        assertEquals("120 Kg  Rp. 35.000", teks(detail, R.id.tvHarga));
        assertEquals("Tani Makmur", teks(detail, R.id.tvNamaToko));
        assertEquals("Jl. Balaputradewa No. 7", teks(detail, R.id.tvAlamatToko));
        assertEquals("081234567801", teks(detail, R.id.tvPhoneToko));
        tunggu(() -> lebar(detail.findViewById(R.id.ivPict)) == 8);
        // The gallery strip is visible for a product that has a picture.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linearGalery).getVisibility());
    }

    @Test
    public void j8SearchFindsMatchingProductsOrSaysNoneAndAnEmptyBoxOpensNothing() {
        MainActivity main = buka(MainActivity.class);
        klik(main, R.id.ivCari);
        // An empty search box gets an error and no screen is started.
        assertEquals("Harus diisi", String.valueOf(((EditText) main.findViewById(R.id.txtCari)).getError()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        isi(main, R.id.txtCari, "keripik");
        klik(main, R.id.ivCari);
        RecyclerView rv = berikutnya(CariActivity.class).findViewById(R.id.rvData);
        tunggu(() -> rv.getChildCount() == 1);
        assertEquals("Tani Makmur", teks(baris(rv, "Keripik Singkong Pedas"), R.id.tvProvinsi));
        baris(rv, "Keripik Singkong Pedas").findViewById(R.id.container).performClick();
        assertEquals("081234567801", teks(berikutnya(ProdukDetailActivity.class), R.id.tvPhoneToko));

        isi(main, R.id.txtCari, "durian");
        klik(main, R.id.ivCari);
        RecyclerView kosong = berikutnya(CariActivity.class).findViewById(R.id.rvData);
        // A search with no hits still opens the results screen, shows a toast naming the term, and
        // leaves the adapter empty.
        tunggu(() -> "Komoditas durian tidak ditemukan".equals(toast()));
        assertEquals(0, kosong.getAdapter().getItemCount());
    }

    @Test
    public void j9MapShowsStoresByCategoryIconAndAMarkerOpensItsStore() {
        MainActivity main = buka(MainActivity.class);
        klik(main, R.id.linearMenuPeta);
        PetaActivity peta = berikutnya(PetaActivity.class);
        // Each store is shown as a text view whose top compound drawable is its category's marker
        // icon, so the icon is checked by the resource it was created from.
        TextView kebun = (TextView) tampil(peta, "Kebun Segar Pakem");
        TextView tani = (TextView) cari(peta.getWindow().getDecorView(), "Tani Makmur");
        assertEquals(R.drawable.marker_pertanian, shadowOf(tani.getCompoundDrawables()[1]).getCreatedFromResId());
        assertEquals(R.drawable.marker_perkebunan, shadowOf(kebun.getCompoundDrawables()[1]).getCreatedFromResId());

        kebun.performClick();
        DetailTokoActivity toko = berikutnya(DetailTokoActivity.class);
        tunggu(() -> teks(toko, R.id.tvNama).equals("Toko Kebun Segar Pakem"));
    }

    @Test
    public void j10StoreShowsItsProductsDeletesOneAndOpensOneForEditing() throws Exception {
        // Member 11 reaches a store's page through Setting, the Toko tab and then the store row.
        klikMenu(masuk("11", "member123"), "Setting");
        SettingActivity setting = berikutnya(SettingActivity.class);
        cari(setting.findViewById(R.id.tabHost), "Toko").performClick();
        klikBaris(setting, "Tani Makmur");
        DetailTokoActivity toko = berikutnya(DetailTokoActivity.class);
        RecyclerView rv = toko.findViewById(R.id.rvData);
        // The store's three products and its name load separately, so both are awaited.
        tunggu(() -> rv.getChildCount() == 3 && teks(toko, R.id.tvNama).equals("Toko Tani Makmur"));
        assertEquals("Jl. Balaputradewa No. 7, 56553", teks(toko, R.id.tvAlamat));
        assertEquals("Telepon : 081234567801", teks(toko, R.id.tvPhone));
        assertEquals("UMKM", teks(baris(rv, "Keripik Singkong Pedas"), R.id.tvProvinsi));

        // Deleting asks for a "Ya" confirmation; afterwards the list shrinks to two rows and the
        // backend has no product 3.
        baris(rv, "Keripik Singkong Pedas").findViewById(R.id.tvDelete).performClick();
        klikTeks("Ya");
        tunggu(() -> rv.getChildCount() == 2);
        assertEquals("Delete Data Berhasil", toast());
        assertEquals(0, api("Komodita_Product/get_all_product?proID=3&catID=&stoID=&proStatus=").length());
        baris(rv, "Cabai Merah Keriting").findViewById(R.id.container).performClick();
        assertEquals("081234567801", teks(berikutnya(ProdukDetailActivity.class), R.id.tvPhoneToko));

        // The edit form fills its type spinner after it opens, so reads wait for more than its
        // placeholder entry before checking the prefilled fields.
        baris(rv, "Jagung Manis").findViewById(R.id.tvEdit).performClick();
        AddProdukActivity edit = berikutnya(AddProdukActivity.class);
        Spinner jenis = edit.findViewById(R.id.spJenis);
        tunggu(() -> jenis.getCount() > 1);
        assertEquals("Edit Produk", teks(edit, R.id.tvBreadcumb));
        assertEquals("Jagung Manis", teks(edit, R.id.txtNama));
        assertEquals("8000", teks(edit, R.id.txtHarga));
        assertEquals("2.5", teks(edit, R.id.txtLuas));
        assertEquals("01-07-2024", teks(edit, R.id.txtTglSiap));
        assertEquals("Pertanian", ((Spinner) edit.findViewById(R.id.spKategori)).getSelectedItem());
        assertEquals("Padi dan Palawija", jenis.getSelectedItem());
        assertEquals("Kg", ((Spinner) edit.findViewById(R.id.spUnit)).getSelectedItem());
    }

    @Test
    public void j11AddAProductFromTheQuickAddMenuThenEditItFromItsStore() throws Exception {
        AddProdukActivity add = bukaTambahProduk();
        pilih(add, R.id.spKategori, "Perikanan");
        pilih(add, R.id.spJenis, "Ikan Air Tawar");
        isi(add, R.id.txtNama, "Ikan Nila Merah");
        pilih(add, R.id.spUnit, "Kg");
        isi(add, R.id.txtHarga, "30000");
        isi(add, R.id.txtStok, "15");
        isi(add, R.id.txtDesc, "Nila dari kolam sendiri");
        // Month 6 is shown as "20 Juni 2024" on the detail screen further on.
        pilihTanggal(add, R.id.txtTglSiap, 2024, 6, 20);
        pilihLokasi(add, R.id.txtLokasi, null, null);
        pilihFoto(add);
        klik(add, R.id.linearSimpan);

        DetailTokoActivity toko = berikutnya(DetailTokoActivity.class);
        assertEquals("Tambah Produk Berhasil", toast());
        RecyclerView rv = toko.findViewById(R.id.rvData);
        tunggu(() -> rv.getChildCount() == 4);
        assertEquals("15 Kg  Rp. 30.000", teks(baris(rv, "Ikan Nila Merah"), R.id.tvUnit));
        // The new product is looked up by category 4, store 1 and status 1, and checked for the
        // fields the form sent: type, description, the location picked above, and creator 11.
        JSONObject baru = api("Komodita_Product/get_all_product?proID=&catID=4&stoID=1&proStatus=1").getJSONObject(0);
        assertEquals("41", baru.getString("product_type"));
        assertEquals("Nila dari kolam sendiri", baru.getString("description"));
        assertEquals("-7.53236", baru.getString("latitude"));
        assertEquals("11", baru.getString("created_by"));

        baris(rv, "Ikan Nila Merah").findViewById(R.id.tvEdit).performClick();
        AddProdukActivity edit = berikutnya(AddProdukActivity.class);
        tunggu(() -> ((Spinner) edit.findViewById(R.id.spJenis)).getCount() > 1);
        // Only the price changes, so the row's unit text keeps "15 Kg" and shows Rp. 32.500.
        isi(edit, R.id.txtHarga, "32500");
        klik(edit, R.id.linearSimpan);
        RecyclerView rv2 = berikutnya(DetailTokoActivity.class).findViewById(R.id.rvData);
        assertEquals("Update Produk Berhasil", toast());
        tunggu(() -> rv2.getChildCount() == 4);
        assertEquals("15 Kg  Rp. 32.500", teks(baris(rv2, "Ikan Nila Merah"), R.id.tvUnit));

        MainActivity main = buka(MainActivity.class);
        klik(main, R.id.ivMainPerikanan);
        RecyclerView kategori = berikutnya(ProdukActivity.class).findViewById(R.id.rvData);
        tunggu(() -> kategori.getChildCount() == 2);
        View row = baris(kategori, "Ikan Nila Merah");
        assertEquals("Perikanan | Tani Makmur", teks(row, R.id.tvProvinsi));
        // Width 4 confirms that the list shows the uploaded 4x4 picture, not a seeded 8x8 one.
        tunggu(() -> lebar(row.findViewById(R.id.ivCover)) == 4);
        row.findViewById(R.id.container).performClick();
        ProdukDetailActivity detail = berikutnya(ProdukDetailActivity.class);
        assertEquals("20 Juni 2024", teks(detail, R.id.tvTanggalJual));
        tunggu(() -> lebar(detail.findViewById(R.id.ivPict)) == 4);
    }

    @Test
    public void productFormRefusesWhatIsMissingInOrder() {
        AddProdukActivity add = bukaTambahProduk();
        // Each save click reports only the first missing field in form order: category, type,
        // name, unit, price, stock, then picture. Each step fills one field to reach the next.
        klik(add, R.id.linearSimpan);
        assertEquals("Silahkan Pilih Kategori", toast());
        pilih(add, R.id.spKategori, "Pertanian");
        klik(add, R.id.linearSimpan);
        assertEquals("Silahkan Pilih Jenis", toast());
        pilih(add, R.id.spJenis, "Sayuran");
        klik(add, R.id.linearSimpan);
        assertEquals("Harus diisi", String.valueOf(((TextInputLayout) add.findViewById(R.id.labelNama)).getError()));
        isi(add, R.id.txtNama, "Wortel");
        klik(add, R.id.linearSimpan);
        assertEquals("Silahkan Pilih Satuan", toast());
        pilih(add, R.id.spUnit, "Kg");
        klik(add, R.id.linearSimpan);
        assertEquals("Harus diisi", String.valueOf(((TextInputLayout) add.findViewById(R.id.labelHarga)).getError()));
        isi(add, R.id.txtHarga, "9000");
        klik(add, R.id.linearSimpan);
        assertEquals("Harus diisi", String.valueOf(((TextInputLayout) add.findViewById(R.id.labelStok)).getError()));
        isi(add, R.id.txtStok, "30");
        klik(add, R.id.linearSimpan);
        // Even with every field filled, a missing picture stops the save: the form stays open and
        // no screen is started.
        assertEquals("silahkan pilih foto produk dulu", toast());
        assertFalse(add.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** From the home screen's quick-add menu, logging in as the member who owns store 1, to the loaded form. */
    private static AddProdukActivity bukaTambahProduk() {
        MainActivity main = buka(MainActivity.class);
        cari(main.findViewById(R.id.arcMenu), "+").performClick();
        klik(main, R.id.ivMenuProduk2);
        AddProdukActivity add = login(berikutnya(LoginActivity.class), "11", "member123", AddProdukActivity.class);
        // The form loads its spinners after it opens; one store option shows that member 11 owns
        // exactly one store, and the other spinners need more than their placeholder.
        Spinner toko = add.findViewById(R.id.spToko), kategori = add.findViewById(R.id.spKategori), unit = add.findViewById(R.id.spUnit);
        tunggu(() -> toko.getCount() == 1 && kategori.getCount() > 1 && unit.getCount() > 1);
        assertEquals("Tani Makmur", toko.getSelectedItem());
        return add;
    }

    /** A 4x4 PNG, unlike the seeded 8x8 pictures, picked through the picture tile. */
    private static void pilihFoto(Activity a) throws Exception {
        // The picture is written to the app's cache directory so it can be handed over as a file
        // Uri, as a picker result would be.
        File f = new File(a.getCacheDir(), "nila.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        cari(a.findViewById(R.id.images_group_addable), "Tambah Foto").performClick();
        pilihGambar(a, Uri.fromFile(f));
    }

    private static String teks(View root, int id) {
        // This overload takes a View, so it can read texts inside a list row as well as inside a
        // whole screen.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The data array the backend now answers for a path. */
    private JSONArray api(String path) throws Exception {
        JSONObject json = backendGet(path);
        // A response without success fails the test here instead of returning an empty or missing
        // array.
        assertTrue(json.getBoolean("success"));
        return json.getJSONArray("data");
    }
}
