/*
 * Keeps login state and user profile values in one private SharedPreferences file. Each setter
 * writes one key and commits at once, and most getters return the stored value or a fixed default.
 * The editor is created once in the constructor and shared by all writes. createLoginSession marks
 * the user as logged in. checkLogin and logoutUser wipe every key and open LoginActivity from the
 * stored context, while logoutUser2 only wipes. getToken2 returns the session ID or the token
 * depending on the isSession flag, so that flag must be set before it picks the right credential.
 */
package com.mellerix.ercode.komoditas.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mellerix.ercode.komoditas.LoginActivity;

public class SessionManager {

    /**
     * Opened in the constructor and read by every getter, so values committed by any
     * SessionManager on the same file are visible here.
     */
    SharedPreferences pref;
    /**
     * One editor is reused for every write; commit() writes synchronously on the calling thread,
     * and its boolean result is ignored throughout.
     */
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * MODE_PRIVATE limits the file to this app (or apps sharing its user ID).
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * Name of the preferences file; renaming it would make every getter fall back to its default,
     * as if nothing were stored.
     */
    private static final String PREF_NAME = "KomoditaPref";
    private static final String INTRO = "intro Applikasi";
    private static final String IS_LOGIN = "isLoggedIn";
    private static final String IS_NOTIFIKASI_PROPOSAL = "isNotifikasiProposal";
    private static final String IS_NOTIFIKASI_PESAN = "isNotifikasiPesan";
    private static final String IS_NOTIF_ALERT = "isNotifAlert";
    private static final String IS_NOTIF_HARGA = "isNotifHarga";

    private static final String IS_START = "isStartWorking";

    private static final String IS_SESSION = "isSession";

    /**
     * Public key names let other code read or write the same entries directly through
     * SharedPreferences under this file name.
     */
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String USERNAME = "username";
    public static final String KEY_NAME = "nama";
    public static final String PASSWORD = "password";
    public static final String HP = "hp";

    public static final String KEY_TOKEN = "token";
    private static final String KEY_SESSION = "sessionID";
    private static final String TIPE_LOGIN = "tipeLogin";
    public static final String IDUser = "IdUser";
    public static final String IDTrans = "idTrans";
    public static final String POINT = "point";
    public static final String DATA_EVENT = "dataEvent";
    public static final String DATA_CONTENT = "dataContent";
    public static final String IS_PETUGAS = "isPetugas";
    public static final String ID_SHELTER = "idShelter";
    public static final String GROUP_USER = "groupUser";
    private static final String GCM = "idGcm";
    private static final String KECAMATAN = "kecamatan";
    private static final String ID_PROSES = "idProses";
    private static final String STEP = "stepOrder";
    public static final String UPDATE_PASSWORD = "updatePassword";

    /**
     * The context is kept because checkLogin and logoutUser start LoginActivity from it.
     */
    public  SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Token and login flag go out in one commit, so isLoggedIn is true right after this returns.
     */
    public void createLoginSession (String token){

        editor.putString(KEY_TOKEN, token);
        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }

    /**
     * Sets only the login flag and leaves any token already stored under KEY_TOKEN in place.
     */
    public void createLoginSession (){

        editor.putBoolean(IS_LOGIN, true);
        editor.commit();
    }

    public String getToken(){
        return pref.getString(KEY_TOKEN, "");
    }

    /**
     * Chooses the credential by the isSession flag: after setIsSession(true) and
     * setSession("abc"), this returns "abc" even if a token is stored; with the flag false or
     * unset it returns the token. The chosen key falls back to "" if absent.
     */
    public String getToken2(){
        if (getIsSession())
            return pref.getString(KEY_SESSION, "");
        else
            return pref.getString(KEY_TOKEN, "");
    }

    public String getUsername(){
        return pref.getString(USERNAME, "");
    }

    public String getFirstName(){
        return pref.getString(FIRST_NAME, "");
    }

    public String getLastName(){
        return pref.getString(LAST_NAME, "");
    }

    /**
     * Acts only when the login flag is missing or false. It then clears every key, including the
     * intro and notification flags, before opening the login screen. FLAG_ACTIVITY_NEW_TASK is
     * needed when _context is not an Activity.
     */
    public void checkLogin(){
        if (!this.isLoggedIn()){
            editor.clear();
            editor.commit();

            Intent i = new Intent(_context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            _context.startActivity(i);}
    }

    /**
     * Runs unconditionally. NEW_TASK with CLEAR_TASK removes the existing activities of the task,
     * so Back from the login screen does not return to screens that were opened before the logout.
     */
    public void logoutUser(){
        editor.clear();
        editor.commit();

        Intent i = new Intent(_context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        _context.startActivity(i);
    }

    /**
     * Wipes all stored values without any navigation, leaving the screen change to the caller.
     */
    public void logoutUser2(){
        editor.clear();
        editor.commit();
    }

    /**
     * Falls back to false, so a fresh install or any cleared file counts as logged out.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Defaults to 1 when no type has been stored, including after a logout clears the file.
     */
    public int getTipe(){
        return pref.getInt(TIPE_LOGIN, 1);
    }

    public void setTipe(int s){
        editor.putInt(TIPE_LOGIN, s);
        editor.commit();
    }

    /**
     * Boolean is boxed from a primitive getBoolean result, so it is never null and can be unboxed
     * safely.
     */
    public Boolean getIntro(){
        return pref.getBoolean(INTRO, false);
    }

    public void setIntro(boolean s){
        editor.putBoolean(INTRO, s);
        editor.commit();
    }

    /**
     * Read by getToken2 to choose between the session ID and the token.
     */
    public Boolean getIsSession(){
        return pref.getBoolean(IS_SESSION, false);
    }

    public void setIsSession(boolean s){
        editor.putBoolean(IS_SESSION, s);
        editor.commit();
    }

    public String getSession(){
        return pref.getString(KEY_SESSION, "");
    }

    public void setSession(String s){
        editor.putString(KEY_SESSION, s);
        editor.commit();
    }

    public String getHP(){
        return pref.getString(HP, "");
    }

    public void setHp(String s){
        editor.putString(HP, s);
        editor.commit();
    }

    public String getIDUser(){
        return pref.getString(IDUser, "");
    }

    public void setIDUser(String s){
        editor.putString(IDUser, s);
        editor.commit();
    }

    public String getGroupUser(){
        return pref.getString(GROUP_USER, "");
    }

    public void setGroupUser(String s){
        editor.putString(GROUP_USER, s);
        editor.commit();
    }

    public String getIdShelter(){
        return pref.getString(ID_SHELTER, "");
    }

    public void setIdShelter(String s){
        editor.putString(ID_SHELTER, s);
        editor.commit();
    }

    public String getDataEvent(){
        return pref.getString(DATA_EVENT, "");
    }

    public void setDataEvent(String s){
        editor.putString(DATA_EVENT, s);
        editor.commit();
    }

    public String getDataContent(){
        return pref.getString(DATA_CONTENT, "");
    }

    public void setDataContent(String s){
        editor.putString(DATA_CONTENT, s);
        editor.commit();
    }

    public boolean getIsPetugas(){
        return pref.getBoolean(IS_PETUGAS, false);
    }

    public void setIsPetugas(boolean s){
        editor.putBoolean(IS_PETUGAS, s);
        editor.commit();
    }

    public String getNama(){
        return pref.getString(KEY_NAME, "");
    }

    public void setNama(String s){
        editor.putString(KEY_NAME, s);
        editor.commit();
    }

    /**
     * Unlike the other string getters, this defaults to "0", so a numeric parse of an unset value
     * yields 0 rather than failing on an empty string.
     */
    public String getPoint(){
        return pref.getString(POINT, "0");
    }

    public void setPoint(String s){
        editor.putString(POINT, s);
        editor.commit();
    }

    public String getPassword(){
        return pref.getString(PASSWORD, "");
    }

    public void setPassword(String s){
        editor.putString(PASSWORD, s);
        editor.commit();
    }

    public void setUsername(String s){
        editor.putString(USERNAME, s);
        editor.commit();
    }

    /**
     * This and the following keys are string literals, not constants, so each getter and setter
     * pair must spell its key identically.
     */
    public String getIdLevel(){
        return pref.getString("idLevel", "");
    }

    public void setIdLevel(String s){
        editor.putString("idLevel", s);
        editor.commit();
    }

    public String getEmail(){
        return pref.getString("email", "");
    }

    public void setEmail(String s){
        editor.putString("email", s);
        editor.commit();
    }

    public String getAvatar(){
        return pref.getString("avatar", "");
    }

    public void setAvatar(String s){
        editor.putString("avatar", s);
        editor.commit();
    }

    public String getWeb(){
        return pref.getString("web", "");
    }

    public void setWeb(String s){
        editor.putString("web", s);
        editor.commit();
    }

    public String getJenis(){
        return pref.getString("jenis", "");
    }

    public void setJenis(String s){
        editor.putString("jenis", s);
        editor.commit();
    }

    /**
     * Reads the same "angkatan" key that setAngkatan writes further down.
     */
    public String getAngkatan(){
        return pref.getString("angkatan", "");
    }

    /**
     * Stored under "loginFrom", a key name that differs from the method name.
     */
    public void setFrom(String s){
        editor.putString("loginFrom", s);
        editor.commit();
    }

    public String getFrom(){
        return pref.getString("loginFrom", "");
    }

    public void setIdKota(String s){
        editor.putString("idKota", s);
        editor.commit();
    }

    public String getIdKota(){
        return pref.getString("idKota", "");
    }

    public void setNamaKota(String s){
        editor.putString("namaKota", s);
        editor.commit();
    }

    public String getNamaKota(){
        return pref.getString("namaKota", "");
    }

    public void setAngkatan(String s){
        editor.putString("angkatan", s);
        editor.commit();
    }

    public String getNamaLevel(){
        return pref.getString("namaLevel", "");
    }

    public void setNamaLevel(String s){
        editor.putString("namaLevel", s);
        editor.commit();
    }

    public void setGcm(String s){
        editor.putString(GCM, s);
        editor.commit();
    }

    public String getGcm(){
        return pref.getString(GCM, "");
    }

    public void setIsNotifProposal(boolean s){
        editor.putBoolean(IS_NOTIFIKASI_PROPOSAL, s);
        editor.commit();
    }

    /**
     * The four notification flags default to true, so notifications count as enabled until set
     * false, and a logout's clear() turns them back on.
     */
    public Boolean getIsNotifProposal(){
        return pref.getBoolean(IS_NOTIFIKASI_PROPOSAL, true);
    }

    public void setIsNotifPesan(boolean s){
        editor.putBoolean(IS_NOTIFIKASI_PESAN, s);
        editor.commit();
    }

    public Boolean getIsNotifPesan(){
        return pref.getBoolean(IS_NOTIFIKASI_PESAN, true);
    }

    public void setIsNotifAlert(boolean s){
        editor.putBoolean(IS_NOTIF_ALERT, s);
        editor.commit();
    }

    public Boolean getIsNotifAlert(){
        return pref.getBoolean(IS_NOTIF_ALERT, true);
    }

    public void setIsNotifHarga(boolean s){
        editor.putBoolean(IS_NOTIF_HARGA, s);
        editor.commit();
    }

    public Boolean getIsNotifHarga(){
        return pref.getBoolean(IS_NOTIF_HARGA, true);
    }

    public void setIsStart(boolean s){
        editor.putBoolean(IS_START, s);
        editor.commit();
    }

    /**
     * Defaults to false after a fresh install or a clear().
     */
    public Boolean isStart(){
        return pref.getBoolean(IS_START, false);
    }

    public void setKecamatan(String s){
        editor.putString(KECAMATAN, s);
        editor.commit();
    }

    public String getKecamatan(){
        return pref.getString(KECAMATAN, "");
    }

    public void setIdProses(String s){
        editor.putString(ID_PROSES, s);
        editor.commit();
    }

    public String getIdProses(){
        return pref.getString(ID_PROSES, "");
    }

    public void setStep(int s){
        editor.putInt(STEP, s);
        editor.commit();
    }

    /**
     * Like getTipe, defaults to 1 rather than 0 when no step is stored.
     */
    public int getStep(){
        return pref.getInt(STEP, 1);
    }

    public String getIdProvinsi(){
        return pref.getString("idProvinsi", "");
    }

    public void setIdProvinsi(String s){
        editor.putString("idProvinsi", s);
        editor.commit();
    }

    public String getIdKabupaten(){
        return pref.getString("idKabupaten", "");
    }

    public void setIdKabupaten(String s){
        editor.putString("idKabupaten", s);
        editor.commit();
    }

    /**
     * Uses the capitalized key "ProvinsiNama", which is separate from the "idProvinsi" key.
     */
    public String getProvinsi(){
        return pref.getString("ProvinsiNama", "");
    }

    public void setProvinsi(String s){
        editor.putString("ProvinsiNama", s);
        editor.commit();
    }

    /**
     * Uses the key "KabupatenNama", which is separate from the "idKabupaten" key.
     */
    public String getKabupaten(){
        return pref.getString("KabupatenNama", "");
    }

    public void setKabupaten(String s){
        editor.putString("KabupatenNama", s);
        editor.commit();
    }

    public String getSubrole(){
        return pref.getString("subrole", "");
    }

    public void setSubrole(String s){
        editor.putString("subrole", s);
        editor.commit();
    }

    public String getSaveProduk(){
        return pref.getString("saveProduk", "");
    }

    public void setSaveProduk(String s){
        editor.putString("saveProduk", s);
        editor.commit();
    }
}
