// Stand-in for the backend controller Komodita_Broadcast: broadcasts addressed to a user, one in detail, and sending one.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/** A broadcast: id_broadcast, judul, konten, tanggal, created_by, penerima (an array of user ids; empty = everyone). */
final class Broadcast {

    private static final String C = "Komodita_Broadcast/";

    static void register(Backend b) {
        b.on(C + "get_broadcast", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject br : db.rows("broadcasts")) {
                JSONArray to = br.optJSONArray("penerima");
                boolean mine = to == null || to.length() == 0 || br.optString("created_by").equals(r.p("username"));
                for (int i = 0; !mine && i < to.length(); i++) mine = to.optString(i).equals(r.p("username"));
                if (mine) a.put(row(db, br));
            }
            return Backend.ok(a);
        });
        b.on(C + "get_detail_broadcast", (r, db) -> {
            JSONObject br = db.find("broadcasts", "id_broadcast", r.p("id_broadcast"));
            if (br == null) return Backend.fail("Broadcast tidak ditemukan");
            JSONArray to = br.optJSONArray("penerima");
            StringBuilder names = new StringBuilder();
            for (int i = 0; to != null && i < to.length(); i++) {
                names.append(i > 0 ? ", " : "").append(db.get("users", "user_id", to.optString(i), "name_full"));
            }
            return Backend.ok(new JSONArray().put(row(db, br).put("konten", br.optString("konten"))
                    .put("penerima", names.length() == 0 ? "Semua" : names.toString())));
        });
        b.on(C + "save_broadcast", (r, db) -> {
            JSONObject d = r.json("datas"), u = db.user(r.user());
            if (u == null) return Backend.fail("User tidak ditemukan");
            if (d.optString("judul").trim().isEmpty() || d.optString("konten").trim().isEmpty()) {
                return Backend.fail("Judul dan isi broadcast harus diisi");
            }
            boolean semua = d.optString("select_all").equals("1");
            JSONArray pilih = d.optJSONArray("penerima"), to = new JSONArray(), kirim = new JSONArray();
            for (JSONObject x : db.rows("users")) {
                String id = x.optString("user_id");
                boolean dipilih = false;
                for (int i = 0; !semua && pilih != null && i < pilih.length(); i++) dipilih |= pilih.optString(i).equals(id);
                if (dipilih) to.put(id);
                if ((semua || dipilih) && !id.equals(u.optString("user_id"))) kirim.put(id);
            }
            if (!semua && to.length() == 0) return Backend.fail("Penerima belum dipilih");
            JSONObject br = Db.obj("id_broadcast", db.newId(), "judul", d.optString("judul"), "konten", d.optString("konten"),
                    "tanggal", Db.now("yyyy-MM-dd HH:mm:ss"), "created_by", u.optString("user_id"), "penerima", to);
            db.rows("broadcasts").add(br);
            for (int i = 0; i < kirim.length(); i++) {
                db.notifikasi(kirim.optString(i), "Broadcast", br.optString("judul"), br.optString("konten"), u.optString("user_id"), br.optString("id_broadcast"));
            }
            return Backend.ok(br.optString("id_broadcast"));
        });
    }

    private static JSONObject row(Db db, JSONObject br) throws Exception {
        return Db.pick(br, "id_broadcast", "judul", "tanggal", "created_by")
                .put("full_name", db.get("users", "user_id", br.optString("created_by"), "name_full"));
    }
}
