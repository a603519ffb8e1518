// Stand-in for the backend controller Komodita_Pertanian: planting and harvest area records, one in detail, and saving one.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** A record: date, id_villages, id_category, planting/harvest dates, planting_spacious and harvest_spacious (ha), latitude, longitude. */
final class Pertanian {

    private static final String C = "Komodita_Pertanian/";

    static void register(Backend b) {
        b.on(C + "get_pertanian_detail", (r, db) -> {
            for (JSONObject p : db.rows("luas_tanam")) {
                if (p.optString("date").equals(r.p("date")) && p.optString("id_villages").equals(r.p("idVillage"))
                        && p.optString("id_category").equals(r.p("idCategory"))) {
                    return Backend.ok(row(db, p));
                }
            }
            return Backend.fail("Data tidak ditemukan");
        });
        b.on(C + "get_pertanian", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : db.rows("luas_tanam")) {
                boolean panen = !p.optString("harvest_date").isEmpty();
                if (r.p("status").equals("1") && panen || r.p("status").equals("2") && !panen) continue;
                a.put(row(db, p));
            }
            return Backend.ok(a);
        });
        b.on(C + "save_pertanian", (r, db) -> {
            JSONObject d = r.json("datas"), u = db.user(r.user());
            if (u == null) return Backend.fail("User tidak ditemukan");
            if (db.find("villages", "id", d.optString("id_villages")) == null || db.find("categories", "id_category", d.optString("id_category")) == null
                    || d.optString("date").isEmpty() || d.optString("planting_date").isEmpty()) {
                return Backend.fail("Data luas tanam belum lengkap");
            }
            JSONObject p = Db.pick(d, "date", "id_villages", "id_category", "planting_date", "harvest_prediction_date", "harvest_date",
                    "planting_spacious", "harvest_spacious", "latitude", "longitude").put("created_by", u.optString("user_id"));
            db.rows("luas_tanam").removeIf(x -> x.optString("date").equals(p.optString("date"))
                    && x.optString("id_villages").equals(p.optString("id_villages")) && x.optString("id_category").equals(p.optString("id_category")));
            db.rows("luas_tanam").add(p);
            return Backend.ok();
        });
    }

    static JSONObject row(Db db, JSONObject p) throws Exception {
        String vil = p.optString("id_villages"), dis = db.get("villages", "id", vil, "district");
        String reg = db.get("districts", "id", dis, "regency"), prov = db.get("regencies", "id", reg, "province");
        return Db.pick(p, "date", "id_villages", "id_category", "planting_date", "harvest_prediction_date", "harvest_date",
                "planting_spacious", "harvest_spacious", "latitude", "longitude", "created_by")
                .put("id_district", dis).put("id_regency", reg).put("id_province", prov)
                .put("village_name", db.get("villages", "id", vil, "name")).put("district_name", db.get("districts", "id", dis, "name"))
                .put("regency_name", db.get("regencies", "id", reg, "name")).put("province_name", db.get("provinces", "id", prov, "name"))
                .put("category_name", db.get("categories", "id_category", p.optString("id_category"), "name"));
    }
}
