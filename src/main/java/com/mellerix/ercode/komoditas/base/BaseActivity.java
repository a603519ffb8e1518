/*
 * Shared base for the app's screens. onCreate locks portrait, keeps the activity as context c, and
 * builds the session, AQuery helper, progress dialog and an OkHttp client with a disk cache, so
 * every other method relies on onCreate having run first. Subclasses set their layout, then call
 * menuBawah, actionBarAtas or drawerMenu, which look up R.id.bottomNavigation or R.id.toolbar in
 * it. Gated navigation checks the session and, when logged out, opens LoginActivity with a numeric
 * kelas_tujuan code. getRef loads pick lists through the shared client and shows the shared dialog
 * until the reply reaches the UI thread.
 */
package com.mellerix.ercode.komoditas.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.luseen.luseenbottomnavigation.BottomNavigation.BottomNavigationItem;
import com.luseen.luseenbottomnavigation.BottomNavigation.BottomNavigationView;
import com.luseen.luseenbottomnavigation.BottomNavigation.OnBottomNavigationItemClickListener;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mellerix.ercode.komoditas.LoginActivity;
import com.mellerix.ercode.komoditas.MainActivity;
import com.mellerix.ercode.komoditas.PenyuluhActivity;
import com.mellerix.ercode.komoditas.R;
import com.mellerix.ercode.komoditas.SettingActivity;
import com.mellerix.ercode.komoditas.activities.alert.AlertActivity;
import com.mellerix.ercode.komoditas.activities.broadcast.BroadcastActivity;
import com.mellerix.ercode.komoditas.activities.luastanam.LuasTanamActivity;
import com.mellerix.ercode.komoditas.activities.notifikasi.NotifikasiActivity;
import com.mellerix.ercode.komoditas.activities.pesan.PesanActivity;
import com.mellerix.ercode.komoditas.helpers.Constant;
import com.mellerix.ercode.komoditas.helpers.RbHelper;
import com.mellerix.ercode.komoditas.helpers.SessionManager;
import com.mellerix.ercode.komoditas.models.Kategori;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppCompatActivity so subclasses get the support toolbar, the support fragment manager
 * used by the date picker, and AppCompat dialogs.
 */
public class BaseActivity extends AppCompatActivity{

    /**
     * AQuery instance bound to this activity; removeGCM sends its form request through it.
     */
    protected AQuery aq;
    /**
     * Same object as this, kept so anonymous listeners and callbacks can pass the activity as a
     * Context.
     */
    protected Context c;
    protected TextView tvTitle;
    /**
     * One progress dialog shared by showLoading and hideLoading. Overlapping requests share it, so
     * the first hideLoading closes it for every pending call.
     */
    protected ProgressDialog dialog;
    /**
     * Built in onCreate with 300-second timeouts and a 10 MiB disk cache; getRef sends its
     * requests through it.
     */
    protected OkHttpClient client;
    /**
     * Session store. Its login flag, level, profile fields and avatar decide which tabs, drawer
     * items and headers appear.
     */
    protected SessionManager sesi;
    /**
     * Alpha animation from full opacity to 70%, available to subclasses for button feedback; this
     * class neither sets its duration nor starts it.
     */
    protected AlphaAnimation btnAnimasi = new AlphaAnimation(1F, 0.7F);

    /**
     * Bottom bar that menuBawah looks up; it stays null until that method runs.
     */
    public BottomNavigationView btnBawah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forces portrait for every screen that extends this class, so rotating the device does
        // not switch these screens to landscape.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        c = this;

        // These helpers take c, so they must be created after the assignment above.
        sesi = new SessionManager(this);
        aq = new AQuery(c);
        dialog = new ProgressDialog(c);

        // 10 * 1024 * 1024 = 10,485,760 bytes of disk space for cached responses.
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        // The cache sits in an http-cache folder under the app's cache directory, which Android
        // may clear when storage runs low.
        Cache cache = new Cache(new File(c.getCacheDir(), "http-cache"), cacheSize);

        // Each 300-second (five-minute) timeout applies separately to connecting, writing and
        // reading. The interceptor is a network interceptor, so it runs only for replies that
        // really come from the network, and its rewritten header is what the cache stores.
        client = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .addNetworkInterceptor(provideCacheInterceptor())
                .cache(cache)
                .build();
    }

    //biar gak call ulang ke url untuk ngambil data
    Interceptor provideCacheInterceptor() {
        // Rewrites every network response to carry Cache-Control: max-age=120, whatever the server
        // sent. The OkHttp cache then treats any reply as fresh for two minutes, and a repeat GET
        // of the same URL within that window is normally answered from disk without a request.
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The request goes on unchanged; only the response headers are altered.
                Response response = chain.proceed(chain.request());

                // re-write response header to force use of cache
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(2, TimeUnit.MINUTES)
                        .build();

                // header() replaces any existing Cache-Control value instead of adding a second
                // one, so a server reply marked no-cache still leaves here as max-age=120.
                return response.newBuilder()
                        .header("Cache-Control", cacheControl.toString())
                        .build();
            }
        };
    }

    /**
     * Builds four tabs on R.id.bottomNavigation and routes taps by tab index: 0 MainActivity, 1
     * NotifikasiActivity, 2 PenyuluhActivity, 3 PesanActivity. The last two need a login.
     */
    public void menuBawah(int menuAktif) {
        btnBawah = (BottomNavigationView) findViewById(R.id.bottomNavigation);

        // The Aktivitas tab takes the icon at index 4 and the Pesan tab the icon at index 3.
        int[] image = { R.drawable.ic_home, R.drawable.ic_notifikasi, R.drawable.ic_transaksi, R.drawable.ic_pesan, R.drawable.ic_dvr_white_36dp };
        // Styling (text labels, the hijautua active color and the Gotham font) is applied only
        // when the layout contains the view.
        if(btnBawah != null) {
            btnBawah.isWithText(true);
            btnBawah.setItemActiveColorWithoutColoredBackground(ContextCompat.getColor(this, R.color.hijautua));
            // Reads fonts/gotham.otf from the APK assets on every call to this method.
            Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/gotham.otf");
            btnBawah.setFont(typeFace);
        }

        // The order of the addTab calls below sets the indices the click listener sees; inserting
        // a tab shifts every later case.
        BottomNavigationItem bottomNavigationItem = new BottomNavigationItem("Beranda", ContextCompat.getColor(this, R.color.kuning), image[0]);
        BottomNavigationItem bottomNavigationItem2 = new BottomNavigationItem("Notifikasi", ContextCompat.getColor(this, R.color.kuning), image[1]);
        BottomNavigationItem bottomNavigationItem3 = new BottomNavigationItem("Aktivitas", ContextCompat.getColor(this, R.color.kuning), image[4]); // Menambah menu pada bottom navigation
        BottomNavigationItem bottomNavigationItem4 = new BottomNavigationItem("Pesan", ContextCompat.getColor(this, R.color.kuning), image[3]); // Menambah menu pada bottom navigation

        btnBawah.isWithText(true);
        btnBawah.addTab(bottomNavigationItem);
        btnBawah.addTab(bottomNavigationItem2);
        btnBawah.addTab(bottomNavigationItem3);
        btnBawah.addTab(bottomNavigationItem4);

        btnBawah.getCurrentItem();

        // Tabs 0 and 1 start their screen and finish this one, so switching tabs does not grow the
        // back stack. Tabs 2 and 3 do the same when logged in. Otherwise cekLogin opens
        // LoginActivity with code 32 or 33 as kelas_tujuan, and this activity stays open.
        btnBawah.setOnBottomNavigationItemClickListener(new OnBottomNavigationItemClickListener() {
            @Override
            public void onNavigationItemClick(int index) {
                switch (index){
                    case 0:
                        Intent i1 = new Intent(c, MainActivity.class);
                        startActivity(i1);
                        finish();
                        break;
                    case 1:
                        Intent i2 = new Intent(c, NotifikasiActivity.class);
                        startActivity(i2);
                        finish();
                        break;
                    case 2:
                        Intent i = new Intent(c, PenyuluhActivity.class);
                        if(sesi.isLoggedIn()){
                            startActivity(i);
                            finish();
                        }else{
                            cekLogin(i, 32);
                        }
                        break;
                    case 3:
                        Intent i3 = new Intent(c, PesanActivity.class);
                        if(sesi.isLoggedIn()){
                            startActivity(i3);
                            finish();
                        }else{
                            cekLogin(i3, 33);
                        }
                        break;
                }

            }
        });
    }

    /**
     * Installs R.id.toolbar as the support action bar with an empty title. Call it after
     * setContentView with a layout that holds that toolbar, because getSupportActionBar() is used
     * right away.
     */
    public void actionBarAtas() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
    }

    /**
     * Shows the shared dialog as an indeterminate spinner reading Loading.... Pair each call with
     * hideLoading, as getRef does on both success and failure.
     */
    public void showLoading() {
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage("Loading...");
        dialog.show();
    }

    /**
     * The null check covers calls made before onCreate has created the dialog.
     */
    public void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Needs an action bar already installed, for example by actionBarAtas. It turns on the home
     * and logo area and hides the title text.
     */
    protected void showHeader(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Confirms logout. Yes clears the session through logoutUser2, starts LoginActivity and
     * finishes this activity. No only closes the dialog.
     */
    public void dialogKeluar() {
        AlertDialog.Builder dialogz = new AlertDialog.Builder(c);
        dialogz.setMessage("Are you sure you want to logout?");

        dialogz.setTitle("Confirmation");
        dialogz.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sesi.logoutUser2();
                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // NEW_TASK with CLEAR_TASK removes every activity in the task before
                        // LoginActivity starts, so Back cannot return to a logged-in screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }
                });

        dialogz.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialogz.show();
    }

    /**
     * Sends f_idUser to the hapusGcm endpoint through AQuery, which posts the params map as a
     * form. Only parse or request errors reach the user, through RbHelper.pesan.
     */
    private void removeGCM(){
        String url = Constant.server() + "/komodita-api/jsonresult/hapusGcm";
        Map<String, String> params = new HashMap<>();
        params.put("f_idUser",sesi.getIDUser());
        try{
            RbHelper.pre("url : "+url+", params: "+params.toString());

            aq.ajax(url, params,String.class,  new AjaxCallback<String>() {
                @Override
                public void callback(String url, String hasil, AjaxStatus status) {
                    // A null reply is ignored without any message.
                    if(hasil != null){
                        RbHelper.pre("respon : "+hasil);

                        try {
                            // Throws JSONException if the body is not JSON or lacks the result or
                            // msg key; the first catch below handles it.
                            JSONObject json = new JSONObject(hasil);
                            String result = json.getString("result");
                            String pesan = json.getString("msg");
                        }catch (JSONException e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error convert json.");
                        }catch (Exception e){
                            e.printStackTrace();
                            RbHelper.pesan(c,"Error parsing data.");
                        }

                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
            RbHelper.pesan(c,"Error get data.");
        }
    }

    /**
     * Drawer builder kept for subclasses; drawerMenu sets it, and it stays null until that runs.
     */
    protected DrawerBuilder result = null;
    /**
     * Builds the side drawer. The header shows the session user or, when logged out, a Komodita
     * logo header. The items depend on login state and level, and a click listener switches on
     * each item's tag.
     */
    protected void drawerMenu() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        // Stays null if the avatar cannot be decoded.
        Bitmap decodedByte = null;

        // Each item's tag is the key the click listener switches on, so a tag and its case below
        // must match exactly.
        SecondaryDrawerItem broadcast = new SecondaryDrawerItem().withName("Broadcast").withIcon(GoogleMaterial.Icon.gmd_record_voice_over).withTag("broadcast");
        SecondaryDrawerItem alert = new SecondaryDrawerItem().withName("Alert").withIcon(GoogleMaterial.Icon.gmd_speaker_phone).withTag("alert");
        SecondaryDrawerItem pesan = new SecondaryDrawerItem().withName("Pesan").withIcon(GoogleMaterial.Icon.gmd_chat).withTag("pesan");
        SecondaryDrawerItem toko = new SecondaryDrawerItem().withName("Toko").withIcon(GoogleMaterial.Icon.gmd_store).withTag("toko");
        SecondaryDrawerItem setting = new SecondaryDrawerItem().withName("Setting").withIcon(GoogleMaterial.Icon.gmd_settings).withTag("setting");
        SecondaryDrawerItem hubungi = new SecondaryDrawerItem().withName("About Us").withIcon(GoogleMaterial.Icon.gmd_contacts).withTag("about");
        SecondaryDrawerItem logout = new SecondaryDrawerItem().withName("Logout").withIcon(GoogleMaterial.Icon.gmd_input).withTag("logout");
        SecondaryDrawerItem login = new SecondaryDrawerItem().withName("Login").withIcon(GoogleMaterial.Icon.gmd_input).withTag("login");
        SecondaryDrawerItem luas = new SecondaryDrawerItem().withName("Luas Tanam/Panen").withIcon(GoogleMaterial.Icon.gmd_wifi).withTag("luas");
        SecondaryDrawerItem home = new SecondaryDrawerItem().withName("Home").withIcon(GoogleMaterial.Icon.gmd_home).withTag("home");

        // Base64.decode throws IllegalArgumentException on bad input, and BitmapFactory returns
        // null for bytes it cannot read. Either way the drawer still builds, with a null bitmap.
        try{
            byte[] decodedString = Base64.decode(sesi.getAvatar(), Base64.DEFAULT);
            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        }catch (Exception e){
            e.printStackTrace();
        }

            result = new DrawerBuilder();

            // There are three headers. Logged in with an empty avatar string uses ic_default_user,
            // logged in with an avatar uses the decoded bitmap, and logged out shows Komodita with
            // the logo and an empty email line.
            if(sesi.isLoggedIn()){
                if(sesi.getAvatar().equalsIgnoreCase("")){
                    AccountHeader headerResult = new AccountHeaderBuilder()
                            .withActivity(this)
                            .withHeaderBackground(R.color.drawer_header)
                            .addProfiles(
                                    new ProfileDrawerItem().withName(sesi.getNama()).withEmail(sesi.getNamaLevel()+" - "+sesi.getEmail()).withIcon(R.drawable.ic_default_user)
                            )
                            .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                                @Override
                                public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                                    // Returning false means this listener does not consume the
                                    // profile-change event.
                                    return false;
                                }
                            })
                            .build();
                    result.withAccountHeader(headerResult)
                            .withActivity(this)
                            .withToolbar(toolbar);
                }else{
                    AccountHeader headerResult = new AccountHeaderBuilder()
                            .withActivity(this)
                            .withHeaderBackground(R.color.drawer_header)
                            .addProfiles(
                                    new ProfileDrawerItem().withName(sesi.getNama()).withEmail(sesi.getNamaLevel()+" - "+sesi.getEmail()).withIcon(decodedByte)
                            )
                            .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                                @Override
                                public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                                    return false;
                                }
                            })
                            .build();
                    result.withAccountHeader(headerResult)
                            .withActivity(this)
                            .withToolbar(toolbar);
                }
            }else{
                AccountHeader headerResult = new AccountHeaderBuilder()
                        .withActivity(this)
                        .withHeaderBackground(R.color.drawer_header)
                        .addProfiles(
                                new ProfileDrawerItem().withName("Komodita").withEmail("").withIcon(R.drawable.logo)
                        )
                        .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                            @Override
                            public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                                return false;
                            }
                        })
                        .build();
                result.withAccountHeader(headerResult)
                        .withActivity(this)
                        .withToolbar(toolbar);
            }

            // Logged-in users get an Account section with Setting and Logout. Levels penyuluh and
            // verifikator, compared case-insensitively, also get Luas Tanam/Panen above it.
            // Logged-out users get only Login.
            if(sesi.isLoggedIn()){
                //khusus penyuluh / verifikator ada menu luas tanam
                if(sesi.getIdLevel().equalsIgnoreCase("penyuluh") ||
                        sesi.getIdLevel().equalsIgnoreCase("verifikator")){
                    result.addDrawerItems(
                            luas,
                            new SectionDrawerItem().withName("Account"),
                            setting,
                            logout
                    ).build();
                }else{
                    result.addDrawerItems(
                            new SectionDrawerItem().withName("Account"),
                            setting,
                            logout
                    ).build();
                }
            }else{
                result.addDrawerItems(
                        login
                ).build();
            }

 // Dispatches on the clicked item's tag and returns true, so the listener consumes every click.
 result.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
     @Override
     public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
         Intent i = null;
         // Tags are the Strings set with withTag above, so the cast holds for those items.
         String judul = (String) drawerItem.getTag();
         switch (judul){
             case "home":
                 i = new Intent(c, MainActivity.class);
                 startActivity(i);
                 break;
             case "logout":
                 // Logout goes through the confirmation dialog instead of clearing the session
                 // here.
                 dialogKeluar();
                 break;
             case "login":
                 i = new Intent(c, LoginActivity.class);
                 startActivity(i);
                 break;
             case "setting":
                 i = new Intent(c, SettingActivity.class);
                 startActivity(i);
                 break;
             case "broadcast":
                 i = new Intent(c, BroadcastActivity.class);
                 startActivity(i);
                 break;
             case "alert":
                 i = new Intent(c, AlertActivity.class);
                 startActivity(i);
                 break;
             case "pesan":
                 i = new Intent(c, PesanActivity.class);
                 startActivity(i);
                 break;
             // Toko and luas both add an int posisiMenuTab extra: 2 for SettingActivity here and 1
             // for LuasTanamActivity below.
             case "toko":
                 i = new Intent(c, SettingActivity.class);
                 i.putExtra("posisiMenuTab",2);
                 startActivity(i);
                 break;
             case "luas":
                 i = new Intent(c, LuasTanamActivity.class);
                 i.putExtra("posisiMenuTab",1);
                 startActivity(i);
                 break;
         }
         return true;
     }
 });

    // Preselects drawer position 0.
    result.withSelectedItem(0);
}

/**
 * Asks the user to log in. "Ya, Login" clears the session through logoutUser2 and starts
 * LoginActivity with extras FROM = DIALOG_LOGIN and kelas_tujuan = from, then finishes this
 * activity. Tutup only closes the dialog.
 */
public void dialogLogin(final int from){
    AlertDialog.Builder dialogz = new AlertDialog.Builder(c);
    dialogz.setMessage("Silahkan login untuk mengakses fitur ini?");
    dialogz.setTitle("Konfirmasi");
    dialogz.setPositiveButton("Ya, Login",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sesi.logoutUser2();
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    i.putExtra(Constant.FROM, Constant.DIALOG_LOGIN);
                    i.putExtra("kelas_tujuan",from);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
            });

    dialogz.setNegativeButton("Tutup",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
    dialogz.show();
}

/**
 * Same prompt with a message from the caller. Its Yes path adds no intent flags and does not
 * finish this activity, so Back from LoginActivity returns here.
 */
public void dialogLogin(final int from, String msg){
    AlertDialog.Builder dialogz = new AlertDialog.Builder(c);
    dialogz.setMessage(msg);
    dialogz.setTitle("Konfirmasi");
    dialogz.setPositiveButton("Ya, Login",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    sesi.logoutUser2();
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    i.putExtra(Constant.FROM, Constant.DIALOG_LOGIN);
                    i.putExtra("kelas_tujuan",from);
                    startActivity(i);
                }
            });

    dialogz.setNegativeButton("Tutup",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
    dialogz.show();
}

/**
 * When logged in, starts intent directly. Otherwise it opens LoginActivity with isCekLogin true
 * and from as kelas_tujuan; only that code travels, not the intent itself. This activity stays
 * open in both cases.
 */
public void cekLogin(Intent intent, int from){
    if(sesi.isLoggedIn()){
        startActivity(intent);
    }else{
        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
        i.putExtra("isCekLogin",true);
        i.putExtra("kelas_tujuan",from);
        startActivity(i);
    }
}

    /**
     * Same as the two-argument version, but it also passes param to LoginActivity as the
     * paramsCekLogin extra.
     */
    public void cekLogin(Intent intent, int from, String param){
        if(sesi.isLoggedIn()){
            startActivity(intent);
        }else{
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            i.putExtra("isCekLogin",true);
            i.putExtra("kelas_tujuan",from);
            i.putExtra("paramsCekLogin",param);
            startActivity(i);
        }
    }

    /** The date field with this id; a tap opens the date picker, whose date it then shows as dd-MM-yyyy. */
    protected EditText setTanggal(int id) {
        // id must name an EditText in the current layout, because the result is used without a
        // null check.
        final EditText editText = (EditText) findViewById(id);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
                cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. For example, dayOfMonth 5 with
                        // monthOfYear 2 gives 05-03 followed by the four-digit year.
                        editText.setText(String.format("%02d", dayOfMonth) + "-" + String.format("%02d", monthOfYear + 1) + "-" + year);
                    }
                });
                // The picker is shown through the support fragment manager under
                // Constant.FRAG_TAG_DATE_PICKER.
                cdp.show(getSupportFragmentManager(), Constant.FRAG_TAG_DATE_PICKER);
            }
        });
        return editText;
    }

    /** Fills a spinner from a backend pick list: "pilih" first (id "0") unless null, then the rows; selects the row whose id is terpilih. */
    protected void getRef(String path, final String idKey, final String namaKey, final String pilih, final Spinner sp,
                        final ArrayList<Kategori> dList, final String terpilih) {
        // path is appended to the jsonresult base; a path x becomes .../jsonresult/x as a plain
        // GET, which the two-minute cache rule can answer from disk.
        String url = Constant.server() + "/komodita-api/jsonresult/" + path;
        Request request = new Request.Builder()
                .url(url)
                .build();
        RbHelper.pre("url : " + url);
        // The dialog shows before the call is queued and is hidden in both callbacks.
        showLoading();
        // enqueue runs the callbacks on an OkHttp background thread, so every view, list and
        // dialog change is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only the dialog is closed; dList and the spinner keep their old
                // contents, and no message is shown.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body here, off the UI thread. Any HTTP status is parsed
                // the same way, so a non-JSON body ends in the JSONException message.
                final String responseData = response.body().string();
                RbHelper.pre("response : " + responseData);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoading();
                            // dList and dText are filled in the same order, so spinner position n
                            // maps to dList.get(n).
                            dList.clear();
                            ArrayList<String> dText = new ArrayList<>();
                            // select stays 0, the placeholder or first row, when no id matches
                            // terpilih.
                            int select = 0;
                            // When pilih is given, a placeholder with id "0" takes position 0 and
                            // every server row shifts down by one.
                            if (pilih != null) {
                                Kategori xx = new Kategori();
                                xx.setIdKategori("0");
                                xx.setKategoriNama(pilih);
                                dList.add(xx);
                                dText.add(pilih);
                            }
                            JSONObject json = new JSONObject(responseData);
                            // success false counts as an empty list. A missing success or data key
                            // throws and goes to the catch.
                            JSONArray jArray = json.getBoolean("success") ? json.getJSONArray("data") : new JSONArray();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                Kategori x = new Kategori();
                                x.setIdKategori(jObj.getString(idKey));
                                x.setKategoriNama(jObj.getString(namaKey));
                                // The index is read before the add, so it is the row's coming
                                // position. For example, with a placeholder and rows with ids 7
                                // and 9, terpilih 9 gives select 2. If several rows match, the
                                // last one wins.
                                if (x.getIdKategori().equalsIgnoreCase(terpilih)) {
                                    select = dList.size();
                                }
                                dList.add(x);
                                dText.add(x.getKategoriNama());
                            }
                            // An empty list, including success false, still installs an adapter
                            // holding only the placeholder, or nothing, and shows Data belum
                            // tersedia.
                            if (jArray.length() == 0) {
                                RbHelper.pesan(c, "Data belum tersedia");
                            }
                            // item_spinner draws the closed spinner and item_spinner_list the
                            // dropdown rows.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(c, R.layout.item_spinner, dText);
                            adapter.setDropDownViewResource(R.layout.item_spinner_list);
                            sp.setAdapter(adapter);
                            sp.setSelection(select);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RbHelper.pesan(c, "Error parsing data, please try again.");
                        }
                    }
                });
            }
        });
    }
}
