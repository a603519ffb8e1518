// Stand-in for the backend controller Komodita_Location_Combo: product search and the user's delivery addresses.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

final class LocationCombo {

    private static final String C = "Komodita_Location_Combo/";

    static void register(Backend b) {
        b.on(C + "getProductByKeyword", (r, db) -> {
            String kw = r.p("keyword").trim().toLowerCase(Locale.ROOT);
            JSONArray a = new JSONArray();
            for (JSONObject p : db.rows("products")) {
                JSONObject row = Product.row(db, p);
                if (p.optString("product_status").equals("1") && (row.optString("product_name") + " "
                        + row.optString("category_name")).toLowerCase(Locale.ROOT).contains(kw)) {
                    a.put(row);
                }
            }
            return Backend.ok(a);
        });
        b.on(C + "storeAddress", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject ad : db.rows("addresses")) {
                if (!ad.optString("user_id").equals(r.p("user_id"))) continue;
                a.put(Db.pick(ad, "address_id", "address_name", "province", "regency", "district", "address_text", "phone", "postal_code")
                        .put("prov_name", db.get("provinces", "id", ad.optString("province"), "name"))
                        .put("kab_name", db.get("regencies", "id", ad.optString("regency"), "name"))
                        .put("kec_name", db.get("districts", "id", ad.optString("district"), "name")));
            }
            return Backend.ok(a);
        });
    }
}
