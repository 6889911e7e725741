// Stand-in for the trip-guide API (live.tripguide.example/v3/ and /v3/api/), the offline map cache
// (mapcache.tripguide.example) and the forecast server (api.openweathermap.org/data/2.5/), which
// can't be reached here. One loopback server answers all of them from a data folder plus what the
// app posts (kept in memory). Route prefixes: /v3/api/..., /v3/..., /mapcache/..., /weather/...,
// asset files under /files/..., /_stub/state (everything stored so far, for tests) and
// POST /_stub/reply/<op>/<passcode>/<appId>/<loginId> {"message":...} (an operator's answer in a thread),
// POST /_stub/trip/<op>-<passcode> with a trip file's JSON (the operator changing the trip).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class TripGuideServer {

    /** Placeholder for a time in the trip files: "{t:+N}" is today (UTC) + N days at 00:00, "{t:+N@HH:MM}" at HH:MM; epoch seconds. */
    private static final Pattern TIME = Pattern.compile("\"\\{t:([+-]?\\d+)(?:@(\\d{2}):(\\d{2}))?\\}\"");
    private static final Pattern FILE_REF = Pattern.compile("\\{base\\}files/([^\"?#]+)");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Path dataDir;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    /** Operator code -> {defaultReferenceCode, autoLogin}. */
    private final JsonObject operators;
    /** Raw trip files (placeholders unresolved) by canonical reference "<operatorCode>-<passcode>". */
    private final Map<String, String> trips = new LinkedHashMap<>();
    /** Every reference a trip answers to ("op-passcode", "op-referenceCode") -> canonical reference. */
    private final Map<String, String> aliases = new HashMap<>();

    /** In-memory state: what the app has posted. */
    private final Map<String, Map<String, String>> friendlyNames = new HashMap<>();   // ref -> client key -> friendlyName
    private final Map<String, Map<String, JsonObject>> journals = new HashMap<>();    // ref -> uuid -> note
    private final Map<String, Map<String, byte[]>> journalPhotos = new HashMap<>();   // ref -> uuid -> image bytes
    private final Map<String, List<String>> deletedNotes = new HashMap<>();           // ref -> uuids deleted
    private final Map<String, JsonObject> doNotDisturb = new HashMap<>();             // ref -> active request
    private final Map<String, List<JsonObject>> messages = new HashMap<>();           // thread path -> entries
    private final Map<String, JsonObject> devices = new TreeMap<>();                  // token + " " + ref -> registration
    private final List<JsonObject> passcodeRequests = new ArrayList<>();
    private final List<JsonObject> detailChanges = new ArrayList<>();
    private final List<JsonObject> downloadConfirmations = new ArrayList<>();
    private final List<JsonObject> mapRequests = new ArrayList<>();
    private final List<JsonObject> dndLog = new ArrayList<>();
    private int nextId = 1;

    private TripGuideServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.operators = readJson("operators.json").getAsJsonObject();
        try (Stream<Path> files = Files.list(this.dataDir.resolve("trips"))) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                if (!file.toString().endsWith(".json")) continue;
                String raw = Files.readString(file);
                JsonObject trip = JsonParser.parseString(resolve(raw, "http://x/")).getAsJsonObject();
                String op = str(trip, "operatorCode"), passcode = str(trip, "passcode"), refCode = str(trip, "referenceCode");
                String ref = op + "-" + (passcode != null ? passcode : refCode);
                trips.put(ref, raw);
                aliases.put(ref, ref);
                if (refCode != null) aliases.put(op + "-" + refCode, ref);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static TripGuideServer start(int port, Path dataDir) throws IOException {
        TripGuideServer server = new TripGuideServer(port, dataDir);
        server.http.start();
        return server;
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        TripGuideServer server = start(port, data);
        System.out.println("Trip-guide stand-in on " + server.baseUrl() + " (data " + server.dataDir + ", trips " + server.trips.keySet() + ")");
    }

    // ---------------------------------------------------------------- plumbing

    private static final class Reply {
        final int status; final String type; final byte[] body; final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Reply header(String name, String value) { headers.put(name, value); return this; }
    }

    private static final class Request {
        String method, path, base, body; Map<String, String> query = new HashMap<>(); byte[] raw; HttpExchange ex;
        JsonObject json() {
            JsonElement e = JsonParser.parseString(body);
            if (!e.isJsonObject()) throw new IllegalArgumentException("JSON object expected");
            return e.getAsJsonObject();
        }
    }

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) r.query.put(decode(pair), "");
                else r.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
            r.raw = ex.getRequestBody().readAllBytes();
            r.body = new String(r.raw, StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(r);
            }
        } catch (HttpError e) {
            reply = error(e.status, e.getMessage());
        } catch (com.google.gson.JsonParseException | IllegalArgumentException | IllegalStateException
                 | NullPointerException | UnsupportedOperationException e) {
            reply = error(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.body == null || reply.body.length == 0 || reply.status == 304 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
        ex.close();
    }

    private Reply route(Request r) throws IOException {
        String[] s = segments(r.path);
        if (s.length >= 2 && s[0].equals("v3") && s[1].equals("api")) return api(r, java.util.Arrays.copyOfRange(s, 2, s.length));
        if (s.length == 6 && s[0].equals("v3") && s[1].equals("messages")) return messaging(r, s[2], s[3], s[4], s[5]);
        if (s.length >= 1 && s[0].equals("mapcache")) return mapCache(r, java.util.Arrays.copyOfRange(s, 1, s.length));
        if (s.length == 2 && s[0].equals("weather") && s[1].equals("forecast")) { method(r, "GET"); return forecast(r); }
        if (s.length >= 2 && s[0].equals("files")) { method(r, "GET", "HEAD"); return file(dataDir.resolve("files"), join(s, 1)); }
        if (s.length == 6 && s[0].equals("_stub") && s[1].equals("reply")) { method(r, "POST"); return operatorReply(r, s[2], s[3], s[4], s[5]); }
        if (s.length == 2 && s[0].equals("_stub") && s[1].equals("state")) { method(r, "GET"); return json(200, state()); }
        if (s.length == 3 && s[0].equals("_stub") && s[1].equals("trip")) { method(r, "POST"); r.json(); trips.put(canonical(s[2]), r.body); return json(200, new JsonObject()); }
        throw new HttpError(404, "No route for " + r.method + " " + r.path);
    }

    private Reply api(Request r, String[] s) throws IOException {
        String first = s.length > 0 ? s[0] : "";
        if (first.equals("itineraries") && s.length >= 2) {
            if (s.length == 3 && s[1].equals("operator_type")) { method(r, "GET"); return operatorType(s[2]); }
            if (s.length == 2 && s[1].equals("passcode_request")) { method(r, "POST"); return passcodeRequest(r); }
            String ref = s[1];
            if (s.length > 5) throw new HttpError(404, "No route for " + r.method + " " + r.path);
            if (s.length == 2) { method(r, "GET"); return json(200, itinerary(canonical(ref), r.base)); }
            switch (s.length == 3 ? s[2] : s[2] + "/*" + (s.length == 5 ? "/" + s[4] : "")) {
                case "size": method(r, "GET"); return json(200, attachmentSize(canonical(ref), r.query.get("device")));
                case "new_details": method(r, "POST"); return newDetails(canonical(ref), r);
                case "download_confirmation": method(r, "POST"); return downloadConfirmation(canonical(ref), r);
                case "journal": return method(r, "GET", "POST").equals("GET") ? journal(canonical(ref), r.base) : postJournal(canonical(ref), r);
                case "journal/*": method(r, "DELETE"); return deleteJournal(canonical(ref), s[3], r.query.get("fullname"));
                case "journal/*/photo": method(r, "GET"); return journalPhoto(canonical(ref), s[3]);
                case "clients": method(r, "PUT"); return putClient(canonical(ref), r);
                case "do_not_disturb_time": method(r, "POST"); return dnd(canonical(ref), r, true);
                case "do_not_disturb_cancellation": method(r, "POST"); return dnd(canonical(ref), r, false);
                default: break;
            }
        }
        if (first.equals("flight_alerts") && s.length == 2) {
            method(r, "GET");
            JsonObject body = new JsonObject();
            body.add("flightAlerts", itinerary(canonical(s[1]), r.base).get("flightAlerts"));
            return json(200, body);
        }
        if (first.equals("icons") && s.length == 1) { method(r, "GET"); return icons(r); }
        if (first.equals("icons") && s.length == 2) { method(r, "GET"); return iconsZip(s[1]); }
        if (first.equals("devices") && s.length == 2) { method(r, "DELETE"); return removeDevice(s[1], r.query.get("referenceNumber")); }
        if (first.equals("androidpn") && s.length == 1) { method(r, "POST"); return registerDevice(r); }
        throw new HttpError(404, "No route for " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- login and itinerary

    private Reply operatorType(String code) {
        JsonElement op = operators.get(code);
        if (op == null) throw new HttpError(404, "Unknown operator code " + code);
        JsonObject out = new JsonObject();
        out.add("defaultReferenceCode", op.getAsJsonObject().get("defaultReferenceCode"));
        out.addProperty("autoLogin", op.getAsJsonObject().has("autoLogin") && op.getAsJsonObject().get("autoLogin").getAsBoolean());
        return json(200, out);
    }

    private String canonical(String ref) {
        String c = aliases.get(ref);
        if (c == null) throw new HttpError(404, "Unknown reference number " + ref);
        return c;
    }

    /** The trip as served now: placeholders resolved, client renames applied, flight statuses worked out. */
    private JsonObject itinerary(String ref, String base) {
        JsonObject trip = JsonParser.parseString(resolve(trips.get(ref), base)).getAsJsonObject();
        Map<String, String> names = friendlyNames.getOrDefault(ref, Map.of());
        if (trip.has("clients") && trip.get("clients").isJsonArray()) for (JsonElement c : trip.getAsJsonArray("clients")) {
            String renamed = names.get(clientKey(c.getAsJsonObject()));
            if (renamed != null) c.getAsJsonObject().addProperty("friendlyName", renamed);
        }
        long now = Instant.now().getEpochSecond();
        if (trip.has("flightAlerts")) for (JsonElement alert : trip.getAsJsonArray("flightAlerts"))
            for (JsonElement f : alert.getAsJsonObject().getAsJsonArray("flights")) {
                JsonObject flight = f.getAsJsonObject();
                if (str(flight, "status") != null) continue;
                long dep = pointTime(flight, "departure"), arr = pointTime(flight, "arrival");
                flight.addProperty("status", now < dep ? "Scheduled" : now < arr ? "Active" : "Landed");
            }
        return trip;
    }

    private static long pointTime(JsonObject flight, String point) {
        JsonObject p = flight.getAsJsonObject(point);
        JsonElement t = p.has("estimated") && !p.get("estimated").isJsonNull() && p.get("estimated").getAsLong() > 0 ? p.get("estimated") : p.get("scheduled");
        return t == null || t.isJsonNull() ? 0 : t.getAsLong();
    }

    private static String clientKey(JsonObject client) {
        return client.has("id") && !client.get("id").isJsonNull() ? "id:" + client.get("id").getAsString() : "name:" + str(client, "fullname");
    }

    private Reply passcodeRequest(Request r) {
        JsonObject form = r.json();
        String op = str(form, "operatorCode");
        if (op == null || !operators.has(op)) throw new HttpError(404, "Unknown operator code " + op);
        if (str(form, "bookingName") == null || str(form, "email") == null) throw new HttpError(422, "bookingName and email are required");
        JsonObject stored = stamp(form);
        passcodeRequests.add(stored);
        return json(201, stored);
    }

    private Reply newDetails(String ref, Request r) {
        JsonObject change = r.json();
        if (!change.has("newDetails") || !change.has("originalDetails")) throw new HttpError(422, "originalDetails and newDetails are required");
        change.addProperty("referenceNumber", ref);
        detailChanges.add(stamp(change));
        return json(201, change);
    }

    private Reply downloadConfirmation(String ref, Request r) {
        JsonObject form = r.json();
        form.addProperty("referenceNumber", ref);
        downloadConfirmations.add(stamp(form));
        return json(201, form);
    }

    /** Sizes of the trip's asset files (public) and of the journal photos posted to it (private). */
    private JsonObject[] mediaReports(String ref) throws IOException {
        JsonObject pub = media(), priv = media();
        Matcher m = FILE_REF.matcher(trips.get(ref));
        List<String> seen = new ArrayList<>();
        while (m.find()) {
            if (seen.contains(m.group(1))) continue;
            seen.add(m.group(1));
            Path f = dataDir.resolve("files").resolve(m.group(1)).normalize();
            if (Files.isRegularFile(f)) addMedia(pub, m.group(1), Files.size(f));
        }
        for (byte[] photo : journalPhotos.getOrDefault(ref, Map.of()).values()) addMedia(priv, "photo.png", photo.length);
        return new JsonObject[]{pub, priv};
    }

    private JsonArray attachmentSize(String ref, String device) throws IOException {
        if (device != null && !device.equals("android") && !device.equals("ios")) throw new HttpError(400, "Unknown device " + device);
        JsonObject[] reports = mediaReports(ref);
        JsonObject report = new JsonObject();
        report.addProperty("combinedReferenceNumber", ref);
        report.addProperty("total", reports[0].get("total").getAsLong() + reports[1].get("total").getAsLong());
        long newest = 0;
        Matcher m = FILE_REF.matcher(trips.get(ref));
        while (m.find()) {
            Path f = dataDir.resolve("files").resolve(m.group(1)).normalize();
            if (Files.isRegularFile(f)) newest = Math.max(newest, Files.getLastModifiedTime(f).toMillis());
        }
        report.addProperty("lastUpdated", Instant.ofEpochMilli(newest).toString());
        report.add("public", reports[0]);
        report.add("private", reports[1]);
        JsonArray out = new JsonArray();
        out.add(report);
        return out;
    }

    private static JsonObject media() {
        JsonObject o = new JsonObject();
        o.addProperty("total", 0L); o.addProperty("images", 0L); o.addProperty("videos", 0L); o.add("byType", new JsonArray());
        return o;
    }

    private static void addMedia(JsonObject report, String name, long size) {
        String type = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "bin";
        report.addProperty("total", report.get("total").getAsLong() + size);
        if (type.matches("png|jpe?g|gif|webp")) report.addProperty("images", report.get("images").getAsLong() + size);
        if (type.matches("mp4|mov|m4v|webm")) report.addProperty("videos", report.get("videos").getAsLong() + size);
        for (JsonElement e : report.getAsJsonArray("byType")) if (type.equals(str(e.getAsJsonObject(), "type"))) {
            e.getAsJsonObject().addProperty("size", e.getAsJsonObject().get("size").getAsLong() + size);
            return;
        }
        JsonObject t = new JsonObject();
        t.addProperty("type", type); t.addProperty("size", size);
        report.getAsJsonArray("byType").add(t);
    }

    private Reply putClient(String ref, Request r) {
        JsonObject client = r.json().getAsJsonObject("client");
        if (client == null || str(client, "friendlyName") == null) throw new HttpError(422, "client.friendlyName is required");
        for (JsonElement c : itinerary(ref, r.base).getAsJsonArray("clients")) {
            JsonObject known = c.getAsJsonObject();
            boolean same = client.has("id") && !client.get("id").isJsonNull()
                    ? client.get("id").getAsString().equals(known.has("id") ? known.get("id").getAsString() : null)
                    : java.util.Objects.equals(str(client, "fullname"), str(known, "fullname"));
            if (same) {
                friendlyNames.computeIfAbsent(ref, k -> new HashMap<>()).put(clientKey(known), str(client, "friendlyName"));
                known.addProperty("friendlyName", str(client, "friendlyName"));
                return json(200, known);
            }
        }
        throw new HttpError(404, "No such client in " + ref);
    }

    private Reply dnd(String ref, Request r, boolean set) {
        JsonObject body = r.json();
        if (str(body, "deviceToken") == null || str(body, "bookingName") == null) throw new HttpError(422, "bookingName and deviceToken are required");
        if (set && (!body.has("time") || body.get("time").getAsInt() <= 0)) throw new HttpError(422, "time must be positive");
        body.addProperty("referenceNumber", ref);
        body.addProperty("kind", set ? "set" : "cancel");
        dndLog.add(stamp(body));
        if (!set) {
            JsonObject active = doNotDisturb.get(ref);
            if (active == null || !str(active, "deviceToken").equals(str(body, "deviceToken"))) throw new HttpError(404, "No do-not-disturb time set for this device");
            doNotDisturb.remove(ref);
            return json(200, active);
        }
        doNotDisturb.put(ref, body);
        return json(201, body);
    }

    // ---------------------------------------------------------------- journal

    private Reply journal(String ref, String base) {
        JsonArray notes = new JsonArray();
        for (JsonObject note : journals.getOrDefault(ref, Map.of()).values()) {
            JsonObject out = note.deepCopy();
            out.remove("deviceId");
            if (journalPhotos.getOrDefault(ref, Map.of()).containsKey(str(note, "uuid")))
                out.addProperty("photo", photoUrl(base, ref, str(note, "uuid")));
            notes.add(out);
        }
        JsonObject body = new JsonObject();
        body.add("notes", notes);
        return json(200, body);
    }

    private Reply postJournal(String ref, Request r) {
        JsonObject body = r.json();
        JsonObject user = body.getAsJsonObject("user");
        String username = user == null ? null : str(user, "fullname");
        if (username == null) throw new HttpError(422, "user.fullname is required");
        int days = itinerary(ref, r.base).getAsJsonArray("brief").size();
        long now = Instant.now().getEpochSecond();
        Map<String, JsonObject> notes = journals.computeIfAbsent(ref, k -> new LinkedHashMap<>());
        JsonArray valid = new JsonArray(), invalid = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("notes")) {
            JsonObject note = e.getAsJsonObject();
            String uuid = str(note, "uuid");
            byte[] photo = null;
            boolean ok = uuid != null && isUuid(uuid);
            if (ok && note.has("file") && !note.get("file").isJsonNull()) {
                try { photo = Base64.getDecoder().decode(note.get("file").getAsString()); } catch (IllegalArgumentException bad) { ok = false; }
            }
            Integer day = note.has("day") && !note.get("day").isJsonNull() ? note.get("day").getAsInt() : null;
            JsonObject old = ok ? notes.get(uuid) : null;
            if (ok && day != null && (day < 0 || day > days)) ok = false; // day 0 = before the first day
            if (ok && old != null && !username.equals(str(old, "username"))) ok = false;
            if (ok && str(note, "content") == null && photo == null && (old == null || str(old, "photo") == null)) ok = false;
            if (!ok) { invalid.add(uuid == null ? "" : uuid); continue; }
            JsonObject stored = new JsonObject();
            stored.addProperty("id", old != null ? old.get("id").getAsInt() : nextId++);
            stored.addProperty("uuid", uuid);
            if (photo != null) journalPhotos.computeIfAbsent(ref, k -> new HashMap<>()).put(uuid, photo);
            boolean hasPhoto = journalPhotos.getOrDefault(ref, Map.of()).containsKey(uuid);
            stored.addProperty("photo", hasPhoto ? photoUrl(r.base, ref, uuid) : null);
            stored.addProperty("day", day);
            stored.addProperty("content", str(note, "content"));
            stored.addProperty("isOwner", true);
            stored.addProperty("username", username);
            stored.addProperty("deviceId", user.has("deviceId") && !user.get("deviceId").isJsonNull() ? user.get("deviceId").getAsString() : null);
            stored.addProperty("imageLastUpdated", photo != null ? Long.valueOf(now) : old != null ? longOrNull(old, "imageLastUpdated") : longOrNull(note, "imageLastUpdated"));
            stored.addProperty("lastUpdated", note.has("lastUpdated") && !note.get("lastUpdated").isJsonNull() ? note.get("lastUpdated").getAsLong() : now);
            stored.addProperty("addedAt", old != null ? longOrNull(old, "addedAt") : note.has("addedAt") && !note.get("addedAt").isJsonNull() ? Long.valueOf(note.get("addedAt").getAsLong()) : Long.valueOf(now));
            notes.put(uuid, stored);
            deletedNotes.getOrDefault(ref, new ArrayList<>()).remove(uuid);
            JsonObject ack = new JsonObject();
            ack.addProperty("uuid", uuid);
            ack.add("fileUrl", stored.get("photo"));
            ack.add("webpageUrl", JsonNull.INSTANCE);
            ack.add("imageLastUpdated", stored.get("imageLastUpdated"));
            ack.add("lastUpdated", stored.get("lastUpdated"));
            ack.add("id", stored.get("id"));
            valid.add(ack);
        }
        JsonObject out = new JsonObject();
        out.add("invalid_notes", invalid);
        out.add("valid_notes", valid);
        return json(200, out);
    }

    private Reply deleteJournal(String ref, String uuid, String fullname) {
        Map<String, JsonObject> notes = journals.getOrDefault(ref, new LinkedHashMap<>());
        JsonObject note = notes.get(uuid);
        JsonObject out = new JsonObject();
        out.addProperty("uuid", uuid);
        if (note == null) {
            // Deleting again is answered like the first time, so a retried delete does not stay pending.
            if (deletedNotes.getOrDefault(ref, List.of()).contains(uuid)) { out.addProperty("deleted", true); return json(200, out); }
            throw new HttpError(404, "No journal entry " + uuid);
        }
        if (fullname == null || !fullname.equals(str(note, "username"))) throw new HttpError(403, "Entry belongs to another traveller");
        notes.remove(uuid);
        journalPhotos.getOrDefault(ref, new HashMap<>()).remove(uuid);
        deletedNotes.computeIfAbsent(ref, k -> new ArrayList<>()).add(uuid);
        out.addProperty("deleted", true);
        return json(200, out);
    }

    private Reply journalPhoto(String ref, String uuid) {
        byte[] photo = journalPhotos.getOrDefault(ref, Map.of()).get(uuid);
        if (photo == null) throw new HttpError(404, "No photo for " + uuid);
        return new Reply(200, contentType(photo), photo);
    }

    private static String photoUrl(String base, String ref, String uuid) {
        return base + "v3/api/itineraries/" + ref + "/journal/" + uuid + "/photo";
    }

    // ---------------------------------------------------------------- devices and messaging

    private Reply registerDevice(Request r) {
        JsonObject device = r.json();
        String token = str(device, "deviceToken"), ref = str(device, "referenceNumber");
        if (token == null || ref == null || str(device, "uuid") == null) throw new HttpError(422, "uuid, referenceNumber and deviceToken are required");
        canonical(ref);
        boolean known = devices.containsKey(token + " " + ref);
        devices.put(token + " " + ref, stamp(device));
        return json(known ? 200 : 201, device);
    }

    private Reply removeDevice(String token, String ref) {
        if (ref == null) throw new HttpError(400, "referenceNumber is required");
        JsonObject removed = devices.remove(token + " " + ref);
        JsonObject out = new JsonObject();
        out.addProperty("deviceToken", token);
        out.addProperty("referenceNumber", ref);
        out.addProperty("removed", removed != null);
        return json(200, out);
    }

    private Reply messaging(Request r, String op, String passcode, String appId, String notificationId) {
        canonical(op + "-" + passcode);
        String thread = String.join("/", op, passcode, appId, notificationId);
        List<JsonObject> entries = messages.computeIfAbsent(thread, k -> new ArrayList<>());
        if (method(r, "GET", "POST").equals("GET")) {
            long since = r.query.containsKey("since") ? Long.parseLong(r.query.get("since")) : Long.MIN_VALUE;
            JsonArray list = new JsonArray();
            for (JsonObject e : entries) if (Instant.parse(str(e, "received_at")).toEpochMilli() > since) list.add(e);
            JsonObject out = new JsonObject();
            out.add("messages", list);
            return json(200, out);
        }
        JsonObject body = r.json();
        JsonObject message = body.getAsJsonObject("message");
        if (message == null || str(message, "content") == null) throw new HttpError(422, "message.content is required");
        Instant now = now();
        JsonObject entry = messageEntry(now, "user-message", str(message, "content"), null, null);
        entry.add("sent_at", message.get("sent_at"));
        if (body.has("profile")) entry.add("profile", body.get("profile"));
        entries.add(entry);
        JsonArray notificationIds = new JsonArray();
        if (body.has("notifications") && body.get("notifications").isJsonArray()) for (JsonElement n : body.getAsJsonArray("notifications")) {
            JsonObject note = n.getAsJsonObject();
            JsonObject ne = messageEntry(now, "notification", str(note, "message"), str(note, "type"), note.get("data"));
            ne.add("shown_at", note.get("received_at"));
            entries.add(ne);
            notificationIds.add(str(ne, "entry_id"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("received", now.toEpochMilli());
        out.addProperty("message_entry_id", str(entry, "entry_id"));
        out.add("notification_entry_ids", notificationIds);
        return json(201, out);
    }

    /** Stores an operator's answer ("email-response") in a thread, as the real service does when the operator replies by e-mail. */
    private Reply operatorReply(Request r, String op, String passcode, String appId, String notificationId) {
        canonical(op + "-" + passcode);
        String text = str(r.json(), "message");
        if (text == null) throw new HttpError(422, "message is required");
        JsonObject entry = messageEntry(now(), "email-response", text, null, null);
        messages.computeIfAbsent(String.join("/", op, passcode, appId, notificationId), k -> new ArrayList<>()).add(entry);
        return json(201, entry);
    }

    private static JsonObject messageEntry(Instant at, String type, String text, String notificationType, JsonElement data) {
        JsonObject e = new JsonObject();
        e.addProperty("entry_id", UUID.randomUUID().toString());
        e.addProperty("received_at", at.toString());
        e.addProperty("type", type);
        e.addProperty("message", text == null ? "" : text);
        e.addProperty("notification_type", notificationType);
        e.add("data", data == null ? JsonNull.INSTANCE : data);
        return e;
    }

    // ---------------------------------------------------------------- icons

    private List<Path> iconFiles() throws IOException {
        try (Stream<Path> files = Files.list(dataDir.resolve("icons"))) {
            return files.filter(p -> p.toString().endsWith(".png")).sorted().collect(java.util.stream.Collectors.toList());
        }
    }

    private Reply icons(Request r) throws IOException {
        String version = r.query.get("version");
        if (version == null || !version.equals("android")) throw new HttpError(404, "No icon set for version " + version);
        List<Path> icons = iconFiles();
        long newest = 0;
        for (Path p : icons) newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis() / 1000 * 1000);
        String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(newest).atZone(ZoneOffset.UTC));
        Long since = parseHttpDate(r.ex.getRequestHeaders().getFirst("If-Modified-Since"));
        if (since != null && newest <= since) return new Reply(304, null, null).header("Last-Modified", lastModified);
        JsonObject out = new JsonObject();
        out.addProperty("version", version);
        out.addProperty("lastModified", Instant.ofEpochMilli(newest).toString());
        out.addProperty("url", r.base + "v3/api/icons/" + version);
        JsonArray list = new JsonArray();
        for (Path p : icons) {
            JsonObject icon = new JsonObject();
            String name = p.getFileName().toString();
            icon.addProperty("iconId", name.substring(0, name.length() - 4));
            icon.addProperty("file", name);
            icon.addProperty("size", Files.size(p));
            list.add(icon);
        }
        out.add("icons", list);
        return json(200, out).header("Last-Modified", lastModified);
    }

    private Reply iconsZip(String version) throws IOException {
        if (!version.equals("android")) throw new HttpError(404, "No icon set for version " + version);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path p : iconFiles()) {
                ZipEntry entry = new ZipEntry(p.getFileName().toString());
                entry.setTime(Files.getLastModifiedTime(p).toMillis());
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(p));
                zip.closeEntry();
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private static Long parseHttpDate(String value) {
        if (value == null) return null;
        for (String pattern : new String[]{"EEE, dd MMM yyyy HH:mm:ss zzz", "dd MMM yyyy HH:mm:ss zzz"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try { return f.parse(value.trim()).getTime(); } catch (ParseException ignored) { }
        }
        return null;
    }

    // ---------------------------------------------------------------- map cache

    private Reply mapCache(Request r, String[] s) throws IOException {
        if (s.length == 1 && s[0].equals("map")) {
            method(r, "POST");
            JsonObject body = r.json();
            JsonArray regions = body.getAsJsonArray("regions");
            if (regions == null || regions.size() == 0 || str(body, "version") == null) throw new HttpError(422, "version and regions are required");
            mapRequests.add(stamp(body.deepCopy()));
            String style = str(body, "style");
            for (JsonElement p : readJson("maps/packages.json").getAsJsonArray()) {
                JsonObject pack = p.getAsJsonObject();
                if (style != null && str(pack, "style") != null && !style.equals(str(pack, "style"))) continue;
                boolean covers = true;
                for (JsonElement e : regions) {
                    double lat = e.getAsJsonObject().get("latitude").getAsDouble(), lon = e.getAsJsonObject().get("longitude").getAsDouble();
                    covers &= lat >= num(pack, "south") && lat <= num(pack, "north") && lon >= num(pack, "west") && lon <= num(pack, "east");
                }
                if (!covers) continue;
                JsonObject out = new JsonObject();
                out.add("retry", JsonNull.INSTANCE);
                out.addProperty("url", r.base + "mapcache/files/" + str(pack, "file") + "?version=" + java.net.URLEncoder.encode(str(body, "version"), StandardCharsets.UTF_8));
                return json(200, out);
            }
            throw new HttpError(404, "No map package covers these regions");
        }
        if (s.length == 2 && s[0].equals("files")) { method(r, "GET", "HEAD"); return file(dataDir.resolve("maps"), s[1]); }
        throw new HttpError(404, "No route for " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------- weather

    private static final String[][] CONDITIONS = {
            {"01", "800", "Clear", "clear sky", "0"}, {"02", "801", "Clouds", "few clouds", "20"},
            {"03", "802", "Clouds", "scattered clouds", "40"}, {"04", "803", "Clouds", "broken clouds", "75"},
            {"09", "521", "Rain", "shower rain", "90"}, {"10", "500", "Rain", "light rain", "90"},
            {"11", "211", "Thunderstorm", "thunderstorm", "95"}, {"13", "600", "Snow", "light snow", "90"},
            {"50", "701", "Mist", "mist", "100"}};

    private Reply forecast(Request r) throws IOException {
        String key = r.query.get("APPID") != null ? r.query.get("APPID") : r.query.get("appid");
        // Any non-empty APPID or appid is accepted. OpenWeatherMap answers 401 for a key it does
        // not know, but here only a missing or empty key gets the 401 body.
        if (key == null || key.isEmpty()) return json(401, error401());
        // Only lat/lon lookups are served here. A request by q, id or zip, which OpenWeatherMap
        // resolves to a city, gets this 400 answer instead.
        if (r.query.get("lat") == null || r.query.get("lon") == null) {
            JsonObject e = new JsonObject();
            e.addProperty("cod", "400"); e.addProperty("message", "Nothing to geocode");
            return json(400, e);
        }
        double lat = Double.parseDouble(r.query.get("lat")), lon = Double.parseDouble(r.query.get("lon"));
        JsonObject place = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : readJson("weather/places.json").getAsJsonArray()) {
            double d = distanceKm(lat, lon, num(e.getAsJsonObject(), "lat"), num(e.getAsJsonObject(), "lon"));
            if (d < best) { best = d; place = e.getAsJsonObject(); }
        }
        if (place == null) throw new HttpError(404, "city not found");
        // The lang parameter is ignored, so the descriptions from CONDITIONS always stay in
        // English, whereas OpenWeatherMap translates them.
        String units = r.query.getOrDefault("units", "standard");
        int count = r.query.containsKey("cnt") ? Math.min(40, Integer.parseInt(r.query.get("cnt"))) : 40;
        int offset = place.has("utcOffsetHours") ? place.get("utcOffsetHours").getAsInt() : 0;
        JsonArray conditions = place.getAsJsonArray("conditions");
        // OpenWeatherMap returns a modelled forecast, but every value here is built from the
        // nearest place's fixed data. The temperature follows a sine over the local hour: it sits
        // at meanTemp at 09:00 and 21:00 and peaks at 15:00, where sin(2π·6/24) = 1 gives meanTemp
        // + dailyRange/2. The condition changes only once per local day, cycling through the
        // place's list, and pressure, humidity and wind never change.
        long start = (Instant.now().getEpochSecond() / 10800 + 1) * 10800;
        JsonArray list = new JsonArray();
        DateTimeFormatter text = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
        for (int i = 0; i < count; i++) {
            long dt = start + i * 10800L;
            long local = dt + offset * 3600L;
            int hour = (int) (local % 86400 / 3600);
            double celsius = num(place, "meanTemp") + num(place, "dailyRange") / 2 * Math.sin(2 * Math.PI * (hour - 9) / 24.0);
            String code = conditions.get((int) Math.floorMod(local / 86400, (long) conditions.size())).getAsString();
            String[] c = CONDITIONS[0];
            for (String[] row : CONDITIONS) if (row[0].equals(code)) c = row;
            boolean day = hour >= 6 && hour < 18;
            // Each item has fewer fields than an OpenWeatherMap forecast item: feels_like,
            // visibility, pop and wind gust are never set.
            JsonObject item = new JsonObject(), main = new JsonObject(), w = new JsonObject(), clouds = new JsonObject(), wind = new JsonObject(), sys = new JsonObject();
            item.addProperty("dt", dt);
            main.addProperty("temp", round(temperature(celsius, units)));
            main.addProperty("temp_min", round(temperature(celsius - 0.5, units)));
            main.addProperty("temp_max", round(temperature(celsius + 0.5, units)));
            main.addProperty("pressure", num(place, "pressure"));
            main.addProperty("sea_level", num(place, "pressure"));
            main.addProperty("grnd_level", num(place, "pressure") - 10);
            main.addProperty("humidity", place.get("humidity").getAsInt());
            main.addProperty("temp_kf", 0);
            item.add("main", main);
            w.addProperty("id", Integer.parseInt(c[1])); w.addProperty("main", c[2]); w.addProperty("description", c[3]);
            w.addProperty("icon", code + (day ? "d" : "n"));
            JsonArray weather = new JsonArray();
            weather.add(w);
            item.add("weather", weather);
            clouds.addProperty("all", Integer.parseInt(c[4]));
            item.add("clouds", clouds);
            wind.addProperty("speed", units.equals("imperial") ? round(num(place, "windSpeed") * 2.23694) : num(place, "windSpeed"));
            wind.addProperty("deg", num(place, "windDeg"));
            item.add("wind", wind);
            // Only Rain rows get a volume, a fixed 1.2 for code 09 and 0.4 otherwise. Snow rows
            // get no "snow" block, although OpenWeatherMap adds one when snow is forecast.
            if (c[2].equals("Rain")) { JsonObject rain = new JsonObject(); rain.addProperty("3h", code.equals("09") ? 1.2 : 0.4); item.add("rain", rain); }
            sys.addProperty("pod", day ? "d" : "n");
            item.add("sys", sys);
            item.addProperty("dt_txt", text.format(Instant.ofEpochSecond(dt)));
            list.add(item);
        }
        // The city object carries no sunrise or sunset, which OpenWeatherMap includes. Its
        // timezone is the place's whole-hour offset in seconds.
        JsonObject city = new JsonObject(), coord = new JsonObject();
        city.add("id", place.get("id"));
        city.add("name", place.get("name"));
        coord.add("lat", place.get("lat")); coord.add("lon", place.get("lon"));
        city.add("coord", coord);
        city.add("country", place.get("country"));
        city.add("population", place.get("population"));
        city.addProperty("timezone", offset * 3600);
        JsonObject out = new JsonObject();
        out.addProperty("cod", "200");
        out.addProperty("message", 0);
        out.addProperty("cnt", list.size());
        out.add("list", list);
        out.add("city", city);
        return json(200, out);
    }

    private static JsonObject error401() {
        JsonObject e = new JsonObject();
        e.addProperty("cod", 401);
        e.addProperty("message", "Invalid API key.");
        return e;
    }

    private static double temperature(double celsius, String units) {
        return units.equals("metric") ? celsius : units.equals("imperial") ? celsius * 9 / 5 + 32 : celsius + 273.15;
    }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- files, state and helpers

    private Reply file(Path root, String relative) throws IOException {
        Path f = root.resolve(relative).normalize();
        if (!f.startsWith(root) || !Files.isRegularFile(f)) throw new HttpError(404, "No file " + relative);
        byte[] bytes = Files.readAllBytes(f);
        String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(Files.getLastModifiedTime(f).toInstant().atZone(ZoneOffset.UTC));
        return new Reply(200, contentType(bytes), bytes).header("Last-Modified", lastModified);
    }

    private static String contentType(byte[] b) {
        if (b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 3 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8) return "image/jpeg";
        if (b.length > 4 && b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F') return "application/pdf";
        if (b.length > 4 && b[0] == 'P' && b[1] == 'K') return "application/zip";
        if (b.length > 15 && new String(b, 0, 15, StandardCharsets.US_ASCII).equals("SQLite format 3")) return "application/vnd.sqlite3";
        return "application/octet-stream";
    }

    private JsonObject state() {
        JsonObject s = new JsonObject();
        s.add("friendlyNames", gson.toJsonTree(friendlyNames));
        s.add("journals", gson.toJsonTree(journals));
        s.add("deletedNotes", gson.toJsonTree(deletedNotes));
        Map<String, Integer> photoSizes = new TreeMap<>();
        journalPhotos.forEach((ref, m) -> m.forEach((uuid, b) -> photoSizes.put(ref + "/" + uuid, b.length)));
        s.add("journalPhotoBytes", gson.toJsonTree(photoSizes));
        s.add("doNotDisturb", gson.toJsonTree(doNotDisturb));
        s.add("doNotDisturbLog", gson.toJsonTree(dndLog));
        s.add("messages", gson.toJsonTree(messages));
        s.add("devices", gson.toJsonTree(devices.values()));
        s.add("passcodeRequests", gson.toJsonTree(passcodeRequests));
        s.add("detailChanges", gson.toJsonTree(detailChanges));
        s.add("downloadConfirmations", gson.toJsonTree(downloadConfirmations));
        s.add("mapRequests", gson.toJsonTree(mapRequests));
        return s;
    }

    /** Replaces {base} by the address the client used and the {t:...} times by epoch seconds. */
    private static String resolve(String raw, String base) {
        String text = raw.replace("{base}", base);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        Matcher m = TIME.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            long seconds = today.plusDays(Long.parseLong(m.group(1))).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            if (m.group(2) != null) seconds += Integer.parseInt(m.group(2)) * 3600L + Integer.parseInt(m.group(3)) * 60L;
            m.appendReplacement(out, Long.toString(seconds));
        }
        m.appendTail(out);
        return out.toString();
    }

    private JsonElement readJson(String relative) throws IOException {
        return JsonParser.parseString(Files.readString(dataDir.resolve(relative)));
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("status", status);
        e.addProperty("message", message);
        return json(status, e);
    }

    private static String method(Request r, String... allowed) {
        for (String m : allowed) if (m.equals(r.method)) return m;
        throw new HttpError(405, r.method + " not allowed on " + r.path);
    }

    private static JsonObject stamp(JsonObject o) {
        o.addProperty("storedAt", now().toString());
        return o;
    }

    /** Now, to the millisecond (ISO texts with nanoseconds are more than some clients parse). */
    private static Instant now() { return Instant.now().truncatedTo(ChronoUnit.MILLIS); }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) { return o.get(key).getAsDouble(); }

    private static Long longOrNull(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    private static boolean isUuid(String s) {
        try { UUID.fromString(s); return s.length() == 36; } catch (IllegalArgumentException e) { return false; }
    }

    private static String[] segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) if (!s.isEmpty()) out.add(decode(s));
        return out.toArray(new String[0]);
    }

    private static String join(String[] s, int from) {
        return String.join("/", java.util.Arrays.copyOfRange(s, from, s.length));
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
