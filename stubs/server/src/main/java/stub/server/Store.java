// Stand-in for the hospital server's database: records per kind kept in memory, seeded from seed.json.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every kind (patient, doctor, branch, sugar, pressure ...) is a list of flat JSON objects. Replies are
 * built by {@link #view}, which shapes a flat object into the fields of one app bean, as listed in
 * beans.txt (field=type, s string, i int, l long, f float, b boolean, d date, o:X object, a:X list).
 */
public class Store {

    final Map<String, List<JsonObject>> kinds = new LinkedHashMap<>();
    final JsonObject settings = new JsonObject();
    final Map<String, Map<String, String>> beans = new HashMap<>();
    private long nextId = 1000;

    Store(File seed) throws Exception {
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray() && !"settings".equals(e.getKey())) {
                for (JsonElement r : e.getValue().getAsJsonArray()) add(e.getKey(), r.getAsJsonObject());
            } else if (e.getValue().isJsonObject() && "settings".equals(e.getKey())) {
                for (Map.Entry<String, JsonElement> s : e.getValue().getAsJsonObject().entrySet()) settings.add(s.getKey(), s.getValue());
            }
        }
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/beans.txt"), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            while ((n = r.read(buf)) > 0) sb.append(buf, 0, n);
            for (String line : sb.toString().split("\n")) {
                String[] parts = line.trim().split(" ");
                if (parts.length < 2) continue;
                Map<String, String> f = new LinkedHashMap<>();
                for (int i = 1; i < parts.length; i++) f.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
                beans.put(parts[0], f);
            }
        }
    }

    // ---- records ----

    synchronized List<JsonObject> list(String kind) {
        List<JsonObject> l = kinds.get(kind);
        if (l == null) kinds.put(kind, l = new ArrayList<>());
        return l;
    }

    synchronized JsonObject add(String kind, JsonObject rec) {
        if (!rec.has("id")) rec.addProperty("id", String.valueOf(newId()));
        list(kind).add(rec);
        return rec;
    }

    synchronized long newId() {
        return nextId++;
    }

    synchronized JsonObject find(String kind, String key, String value) {
        if (value == null) return null;
        for (JsonObject o : list(kind)) if (value.equals(str(o, key))) return o;
        return null;
    }

    synchronized List<JsonObject> findAll(String kind, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(kind)) if (value == null || value.equals(str(o, key))) out.add(o);
        return out;
    }

    synchronized boolean remove(String kind, String id) {
        JsonObject o = find(kind, "id", id);
        return o != null && list(kind).remove(o);
    }

    String str(String settingKey) {
        return str(settings, settingKey);
    }

    static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isNumber()) {
                double d = p.getAsDouble();
                return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : p.getAsString();
            }
            return p.getAsString();
        }
        return e.toString();
    }

    static String str(JsonObject o, String key, String def) {
        String s = str(o, key);
        return s == null || s.isEmpty() ? def : s;
    }

    static double num(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    // ---- patients ----

    /** The patient a record belongs to, by uid, uhid, pihid, patientid or uh_id. */
    synchronized JsonObject patientOf(Map<String, String> p) {
        JsonObject o = null;
        if (p.get("uhid") != null) o = find("patient", "uhid", p.get("uhid"));
        if (o == null && p.get("uh_id") != null) o = find("patient", "uhid", p.get("uh_id"));
        if (o == null && p.get("pihid") != null) o = find("patient", "uhid", p.get("pihid"));
        if (o == null && p.get("uid") != null) o = find("patient", "uid", p.get("uid"));
        if (o == null && p.get("patientid") != null) o = find("patient", "uid", p.get("patientid"));
        return o;
    }

    synchronized JsonObject patientOf(JsonObject rec) {
        Map<String, String> m = new HashMap<>();
        for (String k : new String[]{"uhid", "uh_id", "pihid", "uid", "patientid"}) if (str(rec, k) != null && !str(rec, k).isEmpty()) m.put(k, str(rec, k));
        // a record of a stay the patient has since left finds him as he was in that stay
        for (String k : new String[]{"uhid", "uh_id", "pihid"}) {
            JsonObject stay = m.containsKey(k) && find("patient", "uhid", m.get(k)) == null ? find("stay", "uhid", m.get(k)) : null;
            if (stay != null) return stay;
        }
        return patientOf(m);
    }

    /** A patient's glucose warning limits, before and after meals: low and high. */
    static final String[] LIMITS = {"yjcqsmall", "yjcqbig", "yjchsmall", "yjchbig"};

    /**
     * A warning limit of the patient as set (seeded or saved from 设置预警), else the one it is judged by until the user
     * sets it: 3.9-7.0 before and 3.9-10.0 after meals.
     */
    static String limit(JsonObject p, String key) {
        String def = key.endsWith("small") ? "3.9" : key.startsWith("yjcq") ? "7.0" : "10.0";
        JsonElement e = p == null ? null : p.get(key);
        String v = e == null || !e.isJsonPrimitive() ? "" : e.getAsString().trim(); // as written: 7.0 stays 7.0
        return Double.isNaN(num(v, Double.NaN)) ? def : v;
    }

    /** A patient's fields under every name the beans use, plus department, doctor and hospital names. */
    synchronized JsonObject flatPatient(JsonObject p) {
        JsonObject f = new JsonObject();
        if (p == null) return f;
        for (Map.Entry<String, JsonElement> e : p.entrySet()) if (!"id".equals(e.getKey())) f.add(e.getKey(), e.getValue());
        String uhid = str(p, "uhid"), uid = str(p, "uid");
        for (String k : LIMITS) f.addProperty(k, limit(p, k));
        f.addProperty("uh_id", uhid);
        f.addProperty("pihid", uhid);
        f.addProperty("zyid", uhid); // the stay, which a chat of the patient in hospital is kept under
        f.addProperty("patientid", uid);
        f.addProperty("patientName", str(p, "name"));
        f.addProperty("pantientname", str(p, "name"));
        f.addProperty("patientHISId", str(p, "inhosnumber"));
        f.addProperty("phone", str(p, "mobile"));
        f.addProperty("username", str(p, "mobile"));
        JsonObject ks = find("branch", "ksid", str(p, "ksid"));
        if (ks != null) f.addProperty("ksname", str(ks, "ksname"));
        JsonObject doc = find("doctor", "doctid", str(p, "doctid"));
        if (doc != null) {
            f.addProperty("doctname", str(doc, "doctname"));
            f.addProperty("doctrole", str(doc, "doctrole"));
        }
        JsonObject h = find("hospital", "hospitalid", str(p, "hospitalid"));
        if (h != null) f.addProperty("hospitalname", str(h, "hospitalname"));
        // Objects the patient has only in some states are left out unless a record sets them.
        for (String k : new String[]{"oldDoctor", "oldHospital", "chatroom", "callOnDoctor"}) f.add("@" + k, com.google.gson.JsonNull.INSTANCE);
        if ("3".equals(str(p, "zystatus"))) f.remove("@callOnDoctor");
        return f;
    }

    /** A record merged over its patient's fields. */
    synchronized JsonObject flat(JsonObject rec) {
        JsonObject f = flatPatient(patientOf(rec));
        for (Map.Entry<String, JsonElement> e : rec.entrySet()) f.add(e.getKey(), e.getValue());
        return f;
    }

    // ---- bean views ----

    JsonObject view(String cls, JsonObject flat) {
        return view(cls, cls.contains(".") ? cls.substring(0, cls.indexOf('.')) : cls, flat, 0);
    }

    JsonArray views(String cls, List<JsonObject> flats) {
        JsonArray a = new JsonArray();
        for (JsonObject f : flats) a.add(view(cls, f));
        return a;
    }

    private Map<String, String> spec(String cls, String outer) {
        Map<String, String> s = beans.get(outer + "." + cls);
        if (s == null) s = beans.get(cls);
        if (s == null) {
            for (Map.Entry<String, Map<String, String>> e : beans.entrySet()) if (e.getKey().endsWith("." + cls)) return e.getValue();
        }
        return s;
    }

    private JsonObject view(String cls, String outer, JsonObject flat, int depth) {
        String simple = cls.contains(".") ? cls.substring(cls.lastIndexOf('.') + 1) : cls;
        Map<String, String> spec = cls.contains(".") ? beans.get(cls) : spec(simple, outer);
        if (spec == null) return flat;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, String> fe : spec.entrySet()) {
            String name = fe.getKey(), t = fe.getValue();
            JsonElement own = flat.get("@" + name);
            if (t.startsWith("o:")) {
                if (depth > 3) continue;
                if (own != null && own.isJsonObject()) out.add(name, view(t.substring(2), outer, own.getAsJsonObject(), depth + 1));
                else if (own == null && !"status".equals(name)) {
                    JsonObject sub = view(t.substring(2), outer, flat, depth + 1);
                    if (sub.size() > 0) out.add(name, sub);
                }
            } else if (t.startsWith("a")) {
                if (own != null && own.isJsonArray()) {
                    JsonArray a = new JsonArray();
                    for (JsonElement x : own.getAsJsonArray()) {
                        if (t.startsWith("a:") && x.isJsonObject()) a.add(view(t.substring(2), outer, x.getAsJsonObject(), depth + 1));
                        else if (!t.startsWith("a:")) a.add(x);
                    }
                    out.add(name, a);
                }
            } else {
                String v = str(flat, name);
                if (v == null || own != null) continue;
                JsonElement c = conv(v, t.charAt(0));
                if (c != null) out.add(name, c);
            }
        }
        return out;
    }

    static JsonElement conv(String v, char t) {
        switch (t) {
            case 's':
                return new JsonPrimitive(v);
            case 'i':
                if (v.trim().isEmpty() || Double.isNaN(num(v, Double.NaN))) return null;
                return new JsonPrimitive((long) num(v, 0));
            case 'f':
                if (Double.isNaN(num(v, Double.NaN))) return null;
                return new JsonPrimitive(num(v, 0));
            case 'l': {
                if (v.trim().matches("-?\\d+")) return new JsonPrimitive(Long.parseLong(v.trim()));
                long ms = millis(v);
                return ms != Long.MIN_VALUE ? new JsonPrimitive(ms) : null;
            }
            case 'b':
                return new JsonPrimitive("true".equals(v) || "1".equals(v));
            case 'd': {
                long ms = millis(v);
                return ms != Long.MIN_VALUE ? new JsonPrimitive(iso(ms)) : null;
            }
            default:
                return null;
        }
    }

    // ---- time ----

    static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "HH:mm:ss", "HH:mm"};

    /** Millis from epoch millis, or from the date texts the app sends; Long.MIN_VALUE when it is none. */
    static long millis(String v) {
        if (v == null) return Long.MIN_VALUE;
        v = v.trim();
        if (v.matches("-?\\d{9,}")) return Long.parseLong(v);
        if (v.matches("-?\\d+(\\.\\d+)?")) return Long.MIN_VALUE;
        for (String f : FORMATS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f);
                sdf.setLenient(false);
                java.text.ParsePosition pp = new java.text.ParsePosition(0);
                java.util.Date d = sdf.parse(v, pp);
                if (d != null && pp.getIndex() == v.length()) return d.getTime();
            } catch (Exception ignored) {
            }
        }
        // Gson's default date text: "Dec 17, 2026 3:07:12 AM", or on newer runtimes "Dec 17, 2026, 3:07:12\u202fAM".
        String us = v.replace('\u202f', ' ').replace('\u00a0', ' ').replaceFirst("(\\d{4}),", "$1");
        try {
            return new SimpleDateFormat("MMM dd, yyyy h:mm:ss a", java.util.Locale.US).parse(us).getTime();
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    /** ISO 8601 with offset: the fallback every Gson date adapter in the app accepts. */
    static String iso(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new java.util.Date(ms));
    }

    static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new java.util.Date(ms));
    }

    /** The yyyy-MM-dd day of a date text, or "" when it has none. */
    static String day(String v) {
        long ms = millis(v);
        return ms == Long.MIN_VALUE ? "" : fmt(ms, "yyyy-MM-dd");
    }
}
