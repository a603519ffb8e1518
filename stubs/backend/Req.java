// Stand-in for the app's REST backend: one request's parameters, as the app sends them.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Query pairs (empty names skipped; percent-decoding only, except "form" and "market", which are
 * URLEncoder output where '+' is a space), then the fields and file parts of a multipart body
 * (form-data or mixed) or the pairs of a form-urlencoded body.
 */
public class Req {

    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Req(String query, String contentType, byte[] body) {
        pairs(query, false);
        String type = String.valueOf(contentType);
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && m.find()) {
            multipart(body, m.group(1));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            pairs(new String(body, StandardCharsets.ISO_8859_1), true);
        }
    }

    /** The value sent for k, or "". */
    String p(String k) {
        String v = params.get(k);
        return v == null ? "" : v;
    }

    /** The JSON object sent as k; an empty object when absent or cut short. */
    JSONObject json(String k) {
        try {
            return new JSONObject(p(k));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    byte[] file(String k) {
        return files.get(k);
    }

    /** The user the app names (username). */
    String user() {
        return p("username");
    }

    private void pairs(String s, boolean form) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq), form);
            if (k.isEmpty()) continue;
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(k, decode(v, form || k.equals("form") || k.equals("market")));
        }
    }

    /** Percent-decoding that leaves a '%' without two hex digits as it is. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi = i + 2 < s.length() && c == '%' ? Character.digit(s.charAt(i + 1), 16) : -1;
            int lo = hi >= 0 ? Character.digit(s.charAt(i + 2), 16) : -1;
            if (lo >= 0) {
                out.write(hi * 16 + lo);
                i += 2;
            } else if (plusIsSpace && c == '+') {
                out.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void multipart(byte[] body, String boundary) {
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        Pattern name = Pattern.compile("[;\\s]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        int i = s.indexOf(delim);
        while (i >= 0 && !s.startsWith("--", i + delim.length())) {
            int start = s.indexOf("\r\n", i) + 2, end = s.indexOf("\r\n" + delim, start), head = s.indexOf("\r\n\r\n", start);
            if (start < 2 || end < 0 || head < 0 || head > end) break;
            String headers = s.substring(start, head);
            byte[] content = s.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            Matcher n = name.matcher(headers);
            if (n.find()) {
                if (file.matcher(headers).find()) files.put(n.group(1), content);
                else params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            i = end + 2;
        }
    }
}
