package com.mellerix.ercode.komoditas.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Static helpers shared by every screen: messages, logging, form checks, and the date and number
 * formats that pass between the pickers, the backend and the screen.
 *
 * Dates: the pickers give dd-MM-yyyy; the backend takes and gives yyyy-MM-dd for dates and
 * yyyy-MM-dd HH:mm:ss (or yyyyMMddHHmmss) for timestamps; the screen shows Indonesian month names.
 */
public class RbHelper {

    private static final String TAG = "Komodita";
    private static final String[] BULAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
            "Agustus", "September", "Oktober", "November", "Desember"};
    private static final String[] HARI = {"Minggu", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"};
    /** Server and picker forms tried in turn when a date is read. */
    private static final String[] FORMAT_MASUK = {"yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-ddHH:mm:ss",
            "yyyy-MM-dd HH:mm", "yyyy-MM-ddHH:mm", "yyyy-MM-dd", "dd-MM-yyyy"};

    public static void pesan(final Context c, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void pre(String s) {
        Log.d(TAG, String.valueOf(s));
    }

    public static String getUID(Context c) {
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "0" : id;
    }

    public static boolean isEmpty(EditText et) {
        return et.getText().toString().trim().length() == 0;
    }

    public static boolean validateText(EditText et, TextInputLayout til) {
        if (isEmpty(et)) {
            til.setError("Harus diisi");
            et.requestFocus();
            return false;
        }
        til.setError(null);
        til.setErrorEnabled(false);
        return true;
    }

    public static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** "15000" and "15000.0" become "15.000"; text that is not a number comes back as it was. */
    public static String toRupiahFormat2(String number) {
        if (number == null) return "0";
        try {
            DecimalFormatSymbols simbol = new DecimalFormatSymbols(Locale.US);
            simbol.setGroupingSeparator('.');
            simbol.setDecimalSeparator(',');
            DecimalFormat format = new DecimalFormat("#,##0.##", simbol);
            return format.format(new BigDecimal(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    private static Date baca(String tanggal) throws ParseException {
        if (tanggal != null) {
            for (String pola : FORMAT_MASUK) {
                SimpleDateFormat f = new SimpleDateFormat(pola, Locale.US);
                f.setLenient(false);
                try {
                    if (tanggal.trim().length() == pola.length()) return f.parse(tanggal.trim());
                } catch (ParseException ignored) {
                }
            }
        }
        throw new ParseException("Format tanggal tidak dikenal: " + tanggal, 0);
    }

    private static String tulis(Date d, String pola) {
        return new SimpleDateFormat(pola, Locale.US).format(d);
    }

    private static String indo(Date d) {
        return tulis(d, "dd") + " " + BULAN[Integer.parseInt(tulis(d, "M")) - 1] + " " + tulis(d, "yyyy");
    }

    private static String ubah(String tanggal, String pola) {
        try {
            return tulis(baca(tanggal), pola);
        } catch (ParseException e) {
            return tanggal == null ? "" : tanggal;
        }
    }

    /** Picker date dd-MM-yyyy to the backend's yyyy-MM-dd. */
    public static String tglToMysql(String tanggal) {
        return ubah(tanggal, "yyyy-MM-dd");
    }

    /** Backend date to the picker form dd-MM-yyyy. */
    public static String tglToInd5(String tanggal) throws ParseException {
        return tulis(baca(tanggal), "dd-MM-yyyy");
    }

    public static String tglFromSas(String tanggal) {
        return ubah(tanggal, "dd-MM-yyyy");
    }

    public static String tglFromSas2(String tanggal) {
        return ubah(tanggal, "dd-MM-yyyy HH:mm");
    }

    /** A date shown in words: "12 Mei 2018". */
    public static String tglToIndMellerix(String tanggal) {
        try {
            return indo(baca(tanggal));
        } catch (ParseException e) {
            return tanggal == null ? "" : tanggal;
        }
    }

    /** A picker date shown with its day: "Selasa, 01 Mei 2018". */
    public static String tglToInd4(String tanggal) throws ParseException {
        Date d = baca(tanggal);
        return HARI[Integer.parseInt(tulis(d, "u")) % 7] + ", " + indo(d);
    }

    /** A timestamp shown in words with its time: "01 Mei 2018 13:00". */
    public static String tglJamToInd(String tanggal) {
        try {
            return tglJamToInd4(tanggal);
        } catch (ParseException e) {
            return tanggal == null ? "" : tanggal;
        }
    }

    public static String tglJamToInd3(String tanggal) {
        return tglJamToInd(tanggal);
    }

    /** A date and a time written one after the other ("2018-05-0113:00:00"). */
    public static String tglJamToInd4(String tanggalJam) throws ParseException {
        Date d = baca(tanggalJam);
        return indo(d) + " " + tulis(d, "HH:mm");
    }

    public static String tglSekarang() {
        return tulis(new Date(), "dd-MM-yyyy");
    }

    public static String tglSekarang2() {
        return tulis(new Date(), "yyyy-MM-dd");
    }

    /** The time picker's HH:mm:00 to HH:mm. */
    public static String waktuToHi(String waktu) {
        return waktu != null && waktu.length() >= 5 ? waktu.substring(0, 5) : waktu;
    }

    public static Date strTodate(String s, String pola) {
        try {
            return new SimpleDateFormat(pola, Locale.US).parse(s);
        } catch (Exception e) {
            return new Date();
        }
    }

    public static String bodyToString(RequestBody body) {
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "";
        }
    }

    /** Alert status list; index 0 asks the user to choose, index k is sent as status k. */
    public static String[] dataStatusAlert() {
        return new String[]{"- Pilih Status -", "Aktif", "Tidak Aktif"};
    }

    /** The label of alert status code index + 1. */
    public static String dataStatusAlert(int index) {
        String[] status = dataStatusAlert();
        return index >= 0 && index + 1 < status.length ? status[index + 1] : "";
    }

    /** Price sources: 0 region only, 1 region and market, 2 market only; saved as position + 1. */
    public static String[] sumberHarga() {
        return new String[]{"Wilayah", "Wilayah dan Pasar", "Pasar"};
    }

    /** Price source filter; index 0 is every source, index k the source saved as k. */
    public static String[] sumberHarga2() {
        return new String[]{"Semua Sumber", "Wilayah", "Wilayah dan Pasar", "Pasar"};
    }

    /** Verification status filter: 0 not yet verified, 1 verified. */
    public static String[] statusPrice() {
        return new String[]{"Belum Diverifikasi", "Sudah Diverifikasi"};
    }

    public static String getExtension(File f) {
        String nama = f.getName();
        int titik = nama.lastIndexOf('.');
        return titik < 0 ? "" : nama.substring(titik + 1);
    }
}
