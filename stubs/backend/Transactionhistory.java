// Stand-in for the backend controller Komodita_Transactionhistory: a user's purchases and sales, and their lines.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Transactionhistory {

    private static final String C = "Komodita_Transactionhistory/";

    static void register(Backend b) {
        b.on(C + "get_transaction_history", (r, db) -> {
            String side = r.p("transaction_type").equals("sell") ? "seller_user_id" : "buyer_user_id";
            JSONArray a = new JSONArray();
            for (JSONObject p : db.rows("purchases")) {
                if (!p.optString(side).equals(r.p("user_id"))) continue;
                JSONObject ad = Db.pick(db.find("addresses", "address_id", p.optString("address_id")), "address_name", "address_text",
                        "district", "regency", "province", "postal_code", "phone");
                a.put(Db.pick(p, "purchase_date", "purchase_code", "total_amount", "status_date", "buyer_user_id", "seller_user_id",
                        "purchase_type")
                        .put("status_name", db.get("purchase_status", "id", p.optString("status"), "name"))
                        .put("buyer_full_name", db.get("users", "user_id", p.optString("buyer_user_id"), "name_full"))
                        .put("seller_full_name", db.get("users", "user_id", p.optString("seller_user_id"), "name_full"))
                        .put("buyer_address_type", ad.optString("address_name"))
                        .put("buyer_address", ad.optString("address_text") + ", " + db.get("districts", "id", ad.optString("district"), "name")
                                + ", " + db.get("regencies", "id", ad.optString("regency"), "name")
                                + ", " + db.get("provinces", "id", ad.optString("province"), "name"))
                        .put("buyer_postal_code", ad.optString("postal_code")).put("buyer_phone", ad.optString("phone")));
            }
            return Backend.ok(a);
        });
        b.on(C + "get_transaction_history_product", (r, db) -> {
            JSONObject p = db.find("purchases", "purchase_code", r.p("purchase_code"));
            if (p == null || !(p.optString("buyer_user_id").equals(r.p("username")) || p.optString("seller_user_id").equals(r.p("username")))) {
                return Backend.fail("Transaksi tidak ditemukan");
            }
            JSONArray lines = p.getJSONArray("lines"), a = new JSONArray();
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                a.put(Db.pick(l, "id_product", "quantity", "total_amount", "product_name", "amount", "store_name")
                        .put("product_image", l.optString("image")));
            }
            return Backend.ok(a);
        });
    }
}
