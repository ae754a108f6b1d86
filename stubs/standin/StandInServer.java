/*
 * Stand-in for the remote servers the app talks to, all on one local port and routed by path:
 *  - the WiFi-zone request (PQR) API, /api-be/ws/...  (publicity, categories, zones, requests, files)
 *  - the zone status report page, /request/request.php
 *  - the Google Directions API, /maps/api/directions/json
 *  - the school inscription API, /api/ws/...  (login, sign-in, select data, schools, enrollment, files)
 * Replies are computed from the request and from what the server stored; seed data comes from
 * standin/data/*.json (classpath, else stubs/standin/data/ relative to the working directory).
 *
 * In a test: StandInServer s = StandInServer.start(0); s.useIt(); ...
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s*=\\s*'([^']*)'\\s*");
    private static final Set<String> MODES = Set.of("driving", "walking", "bicycling", "transit");

    private record Req(String method, String path, Map<String, String> form, List<Multipart.Part> parts) {}

    private record Reply(int status, String type, byte[] body) {
        static Reply json(JsonElement e) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Reply NOT_FOUND = new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));

    private final HttpServer server;
    // Seed data (read-only after load).
    private final JsonArray publicity = load("publicity.json").getAsJsonArray();
    private final JsonArray categories = load("categories.json").getAsJsonArray();
    private final JsonArray zones = load("zones.json").getAsJsonArray();
    private final JsonObject selectData = load("select-data.json").getAsJsonObject();
    private final JsonArray schools = load("schools.json").getAsJsonArray();
    // Stores, guarded by "this".
    private final List<Map<String, String>> users = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final List<Map<String, String>> enrollments = new ArrayList<>();
    private final Map<String, Multipart.Part> files = new LinkedHashMap<>();
    private int nextFileId = 1000;

    private StandInServer(int port) throws IOException {
        for (JsonElement e : load("users.json").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            addUser(u.get("email").getAsString(), u.get("password").getAsString(), u.get("name").getAsString());
        }
        for (JsonElement e : zones) { // totals are counted from the data, not stored in it
            JsonObject z = e.getAsJsonObject();
            z.addProperty("totalcity", String.valueOf(countEnabled("city", z.get("city").getAsString())));
            z.addProperty("totaldeparment", String.valueOf(countEnabled("department", z.get("department").getAsString())));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- public API

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** Points the app at this server through system properties. */
    public void useIt() {
        System.setProperty("wifizone.api.url", baseUrl() + "/api-be/ws/");
        System.setProperty("wifizone.zones.url", baseUrl() + "/request/request.php");
        System.setProperty("wifizone.directions.url", baseUrl() + "/maps/api/directions/json?");
        System.setProperty("inscriptions.api.url", baseUrl() + "/api/ws/");
    }

    /** Stored PQR forms, plus the assigned idRequest, numberRadicated, dateCreation (and response, dateCompleted). */
    public synchronized List<Map<String, String>> savedRequests() { return copy(requests); }

    /** Stored enrollment forms (dataEnrollment, dataGuardian, dataStudent) plus courseId, idQR, qr_code. */
    public synchronized List<Map<String, String>> enrollments() { return copy(enrollments); }

    /** Records an answer to a stored request, dated now. */
    public synchronized void respond(int idRequest, String responseText) {
        for (Map<String, String> r : requests) {
            if (r.get("idRequest").equals(String.valueOf(idRequest))) {
                r.put("response", responseText);
                r.put("dateCompleted", now());
                return;
            }
        }
        throw new IllegalArgumentException("No request with id " + idRequest);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            List<Multipart.Part> parts = List.of();
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parts = Multipart.parse(type, body);
                for (Multipart.Part p : parts)
                    if (p.filename() == null && p.name() != null) form.put(p.name(), new String(p.data(), StandardCharsets.UTF_8));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), form, parts);
            Reply reply;
            try {
                synchronized (this) { reply = route(req); }
            } catch (RuntimeException e) {
                reply = new Reply(500, "application/json", GSON.toJson(envelope("ERROR", "", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private Reply route(Req r) {
        String p = r.path();
        if (p.startsWith("/api-be/ws/")) return requestApi(p.substring("/api-be/ws/".length()), r);
        if (p.startsWith("/api/ws/")) return inscriptionApi(p.substring("/api/ws/".length()), r);
        if (p.equals("/request/request.php")) return zoneStatus(r.form());
        if (p.equals("/maps/api/directions/json")) return Reply.json(directions(r.form()));
        return NOT_FOUND;
    }

    private static JsonObject envelope(String status, String object, String error) {
        return obj("resultStatus", status, "object", object, "errorMessage", error);
    }

    private static Reply ok(JsonElement object) { return Reply.json(envelope("OK", GSON.toJson(object), "")); }

    private static Reply error(String message) { return Reply.json(envelope("ERROR", "", message)); }

    // ---------------------------------------------------------------- A. request (PQR) API

    private Reply requestApi(String op, Req r) {
        Map<String, String> f = r.form();
        switch (op) {
            case "publicity/getListPublicity": return ok(publicity);
            case "pqr/getTypesOfPqr": {
                JsonObject tree = new JsonObject();
                tree.add("1", categories);
                return ok(tree);
            }
            case "pqr/getZonesWithCondition": return zonesWithCondition(f.get("condition"));
            case "pqr/saveAllDataPqrZone": return saveRequest(f);
            case "pqr/getAllDataByIMEI": return requestsByImei(f.get("imei"));
            case "file/uploadFile": return upload(r.parts());
            case "file/getFileByPath": return download(f.get("path"));
            default: return NOT_FOUND;
        }
    }

    private Reply zonesWithCondition(String condition) {
        Matcher m = CONDITION.matcher(condition == null ? "" : condition);
        if (!m.matches()) return error("Condición inválida");
        JsonArray out = new JsonArray();
        for (JsonElement e : zones) {
            JsonObject z = e.getAsJsonObject().deepCopy();
            if (z.has(m.group(1)) && z.get(m.group(1)).getAsString().equals(m.group(2))) {
                z.remove("status");
                out.add(z);
            }
        }
        return ok(out);
    }

    private Reply zoneStatus(Map<String, String> f) {
        if (!"true".equals(f.get("idReport")))
            return Reply.json(obj("genericResponse", GSON.toJson(obj("resultStatus", "ERROR"))));
        JsonObject byZone = new JsonObject();
        for (JsonElement e : zones) {
            JsonObject z = e.getAsJsonObject();
            byZone.addProperty(z.get("wifizoneid").getAsString(), GSON.toJson(obj("status", z.get("status").getAsString())));
        }
        JsonArray rows = new JsonArray();
        rows.add(obj("JSONFORMATDATA", GSON.toJson(byZone)));
        JsonObject generic = new JsonObject();
        generic.add("$", rows);
        return Reply.json(obj("genericResponse", GSON.toJson(obj("resultStatus", "OK", "genericObject", GSON.toJson(generic)))));
    }

    private Reply saveRequest(Map<String, String> f) {
        // a blank e-mail makes no user to create; one that is neither "anonymous" nor an address can't make one
        String email = f.get("email");
        if (!blank(email) && !"anonymous".equals(email) && !email.contains("@")) return error("13025");
        if (blank(f.get("content")) || blank(f.get("imei"))) return error("13024");
        if (category(categories, f.get("idTypeRequest")) == null) return error("13024");
        try {
            attachedFiles(f.get("files"));
        } catch (RuntimeException e) {
            return error("13024");
        }
        int id = requests.size() + 1;
        Map<String, String> saved = new LinkedHashMap<>(f);
        saved.put("idRequest", String.valueOf(id));
        saved.put("numberRadicated", String.format("PQR-%d-%06d", LocalDate.now().getYear(), id));
        saved.put("dateCreation", now());
        requests.add(saved);
        JsonObject result = new JsonObject();
        result.addProperty("idRequest", id);
        return ok(result);
    }

    private Reply requestsByImei(String imei) {
        JsonArray out = new JsonArray();
        for (Map<String, String> r : requests) {
            if (imei == null || !imei.equals(r.get("imei"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("idRequest", Integer.parseInt(r.get("idRequest")));
            o.addProperty("request", GSON.toJson(obj("numberRadicated", r.get("numberRadicated"),
                    "dateCreation", r.get("dateCreation"), "content", r.get("content"))));
            o.addProperty("pqrCategory", GSON.toJson(obj("icon",
                    category(categories, r.get("idTypeRequest")).get("icon").getAsString())));
            JsonArray attached = new JsonArray();
            for (JsonElement e : attachedFiles(r.get("files"))) {
                JsonObject file = e.getAsJsonObject();
                attached.add(obj("id", str(file, "id"), "name", str(file, "name"), "path", str(file, "path")));
            }
            if (attached.size() > 0) o.addProperty("filesRequest", GSON.toJson(attached));
            if (r.containsKey("response")) {
                o.addProperty("responseRequest", GSON.toJson(obj("dateCompleted", r.get("dateCompleted"), "response", r.get("response"))));
                o.addProperty("filesResponseRequest", "[]");
            }
            out.add(o);
        }
        return out.size() == 0 ? error("13011") : ok(out);
    }

    /** The "files" form value: a JSON array text, or empty for none. */
    private static JsonArray attachedFiles(String text) {
        return blank(text) ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
    }

    /** Finds a category by id anywhere in the tree, or null. */
    private static JsonObject category(JsonArray nodes, String id) {
        for (JsonElement e : nodes) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id == null ? null : id.trim())) return c;
            JsonObject child = category(c.getAsJsonArray("node"), id);
            if (child != null) return child;
        }
        return null;
    }

    private Reply upload(List<Multipart.Part> parts) {
        JsonArray out = new JsonArray();
        for (Multipart.Part p : parts) {
            if (!"input".equals(p.name()) || p.filename() == null) continue;
            int id = nextFileId++;
            String path = "/uploads/" + id;
            files.put(path, p);
            out.add(obj("name", p.filename(), "path", path, "id", String.valueOf(id)));
        }
        return out.size() == 0 ? error("No se recibieron archivos") : ok(out);
    }

    private Reply download(String path) {
        Multipart.Part p = path == null ? null : files.get(path);
        if (p == null) return NOT_FOUND;
        return new Reply(200, p.contentType() != null ? p.contentType() : "application/octet-stream", p.data());
    }

    // ---------------------------------------------------------------- B. directions

    /** Two-step route origin -> (origin.lat, dest.lng) -> destination. */
    private static JsonObject directions(Map<String, String> q) {
        // Unlike the Directions API, which also takes addresses and place IDs, only "lat,lng" text
        // is accepted here; anything else gives INVALID_REQUEST, where the real service answers
        // NOT_FOUND for a place it cannot geocode.
        double[] from = latLng(q.get("origin")), to = latLng(q.get("destination"));
        String mode = q.getOrDefault("mode", "driving");
        JsonObject res = new JsonObject();
        JsonArray routes = new JsonArray();
        // Validity rests on the two points and the mode alone: an API key in the query is never
        // read, so the real service's REQUEST_DENIED answer does not occur.
        boolean valid = from != null && to != null && MODES.contains(mode);
        res.addProperty("status", valid ? "OK" : "INVALID_REQUEST");
        res.add("routes", routes);
        if (!valid) return res;
        // No roads are followed, unlike the real service: the route turns at this corner, so
        // origin 4.60,-74.08 and destination 4.70,-74.05 give a first step to 4.60,-74.05 and a
        // second step north from there.
        double[] corner = {from[0], to[1]};
        JsonArray steps = new JsonArray();
        for (double[][] leg : new double[][][] {{from, corner}, {corner, to}}) {
            // Each step carries only its encoded polyline; the distance, duration, instructions
            // and start and end locations that the real service puts in steps are left out.
            JsonObject step = new JsonObject();
            step.add("polyline", obj("points", encodePolyline(leg)));
            steps.add(step);
        }
        // Legs and the route likewise have no distance, duration, bounds or overview_polyline
        // fields.
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        // The real summary names the main roads taken; here it is just the travel mode, e.g.
        // "walking".
        JsonObject route = obj("summary", mode);
        route.add("legs", legs);
        routes.add(route);
        return res;
    }

    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] parts = s.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Standard encoded-polyline algorithm for {lat, lng} points. */
    private static String encodePolyline(double[]... points) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(sb, lat - prevLat);
            encodeValue(sb, lng - prevLng);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    // ---------------------------------------------------------------- C. inscription API

    private Reply inscriptionApi(String op, Req r) {
        Map<String, String> f = r.form();
        switch (op) {
            case "security/login": return login(f.get("username"), f.get("password"));
            case "security/SignIn": return signIn(f.get("email"), f.get("password"));
            case "matricula/getSelectData": return ok(selectData);
            case "matricula/getSchools": return schools(f.get("grade"), f.get("workday"), f.get("schooltype"));
            case "matricula/saveEnrollment": return saveEnrollment(f);
            case "file/uploadFile": return upload(r.parts());
            default: return NOT_FOUND;
        }
    }

    private Reply login(String email, String password) {
        Map<String, String> u = user(email);
        if (u == null || !u.get("password").equals(password)) return error("Usuario o contraseña incorrectos");
        JsonObject o = new JsonObject();
        o.addProperty("userId", Long.parseLong(u.get("userId")));
        o.addProperty("email", u.get("email"));
        o.addProperty("name", u.get("name"));
        return ok(o);
    }

    private Reply signIn(String email, String password) {
        if (blank(email) || blank(password)) return error("Datos incompletos");
        if (user(email) != null) return error("El usuario ya existe");
        Map<String, String> u = addUser(email.trim(), password, email.trim().split("@")[0]);
        JsonObject o = new JsonObject();
        o.addProperty("userId", Long.parseLong(u.get("userId")));
        return ok(o);
    }

    private Map<String, String> addUser(String email, String password, String name) {
        Map<String, String> u = new LinkedHashMap<>();
        u.put("userId", String.valueOf(users.size() + 1));
        u.put("email", email);
        u.put("password", password);
        u.put("name", name);
        users.add(u);
        return u;
    }

    private Map<String, String> user(String email) {
        for (Map<String, String> u : users) if (email != null && u.get("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private Reply schools(String grade, String workday, String type) {
        if (blank(grade) || blank(workday) || blank(type)) return error("Datos incompletos");
        JsonArray out = new JsonArray();
        for (JsonElement e : schools) {
            JsonObject s = e.getAsJsonObject();
            if (!s.getAsJsonArray("grades").contains(new JsonPrimitive(grade.trim()))
                    || !s.getAsJsonArray("workdays").contains(new JsonPrimitive(workday.trim()))
                    || !s.get("schooltype").getAsString().equals(type.trim())) continue;
            JsonObject o = s.deepCopy();
            o.remove("grades");
            o.remove("workdays");
            o.remove("schooltype");
            o.addProperty("quota", quotaLeft(s));
            out.add(o);
        }
        return ok(out);
    }

    private int quotaLeft(JsonObject school) {
        String course = school.get("courseId").getAsString();
        return school.get("quota").getAsInt() - (int) enrollments.stream().filter(e -> course.equals(e.get("courseId"))).count();
    }

    private Reply saveEnrollment(Map<String, String> f) {
        JsonObject enrollment, guardian, student;
        try {
            enrollment = JsonParser.parseString(f.get("dataEnrollment")).getAsJsonObject();
            guardian = JsonParser.parseString(f.get("dataGuardian")).getAsJsonObject();
            student = JsonParser.parseString(f.get("dataStudent")).getAsJsonObject();
            JsonElement files = student.get("files"); // a JSON array text
            if (files != null) attachedFiles(files.getAsString());
        } catch (RuntimeException e) {
            return error("Datos de inscripción inválidos");
        }
        String course = str(enrollment, "id_course");
        JsonObject school = null;
        for (JsonElement e : schools)
            if (course != null && e.getAsJsonObject().get("courseId").getAsString().equals(course.trim())) school = e.getAsJsonObject();
        if (school == null) return error("Curso no encontrado");
        if (blank(str(student, "first_name"))) return error("Faltan los datos del estudiante");
        if (quotaLeft(school) <= 0) return error("No hay cupos disponibles");
        String idQR = "INS-" + (enrollments.size() + 1);
        String studentName = (str(student, "first_name") + " " + (blank(str(student, "first_lastname")) ? "" : str(student, "first_lastname"))).trim();
        String qr = String.join("|", idQR, course.trim(), studentName, LocalDate.now().toString());
        Map<String, String> saved = new LinkedHashMap<>(f);
        saved.put("courseId", course.trim());
        saved.put("idQR", idQR);
        saved.put("qr_code", qr);
        enrollments.add(saved);
        return ok(obj("idQR", idQR, "qr_code", qr));
    }

    // ---------------------------------------------------------------- helpers

    private int countEnabled(String field, String value) {
        int n = 0;
        for (JsonElement e : zones) {
            JsonObject z = e.getAsJsonObject();
            if ("Y".equals(z.get("enabled").getAsString()) && value.equals(z.get(field).getAsString())) n++;
        }
        return n;
    }

    /** JSON object with string values from key, value, key, value... */
    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    /** Now, in a form java.util.Date(String) parses, e.g. "Wed Dec 16 10:15:00 GMT 2026". */
    private static String now() {
        SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT' yyyy", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return fmt.format(new Date());
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : list) out.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        return List.copyOf(out);
    }

    private static JsonElement load(String file) {
        try (InputStream in = open(file)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read stand-in data " + file, e);
        }
    }

    private static InputStream open(String file) throws IOException {
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("standin/data/" + file);
        return in != null ? in : Files.newInputStream(Path.of("stubs", "standin", "data", file));
    }
}
