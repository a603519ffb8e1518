// Stand-in for the backend controller Komodita_Alert: alerts, their types and levels, and sending or updating one.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Alert {

    private static final String C = "Komodita_Alert/";
    static final String[] KEYS = {"id_alert", "alert_name", "alert_level_name", "id_alert_catalogue", "id_alert_level",
            "alert_latitude", "alert_longitude", "status_active", "created_by", "id_province", "id_regency", "id_district",
            "id_village", "start_date", "end_date", "start_time", "end_time", "province", "regency", "district", "village"};

    static void register(Backend b) {
        b.on(C + "get_alert", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject al : db.rows("alerts")) {
                if (Db.match(r.p("username"), al.optString("created_by"))
                        && (r.p("date_from").isEmpty() || al.optString("end_date").compareTo(r.p("date_from")) >= 0)
                        && (r.p("date_to").isEmpty() || al.optString("start_date").compareTo(r.p("date_to")) <= 0)) {
                    a.put(Db.pick(al, KEYS));
                }
            }
            return Backend.ok(a);
        });
        b.on(C + "get_detail_alert", (r, db) -> {
            JSONObject al = db.find("alerts", "id_alert", r.p("idAlert"));
            return al == null ? Backend.fail("Alert tidak ditemukan") : Backend.ok(Db.pick(al, KEYS));
        });
        b.on(C + "get_md_alert", (r, db) -> Backend.ok(db.list("alert_types", null, null, "id_alert", "alert_name")));
        b.on(C + "get_md_alert_level", (r, db) ->
                Backend.ok(db.list("alert_levels", null, null, "id_alert_level", "alert_status", "alert_level")));
        b.on(C + "save_alert", (r, db) -> {
            JSONObject d = r.json("datas"), u = db.user(r.user());
            JSONObject type = db.find("alert_types", "id_alert", d.optString("id_alert_catalogue"));
            JSONObject level = db.find("alert_levels", "id_alert_level", d.optString("id_alert_level"));
            if (u == null) return Backend.fail("User tidak ditemukan");
            if (type == null || level == null || Db.dbl(d.optString("status_active")) < 1 || d.optString("start_date").isEmpty()) {
                return Backend.fail("Data alert belum lengkap");
            }
            JSONObject v = nearestVillage(db, u.optString("district"), Db.dbl(d.optString("alert_latitude")), Db.dbl(d.optString("alert_longitude")));
            String dis = v.optString("district"), reg = db.get("districts", "id", dis, "regency"), prov = db.get("regencies", "id", reg, "province");
            JSONObject old = db.find("alerts", "id_alert", d.optString("id_alert"));
            JSONObject al = Db.pick(d, KEYS).put("id_alert", old == null ? db.newId() : old.optString("id_alert")).put("created_by", u.optString("user_id"))
                    .put("status_active", String.valueOf((int) Db.dbl(d.optString("status_active"))))
                    .put("alert_name", type.optString("alert_name")).put("alert_level_name", level.optString("alert_status"))
                    .put("id_province", prov).put("id_regency", reg).put("id_district", dis).put("id_village", v.optString("id"))
                    .put("province", db.get("provinces", "id", prov, "name")).put("regency", db.get("regencies", "id", reg, "name"))
                    .put("district", db.get("districts", "id", dis, "name")).put("village", v.optString("name"));
            if (old == null) db.rows("alerts").add(al);
            else db.rows("alerts").set(db.rows("alerts").indexOf(old), al);
            for (JSONObject x : db.rows("users")) {
                if (!x.optString("user_id").equals(u.optString("user_id"))) {
                    db.notifikasi(x.optString("user_id"), "Alert", al.optString("alert_name"), "Level " + al.optString("alert_level_name")
                            + " di " + al.optString("village"), u.optString("user_id"), al.optString("id_alert"));
                }
            }
            return Backend.ok(al.optString("id_alert"));
        });
    }

    /** The village nearest to the point, among those of the user's district when it has any. */
    private static JSONObject nearestVillage(Db db, String district, double lat, double lng) {
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        boolean own = db.find("villages", "district", district) != null;
        for (JSONObject v : db.rows("villages")) {
            double dLat = v.optDouble("latitude") - lat, dLng = v.optDouble("longitude") - lng, dist = dLat * dLat + dLng * dLng;
            if ((!own || v.optString("district").equals(district)) && dist < bestD) {
                best = v;
                bestD = dist;
            }
        }
        return best;
    }
}
