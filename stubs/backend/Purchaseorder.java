// Stand-in for the backend controller Komodita_Purchaseorder: cart and wishlist lines (one table) and the purchase.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A line of "carts": id_cart, type (cart or wishlist), status ("1" open, "2" bought), user_id, id_product, quantity. */
final class Purchaseorder {

    private static final String C = "Komodita_Purchaseorder/";

    static void register(Backend b) {
        b.on(C + "add_cart_wishlist", (r, db) -> {
            JSONObject data = r.json("data");
            String type = r.p("type"), user = r.user();
            double qty = Db.dbl(data.optString("qty"));
            if (!type.equals("cart") && !type.equals("wishlist")) return Backend.fail("Tipe tidak dikenal");
            if (db.user(user) == null) return Backend.fail("User tidak ditemukan");
            if (db.find("products", "id_product", data.optString("proID")) == null) return Backend.fail("Produk tidak ditemukan");
            if (qty <= 0) return Backend.fail("Jumlah harus lebih dari 0");
            JSONObject line = null;
            for (JSONObject c : r.p("force").equals("true") ? new ArrayList<JSONObject>() : db.rows("carts")) {
                if (open(c, user, type) && c.optString("id_product").equals(data.optString("proID"))) line = c;
            }
            if (line == null) {
                line = Db.obj("id_cart", db.newId(), "type", type, "status", "1", "user_id", user, "id_product", data.optString("proID"),
                        "quantity", "0", "date_added", Db.now("yyyy-MM-dd HH:mm:ss"), "purchase_code", "");
                db.rows("carts").add(line);
            }
            line.put("quantity", Db.num(Db.dbl(line.optString("quantity")) + qty));
            return Backend.ok(line.optString("id_cart"));
        });
        b.on(C + "get_cart_wishlist", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : db.rows("carts")) {
                JSONObject row = row(db, c);
                if (c.optString("user_id").equals(r.p("username")) && c.optString("type").equals(r.p("type"))
                        && Db.match(r.p("status"), c.optString("status")) && Db.match(r.p("cartID"), c.optString("id_cart"))
                        && Db.match(r.p("sellerID"), row.optString("seller"))) {
                    a.put(row);
                }
            }
            return Backend.ok(a);
        });
        b.on(C + "remove_cart_wishlist", (r, db) -> {
            JSONObject c = db.find("carts", "id_cart", r.p("wishID"));
            if (c == null || !open(c, r.p("username"), c.optString("type"))) return Backend.fail("Data tidak ditemukan");
            db.rows("carts").remove(c);
            return Backend.ok();
        });
        b.on(C + "wishlist_into_cart", (r, db) -> {
            JSONObject c = db.find("carts", "id_cart", r.p("wishID"));
            if (c == null || !open(c, r.p("username"), "wishlist")) return Backend.fail("Wishlist tidak ditemukan");
            double qty = Db.dbl(r.json("data").optString("qty"));
            c.put("type", "cart").put("date_added", Db.now("yyyy-MM-dd HH:mm:ss"));
            if (qty > 0) c.put("quantity", Db.num(qty));
            return Backend.ok("Produk dipindahkan ke keranjang");
        });
        b.on(C + "purchase", (r, db) -> {
            JSONObject data = r.json("data");
            String user = data.optString("username");
            JSONObject address = db.find("addresses", "address_id", data.optString("address_id"));
            if (db.user(user) == null) return Backend.fail("User tidak ditemukan");
            if (address == null || !address.optString("user_id").equals(user)) return Backend.fail("Alamat tidak ditemukan");
            Map<String, List<JSONObject>> bySeller = new LinkedHashMap<>();
            JSONArray details = data.optJSONArray("details");
            for (int i = 0; details != null && i < details.length(); i++) {
                JSONObject c = db.find("carts", "id_cart", details.getJSONObject(i).optString("id_cart"));
                if (c != null && open(c, user, "cart")) {
                    bySeller.computeIfAbsent(row(db, c).optString("seller"), k -> new ArrayList<>()).add(c);
                }
            }
            if (bySeller.isEmpty()) return Backend.fail("Keranjang kosong");
            JSONArray codes = new JSONArray();
            for (Map.Entry<String, List<JSONObject>> e : bySeller.entrySet()) {
                String code = "PO" + Db.now("yyyyMMdd") + db.newId(), date = Db.now("yyyy-MM-dd HH:mm:ss");
                JSONArray lines = new JSONArray();
                double total = 0;
                for (JSONObject c : e.getValue()) {
                    JSONObject row = row(db, c);
                    total += Db.dbl(row.optString("total"));
                    lines.put(Db.pick(row, "id_product", "product_name", "amount", "quantity", "store_name", "image")
                            .put("total_amount", row.optString("total")));
                    c.put("status", "2").put("purchase_code", code);
                }
                db.rows("purchases").add(Db.obj("purchase_code", code, "purchase_date", date, "status", "1", "status_date", date,
                        "buyer_user_id", user, "seller_user_id", e.getKey(), "address_id", address.optString("address_id"),
                        "purchase_type", data.optString("purchase_type"), "total_amount", Db.num(total), "lines", lines));
                db.notifikasi(e.getKey(), "Order", "Pesanan baru " + code, db.get("users", "user_id", user, "name_full")
                        + " memesan senilai Rp. " + Db.num(total), user, code);
                codes.put(code);
            }
            return Backend.ok(codes);
        });
    }

    private static boolean open(JSONObject c, String user, String type) {
        return c.optString("user_id").equals(user) && c.optString("type").equals(type) && c.optString("status").equals("1");
    }

    /** A line as the lists give it, priced at its product's current amount; seller is the product's owner. */
    static JSONObject row(Db db, JSONObject c) throws Exception {
        JSONObject p = db.find("products", "id_product", c.optString("id_product"));
        JSONObject o = Db.pick(p, "min_order", "product_name", "unit", "amount", "description", "image", "stock", "store_id");
        String seller = p == null ? "" : p.optString("created_by");
        for (String k : new String[]{"id_cart", "type", "status", "purchase_code", "user_id", "date_added", "quantity", "id_product"}) {
            o.put(k, c.optString(k));
        }
        return o.put("total", Db.num(Db.dbl(c.optString("quantity")) * Db.dbl(o.optString("amount"))))
                .put("seller", seller).put("seller_name", db.get("users", "user_id", seller, "name_full"))
                .put("store_name", db.get("stores", "store_id", o.optString("store_id"), "name"));
    }
}
