// A stand-in for the app's content server, which can't be had here.
// A small JDK HTTP server on localhost: it answers every Globals.API_* endpoint in the request and
// reply shapes the app builds and parses, computing each answer from the request and from the data
// file (stubs/contentserver/content.json, or the file named by the content.server.data property,
// read again whenever it changes), and it serves the placeholder pictures under /uploads/ and a
// placeholder for YouTube thumbnails under /vi/. Posted views and device tokens are kept in memory.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContentServer {

    /** Item fields the app reads from an "items" object; those the data leaves out are sent as "". */
    private static final String[] ITEM_FIELDS = {"idProductitems", "title", "subtitle", "content",
            "timestampPublish", "published", "stockCurrent", "size", "weight", "sku", "price",
            "extra1", "extra2", "extra3", "extra4", "extra5", "extra6", "extra7", "extra8", "extra9",
            "extra10", "bookingPrice", "Discounts_idDiscounts"};

    /** Served for every /vi/<id>/<file> request. */
    private static final String VIDEO_THUMBNAIL = "video.png";

    private static ContentServer running;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;

    /** "idStream/idItem" to the views posted since start. Guarded by this. */
    private final Map<String, Integer> postedViews = new HashMap<>();
    /** Project id to the device tokens posted for it, oldest first. Guarded by this. */
    private final Map<String, List<String>> deviceTokens = new LinkedHashMap<>();

    private JSONObject data;
    private File dataFile;
    private long dataStamp;

    private ContentServer(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        URI uri = URI.create(baseUrl);
        InetAddress host = InetAddress.getByName(uri.getHost());
        if (!host.isLoopbackAddress()) {
            host = InetAddress.getLoopbackAddress();
        }
        server = HttpServer.create(new InetSocketAddress(host, uri.getPort() < 0 ? 80 : uri.getPort()), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/api/", this::handleApi);
        server.createContext("/uploads/", this::handleUpload);
        server.createContext("/vi/", this::handleUpload);
        server.start();
    }

    /** Starts the server once, on the port of the content.server.url property (default 8765). */
    public static synchronized ContentServer start() {
        if (running == null) {
            String url = System.getProperty("content.server.url", "http://localhost:8765");
            try {
                running = new ContentServer(url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
            } catch (IOException e) {
                throw new IllegalStateException("content server can't listen at " + url, e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    public static void main(String[] args) {
        ContentServer s = start();
        System.out.println("content server at " + s.baseUrl + ", data " + dataPath());
    }

    /** The device tokens posted for a project, oldest first. */
    public synchronized List<String> deviceTokens(String idProject) {
        List<String> tokens = deviceTokens.get(idProject);
        return tokens == null ? Collections.<String>emptyList() : new ArrayList<>(tokens);
    }

    /** The number of views posted for an item since start. */
    public synchronized int postedViews(String idStream, String idItem) {
        Integer n = postedViews.get(idStream + "/" + idItem);
        return n == null ? 0 : n;
    }

    private static String dataPath() {
        return System.getProperty("content.server.data", "stubs/contentserver/content.json");
    }

    /** The data file's content, read again when the file or its path has changed. */
    private JSONObject data() throws IOException, JSONException {
        File f = new File(dataPath()).getAbsoluteFile();
        if (data == null || !f.equals(dataFile) || f.lastModified() != dataStamp) {
            data = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            dataFile = f;
            dataStamp = f.lastModified();
        }
        return data;
    }

    // HTTP

    private void handleApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        String reply;
        int status = 200;
        synchronized (this) {
            try {
                JSONArray params = new JSONArray(formField(ex, "params"));
                reply = answer(name, params);
                if (reply == null) {
                    status = 404;
                    reply = failure("no such endpoint: " + name);
                }
            } catch (JSONException | IOException | RuntimeException e) {
                status = 400;
                reply = name.equals("get_rss_full_json")
                        ? new JSONArray().put("FAILURE").put(String.valueOf(e.getMessage())).toString()
                        : failure(String.valueOf(e.getMessage()));
            }
        }
        send(ex, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void handleUpload(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith("/vi/") ? VIDEO_THUMBNAIL : path.substring("/uploads/".length());
        File file = new File(new File(new File(dataPath()).getAbsoluteFile().getParentFile(), "uploads"), name);
        if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
    }

    private static String formField(HttpExchange ex, String field) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(field)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("form field '" + field + "' missing");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // Endpoints

    /** The reply body for an endpoint, or null for an unknown one. */
    private String answer(String name, JSONArray params) throws IOException, JSONException {
        switch (name) {
            case "update_device_token":
                return updateDeviceToken(params.getString(0), params.getString(1));
            case "get_rss_full_json":
                return rss(params.getString(0));
            case "notifications":
                return notification(params.getJSONObject(0));
            case "get_tags":
            case "indi_streams":
                return success(streamItems(params.getJSONObject(0)).toString());
            case "indi_streams_hash":
                return success(checksum(params.getJSONObject(0)));
            case "new_streams":
                return success(projectStreams(params.getJSONObject(0).getString("idProject")).toString());
            case "get_trending":
                return success(trending(params.getJSONObject(0)).toString());
            case "post_view":
                return postView(params.getJSONObject(0));
            case "streams_search":
                return success(search(params.getJSONObject(0)).toString());
            default:
                return null;
        }
    }

    private static String success(String value) throws JSONException {
        return new JSONObject().put("result", "success").put("value", value).toString();
    }

    private static String failure(String why) {
        try {
            return new JSONObject().put("result", "failure").put("value", why).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String updateDeviceToken(String idProject, String token) throws JSONException {
        if (token.isEmpty()) {
            return failure("empty token");
        }
        List<String> tokens = deviceTokens.get(idProject);
        if (tokens == null) {
            tokens = new ArrayList<>();
            deviceTokens.put(idProject, tokens);
        }
        if (!tokens.contains(token)) {
            tokens.add(token);
        }
        return success(token);
    }

    /** ["SUCCESS", "<array of {TITLE, DESCRIPTION, PUBDATE, LINK}>"], newest first. */
    private String rss(String idProject) throws IOException, JSONException {
        JSONArray entries = data().optJSONObject("rss") == null ? null
                : data().getJSONObject("rss").optJSONArray(idProject);
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            sorted.add(entries.getJSONObject(i));
        }
        sorted.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray out = new JSONArray();
        for (JSONObject e : sorted) {
            String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    LocalDate.parse(e.getString("date")).atTime(9, 0).atOffset(ZoneOffset.UTC));
            // The picture's src is quoted with backslash-quote, as the app looks for src=\".
            String description = (e.has("picture")
                    ? "<img src=\\\"" + upload(e.getString("picture")) + "\\\" />" : "") + e.getString("text");
            out.put(new JSONObject().put("TITLE", e.getString("title")).put("DESCRIPTION", description)
                    .put("PUBDATE", date).put("LINK", e.getString("link")));
        }
        return new JSONArray().put("SUCCESS").put(out.toString()).toString();
    }

    /** The newest item of the stream (latest timestampPublish, then highest id), or "null". */
    private String notification(JSONObject p) throws IOException, JSONException {
        JSONObject newest = null;
        for (JSONObject item : items(p.getString("idProject"), p.getString("idStream"))) {
            if (newest == null || compareNewer(item, newest) > 0) {
                newest = item;
            }
        }
        return success(newest == null ? "null" : fields(newest).toString());
    }

    private static int compareNewer(JSONObject a, JSONObject b) {
        int c = a.optString("timestampPublish").compareTo(b.optString("timestampPublish"));
        return c != 0 ? c : Long.compare(number(a.optString("idProductitems")), number(b.optString("idProductitems")));
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The stream's items from the given offset, each with its pictures, urls and the rest. */
    private JSONArray streamItems(JSONObject p) throws IOException, JSONException {
        List<JSONObject> items = items(p.getString("idProject"), p.getString("idStream"));
        JSONArray out = new JSONArray();
        for (int i = (int) number(p.optString("offset", "0")); i < items.size(); i++) {
            out.put(entry(items.get(i)));
        }
        return out;
    }

    /** MD5 of the stream's items as the data holds them, so any change to them changes it. */
    private String checksum(JSONObject p) throws IOException, JSONException {
        String text = new JSONArray(items(p.getString("idProject"), p.getString("idStream"))).toString();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every stream of the project: {productstream: {idProductstreamContainer, name}, productitems}. */
    private JSONArray projectStreams(String idProject) throws IOException, JSONException {
        JSONArray out = new JSONArray();
        for (String idStream : streamIds(idProject)) {
            JSONArray entries = new JSONArray();
            for (JSONObject item : items(idProject, idStream)) {
                entries.put(entry(item));
            }
            out.put(new JSONObject().put("productstream", productStream(idStream)).put("productitems", entries));
        }
        return out;
    }

    /**
     * The project's items with the most views on the last `days` days (today included), most
     * first, at most `block` of them: {idStream, idItem, views, item: {info: [fields]}}.
     */
    private JSONArray trending(JSONObject p) throws IOException, JSONException {
        String idProject = p.getString("idProject");
        long days = number(p.getString("days"));
        Map<String, Long> views = new LinkedHashMap<>();
        JSONArray recorded = data().optJSONArray("views");
        for (int i = 0; recorded != null && i < recorded.length(); i++) {
            JSONObject v = recorded.getJSONObject(i);
            if (v.getLong("daysAgo") < days) {
                views.merge(v.getString("idStream") + "/" + v.getString("idItem"), v.getLong("views"), Long::sum);
            }
        }
        if (days > 0) {
            for (Map.Entry<String, Integer> e : postedViews.entrySet()) {
                views.merge(e.getKey(), (long) e.getValue(), Long::sum);
            }
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(views.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Long> e : ranked) {
            if (out.length() >= number(p.getString("block"))) {
                break;
            }
            String[] ids = e.getKey().split("/");
            JSONObject item = find(idProject, ids[0], ids[1]);
            if (item != null) {
                out.put(new JSONObject().put("idStream", ids[0]).put("idItem", ids[1])
                        .put("views", String.valueOf(e.getValue()))
                        .put("item", new JSONObject().put("info", new JSONArray().put(fields(item)))));
            }
        }
        return out;
    }

    /** Counts one view of an existing item; the value is the item's views posted since start. */
    private String postView(JSONObject p) throws IOException, JSONException {
        String idStream = p.getString("idStream");
        String idItem = p.getString("idItem");
        if (find(p.getString("idProject"), idStream, idItem) == null) {
            return failure("no item " + idItem + " in stream " + idStream);
        }
        postedViews.merge(idStream + "/" + idItem, 1, Integer::sum);
        return success(String.valueOf(postedViews.get(idStream + "/" + idItem)));
    }

    /**
     * The project's streams that hold items whose content, title, subtitle or extra3 contain the
     * search string (any case): {productstream, productitems: [{idItem, title, subtitle,
     * foundString}]}, foundString being the first matching line, in that field order.
     */
    private JSONArray search(JSONObject p) throws IOException, JSONException {
        String idProject = p.getString("idProject");
        String wanted = p.getString("searchString").trim().toLowerCase();
        JSONArray out = new JSONArray();
        if (wanted.isEmpty()) {
            return out;
        }
        for (String idStream : streamIds(idProject)) {
            JSONArray found = new JSONArray();
            for (JSONObject item : items(idProject, idStream)) {
                String line = null;
                for (String field : new String[]{"content", "title", "subtitle", "extra3"}) {
                    for (String l : item.optString(field).split("<br />|\n")) {
                        if (line == null && l.toLowerCase().contains(wanted)) {
                            line = l.trim();
                        }
                    }
                }
                if (line != null) {
                    found.put(new JSONObject().put("idItem", item.getString("idProductitems"))
                            .put("title", item.optString("title")).put("subtitle", item.optString("subtitle"))
                            .put("foundString", line));
                }
            }
            if (found.length() > 0) {
                out.put(new JSONObject().put("productstream", productStream(idStream)).put("productitems", found));
            }
        }
        return out;
    }

    // Data

    /** The ids of the project's streams, in the data's order. */
    private List<String> streamIds(String idProject) throws IOException, JSONException {
        List<String> ids = new ArrayList<>();
        JSONObject project = data().getJSONObject("projects").optJSONObject(idProject);
        JSONArray streams = project == null ? null : project.optJSONArray("streams");
        for (int i = 0; streams != null && i < streams.length(); i++) {
            ids.add(streams.getString(i));
        }
        return ids;
    }

    /** The stream's items as the data holds them; none when the stream isn't the project's. */
    private List<JSONObject> items(String idProject, String idStream) throws IOException, JSONException {
        List<JSONObject> items = new ArrayList<>();
        if (streamIds(idProject).contains(idStream)) {
            JSONArray arr = data().getJSONObject("streams").getJSONObject(idStream).optJSONArray("items");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                items.add(arr.getJSONObject(i));
            }
        }
        return items;
    }

    private JSONObject find(String idProject, String idStream, String idItem) throws IOException, JSONException {
        for (JSONObject item : items(idProject, idStream)) {
            if (item.optString("idProductitems").equals(idItem)) {
                return item;
            }
        }
        return null;
    }

    private JSONObject productStream(String idStream) throws IOException, JSONException {
        return new JSONObject().put("idProductstreamContainer", idStream)
                .put("name", data().getJSONObject("streams").getJSONObject(idStream).getString("name"));
    }

    /** The "items" object: every field the app reads, "" where the data has none. */
    private static JSONObject fields(JSONObject item) throws JSONException {
        JSONObject out = new JSONObject();
        for (String f : ITEM_FIELDS) {
            out.put(f, item.optString(f, ""));
        }
        return out;
    }

    /** One item as streams send it: items, pictures, urls, locations, contacts, attachments, price, discount. */
    private JSONObject entry(JSONObject item) throws JSONException {
        JSONArray pictures = new JSONArray();
        JSONArray files = item.optJSONArray("pictures");
        for (int i = 0; files != null && i < files.length(); i++) {
            String url = upload(files.getString(i));
            pictures.put(new JSONObject().put("pathOriginal", url).put("pathProcessed", url).put("pathThumbnail", url));
        }
        JSONArray urls = item.optJSONArray("urls");
        return new JSONObject().put("items", fields(item)).put("pictures", pictures)
                .put("urls", urls == null ? new JSONArray() : urls)
                .put("locations", new JSONArray()).put("contacts", new JSONArray()).put("attachments", new JSONArray())
                .put("price", "-1").put("discount", "-1");
    }

    private String upload(String file) {
        return baseUrl + "/uploads/" + file;
    }
}
