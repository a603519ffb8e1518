/*
 * Covers conversations, the notification list and push messages under Robolectric, comparing
 * screens with the backend. Antrian sits in place of the platform job scheduler and keeps each
 * work item queued after a GCM broadcast. push sends such a broadcast, expects exactly one queued
 * item and runs GcmService.onHandleWork on it by reflection, then returns the notification posted
 * under id 1. Chat tests reach the conversation through the Pesan tab's first row. daftar lays
 * each RecyclerView out at a fixed size so that row views exist for clicks and text lookups.
 */
package com.mellerix.ercode.komoditas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mellerix.ercode.komoditas.activities.alert.DetailAlertActivity;
import com.mellerix.ercode.komoditas.activities.broadcast.BroadcastActivity;
import com.mellerix.ercode.komoditas.activities.chat.ChatMessage;
import com.mellerix.ercode.komoditas.activities.notifikasi.NotifikasiActivity;
import com.mellerix.ercode.komoditas.activities.pesan.PesanActivity;
import com.mellerix.ercode.komoditas.activities.pesan.PesanDetailActivity;
import com.mellerix.ercode.komoditas.activities.produk.ProdukActivity;
import com.mellerix.ercode.komoditas.activities.produk.ProdukDetailActivity;
import com.mellerix.ercode.komoditas.gcm.GcmService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Jobs J19-J21: conversations, notifications, push messages. */
@Config(shadows = MessageJobsTest.Antrian.class)
public class MessageJobsTest extends AppTest {

    /** The job scheduler, keeping the work it is handed so the test can run it as the system would. */
    @Implements(className = "android.app.JobSchedulerImpl")
    public static class Antrian extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * The list is static and so shared across tests; push clears it before each delivery and
         * then expects exactly one item.
         */
        static final List<JobWorkItem> kerja = new ArrayList<>();

        /**
         * The work is recorded and then still passed to the shadow's own enqueue, so the
         * scheduler's behaviour and return value stay the same.
         */
        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            kerja.add(work);
            return super.enqueue(job, work);
        }
    }

    /**
     * Clicks the bottom-navigation child at the zero-based index, then idles the main looper so
     * the activity start is recorded. Index 1 opens Notifikasi and index 3 opens Pesan in the
     * tests below.
     */
    private static void tab(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.bottomNavigation)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's rows once loaded, laid out. */
    private static RecyclerView daftar(Activity a) {
        // Waits until the adapter is set before laying out, because before that the list has no
        // rows to create.
        RecyclerView rv = a.findViewById(R.id.rvData);
        tunggu(() -> rv.getAdapter() != null);
        // A RecyclerView makes no row views until it is measured and laid out. A 1080 by 4000
        // pixel area is tall enough for the few rows these tests expect; rows beyond that height
        // would have no view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that has not been laid out, so daftar
     * must run first. The intent returned is the next activity start recorded by the shadow
     * application.
     */
    private static Intent klikBaris(RecyclerView rv, int posisi) {
        rv.findViewHolderForAdapterPosition(posisi).itemView.performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The message count is asserted as soon as the adapter arrives. Counts after a send are read
     * later from the ListView that is returned.
     */
    private static ListView obrolan(PesanDetailActivity a, int jumlah) {
        ListView lv = a.findViewById(R.id.messagesContainer);
        tunggu(() -> lv.getAdapter() != null);
        assertEquals(jumlah, lv.getAdapter().getCount());
        return lv;
    }

    private static ChatMessage pesanKe(ListView lv, int i) {
        return (ChatMessage) lv.getAdapter().getItem(i);
    }

    /** A GCM message as the system delivers it, then the queued work run by GcmService; the notification posted, or null. */
    private static Notification push(String message) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing first lets the size check below count only the work queued by this delivery.
        Antrian.kerja.clear();
        // The intent carries the GCM receive action, the app package as category and the payload
        // under message, the way the system delivers it. Idling the looper lets the receiver run
        // and queue its work.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        // Work is queued even when nothing is shown afterwards: the payload sent while logged out
        // still queues one item but posts no notification.
        assertEquals(1, Antrian.kerja.size());
        GcmService s = Robolectric.buildService(GcmService.class).create().get();
        // onHandleWork is not public, so it is called by reflection with the queued intent, the
        // same one the scheduler would hand to the service.
        Method kerjakan = GcmService.class.getDeclaredMethod("onHandleWork", Intent.class);
        kerjakan.setAccessible(true);
        kerjakan.invoke(s, Antrian.kerja.get(0).getIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Every push is read back under id 1, so null means nothing was posted under that id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static Intent tujuan(Notification n) {
        // The tap target is the intent saved in the notification's PendingIntent shadow.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Opens the conversation without starting it through the row click, so each test owns the
     * activity it checks.
     */
    private PesanDetailActivity bukaObrolanDenganDewi() {
        return Robolectric.buildActivity(PesanDetailActivity.class, obrolanDenganDewi()).setup().get();
    }

    /** What the Pesan tab's row of the conversation with Dewi opens. */
    private Intent obrolanDenganDewi() {
        // Logs in as user 11 through the Pesan tab. It checks that exactly one room is listed with
        // the other user's name and the last message, then returns the intent the first row
        // starts.
        MainActivity main = buka(MainActivity.class);
        tab(main, 3);
        PesanActivity pesan = login(berikutnya(LoginActivity.class), "11", "member123", PesanActivity.class);
        RecyclerView rv = daftar(pesan);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertNotNull(cari(rv, "Dewi Lestari"));
        assertNotNull(cari(rv, "Masih, stok 120 kg."));
        return klikBaris(rv, 0);
    }

    @Test
    public void j19PesanTabOpensAConversationWithItsHistoryAndSendsAMessage() {
        PesanDetailActivity chat = bukaObrolanDenganDewi();
        ListView lv = obrolan(chat, 2);
        // The history is kept in order: isMe is false for the other party's message and true for
        // the logged-in user's.
        assertEquals("Cabainya masih ada?", pesanKe(lv, 0).getMessage());
        assertFalse(pesanKe(lv, 0).isMe());
        assertEquals("Masih, stok 120 kg.", pesanKe(lv, 1).getMessage());
        assertTrue(pesanKe(lv, 1).isMe());

        isi(chat, R.id.messageEdit, "Besok saya kirim 10 kg");
        // The sent message is shown at once, taking the count from 2 to 3, and the input is
        // cleared before the backend confirms it.
        klik(chat, R.id.chatSendButton);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("", teks(chat, R.id.messageEdit));
        // The backend is polled until room 1 holds three messages; index 2 must be the new one,
        // stored under username 11.
        tunggu(() -> backendGet("Komodita_Message/get_message_room?id_room=1").optJSONArray("data").length() == 3);
        JSONObject m = backendGet("Komodita_Message/get_message_room?id_room=1").optJSONArray("data").optJSONObject(2);
        assertEquals("11", m.optString("username"));
        assertEquals("Besok saya kirim 10 kg", m.optString("message"));
    }

    @Test
    public void j19OfflineASentMessageIsShownAndItsFailureIsTold() {
        Intent obrolan = obrolanDenganDewi();
        // The intent is taken while the backend is up, and the backend is stopped before the chat
        // opens. History loading then fails, so the list holds only the message just sent (a count
        // of 1), followed by the connection error toast.
        backend.stop();
        PesanDetailActivity chat = Robolectric.buildActivity(PesanDetailActivity.class, obrolan).setup().get();
        isi(chat, R.id.messageEdit, "Besok saya kirim 10 kg");
        klik(chat, R.id.chatSendButton);
        assertEquals("Besok saya kirim 10 kg", pesanKe(obrolan(chat, 1), 0).getMessage());
        tunggu(() -> "Error connection take data.".equals(toast()));
    }

    @Test
    public void j19ChatOnAProductStartsANewConversationWithItsSeller() throws Exception {
        MainActivity main = buka(MainActivity.class);
        klik(main, R.id.ivMainPertanian);
        ProdukActivity produk = berikutnya(ProdukActivity.class);
        baris(daftar(produk), "Cabai Merah Keriting").performClick();
        klik(berikutnya(ProdukDetailActivity.class), R.id.btnChat);
        // Chatting about a product asks for a login and then opens a chat with no room yet, so the
        // list is empty.
        PesanDetailActivity chat = login(berikutnya(LoginActivity.class), "12", "penyuluh123", PesanDetailActivity.class);
        ListView lv = obrolan(chat, 0);

        isi(chat, R.id.messageEdit, "Cabainya organik?");
        klik(chat, R.id.chatSendButton);
        assertEquals(1, lv.getAdapter().getCount());
        // The first send creates the room: the backend then lists one room for user 12, with user
        // 11 as the other party and the message as its latest text.
        tunggu(() -> backendGet("Komodita_Message/get_room?username=12").optJSONArray("data").length() == 1);
        JSONObject room = backendGet("Komodita_Message/get_room?username=12").getJSONArray("data").getJSONObject(0);
        assertEquals("11", room.getString("id_user"));
        assertEquals("Cabainya organik?", room.getString("message"));
    }

    @Test
    public void j20NotifikasiTabListsTheUsersNotificationsAndOpensWhatTheyName() {
        MainActivity main = buka(MainActivity.class);
        tab(main, 1);
        NotifikasiActivity tamu = berikutnya(NotifikasiActivity.class);
        // Without a login the list is empty and tvKosong is shown.
        assertEquals(0, daftar(tamu).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tamu.findViewById(R.id.tvKosong).getVisibility());

        // The three events for user 11 are created straight on the backend: a message from user
        // 14, an alert saved by user 12, and an order placed by user 14.
        backendGet("Komodita_Message/save_message?username=14&datas=" + Uri.encode("{\"id_room\":\"\",\"penerima\":\"11\",\"message\":\"Cabai masih ada?\"}"));
        String alert = backendGet("Komodita_Alert/save_alert?username=12&datas=" + Uri.encode("{\"id_alert_catalogue\":\"1\",\"id_alert_level\":\"2\","
                + "\"status_active\":\"1\",\"start_date\":\"2024-05-02\",\"alert_latitude\":\"-7.6079\",\"alert_longitude\":\"110.2038\"}")).optString("data");
        // The cart id returned by add_cart_wishlist feeds the purchase, and the first entry the
        // purchase returns is the order number expected in the notification text.
        String cart = backendGet("Komodita_Purchaseorder/add_cart_wishlist?type=cart&username=14&data=" + Uri.encode("{\"proID\":\"1\",\"qty\":\"2\"}")).optString("data");
        String order = backendGet("Komodita_Purchaseorder/purchase?data=" + Uri.encode("{\"username\":\"14\",\"address_id\":\"3\",\"purchase_type\":\"COD\","
                + "\"details\":[{\"id_cart\":\"" + cart + "\"}]}")).optJSONArray("data").optString(0);

        MainActivity lagi = masuk("11", "member123");
        tab(lagi, 1);
        RecyclerView rv = daftar(berikutnya(NotifikasiActivity.class));
        // Exactly three rows come back, in reverse order of creation: the order, then the alert,
        // then the message. Row 0 opens TransaksiActivity on tab 2, row 1 opens the alert detail
        // with the alert's id, and row 2 opens room 1 with user 14.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertNotNull(cari(rv, "Pesanan baru " + order));
        assertNotNull(cari(rv, "Serangan Hama"));
        assertNotNull(cari(rv, "Pesan dari Dewi Lestari"));
        assertNotNull(cari(rv, "Cabai masih ada?"));

        Intent i = klikBaris(rv, 0);
        assertEquals(TransaksiActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("posisiMenuTab", 0));
        i = klikBaris(rv, 1);
        assertEquals(DetailAlertActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(alert, i.getStringExtra("id"));
        i = klikBaris(rv, 2);
        assertEquals(PesanDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("idRoom"));
        assertEquals("14", i.getStringExtra("idUsernya"));
    }

    @Test
    public void j21AChatPushIsNotifiedAndReachesTheOpenConversationOnce() throws Exception {
        // The conversation is already open, so the push is expected to reach it while it shows two
        // messages.
        PesanDetailActivity chat = bukaObrolanDenganDewi();
        ListView lv = obrolan(chat, 2);

        Notification n = push("{\"type\":\"Chat\",\"send_from\":\"14\",\"message\":\"Jadi ambil besok?\",\"id_room\":\"1\",\"created_at\":\"20240502100000\"}");
        assertEquals("Komodita Chat", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification text joins the send_from value and the message with " : ", so "14" and
        // "Jadi ambil besok?" become "14 : Jadi ambil besok?".
        assertEquals("14 : Jadi ambil besok?", n.extras.getString(Notification.EXTRA_TEXT));
        Intent i = tujuan(n);
        assertEquals(PesanDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("idRoom"));
        assertEquals("14", i.getStringExtra("idUsernya"));

        // The pushed message is added to the open list exactly once, taking the count from 2 to 3,
        // and it is marked as not the user's own.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Jadi ambil besok?", pesanKe(lv, 2).getMessage());
        assertFalse(pesanKe(lv, 2).isMe());
    }

    @Test
    public void j21PushesReachOnlyALoggedInUserAndOpenTheirType() throws Exception {
        // Before any login, a push is queued and handled but nothing is posted.
        assertNull(push("{\"email_subjek\":\"Jadwal tanam\",\"email_tanggal\":\"2024-05-02 08:00:00\"}"));
        masuk("11", "member123");

        Notification n = push("{\"type\":\"Alert\",\"alert\":\"Serangan Hama\",\"level\":\"Siaga\",\"id_alert\":\"1\"}");
        assertEquals("Serangan Hama - level Siaga", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DetailAlertActivity.class.getName(), tujuan(n).getComponent().getClassName());
        assertEquals("1", tujuan(n).getStringExtra("id"));

        n = push("{\"type\":\"Order\",\"send_from\":\"14\",\"created_at\":\"20240502100000\",\"message\":\"Pesanan baru dari Dewi\"}");
        assertEquals("Pesanan baru dari Dewi", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(TransaksiActivity.class.getName(), tujuan(n).getComponent().getClassName());
        // Building TransaksiActivity from the order notification's intent must open the Penjualan
        // page.
        android.support.v4.view.ViewPager tab = Robolectric.buildActivity(TransaksiActivity.class, tujuan(n)).setup().get().findViewById(R.id.pager);
        assertEquals("Penjualan", tab.getAdapter().getPageTitle(tab.getCurrentItem()));
        // On a target SDK of 26 or higher the notification must carry a channel id; below that,
        // the check passes without one.
        assertTrue("Android 8+ drops a notification without a channel", n.getChannelId() != null
                || RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 26);

        // A payload with email_subjek and no type is shown as a broadcast, with the subject as its
        // text, and it opens BroadcastActivity.
        n = push("{\"email_subjek\":\"Jadwal tanam\",\"email_tanggal\":\"2024-05-02 08:00:00\"}");
        assertEquals("Komodita Broadcast", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Jadwal tanam", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(BroadcastActivity.class.getName(), tujuan(n).getComponent().getClassName());
    }
}
