/*
 * Stand-in for the public photo API that the app calls, for runs and tests on this machine; it is
 * not the real service. It answers the app's three calls from the data in photos.tsv beside it,
 * on 127.0.0.1, and serves each image URL it hands out as a small solid-colour PNG made from the
 * colour named in that URL. A request with no client_id answers 401.
 * Alone, from the project folder: java stubs/photoapi/PhotoApiStub.java 8080
 */
package photoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class PhotoApiStub {
    private final List<String[]> photos = new ArrayList<>();
    private final List<String[]> collections = new ArrayList<>();
    private final Random random = new Random();
    /** Each request's path and query, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    /** Starts serving on 127.0.0.1 at the given port, or at a free one for 0. */
    public PhotoApiStub(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/photoapi/photos.tsv"))) {
            String[] fields = line.split("\t", -1);
            if (fields[0].equals("photo"))
                photos.add(fields);
            else if (fields[0].equals("collection"))
                collections.add(fields);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        if (path.length == 2 && path[0].equals("img") && path[1].matches("[0-9a-f]{6}\\.png")) {
            BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(Integer.parseInt(path[1].substring(0, 6), 16)));
            g.fillRect(0, 0, 160, 120);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (!query.containsKey("client_id") || query.get("client_id").isEmpty()) {
            send(exchange, 401, "{\"errors\":[\"OAuth error: The access token is invalid\"]}");
        } else if (Arrays.equals(path, new String[]{"photos", "random"})) {
            // Without count this stub still answers with a one-element array, while the real
            // service then returns a single photo object rather than an array; the stub also puts
            // no upper limit on count.
            int count = Integer.parseInt(query.getOrDefault("count", "1"));
            List<String> picked = new ArrayList<>();
            for (int i = 0; i < count; i++)
                picked.add(photoJson(photos.get(random.nextInt(photos.size()))));
            send(exchange, 200, "[" + String.join(",", picked) + "]");
        } else if (path.length == 1 && path[0].equals("collections")) {
            // Page and per_page are ignored, so every collection comes back in one answer, while
            // the real service returns these lists a page at a time.
            List<String> all = new ArrayList<>();
            for (String[] collection : collections)
                all.add(collectionJson(collection));
            send(exchange, 200, "[" + String.join(",", all) + "]");
        } else if (path.length == 3 && path[0].equals("collections") && path[2].equals("photos")
                && collection(path[1]) != null) {
            List<String> inIt = new ArrayList<>();
            for (String[] photo : photosOf(path[1]))
                inIt.add(photoJson(photo));
            send(exchange, 200, "[" + String.join(",", inIt) + "]");
        } else {
            send(exchange, 404, "{\"errors\":[\"Couldn't find the resource\"]}");
        }
    }

    private String[] collection(String id) {
        for (String[] collection : collections)
            if (collection[1].equals(id))
                return collection;
        return null;
    }

    private List<String[]> photosOf(String collectionId) {
        List<String[]> found = new ArrayList<>();
        for (String[] photo : photos)
            if (Arrays.asList(photo[5].split(",")).contains(collectionId))
                found.add(photo);
        return found;
    }

    private String photoJson(String[] photo) {
        return String.format("{\"id\":\"%s\",\"color\":\"#%s\",\"user\":%s,\"urls\":{\"regular\":\"%simg/%s.png\"}}",
                photo[1], photo[2], userJson(photo[3], "\"" + photo[4] + "\""), url(), photo[2]);
    }

    private String collectionJson(String[] collection) {
        List<String[]> inIt = photosOf(collection[1]);
        List<String> tags = new ArrayList<>();
        for (String tag : collection[4].split(","))
            tags.add("{\"title\":\"" + tag + "\"}");
        return String.format("{\"id\":%s,\"title\":\"%s\",\"user\":%s,\"tags\":[%s],\"total_photos\":%d,\"cover_photo\":%s}",
                collection[1], collection[2], userJson(collection[3], "null"), String.join(",", tags), inIt.size(),
                inIt.isEmpty() ? "null" : photoJson(inIt.get(0)));
    }

    /** The user's avatar colour is made from the name, so each user keeps one. */
    private String userJson(String name, String location) {
        return String.format("{\"name\":\"%s\",\"location\":%s,\"profile_image\":{\"medium\":\"%simg/%06x.png\"}}",
                name, location, url(), name.hashCode() & 0xffffff);
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new PhotoApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }
}
