// Stand-in for the backend controller Komodita_Message: chat rooms between two users and their messages.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A room: id_room, user_a, user_b. A message: id_message, id_room, username (sender), message, created_at (yyyyMMddHHmmss). */
final class Message {

    private static final String C = "Komodita_Message/";

    static void register(Backend b) {
        b.on(C + "get_message_room", (r, db) -> {
            JSONArray a = new JSONArray();
            for (JSONObject m : db.rows("messages")) {
                if (m.optString("id_room").equals(r.p("id_room"))) {
                    a.put(Db.pick(m, "username", "message", "created_at", "id_room").put("id_message", Long.parseLong(m.optString("id_message"))));
                }
            }
            return Backend.ok(a);
        });
        b.on(C + "save_message", (r, db) -> {
            JSONObject d = r.json("datas");
            String user = r.user(), to = d.optString("penerima");
            JSONObject room = db.find("rooms", "id_room", d.optString("id_room"));
            if (db.user(user) == null) return Backend.fail("User tidak ditemukan");
            for (JSONObject x : db.rows("rooms")) {
                String ua = x.optString("user_a"), ub = x.optString("user_b");
                if (room == null && (ua.equals(user) && ub.equals(to) || ua.equals(to) && ub.equals(user))) room = x;
            }
            if (room == null) {
                if (db.user(to) == null || to.equals(user)) return Backend.fail("Penerima tidak ditemukan");
                room = Db.obj("id_room", db.newId(), "user_a", user, "user_b", to);
                db.rows("rooms").add(room);
            }
            db.rows("messages").add(Db.obj("id_message", db.newId(), "id_room", room.optString("id_room"), "username", user,
                    "message", d.optString("message"), "created_at", Db.now("yyyyMMddHHmmss")));
            db.notifikasi(room.optString(room.optString("user_a").equals(user) ? "user_b" : "user_a"), "Chat",
                    "Pesan dari " + db.get("users", "user_id", user, "name_full"), d.optString("message"), user, room.optString("id_room"));
            return new JSONObject().put("success", true).put("messages", new JSONArray().put(room.optString("id_room")));
        });
        b.on(C + "get_room", (r, db) -> {
            List<JSONObject> rooms = new ArrayList<>();
            for (JSONObject x : db.rows("rooms")) {
                String ua = x.optString("user_a"), ub = x.optString("user_b"), other = ua.equals(r.user()) ? ub : ua;
                JSONObject last = null;
                for (JSONObject m : db.rows("messages")) if (m.optString("id_room").equals(x.optString("id_room"))) last = m;
                if ((ua.equals(r.user()) || ub.equals(r.user())) && last != null) {
                    rooms.add(Db.pick(last, "id_room", "message", "created_at").put("id_user", other)
                            .put("name", db.get("users", "user_id", other, "name_full")));
                }
            }
            rooms.sort((x, y) -> y.optString("created_at").compareTo(x.optString("created_at")));
            return Backend.ok(new JSONArray(rooms));
        });
    }
}
