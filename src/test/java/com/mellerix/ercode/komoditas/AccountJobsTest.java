/*
 * Drives the app's screens under Robolectric through the helpers of AppTest. It signs in as users
 * the backend knows and checks both what each screen shows and, for saves, what the backend holds
 * afterwards. Each test gets a newly started backend, so a store or profile change written in one
 * test is not seen by another. Logins, loads and saves finish on network calls, so the tests wait
 * through tunggu, tampil or berikutnya before asserting, instead of reading a screen at once.
 */
package com.mellerix.ercode.komoditas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.mellerix.ercode.komoditas.activities.toko.AddTokoActivity;
import com.mellerix.ercode.komoditas.helpers.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs J1-J6: the home screen, login and logout, the avatar, settings, the profile and stores. */
public class AccountJobsTest extends AppTest {

    /**
     * The whole window of a home screen, so cari finds drawer items and header text as well as
     * content views.
     */
    private static View layar(MainActivity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void homeScreenShowsWhatEachRoleMayDo() {
        MainActivity tamu = buka(MainActivity.class);
        for (String menu : new String[]{"Beranda", "Notifikasi", "Aktivitas", "Pesan", "Pertanian", "Perkebunan",
                "Peternakan", "Perikanan", "UMKM", "Harga", "Peta", "Login"}) {
            assertNotNull(menu, cari(layar(tamu), menu));
        }
        // A guest gets every listed drawer item but no Logout.
        assertNull(cari(layar(tamu), "Logout"));

        // User 11 signs in as a member; the drawer header shows the name and "Anggota - " followed
        // by the email.
        MainActivity member = masuk("11", "member123");
        assertNotNull(cari(layar(member), "Budi Santoso"));
        assertNotNull(cari(layar(member), "Anggota - budi@example.com"));
        assertNotNull(cari(layar(member), "Setting"));
        assertNotNull(cari(layar(member), "Logout"));
        // Members see the price menu but not the Luas Tanam/Panen item; the verifier below gets
        // the reverse, plus the store shortcut.
        assertNull(cari(layar(member), "Luas Tanam/Panen"));
        assertNotNull(member.findViewById(R.id.ivMenuPrice));

        // Signs the member out through the session so the verifier can sign in from a new home
        // screen's Login item.
        new SessionManager(member).logoutUser2();
        MainActivity verifikator = masuk("13", "verifikator123");
        assertNotNull(cari(layar(verifikator), "Luas Tanam/Panen"));
        assertNull(verifikator.findViewById(R.id.ivMenuPrice));
        assertNotNull(verifikator.findViewById(R.id.ivMenuToko2));
    }

    @Test
    public void aGatedActionLogsInFirstThenOpensWhatItAskedFor() {
        MainActivity main = buka(MainActivity.class);
        // As a guest, "+" and then the store shortcut lead to the login screen instead of the
        // store form.
        cari(layar(main), "+").performClick();
        klik(main, R.id.ivMenuToko2);
        LoginActivity login = berikutnya(LoginActivity.class);
        // login() asserts the screen opened after sign-in is AddTokoActivity, so the app carried
        // the guest's request through the login.
        login(login, "11", "member123", AddTokoActivity.class);
        assertTrue(new SessionManager(login).isLoggedIn());
        // The session holds the level and kecamatan values the backend returned for user 11.
        assertEquals("member", new SessionManager(login).getIdLevel());
        assertEquals("330801", new SessionManager(login).getKecamatan());
    }

    @Test
    public void aWrongPasswordIsRefusedAndLogoutClearsTheSession() {
        MainActivity main = buka(MainActivity.class);
        klikMenu(main, "Login");
        LoginActivity login = berikutnya(LoginActivity.class);
        isi(login, R.id.txtUsername, "11");
        isi(login, R.id.txtPassword, "salah");
        klik(login, R.id.btnLogin);
        // The refusal arrives from a network call, so the test waits for the toast text.
        tunggu(() -> "Username atau password salah".equals(toast()));
        assertFalse(new SessionManager(login).isLoggedIn());
        // berikutnya already took LoginActivity off the started list, so null here means the wrong
        // password opened no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        MainActivity member = login(login, "11", "member123", MainActivity.class);
        klikMenu(member, "Logout");
        klikTeks("Yes");
        // Peek leaves the intent in place for berikutnya below. FLAG_ACTIVITY_CLEAR_TASK makes the
        // system drop the signed-in screens from the back stack.
        int flags = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getFlags();
        assertTrue("the signed-in screens stay behind", (flags & android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        berikutnya(LoginActivity.class);
        assertFalse(new SessionManager(member).isLoggedIn());
        // After logout the user id reads as an empty string, not null.
        assertEquals("", new SessionManager(member).getIDUser());
    }

    @Test
    public void theHomeScreenLoadsAMissingAvatarIntoTheSession() {
        MainActivity member = masuk("11", "member123");
        SessionManager sesi = new SessionManager(member);
        String avatar = sesi.getAvatar();
        assertFalse(avatar.isEmpty());
        // Blanking the stored avatar makes the next home screen fetch it again; the test waits for
        // that fetch and expects the same value back.
        sesi.setAvatar("");
        buka(MainActivity.class);
        tunggu(() -> !sesi.getAvatar().isEmpty());
        assertEquals(avatar, sesi.getAvatar());
    }

    @Test
    public void settingsKeepTheSwitchesAndShowTheProfileAndTheStores() {
        MainActivity member = masuk("11", "member123");
        klikMenu(member, "Setting");
        SettingActivity setting = berikutnya(SettingActivity.class);
        // Name and email come from a profile load, so the test waits for the name before reading
        // the email. Tani Makmur is a store user 11 already has.
        tunggu(() -> "Budi Santoso".equals(teks(setting, R.id.tvNama)));
        assertEquals("budi@example.com", teks(setting, R.id.tvEmail));
        tampil(setting, "Tani Makmur");

        // Opens the Umum section, then the notification block whose switches are tapped next.
        cari(setting.getWindow().getDecorView(), "Umum").performClick();
        klik(setting, R.id.relNotifikasi);
        klik(setting, R.id.swPesan);
        klik(setting, R.id.swHarga);
        SessionManager sesi = new SessionManager(setting);
        // Only the message and price switches were tapped, so the alert setting stays on.
        assertFalse(sesi.getIsNotifPesan());
        assertTrue(sesi.getIsNotifAlert());
        assertFalse(sesi.getIsNotifHarga());
        // A fresh SettingActivity reads the switches back from the session, showing the taps were
        // stored, not just displayed.
        SettingActivity lagi = buka(SettingActivity.class);
        assertFalse(((android.widget.Switch) lagi.findViewById(R.id.swPesan)).isChecked());
        assertTrue(((android.widget.Switch) lagi.findViewById(R.id.swPeringatan)).isChecked());

        // Each link on the first settings screen opens its page; each berikutnya checks the class
        // of the next started screen in turn.
        klik(setting, R.id.tvFaq);
        berikutnya(FaqActivity.class);
        klik(setting, R.id.tvKontak);
        berikutnya(KontakActivity.class);
        klik(setting, R.id.tvTentangApp);
        berikutnya(TentangActivity.class);
    }

    @Test
    public void aProfileEditReachesTheBackendWithTheNewAvatar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity member = masuk("14", "member456");
        klikMenu(member, "Setting");
        SettingActivity setting = berikutnya(SettingActivity.class);
        tunggu(() -> setting.findViewById(R.id.btnEdit).isEnabled());
        klik(setting, R.id.btnEdit);
        UpdateProfilActivity profil = berikutnya(UpdateProfilActivity.class);
        android.widget.Spinner kabupaten = profil.findViewById(R.id.spKabupaten);
        tunggu(() -> kabupaten.getCount() == 1);
        // Choosing Jawa Tengah reloads the regency list with Kabupaten Magelang selected, and only
        // then is Temanggung picked.
        pilih(profil, R.id.spProvinsi, "Jawa Tengah");
        tunggu(() -> "Kabupaten Magelang".equals(kabupaten.getSelectedItem()));
        pilih(profil, R.id.spKabupaten, "Kabupaten Temanggung");
        isi(profil, R.id.txtNama, "Dewi Lestari Putri");

        // The cover tap opens the cropper, whose image request gets a test PNG; jawab then hands
        // the cropper's result back to the profile screen.
        klik(profil, R.id.ivCover);
        com.theartofdev.edmodo.cropper.CropImageActivity crop = berikutnya(com.theartofdev.edmodo.cropper.CropImageActivity.class);
        pilihGambar(crop, gambar("wajah"));
        jawab(profil, crop);
        klik(profil, R.id.btnSimpan);
        SettingActivity hasil = berikutnya(SettingActivity.class);
        assertEquals("Update Profile Berhasil", toast());
        tunggu(() -> "Dewi Lestari Putri".equals(teks(hasil, R.id.tvNama)));

        // Reads the backend directly to confirm the save: the new name, the codes for the chosen
        // province and regency, and a non-empty avatar.
        org.json.JSONObject user = backendGet("Mellerix_Core_Identity_UserManagement/user?user_id=14").getJSONObject("data");
        assertEquals("Dewi Lestari Putri", user.getString("name_full"));
        assertEquals("33", user.getString("user_provinsi"));
        assertEquals("3323", user.getString("user_kota"));
        assertFalse(user.getString("user_avatar").isEmpty());

        klik(hasil, R.id.btnEdit);
        UpdateProfilActivity lagi = berikutnya(UpdateProfilActivity.class);
        android.widget.Spinner kabupaten2 = lagi.findViewById(R.id.spKabupaten);
        tunggu(() -> "Kabupaten Temanggung".equals(kabupaten2.getSelectedItem()));
        // The reopened edit screen preselects the saved Temanggung. Switching to DI Yogyakarta
        // resets the regency to Kabupaten Sleman, and saving without another pick stores that one.
        pilih(lagi, R.id.spProvinsi, "DI Yogyakarta");
        tunggu(() -> "Kabupaten Sleman".equals(kabupaten2.getSelectedItem()));
        klik(lagi, R.id.btnSimpan);
        berikutnya(SettingActivity.class);
        user = backendGet("Mellerix_Core_Identity_UserManagement/user?user_id=14").getJSONObject("data");
        // Both codes are joined with "|" so that one assertion checks the pair.
        assertEquals("34|3404", user.getString("user_provinsi") + "|" + user.getString("user_kota"));
    }

    /**
     * Fills the name, attaches a picture through the Tambah Foto chooser and saves; the add form
     * and the edit form both use it.
     */
    private static void isiToko(AddTokoActivity toko, String nama) throws Exception {
        isi(toko, R.id.txtNama, nama);
        cari(toko.getWindow().getDecorView(), "Tambah Foto").performClick();
        pilihGambar(toko, gambar("toko"));
        klik(toko, R.id.linearSimpan);
    }

    @Test
    public void aStoreIsAddedThenMovedAndEditedAndShowsInSettings() throws Exception {
        MainActivity member = masuk("14", "member456");
        cari(layar(member), "+").performClick();
        klik(member, R.id.ivMenuToko2);
        // Saves the empty form before any permission is granted. berikutnya below asserts that the
        // next started screen is AddTokoActivity, so this save must not have opened another
        // screen.
        klik(berikutnya(AddTokoActivity.class), R.id.linearSimpan);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        klik(member, R.id.ivMenuToko2);
        AddTokoActivity toko = berikutnya(AddTokoActivity.class);
        pilihWilayah(toko, "Jawa Tengah", "Kabupaten Magelang", "Muntilan", "Sedayu");
        isi(toko, R.id.txtAlamat, "Jl. Sedayu No. 2");
        isi(toko, R.id.txtKodePos, "56415");
        isi(toko, R.id.txtHp, "0812999");
        // The picked point shows in the field as "lat,lng", here "-7.587,110.279".
        pilihLokasi(toko, R.id.txtLokasi, "-7.587", "110.279");
        assertEquals("-7.587,110.279", teks(toko, R.id.txtLokasi));
        isiToko(toko, "Toko Sedayu");
        SettingActivity setting = berikutnya(SettingActivity.class);
        ((View) tampil(setting, "Toko Sedayu").getParent()).findViewById(R.id.tvEdit).performClick();
        AddTokoActivity ubah = berikutnya(AddTokoActivity.class);
        tunggu(() -> "Toko Sedayu".equals(teks(ubah, R.id.txtNama)));
        // The edit form reloads the region cascade for the saved store, so the test waits until
        // the village spinner reaches Sedayu before changing it.
        tunggu(() -> "Sedayu".equals(String.valueOf(((android.widget.Spinner) ubah.findViewById(R.id.spDesa)).getSelectedItem())));
        pilihWilayah(ubah, "DI Yogyakarta", "Kabupaten Sleman", "Pakem", "Pakembinangun");
        isiToko(ubah, "Toko Sedayu Jaya");
        berikutnya(SettingActivity.class);

        // Lists user 14's stores with empty region filters; two entries, the last carrying the
        // edited name, show that the edit changed the added store instead of adding another.
        org.json.JSONArray toko14 = backendGet("Komodita_Store/get_store?province=&regency=&district=&village=&username=14").getJSONArray("data");
        org.json.JSONObject baru = toko14.getJSONObject(toko14.length() - 1);
        assertEquals(2, toko14.length());
        assertEquals("Toko Sedayu Jaya", baru.getString("name"));
        // The detail fetched by the last entry's store_id holds the village, latitude and picture
        // saved by the edit, all as text.
        org.json.JSONObject detail = backendGet("Komodita_Store/get_detail_store?stoID=" + baru.getString("store_id")).getJSONObject("data");
        assertEquals("3404011002", detail.getString("village"));
        assertEquals("-7.587", detail.getString("latitude"));
        assertFalse(detail.getString("image").isEmpty());
    }
}
