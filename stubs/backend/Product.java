// Stand-in for the backend controller Komodita_Product: product lists, save, delete, and the product pictures as bytes.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class Product {

    private static final String C = "Komodita_Product/";
    /** The stored keys of a product; its pictures image, image_1 and image_2 are Base64. */
    static final String[] KEYS = {"id_product", "store_id", "id_category", "product_name", "unit", "amount", "min_order", "stock",
            "product_status", "product_type", "description", "created_at", "created_by", "product_ready_date", "planting_status",
            "planting_spacious", "planting_date", "harvest_prediction_date", "harvest_date", "latitude", "longitude", "image",
            "image_1", "image_2"};
    /** The keys save_product takes from its form fields; image, image_1 and image_2 come as file parts. */
    private static final String[] FIELDS = {"store_id", "id_category", "product_type", "product_name", "unit", "amount", "min_order",
            "stock", "product_status", "planting_status", "planting_spacious", "planting_date", "harvest_prediction_date",
            "harvest_date", "product_ready_date", "latitude", "longitude", "description"};

    static void register(Backend b) {
        b.on(C + "get_all_product", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject p : filter(db, r)) a.put(row(db, p));
            return Backend.ok(a);
        });
        b.on(C + "save_product", (r, db) -> {
            String id = r.p("id_product"), user = r.user();
            JSONObject s = db.find("stores", "store_id", r.p("store_id")), p = id.isEmpty() ? null : db.find("products", "id_product", id);
            if (s == null || !s.optString("username").equals(user)) return Backend.fail("Toko tidak ditemukan");
            if (!id.isEmpty() && p == null) return Backend.fail("Produk tidak ditemukan");
            if (p == null) {
                p = Db.obj("id_product", db.newId(), "created_at", Db.now("yyyy-MM-dd HH:mm:ss"), "created_by", user,
                        "image", "", "image_1", "", "image_2", "");
                db.rows("products").add(p);
            }
            for (String k : FIELDS) p.put(k, r.p(k));
            for (String k : new String[]{"image", "image_1", "image_2"}) {
                if (r.file(k) != null) p.put(k, Db.base64(r.file(k)));
            }
            return Backend.ok(Db.obj("id_product", p.optString("id_product")));
        });
        b.on(C + "delete_product", (r, db) -> {
            JSONObject p = db.find("products", "id_product", r.p("proID"));
            if (p == null) return Backend.fail("Produk tidak ditemukan");
            db.rows("products").remove(p);
            db.rows("carts").removeIf(c -> c.optString("id_product").equals(r.p("proID")) && c.optString("status").equals("1"));
            return Backend.ok();
        });
        b.on(C + "display_image", (r, db) -> {
            String img = db.get("products", "id_product", r.p("proID"), "image");
            return img.isEmpty() || img.equals("null") ? null : Base64.getMimeDecoder().decode(img);
        });
    }

    /** Products by proID, catID, stoID and proStatus; an empty parameter does not filter. */
    static List<JSONObject> filter(Db db, Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : db.rows("products")) {
            if (Db.match(r.p("proID"), p.optString("id_product")) && Db.match(r.p("catID"), p.optString("id_category"))
                    && Db.match(r.p("stoID"), p.optString("store_id")) && Db.match(r.p("proStatus"), p.optString("product_status"))) {
                out.add(p);
            }
        }
        return out;
    }

    /** A product as the lists give it: every stored key, with its category's and its store's names. */
    static JSONObject row(Db db, JSONObject p) throws Exception {
        String toko = p.optString("store_id");
        return Db.pick(p, KEYS).put("category_name", db.get("categories", "id_category", p.optString("id_category"), "name"))
                .put("store_name", db.get("stores", "store_id", toko, "name")).put("store_address", db.get("stores", "store_id", toko, "address"))
                .put("store_phone", db.get("stores", "store_id", toko, "mobile_phone"));
    }
}
