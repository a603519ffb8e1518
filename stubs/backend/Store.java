// Stand-in for the backend controller Komodita_Store: shops, their details and their save with a picture.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {

    private static final String C = "Komodita_Store/";
    /** Form field of save_store, then the store's key. */
    private static final String[][] FIELDS = {{"stoName", "name"}, {"stoAddress", "address"}, {"stoPostcode", "post_code"},
            {"stoPhone", "mobile_phone"}, {"province", "province"}, {"regency", "regency"}, {"district", "district"},
            {"village", "village"}, {"latitude", "latitude"}, {"longitude", "longitude"}};

    static void register(Backend b) {
        b.on(C + "get_store", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject s : db.rows("stores")) {
                boolean in = true;
                for (String k : new String[]{"province", "regency", "district", "village", "username"}) {
                    in &= Db.match(r.p(k), s.optString(k));
                }
                if (in) a.put(row(db, s));
            }
            return Backend.ok(a);
        });
        b.on(C + "get_detail_store", (r, db) -> {
            JSONObject s = db.find("stores", "store_id", r.p("stoID"));
            return s == null ? Backend.fail("Toko tidak ditemukan") : Backend.ok(row(db, s));
        });
        b.on(C + "save_store", (r, db) -> {
            String id = r.p("stoID"), user = r.user();
            JSONObject s = id.isEmpty() ? null : db.find("stores", "store_id", id);
            if (!id.isEmpty() && s == null) return Backend.fail("Toko tidak ditemukan");
            if (db.user(user) == null) return Backend.fail("User tidak ditemukan");
            if (s == null) {
                s = Db.obj("store_id", db.newId(), "username", user, "image", "", "created_at", Db.now("yyyy-MM-dd HH:mm:ss"));
                db.rows("stores").add(s);
            }
            for (String[] f : FIELDS) s.put(f[1], r.p(f[0]));
            if (r.file("image") != null) s.put("image", Db.base64(r.file("image")));
            return Backend.ok(Db.obj("store_id", s.optString("store_id")));
        });
    }

    /** The stored store with store_name beside name, and the marker icon of its first product's category. */
    private static JSONObject row(Db db, JSONObject s) throws Exception {
        JSONObject o = Db.copy(s).put("store_name", s.optString("name"));
        JSONObject p = db.find("products", "store_id", s.optString("store_id"));
        return o.put("category_image", p == null ? "" : db.get("categories", "id_category", p.optString("id_category"), "image"));
    }
}
