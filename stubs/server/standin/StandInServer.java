/*
 * Stand-in, for tests and the start command, of the Quran text API (api.alquran.cloud v1)
 * and of the reciters' MP3 folders, neither of which can be reached here. The app's
 * plain-http requests reach this server through the JVM's http.proxyHost / http.proxyPort
 * setting, so request URIs arrive absolute; routing looks only at the decoded path and
 * ignores the host. Text comes from the class-path resource /standin/quran-data.json;
 * MP3s are a couple of seconds of silent frames generated in code.
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private static final Pattern JUZ = Pattern.compile("/v1/juz/(\\d{1,3})/([^/]+)");
    private static final Pattern SURAH = Pattern.compile("/v1/surah/(\\d{1,3})/editions/([^/]+)");
    private static final Pattern MP3 = Pattern.compile("/.*/(\\d{3})\\.mp3");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int MP3_FRAMES = 77; // 77 x 26.12 ms, about 2 s
    private static final int MP3_FRAME_BYTES = 417; // 4-byte header + 413 zero bytes
    private static final byte[] MP3_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC4};

    private final HttpServer server;
    private final JsonArray surahs;
    private final JsonArray ayahs;
    private final Set<String> editions = new HashSet<>();

    private StandInServer(JsonObject data) throws IOException {
        surahs = data.getAsJsonArray("surahs");
        ayahs = data.getAsJsonArray("ayahs");
        for (JsonElement a : ayahs) {
            editions.addAll(a.getAsJsonObject().getAsJsonObject("text").keySet());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on a free port, loads the data file and starts serving. */
    public static StandInServer start() throws IOException {
        JsonObject data;
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/quran-data.json")) {
            if (in == null) throw new IOException("resource /standin/quran-data.json not found");
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        StandInServer s = new StandInServer(data);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = String.valueOf(ex.getRequestURI().getPath());
            Matcher m;
            if (!"GET".equals(ex.getRequestMethod())) {
                error(ex, "Only GET is served.");
            } else if ((m = JUZ.matcher(path)).matches()) {
                juz(ex, Integer.parseInt(m.group(1)), m.group(2));
            } else if ((m = SURAH.matcher(path)).matches()) {
                surah(ex, Integer.parseInt(m.group(1)), m.group(2).split(",", -1));
            } else if ((m = MP3.matcher(path)).matches()
                    && Integer.parseInt(m.group(1)) >= 1 && Integer.parseInt(m.group(1)) <= 114) {
                // Every name from 001 to 114, under any folder, gets the same silent bytes, so
                // every surah's file has the same length and duration, unlike real recitations.
                send(ex, 200, "audio/mpeg", silentMp3());
            } else {
                error(ex, "Not found.");
            }
        } finally {
            ex.close();
        }
    }

    private void juz(HttpExchange ex, int n, String edition) throws IOException {
        JsonArray list = new JsonArray();
        if (editions.contains(edition)) {
            for (JsonElement e : ayahs) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("juz").getAsInt() == n) list.add(ayah(a, edition, true));
            }
        }
        if (list.size() == 0) {
            error(ex, "Juz " + n + " in edition " + edition + " is not held by the stand-in.");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("number", n);
        data.add("ayahs", list);
        data.add("edition", edition(edition));
        json(ex, 200, "OK", data);
    }

    private void surah(HttpExchange ex, int n, String[] wanted) throws IOException {
        JsonObject meta = surahMeta(n);
        JsonArray result = new JsonArray();
        for (String ed : wanted) {
            if (meta == null || !editions.contains(ed)) {
                error(ex, "Surah " + n + " in edition " + ed + " is not held by the stand-in.");
                return;
            }
            JsonObject entry = meta.deepCopy();
            JsonArray list = new JsonArray();
            for (JsonElement e : ayahs) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("surah").getAsInt() == n) list.add(ayah(a, ed, false));
            }
            entry.add("ayahs", list);
            entry.add("edition", edition(ed));
            result.add(entry);
        }
        json(ex, 200, "OK", result);
    }

    /**
     * Ayah objects here hold only number, text, numberInSurah and juz, plus the surah for juz
     * requests; the real API's ayahs also carry fields such as page, manzil, ruku, hizbQuarter and
     * sajda.
     */
    private JsonObject ayah(JsonObject a, String edition, boolean withSurah) {
        JsonObject o = new JsonObject();
        o.add("number", a.get("number"));
        o.add("text", a.getAsJsonObject("text").get(edition));
        if (withSurah) o.add("surah", surahMeta(a.get("surah").getAsInt()).deepCopy());
        o.add("numberInSurah", a.get("numberInSurah"));
        o.add("juz", a.get("juz"));
        return o;
    }

    private JsonObject surahMeta(int n) {
        for (JsonElement s : surahs) {
            if (s.getAsJsonObject().get("number").getAsInt() == n) return s.getAsJsonObject();
        }
        return null;
    }

    /**
     * The edition object holds only the identifier, while the real API's edition also gives its
     * language, name, englishName, format, type and direction.
     */
    private static JsonObject edition(String identifier) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", identifier);
        return o;
    }

    private static void error(HttpExchange ex, String message) throws IOException {
        json(ex, 404, "Not Found", new JsonPrimitive(message));
    }

    private static void json(HttpExchange ex, int code, String status, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("status", status);
        o.add("data", data);
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length); // sets Content-Length
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono; all-zero side info and data decode as silence. */
    private static byte[] silentMp3() {
        byte[] mp3 = new byte[MP3_FRAMES * MP3_FRAME_BYTES];
        for (int i = 0; i < MP3_FRAMES; i++) {
            System.arraycopy(MP3_HEADER, 0, mp3, i * MP3_FRAME_BYTES, MP3_HEADER.length);
        }
        return mp3;
    }
}
