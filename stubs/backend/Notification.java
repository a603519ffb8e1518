// Stand-in for the backend controller Komodita_Notification: the notifications recorded for a user.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class Notification {

    static void register(Backend b) {
        b.on("Komodita_Notification/get_notification", (r, db) -> {
            JSONArray a = new JSONArray();
            List<JSONObject> rows = db.rows("notifications");
            for (int i = rows.size() - 1; i >= 0; i--) {
                JSONObject n = rows.get(i);
                if (!r.user().isEmpty() && n.optString("send_to").equals(r.user())) a.put(Db.copy(n));
            }
            return Backend.ok(a);
        });
    }
}
