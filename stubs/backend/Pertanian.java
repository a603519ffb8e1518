// Stand-in for the backend controller Komodita_Pertanian: one planting and harvest area record in detail.
package backend;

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
