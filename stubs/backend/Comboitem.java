// Stand-in for the backend controller Komodita_Comboitem: region, market and catalogue pick lists.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Comboitem {

    private static final String C = "Komodita_Comboitem/";

    static void register(Backend b) {
        b.on(C + "combo_provinces", (r, db) -> Backend.ok(db.list("provinces", null, null, "id", "name")));
        b.on(C + "combo_regencies", (r, db) -> Backend.ok(db.list("regencies", "province", r.p("province"), "id", "name")));
        b.on(C + "combo_districts", (r, db) -> Backend.ok(db.list("districts", "regency", r.p("regency"), "id", "name")));
        b.on(C + "combo_villages", (r, db) -> Backend.ok(db.list("villages", "district", r.p("district"), "id", "name")));
        b.on(C + "combo_market", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject m : db.rows("markets")) {
                String dis = m.optString("district"), reg = db.get("districts", "id", dis, "regency");
                if (Db.match(r.p("district"), dis) && Db.match(r.p("regency"), reg)
                        && Db.match(r.p("province"), db.get("regencies", "id", reg, "province"))
                        && (r.p("village").isEmpty() || dis.equals(db.get("villages", "id", r.p("village"), "district")))) {
                    a.put(Db.pick(m, "market_id", "market_name", "market_type", "district"));
                }
            }
            return Backend.ok(a);
        });
        b.on(C + "combo_ctlgcat_byrole", (r, db) -> {
            if (db.user(r.p("userid")) == null) return Backend.fail("User tidak ditemukan");
            JSONArray a = new JSONArray();
            for (JSONObject c : db.rows("categories")) {
                if (hasCatalogue(db, c.optString("id_category"))) a.put(Db.pick(c, "id_category", "name"));
            }
            return Backend.ok(a);
        });
        b.on(C + "combo_ctlgsubcat_byrole", (r, db) -> db.user(r.p("userid")) == null ? Backend.fail("User tidak ditemukan")
                : Backend.ok(db.list("subcategories", "id_category", r.p("category"), "id_sub_category", "name")));
        b.on(C + "combo_ctlg_byrole", (r, db) -> db.user(r.p("userid")) == null ? Backend.fail("User tidak ditemukan")
                : Backend.ok(db.list("catalogue", "id_sub_category", r.p("subcategory"), "id_catalogue", "catalogue_name", "unit")));
        b.on(C + "combo_products", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : Product.filter(db, r)) a.put(Db.pick(p, "id_product", "product_name"));
            return Backend.ok(a);
        });
        b.on(C + "combo_product_categories", (r, db) -> {
            JSONArray a = new JSONArray();
            boolean root = r.p("catParent").isEmpty();
            for (JSONObject c : db.rows(root ? "categories" : "subcategories")) {
                if (root || c.optString("id_category").equals(r.p("catParent"))) {
                    a.put(Db.obj("id_category", c.optString(root ? "id_category" : "id_sub_category"), "category_name", c.optString("name")));
                }
            }
            return Backend.ok(a);
        });
    }

    private static boolean hasCatalogue(Db db, String category) {
        for (JSONObject s : db.rows("subcategories")) {
            if (s.optString("id_category").equals(category) && db.find("catalogue", "id_sub_category", s.optString("id_sub_category")) != null) {
                return true;
            }
        }
        return false;
    }
}
