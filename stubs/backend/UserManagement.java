// Stand-in for the backend controller Mellerix_Core_Identity_UserManagement (login, profile, the other users), and hapusGcm.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

final class UserManagement {

    private static final String C = "Mellerix_Core_Identity_UserManagement/";

    static void register(Backend b) {
        b.on(C + "login", (r, db) -> {
            JSONObject u = db.user(r.p("username"));
            if (u == null || !u.optString("password").equals(r.p("password"))) {
                return Backend.fail("Username atau password salah");
            }
            JSONObject d = Db.pick(u, "user_id", "role", "role_name", "name_full", "user_alias", "user_avatar", "subrole", "district");
            return Backend.ok(d.put("token", UUID.randomUUID().toString()).put("session", UUID.randomUUID().toString())
                    .put("district_name", db.get("districts", "id", u.optString("district"), "name")));
        });
        b.on(C + "user", (r, db) -> {
            JSONObject u = db.user(r.p("user_id"));
            return u == null ? Backend.fail("User tidak ditemukan") : Backend.ok(profile(u));
        });
        b.on(C + "save", (r, db) -> {
            JSONObject data = r.json("user_data"), u = db.user(data.optString("user_id"));
            if (u == null) return Backend.fail("User tidak ditemukan");
            for (String k : new String[]{"name_full", "user_alias", "user_provinsi", "user_kota"}) {
                if (data.has(k)) u.put(k, data.optString(k));
            }
            if (r.file("image") != null) u.put("user_avatar", Db.base64(r.file("image")));
            return Backend.ok(profile(u));
        });
        b.on(C + "get_users", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject u : db.rows("users")) {
                if (!u.optString("user_id").equals(r.p("username"))) a.put(Db.pick(u, "user_id", "name_full", "role_name"));
            }
            return Backend.ok(a);
        });
        b.on("hapusGcm", (r, db) -> {
            JSONObject u = db.user(r.p("f_idUser"));
            return Db.obj("result", String.valueOf(u != null), "msg", u != null ? "Perangkat dilepas" : "User tidak ditemukan");
        });
    }

    private static JSONObject profile(JSONObject u) throws Exception {
        return Db.pick(u, "user_id", "name_full", "user_alias", "user_avatar", "user_provinsi", "user_kota");
    }
}
