/*
 * Drives the price screens end to end against the backend and checks both what the screens show
 * and what the backend stores. The helpers work in layers: harga reads a date's prices straight
 * from the backend; tabel, daftar, jumlahBaris and sel read the on-screen table; cariTanggal,
 * bukaHarga, tambah and tambahDariBeranda get a screen into a given state. simpanJagungPipil seeds
 * a saved price before a test opens any screen, so that row is already there when the table loads.
 * Each test then moves through the app as a guest, a penyuluh (user 12) or a verifikator (user
 * 13), and compares the screen with the backend's answer.
 */
package com.mellerix.ercode.komoditas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellerix.ercode.komoditas.activities.notifikasi.NotifikasiActivity;
import com.mellerix.ercode.komoditas.activities.price.AddPriceActivity;
import com.mellerix.ercode.komoditas.activities.price.PriceActivity;
import com.mellerix.ercode.komoditas.activities.price.PriceDetailActivity;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.helpers.SessionManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

/** Jobs J22-J25: the price table and its filters, one price in detail, a penyuluh's add/edit/delete, a verifikator's checks. */
public class PriceJobsTest extends AppTest {

    /** The backend's prices of a date (yyyy-MM-dd), keyed "product@market id". */
    private JSONObject harga(String tanggal) throws Exception {
        // Only the date filter is set and every other filter is left blank, so the query covers
        // all products, markets and statuses of that day.
        JSONArray a = backendGet("Komodita_Pricelist/get_pricelist?date=" + tanggal
                + "&produk=&market=&username=&district=&sumber_harga=0&status=").getJSONArray("data");
        JSONObject o = new JSONObject();
        // Two rows with the same product and market share a key, so JSONObject.put keeps only the
        // later one and length() counts distinct pairs.
        for (int i = 0; i < a.length(); i++) {
            // The "product@market" key lets a test name a row the same way the expected values do,
            // for example "Cabai Merah Keriting@1".
            o.put(a.getJSONObject(i).getString("pl_produk_text") + "@" + a.getJSONObject(i).getString("pl_pasar"), a.getJSONObject(i));
        }
        return o;
    }

    private static ViewGroup tabel(Activity p) {
        return p.findViewById(R.id.tableView);
    }

    /** The table's list of rows (child 1, under the header). */
    private static ListView daftar(Activity p) {
        // Index 1 is the list only while the header stays at index 0; any change to the table's
        // child order breaks this cast.
        return (ListView) tabel(p).getChildAt(1);
    }

    private static int jumlahBaris(Activity p) {
        return daftar(p).getCount();
    }

    /** The text of a cell (row from 1) once the list has laid out its rows. */
    private static String sel(Activity p, int baris, int kolom) {
        // Cells are read from laid-out child views, so a read made before layout would see old or
        // missing children.
        tunggu(() -> !daftar(p).isLayoutRequested());
        // The 1-based row is turned into the index of a visible child by subtracting the first
        // visible position; for example, row 3 with the list scrolled to position 0 gives child 2.
        return ((TextView) ((ViewGroup) daftar(p).getChildAt(baris - 1 - daftar(p).getFirstVisiblePosition())).getChildAt(kolom)).getText().toString();
    }

    /** Opens the search panel from the menu and sets its date as the date picker would. */
    private static PriceActivity cariTanggal(PriceActivity p, String tanggal) {
        // The panel must be opened through the menu item before its fields can be filled; the
        // assertion below checks that it opened.
        shadowOf(p).clickMenuItem(R.id.action_cari);
        assertEquals(View.VISIBLE, p.findViewById(R.id.linearCari).getVisibility());
        isi(p, R.id.txtTanggal, tanggal);
        return p;
    }

    private static PriceActivity bukaHarga(Activity main) {
        klik(main, R.id.linearMenuHarga);
        return berikutnya(PriceActivity.class);
    }

    /** A penyuluh's market price of 02-05-2024 whose total (4 Kg, Rp 22.000) differs from its unit price (Rp 5.500). */
    private void simpanJagungPipil() throws Exception {
        // The total of 22000 is 4 Kg times 5500, so detail and sort checks can tell the unit price
        // apart from the total.
        String form = new JSONObject().put("user_id", "12").put("action", "C").put("pricelist_id", "0").put("pl_tanggal", "2024-05-02")
                .put("pl_komoditas", "1").put("pl_komoditas_text", "Pertanian").put("pl_kategori", "12").put("pl_kategori_text", "Padi dan Palawija")
                .put("pl_produk", "122").put("pl_produk_text", "Jagung Pipil").put("pl_volume", "4").put("pl_unit", "1").put("pl_unit_text", "Kg")
                .put("pl_harga", "22000").put("pl_harga_satuan", "5500").put("pl_sumber", "3").put("pl_pasar", "1")
                .put("pl_pasar_text", "Pasar Borobudur").put("district", "330801").toString();
        // The form travels as URL-encoded JSON in a query parameter, saved under username 12 with
        // action "C".
        backendGet("Komodita_Pricelist/save_pricelist?username=12&form=" + URLEncoder.encode(form, "UTF-8"));
    }

    @Test
    public void j22TabelHargaHariIniDisaringDanDiurutkan() throws Exception {
        simpanJagungPipil();
        PriceActivity p = bukaHarga(buka(MainActivity.class));
        // The empty-state view shows because the table opens on today's date, and no price exists
        // for today.
        tunggu(() -> p.findViewById(R.id.tvKosong).getVisibility() == View.VISIBLE);
        assertEquals(RbHelper.tglToInd4(RbHelper.tglSekarang()), teks(p, R.id.tvTanggal));
        // A guest gets no status filter; j25 shows that a verifikator does.
        assertEquals(View.GONE, p.findViewById(R.id.spStatus).getVisibility());

        cariTanggal(p, "02-05-2024");
        pilih(p, R.id.spToko, "Pasar Borobudur");
        klik(p, R.id.btnCari);
        // Three of that day's four rows belong to the chosen market (j23 sees four without the
        // market filter).
        tunggu(() -> jumlahBaris(p) == 3);
        assertEquals("Kamis, 02 Mei 2024", teks(p, R.id.tvTanggal));
        assertEquals("1|Cabai Merah Keriting|Pasar Borobudur|36.000", String.join("|", sel(p, 1, 0), sel(p, 1, 1), sel(p, 1, 2), sel(p, 1, 3)));
        // A guest's row has four cells and a long press opens no menu, unlike the penyuluh's rows
        // in j24 and the verifikator's Acc button in j25.
        assertEquals(4, ((ViewGroup) baris(p, "Bawang Merah")).getChildCount());
        assertFalse(baris(p, "Bawang Merah").performLongClick());
        // The first tap on the header sorts by product name ascending, putting Bawang Merah first;
        // the second tap reverses it, putting Jagung Pipil first.
        cari(tabel(p), "Komoditas").performClick();
        assertEquals("Bawang Merah", sel(p, 1, 1));
        cari(tabel(p), "Komoditas").performClick();
        assertEquals("Jagung Pipil", sel(p, 1, 1));
        // Sorting by price uses the unit price: Jagung Pipil's 5.500 comes first even though its
        // total is 22.000, and Cabai Merah Keriting at 36.000 ends up third.
        cari(tabel(p), "Harga").performClick();
        assertEquals("Jagung Pipil 5.500|Cabai Merah Keriting", sel(p, 1, 1) + " " + sel(p, 1, 3) + "|" + sel(p, 3, 1));

        cariTanggal(p, "02-05-2024");
        // A product filter containing "&" must match nothing and leave the empty state, not return
        // rows.
        isi(p, R.id.txtProduk, "Merah & Keriting");
        klik(p, R.id.btnCari);
        tunggu(() -> p.findViewById(R.id.tvKosong).getVisibility() == View.VISIBLE);

        cariTanggal(p, "02-05-2024");
        // Setting the market back to the placeholder clears that filter, so only the product text
        // and the source narrow the result to the one Beras Medium row.
        pilih(p, R.id.spToko, "Pilih Pasar");
        isi(p, R.id.txtProduk, "beras");
        pilih(p, R.id.spSumber, "Wilayah");
        klik(p, R.id.btnCari);
        tunggu(() -> jumlahBaris(p) == 1 && cari(tabel(p), "Beras Medium") != null);
        assertEquals("12.500", sel(p, 1, 3));
    }

    @Test
    public void j23BarisMembukaHargaRinci() throws Exception {
        simpanJagungPipil();

        // No market or product filter is set here, so all four prices of 02-05-2024 are listed,
        // the saved Jagung Pipil included.
        PriceActivity p = cariTanggal(bukaHarga(buka(MainActivity.class)), "02-05-2024");
        klik(p, R.id.btnCari);
        tunggu(() -> jumlahBaris(p) == 4);
        baris(p, "Jagung Pipil").performClick();
        PriceDetailActivity d = berikutnya(PriceDetailActivity.class);
        // The detail loads its data after it opens, so reads wait for the total to be filled in.
        tunggu(() -> !teks(d, R.id.tvTotal).isEmpty());
        // The detail shows the unit price (Rp. 5.500) and the total (Rp. 22.000) separately,
        // together with the volume and unit.
        assertEquals("Pertanian|Padi dan Palawija|Jagung Pipil|Pasar Borobudur|02-05-2024|Rp. 5.500|Rp. 22.000|4 Kg",
                String.join("|", teks(d, R.id.tvKomoditas), teks(d, R.id.tvProvinsi), teks(d, R.id.tvProduk), teks(d, R.id.tvPasar),
                        teks(d, R.id.tvTanggal), teks(d, R.id.tvHarga), teks(d, R.id.tvTotal), teks(d, R.id.tvVolume)));

        // back on the table (the detail screen paused it), a second row opens too
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(p);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(p);
        baris(p, "Beras Medium").performClick();
        // The detail receives the row's price id as the "id" string extra.
        assertEquals("121", berikutnya(PriceDetailActivity.class).getIntent().getStringExtra("id"));
    }

    /** Fills the add form for one source and saves it; returns the price table the app then opens. */
    private static PriceActivity tambah(AddPriceActivity f, String sumber, String produk, String volume, String hargaSatuan) {
        pilih(f, R.id.spSumber, sumber);
        // "Wilayah" and "Wilayah dan Pasar" both start with "Wilayah", so both need a kecamatan;
        // "Pasar" and "Wilayah dan Pasar" both end with "Pasar", so both need a market.
        if (sumber.startsWith("Wilayah")) pilih(f, R.id.spKecamatan, "Borobudur");
        if (sumber.endsWith("Pasar")) pilih(f, R.id.spPasar, "Pasar Borobudur");
        pilih(f, R.id.spProduk, produk);
        pilih(f, R.id.spJenis, "Kg");
        isi(f, R.id.txtVolume, volume);
        isi(f, R.id.txtHarga, hargaSatuan);
        // After a successful save the app moves on to the price table, and the test returns that
        // screen.
        klik(f, R.id.linearSimpan);
        PriceActivity p = berikutnya(PriceActivity.class);
        assertEquals("Tambah harga komoditas Berhasil", toast());
        return p;
    }

    private static AddPriceActivity tambahDariBeranda() {
        klik(buka(MainActivity.class), R.id.ivMenuPrice);
        return berikutnya(AddPriceActivity.class);
    }

    @Test
    public void j24PenyuluhMenambahMengubahDanMenghapusHarga() throws Exception {
        klik(buka(MainActivity.class), R.id.ivMenuPrice);
        // As a guest, the add button first leads to login; logging in continues to the add form,
        // which receives the first price.
        tambah(login(berikutnya(LoginActivity.class), "12", "penyuluh123", AddPriceActivity.class), "Wilayah", "Wortel", "3", "12000");
        tambah(tambahDariBeranda(), "Wilayah dan Pasar", "Cabai Merah Keriting", "2.5", "40000");
        AddPriceActivity ternak = tambahDariBeranda();
        // Choosing another commodity and category before calling tambah switches the product list
        // to meat products.
        pilih(ternak, R.id.spKomoditas, "Peternakan");
        pilih(ternak, R.id.spKategori, "Daging");
        PriceActivity p = tambah(ternak, "Pasar", "Daging Sapi", "10", "30000");
        String hariIni = RbHelper.tglSekarang2();
        JSONObject h = harga(hariIni);
        // Three saves today give three distinct product@market keys.
        assertEquals(3, h.length());
        // Totals are volume times unit price: 3 x 12000 = 36000, 2.5 x 40000 = 100000 and 10 x
        // 30000 = 300000. Province "33" appears only on the sources that include Wilayah.
        for (String[] x : new String[][]{{"Wortel@9999", "1", "36000", "12000", "33"}, {"Cabai Merah Keriting@1", "2", "100000", "40000", "33"},
                {"Daging Sapi@1", "3", "300000", "30000", ""}}) {
            JSONObject o = h.getJSONObject(x[0]);
            assertEquals(x[0], String.join("|", x[1], x[2], x[3], x[4]),
                    String.join("|", o.getString("pl_sumber"), o.getString("pl_harga"), o.getString("pl_harga_satuan"), o.getString("province")));
        }

        tunggu(() -> jumlahBaris(p) == 3);
        // A penyuluh's rows have no Acc button; that button is for the verifikator in j25.
        assertNull(cari(tabel(p), "Acc"));
        baris(p, "Cabai Merah Keriting").performLongClick();
        klikTeks("Edit");
        AddPriceActivity e = berikutnya(AddPriceActivity.class);
        // The edit form fills its spinners after it opens, so reads wait until every one of them
        // shows the saved choice.
        tunggu(() -> "Cabai Merah Keriting".equals(((Spinner) e.findViewById(R.id.spProduk)).getSelectedItem())
                && "Kg".equals(((Spinner) e.findViewById(R.id.spJenis)).getSelectedItem())
                && "Wilayah dan Pasar".equals(((Spinner) e.findViewById(R.id.spSumber)).getSelectedItem())
                && "Pasar Borobudur".equals(((Spinner) e.findViewById(R.id.spPasar)).getSelectedItem())
                && "Borobudur".equals(((Spinner) e.findViewById(R.id.spKecamatan)).getSelectedItem()));
        assertEquals("Edit Harga Komoditas|40000|2.5|100000", String.join("|", teks(e, R.id.tvBreadcumb), teks(e, R.id.txtHarga),
                teks(e, R.id.txtVolume), teks(e, R.id.txtHargaTotal)));
        // Only the volume changes, so the stored total is recomputed as 4 x 40000 = 160000 while
        // the unit price stays 40000.
        isi(e, R.id.txtVolume, "4");
        klik(e, R.id.linearSimpan);
        PriceActivity p2 = berikutnya(PriceActivity.class);
        assertEquals("Edit harga komoditas Berhasil", toast());
        h = harga(hariIni);
        JSONObject cabai = h.getJSONObject("Cabai Merah Keriting@1");
        assertEquals(3, h.length());
        assertEquals("4|160000|40000", String.join("|", cabai.getString("pl_volume"), cabai.getString("pl_harga"), cabai.getString("pl_harga_satuan")));

        tunggu(() -> jumlahBaris(p2) == 3);
        // After the edit, Cabai Merah Keriting is listed as the third row.
        assertEquals("Cabai Merah Keriting", sel(p2, 3, 1));
        baris(p2, "Cabai Merah Keriting").performLongClick();
        klikTeks("Hapus");
        klikTeks("Ya");
        // Deleting takes a long press, the "Hapus" item and a "Ya" confirmation.
        tunggu(() -> "Delete Data Berhasil".equals(toast()));
        h = harga(hariIni);
        assertEquals(2, h.length());
        assertFalse(h.has("Cabai Merah Keriting@1"));

        // the reloaded table opens one menu per long press
        tunggu(() -> jumlahBaris(p2) == 2);
        baris(p2, "Wortel").performLongClick();
        // The main looper is drained so any menu window the long press creates is attached before
        // the windows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one window may contain "Hapus": a reloaded table that stacked listeners would
        // open more than one menu.
        assertEquals(1, WindowInspector.getGlobalWindowViews().stream().filter(w -> cari(w, "Hapus") != null).count());
    }

    @Test
    public void formHargaMenolakIsianKosongDanMenghitungTotal() throws Exception {
        klik(buka(MainActivity.class), R.id.ivMenuPrice);
        AddPriceActivity f = login(berikutnya(LoginActivity.class), "12", "penyuluh123", AddPriceActivity.class);
        pilih(f, R.id.spProduk, "Wortel");
        pilih(f, R.id.spJenis, "Kg");
        // The date field is cleared so the first failing field is the date.
        isi(f, R.id.txtTanggal, "");
        // Each save click flags the first empty field of the three; the field is then filled so
        // the next click reaches the next one.
        for (int[] x : new int[][]{{R.id.labelTanggal, R.id.txtTanggal}, {R.id.labelVolume, R.id.txtVolume}, {R.id.labelHarga, R.id.txtHarga}}) {
            klik(f, R.id.linearSimpan);
            assertEquals("Harus diisi", String.valueOf(((TextInputLayout) f.findViewById(x[0])).getError()));
            isi(f, x[1], x[1] == R.id.txtTanggal ? "02-05-2024" : x[1] == R.id.txtVolume ? "2.5" : "1501");
        }
        // The total is volume times unit price, rounded: 2.5 x 1501 = 3752.5, shown as 3753.
        assertEquals("3753", teks(f, R.id.txtHargaTotal));
        ((EditText) f.findViewById(R.id.txtVolume)).getText().delete(2, 3);
        assertEquals("3002", teks(f, R.id.txtHargaTotal));
        isi(f, R.id.txtVolume, "0.5");
        // 0.5 x 1501 = 750.5, shown as 751.
        assertEquals("751", teks(f, R.id.txtHargaTotal));
        ((EditText) f.findViewById(R.id.txtHarga)).getText().delete(3, 4);
        assertEquals("75", teks(f, R.id.txtHargaTotal));
        // Three prices remain on that date, fewer than the four j23 sees after its extra save, and
        // the screen is still open, so no save went through.
        assertEquals(3, harga("2024-05-02").length());
        assertFalse(f.isFinishing());
    }

    @Test
    public void j25VerifikatorMemverifikasiSatuLaluSemua() throws Exception {
        // masuk logs in as user 13 and returns the home screen from which the price table is
        // opened.
        PriceActivity p = cariTanggal(bukaHarga(masuk("13", "verifikator123")), "02-05-2024");
        assertEquals(View.VISIBLE, p.findViewById(R.id.spStatus).getVisibility());
        pilih(p, R.id.spStatus, "Belum Diverifikasi");
        klik(p, R.id.btnCari);
        // Two of that day's prices are unverified, and the verify-all button shows while they are
        // listed.
        tunggu(() -> jumlahBaris(p) == 2);
        assertEquals(View.VISIBLE, p.findViewById(R.id.btnValidasi).getVisibility());

        // Acc verifies only its own row: the row leaves the unverified list, and on the backend
        // Bawang Merah's status is 1 while Beras Medium's stays 0.
        cari(baris(p, "Bawang Merah"), "Acc").performClick();
        tunggu(() -> "Verifikasi data berhasil".equals(toast()) && jumlahBaris(p) == 1);
        assertEquals("Beras Medium", sel(p, 1, 1));
        JSONObject h = harga("2024-05-02");
        assertEquals("1|0", h.getJSONObject("Bawang Merah@1").getString("pl_status") + "|" + h.getJSONObject("Beras Medium@9999").getString("pl_status"));

        // Verify-all clears what is left, so the unverified list becomes empty and Beras Medium's
        // status turns 1.
        klik(p, R.id.btnValidasi);
        tunggu(() -> "Verifikasi semua data berhasil".equals(toast()) && p.findViewById(R.id.tvKosong).getVisibility() == View.VISIBLE);
        assertEquals("1", harga("2024-05-02").getJSONObject("Beras Medium@9999").getString("pl_status"));

        cariTanggal(p, "02-05-2024");
        pilih(p, R.id.spStatus, "Sudah Diverifikasi");
        klik(p, R.id.btnCari);
        tunggu(() -> jumlahBaris(p) == 3);
        // Verified rows have no Acc button, and the verify-all button hides.
        assertNull(cari(tabel(p), "Acc"));
        assertEquals(View.GONE, p.findViewById(R.id.btnValidasi).getVisibility());

        // The verifikator is logged out so the penyuluh can log in and reach the notification
        // about the verified price.
        new SessionManager(p).logoutUser2();
        cari(masuk("12", "penyuluh123").getWindow().getDecorView(), "Notifikasi").performClick();
        // The notification text names the product and the date, and tapping it opens the table at
        // that date.
        klikBaris(berikutnya(NotifikasiActivity.class), "Beras Medium - tanggal 2024-05-02");
        PriceActivity dariNotifikasi = berikutnya(PriceActivity.class);
        assertEquals("02-05-2024", teks(dariNotifikasi, R.id.txtTanggal));
        tunggu(() -> dariNotifikasi.findViewById(R.id.tvKosong).getVisibility() == View.VISIBLE);
        // The table opened from the notification filters on the unverified status, which is empty
        // now that all of that day's prices are verified.
        assertEquals("Belum Diverifikasi", ((Spinner) dariNotifikasi.findViewById(R.id.spStatus)).getSelectedItem());
    }
}
