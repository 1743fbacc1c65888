package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the company backend that the tms2 app talks to (the real one can't be had here).
 * Serves POST {@code /vehicle-app/rest/<path>} on 127.0.0.1; keeps its state in memory, loaded from
 * stubs/server/data.json at start and on {@link #reset()}.
 * Every endpoint checks what it is sent, works on that state and answers from it:
 * {@code {"flag":1,"errorMessage":"","entity":{…}}} or {@code …"dataList":[…]}; refusals are
 * {@code {"flag":0,"errorMessage":"…"}}. The endpoints live in the *Api classes beside this one.
 * Alone, on port 6072: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.Backend}
 */
public class Backend {

    public static final String PREFIX = "/vehicle-app/rest/";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** An endpoint that reads the JSON body. */
    public interface Endpoint {
        JsonObject handle(JsonObject request);
    }

    /** An endpoint that reads the raw body (multipart uploads). */
    public interface RawEndpoint {
        JsonObject handle(String contentType, byte[] body) throws IOException;
    }

    /** Thrown by an endpoint to refuse: answered as flag 0 with the message. */
    public static class Refusal extends RuntimeException {
        public Refusal(String message) {
            super(message);
        }
    }

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, RawEndpoint> rawRoutes = new HashMap<>();
    private HttpServer http;
    /** The whole state: one array per table, as in data.json. */
    public JsonObject data;
    /** Where upload/photo keeps the files it receives. */
    public File uploadDir;

    public Backend() throws IOException {
        reset();
        uploadDir = Files.createTempDirectory("tms-uploads").toFile();
        SysApi.register(this);
        UploadApi.register(this);
        ZzStorageApi.register(this);
        LoadingApi.register(this);
        LoadingHistoryApi.register(this);
        KeyApi.register(this);
        SpotCheckApi.register(this);
        TransitDamageApi.register(this);
        QueryApi.register(this);
        OrderMoveApi.register(this);
        TranCarDestroyApi.register(this);
        CloudApi.register(this);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 6072);
        System.out.println("stand-in backend at " + backend.baseUrl());
    }

    public Backend start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    /** The base URL the app's setting tms.server takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    /** Reloads the state from the data file. */
    public synchronized void reset() throws IOException {
        File file = new File("stubs/server/data.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public void on(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public void onRaw(String path, RawEndpoint endpoint) {
        rawRoutes.put(path, endpoint);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        path = (path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path).trim();
        byte[] body = readAll(exchange.getRequestBody());
        JsonObject reply;
        int status = 200;
        try {
            if (rawRoutes.containsKey(path)) {
                reply = rawRoutes.get(path).handle(exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (routes.containsKey(path)) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement json = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                reply = routes.get(path).handle(json.isJsonObject() ? json.getAsJsonObject() : new JsonObject());
            } else {
                status = 404;
                reply = refuse("没有这个接口:" + path);
            }
        } catch (Refusal e) {
            reply = refuse(e.getMessage());
        } catch (RuntimeException e) {
            reply = refuse("请求格式错误:" + e);
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // ---- replies ----

    public static JsonObject refuse(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("flag", 0);
        o.addProperty("errorMessage", message);
        return o;
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("flag", 1);
        o.addProperty("errorMessage", "");
        return o;
    }

    public static JsonObject ok(JsonObject entity) {
        JsonObject o = ok();
        o.add("entity", entity);
        return o;
    }

    public static JsonObject okList(JsonArray dataList) {
        JsonObject o = ok();
        o.add("dataList", dataList);
        return o;
    }

    // ---- state ----

    /** A table of the state, created empty when the data file has none. */
    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The first row of a table whose key equals value, or null. */
    public JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (value != null && value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    /** The user a request comes from, by guid or else by mobile; refused when unknown. */
    public JsonObject user(JsonObject request) {
        JsonObject user = find("users", "guid", str(request, "guid"));
        if (user == null) {
            user = find("users", "mobile", str(request, "mobile"));
        }
        if (user == null) {
            throw new Refusal("用户不存在");
        }
        return user;
    }

    /** The car with this VIN; refused when the VIN is empty or unknown. */
    public JsonObject car(String vin) {
        if (vin == null || vin.trim().isEmpty()) {
            throw new Refusal("车架号不能为空");
        }
        JsonObject car = find("cars", "vin", vin.trim());
        if (car == null) {
            throw new Refusal("车架号" + vin + "不存在");
        }
        return car;
    }

    /** The VINs that end with these six characters, in table order; refused when there is none. */
    public List<String> vinsEndingWith(String tail) {
        List<String> vins = new ArrayList<>();
        for (JsonElement e : table("cars")) {
            String vin = str(e.getAsJsonObject(), "vin");
            if (vin.endsWith(tail)) {
                vins.add(vin);
            }
        }
        if (vins.isEmpty()) {
            throw new Refusal("没有车架号后六位为" + tail + "的车辆");
        }
        return vins;
    }

    /** The names of all storages, in table order. */
    JsonArray storageNames() {
        JsonArray names = new JsonArray();
        for (JsonElement e : table("storages")) {
            names.add(str(e.getAsJsonObject(), "storageName"));
        }
        return names;
    }

    /** What a request sent, without its credentials (guid, mobile), to keep in a table. */
    static JsonObject withoutCredentials(JsonObject req) {
        JsonObject copy = req.deepCopy();
        copy.remove("guid");
        copy.remove("mobile");
        return copy;
    }

    /** Stores photos sent as data URIs ("data:image/jpg;base64,…") in uploadDir; their file names. */
    JsonArray savePhotos(JsonElement photos, String prefix) {
        JsonArray names = new JsonArray();
        if (photos == null || !photos.isJsonArray()) {
            return names;
        }
        for (JsonElement e : photos.getAsJsonArray()) {
            String uri = e.isJsonPrimitive() ? e.getAsString() : "";
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(uri.substring(uri.indexOf(',') + 1));
                if (!uri.startsWith("data:image") || bytes.length == 0) {
                    throw new IllegalArgumentException();
                }
                File file = new File(uploadDir, prefix + System.nanoTime() + ".jpg");
                Files.write(file.toPath(), bytes);
                names.add(file.getName());
            } catch (IllegalArgumentException | IOException ex) {
                throw new Refusal("照片格式错误");
            }
        }
        return names;
    }

    /** Refuses photo names (comma-joined) that upload/photo did not give. */
    void uploaded(String names) {
        for (String name : names.split(",")) {
            if (!name.isEmpty() && !new File(uploadDir, name).isFile()) {
                throw new Refusal("照片" + name + "未上传");
            }
        }
    }

    /** A member as text: "" when missing or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
