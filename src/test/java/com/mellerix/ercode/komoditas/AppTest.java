package com.mellerix.ercode.komoditas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.schibstedspain.leku.LocationPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Base of the job tests: a fresh backend stand-in per test, the address setting pointed at it,
 * and the steps a user takes through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void mulaiBackend() throws Exception {
        backend = Backend.start(0);
        System.setProperty("komodita.server", "http://127.0.0.1:" + backend.port());
    }

    @After
    public void hentikanBackend() {
        backend.stop();
    }

    /**
     * Runs the main looper until the condition holds, while the app's network calls finish; the
     * looper's clock moves on as a device's would, so layout frames run between steps.
     */
    protected static void tunggu(BooleanSupplier kondisi) {
        long batas = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (kondisi.getAsBoolean()) return;
            if (System.currentTimeMillis() > batas) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T buka(Class<T> kelas) {
        return Robolectric.buildActivity(kelas).setup().get();
    }

    /** The screen the app started last, opened as the system would open it. */
    protected static <T extends Activity> T berikutnya(Class<T> kelas) {
        final Intent[] intent = new Intent[1];
        tunggu(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && intent[0].getComponent() != null);
        assertEquals(kelas.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(kelas, intent[0]).setup().get();
    }

    protected static void klik(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void isi(Activity a, int id, String teks) {
        ((TextView) a.findViewById(id)).setText(teks);
    }

    protected static String teks(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first view under root that shows the given text, or null. */
    protected static View cari(View root, String teks) {
        if (root instanceof TextView && teks.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = cari(g.getChildAt(i), teks);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Opens the side drawer's item with the given title. */
    protected static void klikMenu(Activity a, String judul) {
        View v = cari(a.getWindow().getDecorView(), judul);
        assertNotNull("no drawer item " + judul, v);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view that shows the text, once the screen has loaded it. */
    protected static View tampil(Activity a, String teks) {
        View[] v = new View[1];
        tunggu(() -> (v[0] = cari(a.getWindow().getDecorView(), teks)) != null);
        return v[0];
    }

    /** What takes a click around the shown text: its row, tab or marker. */
    protected static View baris(Activity a, String teks) {
        View v = tampil(a, teks);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    protected static void klikBaris(Activity a, String teks) {
        baris(a, teks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row that shows the given title. */
    protected static View baris(RecyclerView rv, String judul) {
        View v = cari(rv, judul);
        assertNotNull("no row " + judul, v);
        while (v.getParent() != rv) v = (View) v.getParent();
        return v;
    }

    /** Taps the text in the topmost window that shows it: a popup menu's item or a dialog's button. */
    protected static void klikTeks(String teks) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> jendela = WindowInspector.getGlobalWindowViews();
        for (int i = jendela.size() - 1; i >= 0; i--) {
            View v = cari(jendela.get(i), teks);
            if (v == null) continue;
            while (!(v.getParent() instanceof AbsListView) && !v.isClickable()) v = (View) v.getParent();
            if (v.getParent() instanceof AbsListView) {
                AbsListView l = (AbsListView) v.getParent();
                l.performItemClick(v, l.getPositionForView(v), 0);
            } else {
                v.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        throw new AssertionError("nothing shows " + teks);
    }

    /** Chooses the item with the given text in a spinner, once the screen has loaded it. */
    protected static void pilih(Activity a, int id, String teks) {
        android.widget.Spinner sp = a.findViewById(id);
        tunggu(() -> {
            for (int i = 0; sp.getAdapter() != null && i < sp.getAdapter().getCount(); i++) {
                if (teks.equals(String.valueOf(sp.getAdapter().getItem(i)))) {
                    sp.setSelection(i, false);
                    return true;
                }
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date (month 1-12) in the calendar dialog the field opens and sets it. */
    protected static void pilihTanggal(AppCompatActivity a, int id, int tahun, int bulan, int hari) {
        klik(a, id);
        CalendarDatePickerDialogFragment f = (CalendarDatePickerDialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("fragment_date_picker_name");
        f.onDayOfMonthSelected(tahun, bulan - 1, hari);
        f.getView().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
    }

    /** Opens the location picker from the field, enters the point (given none, keeps the one shown) and hands it back. */
    protected static void pilihLokasi(Activity a, int id, String lat, String lng) {
        klik(a, id);
        LocationPickerActivity picker = berikutnya(LocationPickerActivity.class);
        ViewGroup g = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        if (lat != null) {
            ((EditText) g.getChildAt(1)).setText(lat);
            ((EditText) g.getChildAt(3)).setText(lng);
        }
        cari(g, "Pilih").performClick();
        jawab(a, picker);
    }

    /** The width of the picture an image view shows, or -1 while it shows none. */
    protected static int lebar(View iv) {
        return ((ImageView) iv).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) iv).getDrawable()).getBitmap().getWidth() : -1;
    }

    /** Chooses a village down the region cascade: province, regency, district, village. */
    protected static void pilihWilayah(Activity a, String provinsi, String kabupaten, String kecamatan, String desa) {
        pilih(a, R.id.spProvinsi, provinsi);
        pilih(a, R.id.spKabupaten, kabupaten);
        pilih(a, R.id.spKecamatan, kecamatan);
        pilih(a, R.id.spDesa, desa);
    }

    /** A small real PNG picture in the app's cache dir, as a file Uri. */
    protected static android.net.Uri gambar(String nama) throws java.io.IOException {
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), nama + ".png");
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
            o.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGP4tSUAK2IYWhIA/Cd/gb0npFMAAAAASUVORK5CYII=", 0));
        }
        return android.net.Uri.fromFile(f);
    }

    /** Answers the screen's pending request (an image pick, the cropper, the location picker) as the started screen would. */
    protected static void jawab(Activity peminta, Activity dijawab) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent diminta = shadowOf(peminta).getNextStartedActivityForResult().intent;
        shadowOf(peminta).receiveResult(diminta, shadowOf(dijawab).getResultCode(), shadowOf(dijawab).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the given picture in the system's image chooser that the screen opened. */
    protected static void pilihGambar(Activity peminta, android.net.Uri uri) {
        Intent pilih = shadowOf(peminta).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pilih.getAction());
        shadowOf(peminta).receiveResult(pilih, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GET on the backend stand-in, as a JSON object. */
    protected org.json.JSONObject backendGet(String path) {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL("http://127.0.0.1:" + backend.port()
                + "/komodita-api/jsonresult/" + path).openStream(), "UTF-8").useDelimiter("\\A")) {
            return new org.json.JSONObject(in.next());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through LoginActivity and returns the screen it opens. */
    protected static <T extends Activity> T login(Activity login, String user, String password, Class<T> tujuan) {
        isi(login, R.id.txtUsername, user);
        isi(login, R.id.txtPassword, password);
        klik(login, R.id.btnLogin);
        return berikutnya(tujuan);
    }

    /** Logs in from the home screen's drawer and returns the home screen it opens. */
    protected static MainActivity masuk(String user, String password) {
        MainActivity main = buka(MainActivity.class);
        klikMenu(main, "Login");
        return login(berikutnya(LoginActivity.class), user, password, MainActivity.class);
    }
}
