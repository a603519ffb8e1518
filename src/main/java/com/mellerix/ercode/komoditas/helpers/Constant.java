/*
 * Collects the shared keys and codes used across screens: intent-extra and argument names, integer
 * page, dialog and permission request codes, fragment tags, the chat-update broadcast action and
 * its permission, and the backend address. GcmService relies on several of these strings matching
 * keys it writes directly. For example, "idRoom", "idUsernya" and "posisiMenuTab" appear there
 * both through these constants and as literals.
 */
package com.mellerix.ercode.komoditas.helpers;

public class Constant {

    /**
     * Fields declared without final, such as this one and FROM, POSISI, WO_FROM, MENU_SELECT,
     * PROJECT_ID, ABSEN_TYPE and ID_PEMBELIAN, can be reassigned at runtime, and the change is
     * seen by every reader in the process.
     */
    public static String ID_TRANS                = "idTrans";
    public static String ID_ORDER                = "idOrder";
    public static final String ID_ROOM           = "idRoom";
    public static final String ID_TOKO           = "idToko";
    /**
     * Must equal the literal "idUsernya" that GcmService puts on the chat screen intent, or the
     * two sides stop agreeing.
     */
    public static final String ID_USER           = "idUsernya";
    /**
     * The key under which updateStatus puts the chat text in the UPDATE_CHATTING broadcast.
     */
    public static final String MESSAGE           = "mesagePesan";
    public static final String ID_PASAR          = "idPasar";
    public static final String ID_CATEGORY       = "idCategory";
    public static String FROM                    = "fromSource";
    public static final String ID                = "id";
    public static final String NAMA_UNIT               = "unit_nama";
    public static final String NAMA_SUBPROJECT         = "subProjectName";
    /**
     * The PAGE_ codes run from 32 to 44 and are all different from each other and from
     * DIALOG_LOGIN 31, so code comparing against them can tell them apart.
     */
    public static final int PAGE_SETTING          =  33;
    public static final int PAGE_TRANSAKSI          =  32;
    public static final int PAGE_LOGIN              = 43;

    public static final int PAGE_ADD_TOKO        =  34;
    public static final int PAGE_ADD_PRODUK      =  35;
    public static final int PAGE_ADD_LUAS        = 44;
    public static final int PAGE_ADD_PRICE       =  36;
    public static final int PAGE_ADD_ALERT       =  37;
    public static final int PAGE_ADD_BROADCAST   =  38;
    public static final int PAGE_PESAN_DETAIL   =  39;
    public static final int PAGE_PESAN_PRODUK   =  40;
    public static final int PAGE_PESAN_WISHLIST   =  42;
    public static final int PAGE_PESAN_BAYAR   =  41;
    public static final String IS_EDIT           = "isEdit";
    public static final int PLAY_SERVICE_KODE_TAG = 9600;
    public static final String PARAMS_CEK_LOGIN   ="paramsCekLogin";
    public static final String JUDUL              ="judul";
    public static final String TIPE              ="tipe";
    public static final String MENU_AKTIF              ="menuAktifOrder";
    public static final String POSISI_MENU              ="posisiMenuTab";

    /**
     * The request codes 100, 101, 102, 313 and 3214 are all distinct; a new code must not reuse
     * one of them if results are told apart by code.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    public static final int PERMISSIONS_REQUEST_GPS           = 101;
    public static final int PERMISSIONS_REQUEST_CALL          = 102;
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL = 313;
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL = 3214;

    public static final int DIALOG_LOGIN          = 31;
    public static final String FRAG_TAG_TIME_PICKER         = "dialogTime";
    public static final String FRAG_TAG_DATE_PICKER         = "fragment_date_picker_name";
    public static final String START            = "waktuStart";
    public static final String END            = "waktuSelesai";
    /**
     * DATE and TANGGAL hold the same string, so extras written under one key can be read under the
     * other.
     */
    public static final String DATE            = "tanggal";
    public static final String LATITUDE            = "latitude";
    public static final String LONGITUDE            = "longitude\u00df";
    public static String POSISI                  = "posisiData";
    public static final String TANGGAL            = "tanggal";
    public static String WO_FROM                 = "WorkActivityStatus";
    public static String MENU_SELECT             ="menuSelect";
    public static final String SELLER_ID               = "SellerID";
    public static final String ID_SUBPROJECT           = "idSubproject";
    public static final String ID_VILLAGE              = "idVillage";
    public static final String ID_UNIT                 = "idUnit";
    public static final String TUJUAN                  = "kelas_tujuan";
    public static final String KEYWORD                 = "keywordCari";
    public static String PROJECT_ID              = "YOUR_GCM_SENDER_ID";
    /**
     * The action updateStatus broadcasts; a receiver registered for any other string gets no chat
     * updates.
     */
    public static final String UPDATE_CHATTING    = "android.komodita.update.CHATTING";
    /**
     * Signature permission (declared in the manifest) that UPDATE_CHATTING is sent and received
     * with, so no other app can send or read it.
     */
    public static final String PERMISSION_CHATTING = "com.mellerix.ercode.komoditas.permission.UPDATE_CHATTING";
    public static String ABSEN_TYPE       = "jenisAbsen";
    public static final int GET_LOKASI                  = 50021;
    public static String ID_PEMBELIAN = "idPembelian";
    public static final String UPDATE_STATE       = "updateState";
    public static  final String FEE = "feeTarif";
    public static final String IS_CEK_LOGIN = "isCekLogin";

    /**
     * The backend's address. A run points the system property "komodita.server" at another
     * backend, such as the stand-in on this machine.
     */
    public static String server() {
        // The property is read on every call with no caching, so setting "komodita.server" takes
        // effect on the next call.
        return System.getProperty("komodita.server", "http://203.0.113.10");
    }


}
