/*
 * Checks RbHelper's date and rupiah conversions with fixed inputs. Every date case goes through
 * RbHelper's private baca, which tries FORMAT_MASUK in order. It parses only a pattern whose
 * length equals the trimmed input and, with lenient parsing off, skips any pattern that fails.
 */
package com.mellerix.ercode.komoditas.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RbHelperTest {

    @Test
    public void pickerDatesGoToTheBackendFormAndBack() throws Exception {
        assertEquals("2018-03-05", RbHelper.tglToMysql("05-03-2018"));
        assertEquals("05-03-2018", RbHelper.tglToInd5("2018-03-05"));
        assertEquals("2018-03-05", RbHelper.tglToMysql(RbHelper.tglToInd5("2018-03-05")));
        assertEquals(RbHelper.tglSekarang2(), RbHelper.tglToMysql(RbHelper.tglSekarang()));
        assertEquals("05-03-2018", RbHelper.tglFromSas("2018-03-05"));
        // The text is 13 characters long and no pattern in FORMAT_MASUK has that length. So baca
        // throws, and ubah returns the input unchanged.
        assertEquals("bukan tanggal", RbHelper.tglToMysql("bukan tanggal"));
        assertEquals("13:05", RbHelper.waktuToHi("13:05:00"));
    }

    @Test
    public void backendDatesAreShownInIndonesian() throws Exception {
        assertEquals("12 Mei 2018", RbHelper.tglToIndMellerix("2018-05-12"));
        // yyyy-MM-dd is also 10 characters but fails on "01-05-2018", so dd-MM-yyyy reads it. For
        // a Tuesday "u" gives 2, and 2 % 7 picks HARI[2], "Selasa".
        assertEquals("Selasa, 01 Mei 2018", RbHelper.tglToInd4("01-05-2018"));
        // The joined string is 18 characters, which matches "yyyy-MM-ddHH:mm:ss".
        assertEquals("01 Mei 2018 13:00", RbHelper.tglJamToInd4("2018-05-01" + "13:00:00"));
        assertEquals("01 Desember 2018 07:30", RbHelper.tglJamToInd("2018-12-01 07:30:00"));
        assertEquals("01-05-2018 13:05", RbHelper.tglFromSas2("20180501130500"));
        assertEquals("", RbHelper.tglToIndMellerix(""));
        assertEquals("2018-05-01 13:05:09", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(RbHelper.strTodate("20180501130509", "yyyyMMddHHmmss")));
    }

    @Test
    public void rupiahIsGroupedByThousands() {
        assertEquals("15.000", RbHelper.toRupiahFormat2("15000"));
        // String.valueOf gives "30000.0". The pattern "#,##0.##" drops a zero fraction, so only
        // the grouped whole part is left.
        assertEquals("30.000", RbHelper.toRupiahFormat2(String.valueOf(30000.0)));
        assertEquals("1.234.567,5", RbHelper.toRupiahFormat2("1234567.5"));
        // The text "null" makes new BigDecimal throw NumberFormatException, so it comes back as it
        // was. A null reference would give "0" instead.
        assertEquals("null", RbHelper.toRupiahFormat2("null"));
    }
}
