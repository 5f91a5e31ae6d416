/*
 * Loads the data file once in the constructor, then starts an HttpServer on a port the system
 * picks, with three handlers that share the loaded properties. The ads JSON is rebuilt on every
 * request, so url() gives icon addresses with the live port. Any request method is answered, not
 * only POST. An icon is served only if its name is a value in the data file and the file exists;
 * anything else gets an empty 404. Download counts are read and written under the map's lock.
 */
package glorious.icaller.screen.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the ad server at Glorious_Const.HOST_URL: a small HTTP server on 127.0.0.1. It
 * answers POST getalladswithadid.php with the JSON built from the data file it is given
 * (stubs/adserver/ads.properties), serves the icons that file names (files next to it) under
 * icons/, and counts POST updatedownloadcount.php per packagename. Point Glorious_Const.HOST_URL
 * at url().
 */
public class AdServer {
    private final HttpServer server;
    private final Map<String, Integer> downloads = new HashMap<String, Integer>();

    private AdServer(final File dataFile) throws IOException {
        final Properties data = new Properties();
        Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            data.load(in);
        } finally {
            in.close();
        }
        final File dir = dataFile.getAbsoluteFile().getParentFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/getalladswithadid.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "application/json", answer(data).toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/updatedownloadcount.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String pkg = form(exchange).get("packagename");
                synchronized (downloads) {
                    Integer n = downloads.get(pkg);
                    downloads.put(pkg, n == null ? 1 : n + 1);
                }
                send(exchange, 200, "application/json", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/icons/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/icons/".length());
                if (!data.containsValue(name) || !new File(dir, name).isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                send(exchange, 200, "image/png", Files.readAllBytes(new File(dir, name).toPath()));
            }
        });
        server.start();
    }

    /** Starts a server answering from dataFile, on a free port of 127.0.0.1. */
    public static AdServer start(File dataFile) throws IOException {
        return new AdServer(dataFile);
    }

    /** The base URL to put in Glorious_Const.HOST_URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many updatedownloadcount.php calls came for this package. */
    public int downloads(String packageName) {
        synchronized (downloads) {
            Integer n = downloads.get(packageName);
            return n == null ? 0 : n;
        }
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * success and is_ad_screen_active as given, every ad.* key into ad_data, and app.N.name /
     * package / icon (N = 1, 2, ...) into data, the icon as a URL on this server.
     */
    private JsonObject answer(Properties data) {
        JsonObject json = new JsonObject();
        json.addProperty("success", Integer.parseInt(data.getProperty("success")));
        json.addProperty("is_ad_screen_active", data.getProperty("is_ad_screen_active"));
        JsonObject adData = new JsonObject();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("ad.")) {
                adData.addProperty(key.substring(3), data.getProperty(key));
            }
        }
        json.add("ad_data", adData);
        JsonArray apps = new JsonArray();
        for (int i = 1; data.getProperty("app." + i + ".name") != null; i++) {
            JsonObject app = new JsonObject();
            app.addProperty("app_name", data.getProperty("app." + i + ".name"));
            app.addProperty("package_name", data.getProperty("app." + i + ".package"));
            app.addProperty("app_icon", url() + "icons/" + data.getProperty("app." + i + ".icon"));
            apps.add(app);
        }
        json.add("data", apps);
        return json;
    }

    /** The form fields of a urlencoded POST body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        InputStream in = exchange.getRequestBody();
        String body = new String(readAll(in), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
