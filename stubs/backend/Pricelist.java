// Stand-in for the backend controller Komodita_Pricelist: daily prices, their save, delete and verification, and units.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/** A price is the saved form plus pl_status ("0" not yet verified, "1" verified); its key is (pl_tanggal, pl_produk, pl_pasar). */
final class Pricelist {

    private static final String C = "Komodita_Pricelist/";

    static void register(Backend b) {
        b.on(C + "get_pricelist", (r, db) -> {
            JSONObject u = db.user(r.p("username"));
            String produk = r.p("produk").trim().toLowerCase(Locale.ROOT), status = r.p("status").replace("\"", "");
            String source = r.p("sumber_harga").equals("0") ? "" : r.p("sumber_harga");
            String district = u == null || u.optString("role").equalsIgnoreCase("member") ? "" : r.p("district");
            JSONArray a = new JSONArray();
            for (JSONObject p : db.rows("prices")) {
                if (Db.match(r.p("date"), p.optString("pl_tanggal")) && p.optString("pl_produk_text").toLowerCase(Locale.ROOT).contains(produk)
                        && (r.p("market").isEmpty() || r.p("market").equalsIgnoreCase(p.optString("pl_pasar_text")))
                        && Db.match(status, p.optString("pl_status")) && Db.match(source, p.optString("pl_sumber"))
                        && Db.match(district, p.optString("district"))) {
                    a.put(row(p));
                }
            }
            return Backend.ok(a);
        });
        b.on(C + "get_pricelist_detail", (r, db) -> {
            JSONObject p = find(db, r.p("date"), r.p("idCatalogue"), r.p("idMarket"));
            return p == null ? Backend.fail("Harga tidak ditemukan") : Backend.ok(row(p));
        });
        b.on(C + "delete_pricelist", (r, db) -> {
            JSONObject p = find(db, r.p("date"), r.p("idCatalogue"), r.p("idMarket"));
            if (p == null) return Backend.fail("Harga tidak ditemukan");
            db.rows("prices").remove(p);
            return Backend.ok();
        });
        b.on(C + "verifikasi", (r, db) -> {
            JSONObject u = db.user(r.p("username"));
            if (u == null || !u.optString("role").equalsIgnoreCase("verifikator")) return Backend.fail("Hanya verifikator");
            int n = 0;
            for (JSONObject p : db.rows("prices")) {
                if (p.optString("pl_tanggal").equals(r.p("tanggal")) && p.optString("pl_status").equals("0")
                        && Db.match(u.optString("district"), p.optString("district"))) {
                    verify(db, p, u);
                    n++;
                }
            }
            return Backend.ok(String.valueOf(n));
        });
        b.on(C + "verifikasi_item", (r, db) -> {
            JSONObject u = db.user(r.p("username")), p = find(db, r.p("tanggal"), r.p("id_catalogue"), r.p("id_market"));
            if (u == null || !u.optString("role").equalsIgnoreCase("verifikator")) return Backend.fail("Hanya verifikator");
            if (p == null) return Backend.fail("Harga tidak ditemukan");
            verify(db, p, u);
            return Backend.ok();
        });
        b.on(C + "get_md_unit", (r, db) -> Backend.ok(db.list("units", null, null, "unit_id", "name")));
        b.on(C + "save_pricelist", (r, db) -> {
            JSONObject form = r.json("form");
            String user = r.user();
            String date = form.optString("pl_tanggal"), market = form.optString("pl_pasar");
            if (db.user(user) == null) return Backend.fail("User tidak ditemukan");
            if (date.isEmpty() || form.optString("pl_produk").isEmpty() || market.isEmpty()) return Backend.fail("Data harga belum lengkap");
            if (form.optString("action").equals("U")) db.rows("prices").remove(find(db, date, form.optString("pricelist_id"), market));
            db.rows("prices").remove(find(db, date, form.optString("pl_produk"), market));
            db.rows("prices").add(Db.copy(form).put("pl_status", "0").put("created_by", user));
            return Backend.ok();
        });
    }

    private static JSONObject find(Db db, String date, String catalogue, String market) {
        for (JSONObject p : db.rows("prices")) {
            if (p.optString("pl_tanggal").equals(date) && p.optString("pl_produk").equals(catalogue) && p.optString("pl_pasar").equals(market)) {
                return p;
            }
        }
        return null;
    }

    /** Marks a price verified and tells the user who entered it (a "Harga" notification naming its date). */
    private static void verify(Db db, JSONObject p, JSONObject u) throws Exception {
        p.put("pl_status", "1");
        db.notifikasi(p.optString("created_by"), "Harga", "Harga diverifikasi", p.optString("pl_produk_text") + " "
                + "- tanggal " + p.optString("pl_tanggal"), u.optString("user_id"), p.optString("pl_tanggal"));
    }

    private static JSONObject row(JSONObject p) throws Exception {
        return Db.pick(p, "pl_tanggal", "pl_pasar", "pl_pasar_text", "pl_produk", "pl_produk_text", "pl_komoditas", "pl_kategori",
                "pl_kategori_text", "pl_unit", "pl_unit_text", "pl_harga", "pl_volume", "pl_harga_satuan", "pl_sumber", "pl_status",
                "province", "regency", "district", "province_name", "regency_name", "district_name", "created_by")
                .put("pl_komodita_text", p.optString("pl_komoditas_text"));
    }
}
