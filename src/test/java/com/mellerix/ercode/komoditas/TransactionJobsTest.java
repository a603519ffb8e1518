/*
 * Covers the buying flows of member 11: ordering into the cart, the wishlist, buying at once,
 * paying, and the purchase and sales histories. keranjang and tambah talk to the backend directly,
 * tambah to seed lines before a test and keranjang to check afterwards. produk and kirim drive the
 * screens from a category tile to the transaction list. Guest tests first hit the login screen,
 * and login continues to the form the guest asked for. Totals are checked as quantity times the
 * product's price, in the Indonesian format.
 */
package com.mellerix.ercode.komoditas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mellerix.ercode.komoditas.activities.cari.CariActivity;
import com.mellerix.ercode.komoditas.activities.produk.ProdukActivity;
import com.mellerix.ercode.komoditas.activities.produk.ProdukDetailActivity;
import com.mellerix.ercode.komoditas.activities.toko.DetailTokoActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.DetailCartActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.DetailPembelianActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.PembayaranActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.PesanBayarActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.PesanProdukActivity;
import com.mellerix.ercode.komoditas.activities.transaksi.WishlistActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Jobs J12-J18: cart, wishlist, checkout and purchase history. A tall screen shows every row. */
@Config(qualifiers = "w360dp-h1400dp")
public class TransactionJobsTest extends AppTest {

    private JSONArray keranjang(String type) throws Exception {
        // status=1 and username 11 select user 11's open lines; type picks the cart or the
        // wishlist.
        return backendGet("Komodita_Purchaseorder/get_cart_wishlist?status=1&username=11&type=" + type).getJSONArray("data");
    }

    /** A line of one unit put in user 11's cart or wishlist beforehand; its id. */
    private String tambah(String type, String idProduk) throws Exception {
        // force=true goes with the seeding call, and the returned data string is the new line's
        // id, which j18 uses as id_cart.
        return backendGet("Komodita_Purchaseorder/add_cart_wishlist?force=true&username=11&type=" + type + "&data="
                + Uri.encode("{\"proID\":\"" + idProduk + "\",\"qty\":\"1\"}")).getString("data");
    }

    /** Picks an item of a row's popup menu. */
    private static void menu(Activity a, String produk, String judul) {
        // Each row opens a popup through its more-icon; the item is then picked by its title.
        baris(a, produk).findViewById(R.id.ivMore).performClick();
        klikTeks(judul);
    }

    private static ProdukDetailActivity produk(int tile, String nama) {
        klik(buka(MainActivity.class), tile);
        klikBaris(berikutnya(ProdukActivity.class), nama);
        return berikutnya(ProdukDetailActivity.class);
    }

    /**
     * The same quantity form serves order and wishlist; after sending, the transaction list is
     * expected to open.
     */
    private static TransaksiActivity kirim(Activity a, String jumlah) {
        isi(a, R.id.txtJumlah, jumlah);
        klik(a, R.id.btnKirim);
        return berikutnya(TransaksiActivity.class);
    }

    @Test
    public void j12PesanMasukKeranjang() throws Exception {
        masuk("11", "member123");
        klik(produk(R.id.ivMainPerkebunan, "Kopi Arabika Merapi"), R.id.btnPesan);
        TransaksiActivity t = kirim(berikutnya(PesanProdukActivity.class), "2");
        assertEquals("Pemesanan produk Berhasil", toast());
        // Quantity 2 times 150.000 gives the shown total of Rp. 300.000.
        assertNotNull(tampil(t, "Quantity 2, Total  Rp. 300.000"));
        assertEquals("2", keranjang("cart").getJSONObject(0).getString("quantity"));
    }

    @Test
    public void jumlahKosongAtauNolDitolak() throws Exception {
        masuk("11", "member123");
        ProdukDetailActivity d = produk(R.id.ivMainPerkebunan, "Kopi Arabika Merapi");
        // The arrays line up by index: each button opens the form class at the same position.
        int[] tombol = {R.id.btnPesan, R.id.btnPesanBayar, R.id.btnWishlist};
        Class<?>[] kelas = {PesanProdukActivity.class, PesanBayarActivity.class, WishlistActivity.class};
        for (int i = 0; i < 3; i++) {
            klik(d, tombol[i]);
            @SuppressWarnings("unchecked") Activity a = berikutnya((Class<Activity>) kelas[i]);
            // An empty quantity and a zero quantity give different error texts, and neither sends
            // anything.
            for (String jumlah : new String[]{"", "0"}) {
                isi(a, R.id.txtJumlah, jumlah);
                klik(a, R.id.btnKirim);
                assertEquals(jumlah.isEmpty() ? "Jumlah pembelian harus diisi." : "Jumlah pembelian harus lebih dari 0",
                        String.valueOf(((EditText) a.findViewById(R.id.txtJumlah)).getError()));
            }
        }
        // Cart and wishlist both stay empty because every attempt was refused.
        assertEquals(0, keranjang("cart").length() + keranjang("wishlist").length());
    }

    @Test
    public void j13TamuBeliLangsung() throws Exception {
        klik(produk(R.id.ivMainPerkebunan, "Kopi Arabika Merapi"), R.id.btnPesanBayar);
        // The guest is sent to login, and logging in continues to the buy form for the same
        // product.
        PesanBayarActivity beli = login(berikutnya(LoginActivity.class), "11", "member123", PesanBayarActivity.class);
        assertEquals("Kopi Arabika Merapi", teks(beli, R.id.tvBeliNama));
        isi(beli, R.id.txtJumlah, "3");
        klik(beli, R.id.btnKirim);
        PembayaranActivity bayar = berikutnya(PembayaranActivity.class);
        // 3 units at Rp. 150.000 give Rp. 450.000.
        assertNotNull(tampil(bayar, "3 produk x @Rp. 150.000"));
        assertEquals("Rp. 450.000", teks(bayar, R.id.tvTotal));
    }

    @Test
    public void j14TamuWishlistDariCari() throws Exception {
        MainActivity main = buka(MainActivity.class);
        isi(main, R.id.txtCari, "Lele");
        klik(main, R.id.ivCari);
        klikBaris(berikutnya(CariActivity.class), "Ikan Lele Segar");
        klik(berikutnya(ProdukDetailActivity.class), R.id.btnWishlist);
        WishlistActivity w = login(berikutnya(LoginActivity.class), "11", "member123", WishlistActivity.class);
        assertEquals("Ikan Lele Segar", teks(w, R.id.tvBeliNama));
        TransaksiActivity t = kirim(w, "4");
        assertEquals("Tambah produk ke wishlist berhasil", toast());
        // 4 units total Rp. 100.000, that is Rp. 25.000 each, and the backend stores the line
        // under product id 6.
        assertNotNull(tampil(t, "Quantity 4, Total  Rp. 100.000"));
        assertEquals("6", keranjang("wishlist").getJSONObject(0).getString("id_product"));
    }

    @Test
    public void tamuDariTokoProdukTetap() throws Exception {
        klik(buka(MainActivity.class), R.id.linearMenuPeta);
        klikBaris(berikutnya(PetaActivity.class), "Kebun Segar Pakem");
        klikBaris(berikutnya(DetailTokoActivity.class), "Telur Ayam Kampung");
        klik(berikutnya(ProdukDetailActivity.class), R.id.btnPesan);
        // After login the order form still shows the product picked before login, even when it was
        // reached through the map and a store.
        PesanProdukActivity w = login(berikutnya(LoginActivity.class), "11", "member123", PesanProdukActivity.class);
        assertEquals("Telur Ayam Kampung", teks(w, R.id.tvBeliNama));
    }

    @Test
    public void j15Keranjang() throws Exception {
        // Three one-unit lines are seeded before login, so the cart screen lists them together
        // with the Kopi line sent below.
        tambah("cart", "5");
        tambah("cart", "6");
        tambah("cart", "1");
        masuk("11", "member123");
        klik(produk(R.id.ivMainPerkebunan, "Kopi Arabika Merapi"), R.id.btnPesan);
        TransaksiActivity t = kirim(berikutnya(PesanProdukActivity.class), "2");
        // Deleting from the list row asks for "Ya" and removes the row once the toast appears.
        baris(t, "Ikan Lele Segar").findViewById(R.id.btnHapus).performClick();
        klikTeks("Ya");
        tunggu(() -> "Delete Data Berhasil".equals(toast()));
        tunggu(() -> cari(t.getWindow().getDecorView(), "Ikan Lele Segar") == null);
        klikBaris(t, "Cabai Merah Keriting");
        DetailCartActivity dc = berikutnya(DetailCartActivity.class);
        assertEquals("Cabai Merah Keriting", teks(dc, R.id.tvBeliNama));
        // Deleting from the detail screen returns to a fresh transaction list without that line,
        // leaving two cart lines on the backend.
        klik(dc, R.id.btnHapus);
        klikTeks("Ya");
        TransaksiActivity t2 = berikutnya(TransaksiActivity.class);
        tampil(t2, "Telur Ayam Kampung");
        assertNull(cari(t2.getWindow().getDecorView(), "Cabai Merah Keriting"));
        assertEquals(2, keranjang("cart").length());
        // back on the first cart screen its Cabai row is gone from the server: the failed delete leaves no stale row to tap
        baris(t, "Cabai Merah Keriting").findViewById(R.id.btnHapus).performClick();
        klikTeks("Ya");
        // The first list still offers the Cabai row, whose line is already gone on the backend, so
        // its delete reports failure.
        tunggu(() -> "Delete data gagal".equals(toast()));
        tunggu(() -> cari(t.getWindow().getDecorView(), "Telur Ayam Kampung") == null);
        baris(t2, "Kopi Arabika Merapi").findViewById(R.id.btnBayar).performClick();
        PembayaranActivity bayar = berikutnya(PembayaranActivity.class);
        tampil(bayar, "Telur Ayam Kampung");
        // The payment covers the Kopi line (2 x 150.000 = 300.000) and Telur Ayam Kampung, which
        // makes Rp. 345.000.
        assertEquals("Rp. 345.000", teks(bayar, R.id.tvTotal));
    }

    @Test
    public void j16Wishlist() throws Exception {
        tambah("wishlist", "5");
        tambah("wishlist", "6");
        masuk("11", "member123");
        klik(produk(R.id.ivMainPerkebunan, "Kopi Arabika Merapi"), R.id.btnWishlist);
        TransaksiActivity t = kirim(berikutnya(WishlistActivity.class), "2");
        assertEquals("Tambah produk ke wishlist berhasil", toast());
        // Moving a line to the cart takes it off the wishlist: of three lines, one moved and one
        // deleted leave one.
        menu(t, "Telur Ayam Kampung", "Pindah ke Keranjang");
        tunggu(() -> "Masukkan produk ke cart Berhasil".equals(toast()));
        assertEquals("Telur Ayam Kampung", keranjang("cart").getJSONObject(0).getString("product_name"));
        menu(t, "Ikan Lele Segar", "Hapus");
        klikTeks("Ya");
        tunggu(() -> "Delete Data Berhasil".equals(toast()));
        assertEquals(1, keranjang("wishlist").length());
        // "Beli Sekarang" goes straight to payment for the single Kopi line, 2 x 150.000 = Rp.
        // 300.000.
        menu(t, "Kopi Arabika Merapi", "Beli Sekarang");
        PembayaranActivity bayar = berikutnya(PembayaranActivity.class);
        tampil(bayar, "Kopi Arabika Merapi");
        assertEquals("Rp. 300.000", teks(bayar, R.id.tvTotal));
    }

    @Test
    public void j17Pembayaran() throws Exception {
        tambah("cart", "5");
        tambah("cart", "1");
        masuk("11", "member123");
        klik(produk(R.id.ivMainPerkebunan, "Kopi Arabika Merapi"), R.id.btnPesan);
        TransaksiActivity t = kirim(berikutnya(PesanProdukActivity.class), "2");
        baris(t, "Kopi Arabika Merapi").findViewById(R.id.btnBayar).performClick();
        PembayaranActivity bayar = berikutnya(PembayaranActivity.class);
        tampil(bayar, "Telur Ayam Kampung");
        // Cabai Merah Keriting stays out of the payment and is later the only line left in the
        // cart.
        assertNull(cari(bayar.getWindow().getDecorView(), "Cabai Merah Keriting"));
        assertEquals("Rp. 345.000", teks(bayar, R.id.tvTotal));
        pilih(bayar, R.id.spAlamat, "Kantor, Jl. Pemuda No. 12");
        assertEquals("Kantor", teks(bayar, R.id.tvNama));
        // COD is checked by default, and checking ATM unchecks it, so only one payment method is
        // chosen at a time.
        assertTrue(((CheckBox) bayar.findViewById(R.id.cbCod)).isChecked());
        klik(bayar, R.id.cbAtm);
        assertFalse(((CheckBox) bayar.findViewById(R.id.cbCod)).isChecked());
        klik(bayar, R.id.btnKirim);
        berikutnya(MainActivity.class);
        assertEquals("Transaksi Berhasil", toast());
        // The newest purchase is the one made here: its total matches the payment screen, and it
        // was placed with the Kantor address.
        JSONObject po = backendGet("Komodita_Transactionhistory/get_transaction_history?transaction_type=purchase&user_id=11")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("345000", po.getString("total_amount"));
        assertEquals("2", po.getString("purchase_type"));
        assertEquals("Kantor", po.getString("buyer_address_type"));
        // The purchase holds two products, matching the two lines paid for.
        assertEquals(2, backendGet("Komodita_Transactionhistory/get_transaction_history_product?username=11&purchase_code="
                + po.getString("purchase_code")).getJSONArray("data").length());
        assertEquals("Cabai Merah Keriting", keranjang("cart").getJSONObject(0).getString("product_name"));
        assertEquals(1, keranjang("cart").length());
    }

    @Test
    public void j18RiwayatPembelianDanPenjualan() throws Exception {
        // A purchase is placed straight on the backend from a fresh cart line for product 4; the
        // returned code then identifies it in both histories.
        String d = Uri.encode("{\"username\":\"11\",\"address_id\":\"2\",\"purchase_type\":\"1\",\"details\":[{\"id_cart\":\""
                + tambah("cart", "4") + "\"}]}");
        String kode = backendGet("Komodita_Purchaseorder/purchase?data=" + d).getJSONArray("data").getString(0);
        masuk("11", "member123");
        // Ordering one item is only a way to reach the transaction list, where the Pembelian tab
        // is opened.
        klik(produk(R.id.ivMainPeternakan, "Telur Ayam Kampung"), R.id.btnPesan);
        TransaksiActivity t = kirim(berikutnya(PesanProdukActivity.class), "1");
        klikBaris(t, "Pembelian");
        klikBaris(t, kode);
        DetailPembelianActivity dp = berikutnya(DetailPembelianActivity.class);
        assertEquals("Detail Pembelian", teks(dp, R.id.tvBreadcumb));
        tampil(dp, "1 produk x @Rp. 150.000");
        assertEquals("Rp. 150.000", teks(dp, R.id.tvTotalAll));
        // The address text begins with the street of address 2, which the purchase request named.
        assertTrue(teks(dp, R.id.tvAlamat).startsWith("Jl. Pemuda No. 12"));
        View foto = ((LinearLayout) dp.findViewById(R.id.linearProduk)).getChildAt(0).findViewById(R.id.ivCover);
        // the product's 8x8 picture, not the 48px placeholder
        tunggu(() -> lebar(foto) == 8);

        MainActivity main = buka(MainActivity.class);
        klikMenu(main, "Logout");
        klikTeks("Yes");
        // Logging in as user 14 shows the same purchase code under Penjualan, as a sale seen from
        // the seller's side.
        login(berikutnya(LoginActivity.class), "14", "member456", MainActivity.class);
        klik(produk(R.id.ivMainPertanian, "Cabai Merah Keriting"), R.id.btnWishlist);
        TransaksiActivity t2 = kirim(berikutnya(WishlistActivity.class), "1");
        klikBaris(t2, "Penjualan");
        klikBaris(t2, kode);
        DetailPembelianActivity dj = berikutnya(DetailPembelianActivity.class);
        // The same detail screen is used for sales, with the heading "Detail Penjualan" and the
        // buyer's name shown.
        assertEquals("Detail Penjualan", teks(dj, R.id.tvBreadcumb));
        assertEquals("Budi Santoso", teks(dj, R.id.tvPembeli));
        tampil(dj, "Kopi Arabika Merapi");
    }
}
