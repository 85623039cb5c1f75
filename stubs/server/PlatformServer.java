/*
 * Stand-in for the platform server, which can't be had here. A small working replacement on the
 * JDK's HTTP server: it serves every URL the app builds under AppConfig.baseUrl from a data folder
 * of JSON and media files, and stores what the app sends so that the next read shows it.
 *
 * Layout of the data folder: a URL path is a file path (".../organisations/O.json" is the
 * organisation's content). A collection C keeps its items as a JSON array in "C/published.json",
 * which also answers ".../C/published.json?after=&before=&count=" and ".../C/drafts.json"; an item
 * is read by id as "C/ID.json". POST to C adds an item (JSON, form or multipart fields; uploaded
 * files are kept under "media/" and the field holds their URL); PUT to "C/ID" merges fields into
 * the item. When C is "P/PID/S" and P's list holds PID, that item's count field
 * "S_count" is recomputed from C after every change. Votes are a feature's "F/upvotes" and
 * "F/downvotes" records {user_id, item_id}, one per user and item: a POST to either adds the vote
 * in place of the user's earlier one on that item, a PUT to the same URL withdraws it; both answer
 * the voted item (the item with id item_id in any list under F) with its counts recomputed:
 * "upvotes_count" and "up_votes", "downvotes_count" and "down_votes", and "net_votes" (up less
 * down). POST stamps a new item's "created_at" and "time", and gives an item with no "user" the
 * sender's attendee record, "organisations/O/attendees/IDENTITY.json" by X-Attendee-Identity. The events file "events/published.json"
 * answers "events/by_code/CODE.json" by the item's "code", case ignored. In the JSON it answers,
 * "${server}" stands for this server's own URL. A stored JSON file that does not parse answers 400.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

public class PlatformServer {

    private final Path root;
    private HttpServer http;

    /** Works on a copy of the data folder, so the folder itself is never changed. */
    public PlatformServer(File dataDir) throws IOException {
        root = Files.createTempDirectory("platform");
        Path from = dataDir.toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = root.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return getUrl();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The stored list of a collection, as the app's next read sees it. */
    public synchronized JSONArray list(String collection) throws IOException, JSONException {
        Path file = root.resolve(collection + "/published.json");
        return Files.exists(file) ? new JSONArray(Files.readString(file)) : new JSONArray();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        try {
            switch (exchange.getRequestMethod()) {
                case "GET": get(exchange, path); break;
                case "POST": post(exchange, path.replaceAll("\\.json$", "")); break;
                case "PUT": put(exchange, path.replaceAll("\\.json$", "")); break;
                default: send(exchange, 405, "{\"error\":\"method\"}");
            }
        } catch (JSONException e) {
            send(exchange, 400, JSONObject.quote(e.getMessage()));
        }
    }

    private void get(HttpExchange exchange, String path) throws IOException, JSONException {
        Path file = root.resolve(path);
        if (Files.isRegularFile(file)) {
            if (path.endsWith(".json")) {
                String text = Files.readString(file);
                new org.json.JSONTokener(text).nextValue();
                send(exchange, 200, text);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                send(exchange, 200, Files.readAllBytes(file));
            }
            return;
        }
        if (path.endsWith("/drafts.json") || path.endsWith("/published.json")) {
            send(exchange, 200, list(path.substring(0, path.lastIndexOf('/'))).toString());
            return;
        }
        int slash = path.lastIndexOf('/');
        if (path.endsWith(".json") && slash > 0) {
            String collection = path.substring(0, slash);
            String id = path.substring(slash + 1, path.length() - 5);
            String key = "id";
            if (collection.endsWith("events/by_code")) {
                collection = collection.substring(0, collection.length() - 8);
                key = "code";
            }
            JSONArray items = list(collection);
            int index = indexOf(items, key, id);
            if (index >= 0) {
                send(exchange, 200, items.getJSONObject(index).toString());
                return;
            }
        }
        send(exchange, 404, "{\"error\":\"not found\"}");
    }

    private void post(HttpExchange exchange, String collection) throws IOException, JSONException {
        if (collection.endsWith("/upvotes") || collection.endsWith("/downvotes")) {
            vote(exchange, collection, true);
            return;
        }
        JSONObject item = readBody(exchange);
        if (!item.has("id")) item.put("id", UUID.randomUUID().toString());
        Path attendee = root.resolve(collection.replaceAll("(/organisations/[^/]+/).*", "$1attendees/")
                + exchange.getRequestHeaders().getFirst("X-Attendee-Identity") + ".json");
        if (!item.has("user") && Files.isRegularFile(attendee)) item.put("user", new JSONObject(Files.readString(attendee)));
        item.put("created_at", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.MILLIS).toString());
        item.put("time", item.get("created_at"));
        JSONArray items = list(collection);
        items.put(item);
        save(collection, items);
        send(exchange, 201, recount(collection, item).toString());
    }

    private void put(HttpExchange exchange, String path) throws IOException, JSONException {
        if (path.endsWith("/upvotes") || path.endsWith("/downvotes")) {
            vote(exchange, path, false);
            return;
        }
        String collection = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
        JSONArray items = list(collection);
        int index = indexOf(items, "id", path.substring(path.lastIndexOf('/') + 1));
        if (index < 0) {
            send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        JSONObject item = items.getJSONObject(index);
        JSONObject changes = readBody(exchange);
        for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            item.put(key, changes.get(key));
        }
        save(collection, items);
        send(exchange, 200, recount(collection, item).toString());
    }

    /** Casts (add) or withdraws the user's vote in the collection; answers the voted item. */
    private void vote(HttpExchange exchange, String collection, boolean add) throws IOException, JSONException {
        JSONObject vote = readBody(exchange);
        String feature = collection.substring(0, collection.lastIndexOf('/'));
        String itemId = vote.optString("item_id");
        int[] counts = new int[2];
        String[] kinds = {"upvotes", "downvotes"};
        for (int k = 0; k < 2; k++) {
            boolean mine = collection.endsWith("/" + kinds[k]);
            JSONArray votes = list(feature + "/" + kinds[k]);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < votes.length(); i++) {
                JSONObject v = votes.getJSONObject(i);
                boolean same = itemId.equals(v.optString("item_id"));
                if ((add || mine) && same && vote.optString("user_id").equals(v.optString("user_id"))) continue;
                kept.put(v);
                if (same) counts[k]++;
            }
            if (add && mine) {
                kept.put(vote);
                counts[k]++;
            }
            save(feature + "/" + kinds[k], kept);
        }
        try (Stream<Path> paths = Files.walk(root.resolve(feature))) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                if (!p.endsWith("published.json")) continue;
                String items = root.relativize(p.getParent()).toString();
                JSONArray list = list(items);
                int index = indexOf(list, "id", itemId);
                if (index < 0) continue;
                JSONObject item = list.getJSONObject(index);
                item.put("upvotes_count", counts[0]).put("up_votes", counts[0]);
                item.put("downvotes_count", counts[1]).put("down_votes", counts[1]);
                item.put("net_votes", counts[0] - counts[1]);
                save(items, list);
                send(exchange, 200, item.toString());
                return;
            }
        }
        send(exchange, 404, "{\"error\":\"not found\"}");
    }

    /** Recomputes the parent's count of this collection; answers the parent, else the item. */
    private JSONObject recount(String collection, JSONObject item) throws IOException, JSONException {
        String[] parts = collection.split("/");
        if (parts.length < 3) return item;
        String parentCollection = collection.substring(0, collection.lastIndexOf('/', collection.lastIndexOf('/') - 1));
        String parentId = parts[parts.length - 2];
        JSONArray parents = list(parentCollection);
        int index = indexOf(parents, "id", parentId);
        if (index < 0) return item;
        JSONObject parent = parents.getJSONObject(index);
        parent.put(parts[parts.length - 1] + "_count", list(collection).length());
        save(parentCollection, parents);
        return parent;
    }

    private JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            return readMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) return new JSONObject(text);
        JSONObject form = new JSONObject();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private JSONObject readMultipart(byte[] body, String boundary) throws IOException, JSONException {
        JSONObject fields = new JSONObject();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String value = part.substring(split + 4).replaceAll("\r\n$", "");
            Map<String, String> disposition = new LinkedHashMap<>();
            for (String token : headers.split(";")) {
                String[] kv = token.trim().split("=", 2);
                if (kv.length == 2) disposition.put(kv[0], kv[1].replace("\"", "").split("\r\n")[0]);
            }
            String name = disposition.get("name");
            if (name == null) continue;
            if (disposition.containsKey("filename")) {
                String stored = "media/" + UUID.randomUUID() + "-" + disposition.get("filename");
                Files.createDirectories(root.resolve("media"));
                Files.write(root.resolve(stored), value.getBytes(StandardCharsets.ISO_8859_1));
                fields.put(name, getUrl() + "/" + stored);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private void save(String collection, JSONArray items) throws IOException {
        Path file = root.resolve(collection + "/published.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, items.toString());
    }

    private static int indexOf(JSONArray items, String key, String value) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (value.equalsIgnoreCase(items.getJSONObject(i).optString(key))) return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        send(exchange, status, body.replace("${server}", "http://" + exchange.getLocalAddress().getHostString()
                + ":" + exchange.getLocalAddress().getPort()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
