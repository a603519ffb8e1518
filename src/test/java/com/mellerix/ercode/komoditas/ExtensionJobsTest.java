/*
 * Drives the alert, activity, broadcast and planting-area screens end to end under Robolectric.
 * Each test logs in where a screen asks for it, then checks both what the screens show and what
 * the backend returns through backendGet. The form tests press the submit button while fields are
 * still empty, one at a time, and check the message each gap produces before filling it.
 */
package com.mellerix.ercode.komoditas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.mellerix.ercode.komoditas.activities.alert.AddAlertActivity;
import com.mellerix.ercode.komoditas.activities.alert.AlertActivity;
import com.mellerix.ercode.komoditas.activities.alert.DetailAlertActivity;
import com.mellerix.ercode.komoditas.activities.broadcast.AddBroadcastActivity;
import com.mellerix.ercode.komoditas.activities.broadcast.BroadcastActivity;
import com.mellerix.ercode.komoditas.activities.broadcast.BroadcastDetailActivity;
import com.mellerix.ercode.komoditas.activities.luastanam.AddLuasActivity;
import com.mellerix.ercode.komoditas.activities.luastanam.LuasTanamActivity;
import com.mellerix.ercode.komoditas.activities.luastanam.LuasTanamDetailActivity;

import com.mellerix.ercode.komoditas.helpers.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Jobs J26-J29: alerts (J26), the Aktivitas screen (J27), broadcasts (J28), planting and harvest areas (J29). */
public class ExtensionJobsTest extends AppTest {

    /**
     * After klik on the time field, the RadialTimePickerDialogFragment shown under the tag
     * dialogTime has its listener called directly, as if the dial had been turned. If no fragment
     * carries that tag, f is null and cb.get throws a NullPointerException.
     */
    private static void pilihWaktu(AppCompatActivity a, int id, int jam, int menit) throws Exception {
        klik(a, id);
        Object f = a.getSupportFragmentManager().findFragmentByTag("dialogTime");
        // mCallback is private in the picker library, so setAccessible is needed before it can be
        // read. The listener then gets the fragment itself, jam as the hour of the day and menit
        // as the minute, e.g. 17 and 30 for the 17:30 end time below.
        Field cb = RadialTimePickerDialogFragment.class.getDeclaredField("mCallback");
        cb.setAccessible(true);
        ((RadialTimePickerDialogFragment.OnTimeSetListener) cb.get(f)).onTimeSet((RadialTimePickerDialogFragment) f, jam, menit);
    }

    /**
     * Location permissions are granted up front so the form is not held at the permission request
     * that the next test covers. The test sends an alert, finds it in the list, the detail screen
     * and the map, and then edits an existing alert.
     */
    @Test
    public void j26PenyuluhSendsAnAlertAndFindsItInTheListAndOnTheMap() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = buka(MainActivity.class);
        klik(main, R.id.ivMenuAlert);
        // The alert menu needs a login; user 12 is expected to land straight on AddAlertActivity.
        AddAlertActivity add = login(berikutnya(LoginActivity.class), "12", "penyuluh123", AddAlertActivity.class);
        pilih(add, R.id.spTipe, "Banjir");
        pilih(add, R.id.spLevel, "Awas");
        pilih(add, R.id.spStatus, "Aktif");
        // Month 5 appears as Mei in the list row below, so months count from 1 here. The pickers
        // for 10 May 08:00 to 12 May 17:30 give the row text "10 Mei 2024 08:00 - 12 Mei 2024
        // 17:30".
        pilihTanggal(add, R.id.txtTglMulai, 2024, 5, 10);
        pilihWaktu(add, R.id.txtWaktuMulai, 8, 0);
        pilihTanggal(add, R.id.txtTglSelesai, 2024, 5, 12);
        pilihWaktu(add, R.id.txtWaktuSelesai, 17, 30);
        pilihLokasi(add, R.id.txtLokasi, "-7.6021", "110.2167");
        klik(add, R.id.btnKirim);
        // The success toast only appears once the send has finished, so the test waits for it
        // before checking that the form is closing.
        tunggu(() -> "Send alert Berhasil".equals(toast()));
        assertTrue(add.isFinishing());

        // The second visit to the alert menu opens the form with no login step, because the
        // earlier login still holds.
        klik(main, R.id.ivMenuAlert);
        klik(berikutnya(AddAlertActivity.class), R.id.btnList);
        AlertActivity list = berikutnya(AlertActivity.class);
        View item = baris(list, "Banjir");
        assertNotNull(cari(item, "Tipe Awas | Aktif"));
        assertNotNull(cari(item, "10 Mei 2024 08:00 - 12 Mei 2024 17:30"));
        item.performClick();
        DetailAlertActivity detail = berikutnya(DetailAlertActivity.class);
        tunggu(() -> teks(detail, R.id.tvNama).equals("Banjir"));
        assertEquals("Wanurejo, Borobudur", teks(detail, R.id.tvLokasi));
        assertEquals("Aktif", teks(detail, R.id.tvStatus));
        // The alert name must be found inside the map fragment's view, not only in the detail
        // text.
        assertNotNull(cari(detail.getSupportFragmentManager().findFragmentById(R.id.map).getView(), "Banjir"));

        // the first alert of my list opened for editing keeps its type; its level is changed and saved
        AddAlertActivity edit = Robolectric.buildActivity(AddAlertActivity.class, new Intent(list, AddAlertActivity.class)
                .putExtra("isEdit", true).putExtra(Constant.POSISI, 0)).setup().get();
        pilih(edit, R.id.spLevel, "Awas");
        pilih(edit, R.id.spStatus, "Aktif");
        pilihTanggal(edit, R.id.txtTglMulai, 2024, 5, 1);
        pilihWaktu(edit, R.id.txtWaktuMulai, 7, 0);
        pilihTanggal(edit, R.id.txtTglSelesai, 2024, 5, 14);
        pilihWaktu(edit, R.id.txtWaktuSelesai, 17, 0);
        pilihLokasi(edit, R.id.txtLokasi, "-7.6079", "110.2038");
        klik(edit, R.id.btnKirim);
        tunggu(() -> "Update alert Berhasil".equals(toast()));
        // For these backend checks to hold, position 0 of the list must map to alert id 1. The
        // type shown was never chosen in the edit form, so it must survive the update unchanged.
        JSONObject diubah = backendGet("Komodita_Alert/get_detail_alert?idAlert=1").getJSONObject("data");
        assertEquals("Serangan Hama", diubah.getString("alert_name"));
        assertEquals("Awas", diubah.getString("alert_level_name"));
    }

    @Test
    public void j26AlertFormWaitsForLocationPermissionAndRefusesMissingFields() {
        MainActivity main = buka(MainActivity.class);
        klik(main, R.id.ivMenuAlert);
        AddAlertActivity add = login(berikutnya(LoginActivity.class), "12", "penyuluh123", AddAlertActivity.class);
        // No permission was granted, so the form asked for some on start; those same names are
        // reused for the simulated answer.
        String[] izin = shadowOf(add).getLastRequestedPermission().requestedPermissions;
        // Denying both with request code 101 must produce the GPS toast.
        add.onRequestPermissionsResult(101, izin, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Until you grant the permission, we canot use GPS", toast());
        // The grant is recorded in the shadow application before the granted result is delivered.
        // A fresh AddAlertActivity is then expected, so the later checks use form rather than add.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(izin);
        add.onRequestPermissionsResult(101, izin, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AddAlertActivity form = berikutnya(AddAlertActivity.class);

        // The spinners are checked in order: each submit reports the first one still empty, and
        // then that one is filled. For example, the first pass expects "Silahkan pilih peringatan"
        // and fills spTipe with "Serangan Hama".
        String[] pesan = {"Silahkan pilih peringatan", "Silahkan pilih level peringatan", "Silahkan pilih status alert"};
        int[] pilihan = {R.id.spTipe, R.id.spLevel, R.id.spStatus};
        String[] isian = {"Serangan Hama", "Waspada", "Aktif"};
        for (int i = 0; i < pesan.length; i++) {
            klik(form, R.id.btnKirim);
            assertEquals(pesan[i], toast());
            pilih(form, pilihan[i], isian[i]);
        }
        // With all three spinners set, the empty start date is reported on its TextInputLayout
        // instead of in a toast, and the form must stay open.
        klik(form, R.id.btnKirim);
        assertEquals("Harus diisi", ((TextInputLayout) form.findViewById(R.id.labelTglMulai)).getError());
        assertFalse(form.isFinishing());
    }

    @Test
    public void j27AktivitasListsBroadcastsAndAlertsAndOpensThem() {
        MainActivity main = buka(MainActivity.class);
        // The Aktivitas entry is found by its visible text, as it is reached without an id.
        cari(main.getWindow().getDecorView(), "Aktivitas").performClick();
        PenyuluhActivity aktivitas = login(berikutnya(LoginActivity.class), "13", "verifikator123", PenyuluhActivity.class);
        View broadcast = baris(aktivitas, "Jadwal penyuluhan padi");
        assertNotNull(cari(broadcast, "Pengirim: Siti Rahayu"));
        assertNotNull(cari(broadcast, "01 Mei 2024 08:00"));
        broadcast.performClick();
        BroadcastDetailActivity detail = berikutnya(BroadcastDetailActivity.class);
        // The detail text fills in later, so the test waits for it; only its opening words are
        // compared.
        tunggu(() -> teks(detail, R.id.tvIsi).startsWith("Penyuluhan budidaya padi"));
        assertEquals("Pengirim: Siti Rahayu", teks(detail, R.id.tvSender));

        // The Alert tab is switched on the same aktivitas instance, and rows are looked up again
        // after the switch.
        cari(aktivitas.getWindow().getDecorView(), "Alert").performClick();
        View alert = baris(aktivitas, "Serangan Hama");
        assertNotNull(cari(alert, "Tipe Siaga | Aktif"));
        alert.performClick();
        DetailAlertActivity alertDetail = berikutnya(DetailAlertActivity.class);
        tunggu(() -> teks(alertDetail, R.id.tvNama).equals("Serangan Hama"));
        assertEquals("Siaga", teks(alertDetail, R.id.tvLevel));
    }

    /**
     * A broadcast sent to one chosen member must reach only that member, on the backend and in the
     * sender's list.
     */
    @Test
    public void j28PenyuluhWritesABroadcastToAChosenMemberAndItShowsInTheList() throws Exception {
        MainActivity main = buka(MainActivity.class);
        klik(main, R.id.ivMenuBroadcast);
        AddBroadcastActivity add = login(berikutnya(LoginActivity.class), "12", "penyuluh123", AddBroadcastActivity.class);
        // The recipient is chosen by clicking the member row through its displayed text.
        tampil(add, "Budi Santoso (Anggota)").performClick();
        isi(add, R.id.txtJudul, "Pupuk subsidi tiba");
        isi(add, R.id.txtIsi, "Ambil di kios tani mulai Senin & bawa KTP.");
        klik(add, R.id.btnKirim);
        tunggu(() -> "Kirim broadcast Berhasil".equals(toast()));
        assertTrue(add.isFinishing());
        // Username 11 is expected to be the member picked above. Username 14 was not picked and
        // must not receive the broadcast.
        assertTrue(backendGet("Komodita_Broadcast/get_broadcast?username=11").toString().contains("Pupuk subsidi tiba"));
        assertFalse(backendGet("Komodita_Broadcast/get_broadcast?username=14").toString().contains("Pupuk subsidi tiba"));

        klik(main, R.id.ivMenuBroadcast);
        klik(berikutnya(AddBroadcastActivity.class), R.id.btnList);
        BroadcastActivity list = berikutnya(BroadcastActivity.class);
        View row = baris(list, "Pupuk subsidi tiba");
        assertNotNull(cari(row, "Pengirim: Siti Rahayu"));
        // The new broadcast is listed next to an older one, so the list is not limited to the last
        // send.
        assertNotNull(baris(list, "Jadwal penyuluhan padi"));
        row.performClick();
        BroadcastDetailActivity detail = berikutnya(BroadcastDetailActivity.class);
        tunggu(() -> teks(detail, R.id.tvIsi).equals("Ambil di kios tani mulai Senin & bawa KTP."));
        assertEquals("Pengirim: Siti Rahayu", teks(detail, R.id.tvSender));
    }

    /**
     * A record with no harvest area, such as the existing one at 0 ha, is listed in the default
     * view. A record with a harvest area is listed only under Panen.
     */
    @Test
    public void j29PlantingRecordsListOpenInDetailAndANewHarvestShowsUnderPanen() throws Exception {
        // Logging in first lets the menu open the list with no login step in between.
        MainActivity main = masuk("12", "penyuluh123");
        klikMenu(main, "Luas Tanam/Panen");
        LuasTanamActivity list = berikutnya(LuasTanamActivity.class);
        View row = baris(list, "Pertanian - Borobudur");
        assertNotNull(cari(row, "Luas tanam 12.5 ha | Luas panen 0 ha"));
        row.performClick();
        LuasTanamDetailActivity detail = berikutnya(LuasTanamDetailActivity.class);
        tunggu(() -> teks(detail, R.id.tvDesa).equals("Borobudur"));
        assertEquals("Kabupaten Magelang", teks(detail, R.id.tvKabupaten));
        assertEquals("15 Maret 2024", teks(detail, R.id.tvTglTanam));
        // Areas are shown as the number followed by "(ha)", e.g. 12.5 becomes "12.5 (ha)".
        assertEquals("12.5 (ha)", teks(detail, R.id.tvLuasTanam));
        assertNotNull(cari(detail.getSupportFragmentManager().findFragmentById(R.id.map).getView(), "Pertanian"));

        klik(main, R.id.ivMenuTanam);
        AddLuasActivity add = berikutnya(AddLuasActivity.class);
        // The region is chosen from province down to village, in the order the form's spinners
        // depend on each other.
        pilihWilayah(add, "Jawa Tengah", "Kabupaten Magelang", "Muntilan", "Gunungpring");
        pilih(add, R.id.spKomoditas, "Perkebunan");
        pilihTanggal(add, R.id.txtTglTanam, 2024, 1, 10);
        pilihTanggal(add, R.id.txtTglPerkiraan, 2024, 4, 20);
        pilihTanggal(add, R.id.txtTglPanen, 2024, 4, 25);
        isi(add, R.id.txtLuasTanam, "3.5");
        isi(add, R.id.txtLuasPanen, "3");
        pilihLokasi(add, R.id.txtLokasi, "-7.5794", "110.2662");
        // The new record has both a harvest date and a harvest area of 3 ha, which decides the
        // list it appears in below.
        klik(add, R.id.btnSimpan);
        tunggu(() -> "Tambah luas tanam Berhasil".equals(toast()));

        klikMenu(main, "Luas Tanam/Panen");
        LuasTanamActivity list2 = berikutnya(LuasTanamActivity.class);
        // The test waits for the default list to load before asserting that the new record is
        // absent from it.
        baris(list2, "Pertanian - Borobudur");
        assertNull(cari(list2.getWindow().getDecorView(), "Perkebunan - Gunungpring"));
        // After the switch to Panen, the 3.5 ha / 3 ha record appears and the 0 ha record is gone,
        // so the two views do not overlap.
        cari(list2.getWindow().getDecorView(), "Panen").performClick();
        assertNotNull(cari(baris(list2, "Perkebunan - Gunungpring"), "Luas tanam 3.5 ha | Luas panen 3 ha"));
        assertNull(cari(list2.getWindow().getDecorView(), "Pertanian - Borobudur"));
    }

    /**
     * The title is checked before the recipients, and the all-members box stands in for a chosen
     * member.
     */
    @Test
    public void j28BroadcastNeedsTitleAndRecipientsAndMayGoToEveryone() throws Exception {
        MainActivity main = buka(MainActivity.class);
        klik(main, R.id.ivMenuBroadcast);
        AddBroadcastActivity add = login(berikutnya(LoginActivity.class), "13", "verifikator123", AddBroadcastActivity.class);
        // The member row is only awaited, never clicked, so the recipient list has loaded but
        // nothing is selected.
        tampil(add, "Dewi Lestari (Anggota)");
        // The first submit, with no title, must put the error on the title field.
        klik(add, R.id.btnKirim);
        assertEquals("Harus diisi", ((TextInputLayout) add.findViewById(R.id.labelJudul)).getError());
        isi(add, R.id.txtJudul, "Panen raya");
        isi(add, R.id.txtIsi, "Panen raya jagung hari Kamis.");
        klik(add, R.id.btnKirim);
        // With the title and text filled but nobody picked, the missing recipient is reported in a
        // toast.
        assertEquals("Silahkan pilih penerima broadcast", toast());
        klik(add, R.id.cbSemua);
        klik(add, R.id.btnKirim);
        tunggu(() -> "Kirim broadcast Berhasil".equals(toast()));
        // Username 14 was never picked, so this check passes only if cbSemua sent the broadcast to
        // everyone.
        assertTrue(backendGet("Komodita_Broadcast/get_broadcast?username=14").toString().contains("Panen raya"));
    }

    @Test
    public void j29PlantingRecordNeedsItsVillageAndCommodity() {
        MainActivity main = buka(MainActivity.class);
        klik(main, R.id.ivMenuTanam);
        AddLuasActivity add = login(berikutnya(LoginActivity.class), "13", "verifikator123", AddLuasActivity.class);
        // Stopping at the regency is not enough: the region must go down to the village before the
        // commodity is checked.
        pilih(add, R.id.spProvinsi, "Jawa Tengah");
        pilih(add, R.id.spKabupaten, "Kabupaten Magelang");
        klik(add, R.id.btnSimpan);
        assertEquals("Silahkan pilih wilayah sampai desa", toast());
        pilih(add, R.id.spKecamatan, "Borobudur");
        pilih(add, R.id.spDesa, "Wanurejo");
        klik(add, R.id.btnSimpan);
        // Once the region is complete, the missing commodity is reported next, and the form must
        // stay open.
        assertEquals("Silahkan pilih komoditas", toast());
        assertFalse(add.isFinishing());
    }
}
