// Stand-in for the web image-search service that the app calls, which cannot be had here.
// A small HTTPS server on this machine over catalogue.csv: text search with paging and filters
// (/ss), suggestions (/complete/search), the similar-image token page (/rela), reverse search by
// an uploaded image's mean colour (/searchbyimage/upload, then /search), and generated PNGs.
// Run: java SearchServer.java <catalogue.csv> <keystore.p12> [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Serves a small image-search imitation over HTTPS on 127.0.0.1. It loads every catalogue.csv row
 * after the header into the shared static catalogue list, which every handler then reads. Text
 * search on /ss keeps the entries that match all query terms, or that share a tag with an "a13"
 * image, and also pass every field filter; it returns ten hits per page as HTML with one JSON
 * metadata div per hit. Reverse search takes two requests: /searchbyimage/upload reduces the
 * uploaded image to its mean colour and redirects with an sbi: token, then /search ranks entries
 * by squared RGB distance to that colour. The image URLs on these pages point at /img/, which
 * draws a flat PNG in the entry's colour instead of serving stored pictures.
 */
public class SearchServer {
    static final int PAGE_SIZE = 10;
    static final String BASE = "https://localhost";
    static final Map<String, Color> PALETTE = Map.of("red", new Color(0xD32F2F), "orange", new Color(0xF57C00),
            "yellow", new Color(0xFBC02D), "green", new Color(0x388E3C), "blue", new Color(0x1976D2),
            "purple", new Color(0x7B1FA2), "black", new Color(0x212121), "white", new Color(0xF5F5F5));
    static final Map<String, Integer> DAYS = Map.of("day", 1, "week", 7, "month", 31, "year", 366);

    record Entry(String id, String title, List<String> tags, Map<String, String> props, LocalDate date, int width, int height) {
        Color colour() {
            return PALETTE.get(props.get("color"));
        }
    }

    static List<Entry> catalogue = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Path.of(args[0]));
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",");
            catalogue.add(new Entry(f[0], f[1], List.of(f[2].split(" ")),
                    Map.of("color", f[3], "type", f[4], "size", f[5], "license", f[7]),
                    LocalDate.parse(f[6]), Integer.parseInt(f[8]), Integer.parseInt(f[9])));
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/ss", ex -> handle(ex, () -> search(query(ex))));
        server.createContext("/complete/search", ex -> handle(ex, () -> suggest(query(ex).getOrDefault("q", ""))));
        server.createContext("/rela", ex -> handle(ex, () -> similarToken(query(ex).getOrDefault("imgurl", ""))));
        server.createContext("/searchbyimage/upload", SearchServer::upload);
        server.createContext("/search", ex -> handle(ex, () -> byColour(query(ex).getOrDefault("tbs", ""))));
        server.createContext("/img/", SearchServer::image);
        server.createContext("/page/", ex -> handle(ex, () -> find(ex.getRequestURI().getPath().substring(6))
                .map(e -> "<html><body><h1>" + e.title + "</h1></body></html>").orElse(null)));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("search server on port " + port + " with " + catalogue.size() + " images");
    }

    interface Page {
        String html() throws IOException;
    }

    static void handle(HttpExchange ex, Page page) throws IOException {
        String body = page.html();
        send(ex, body == null ? 404 : 200, "text/html; charset=utf-8", (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static Optional<Entry> find(String id) {
        return catalogue.stream().filter(e -> e.id.equals(id)).findFirst();
    }

    /**
     * qq is the query, a6 the page, a14 the comma-separated filters: "a13" followed by an image id
     * asks for images sharing a tag with it (in place of the query), the others are "field-value".
     */
    static String search(Map<String, String> q) {
        List<Entry> hits = new ArrayList<>();
        String[] terms = q.getOrDefault("qq", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<String> filters = List.of(q.getOrDefault("a14", "").split(","));
        Optional<Entry> similarTo = filters.stream().filter(f -> f.startsWith("a13")).findFirst().flatMap(f -> find(f.substring(3)));
        if (filters.stream().anyMatch(f -> f.startsWith("a13")) && similarTo.isEmpty()) {
            return page(hits);
        }
        for (Entry e : catalogue) {
            String text = (e.title + " " + String.join(" ", e.tags)).toLowerCase(Locale.ROOT);
            boolean ok = similarTo.map(s -> !s.equals(e) && e.tags.stream().anyMatch(s.tags::contains))
                    .orElseGet(() -> Arrays.stream(terms).allMatch(text::contains));
            for (String f : filters) {
                int dash = f.indexOf('-');
                if (f.startsWith("a13") || f.isEmpty()) {
                    continue;
                } else if (f.startsWith("time-")) {
                    ok &= DAYS.containsKey(f.substring(5)) && !e.date.isBefore(LocalDate.now().minusDays(DAYS.get(f.substring(5))));
                } else {
                    ok &= dash > 0 && f.substring(dash + 1).equals(e.props.get(f.substring(0, dash)));
                }
            }
            if (ok) {
                hits.add(e);
            }
        }
        int page = Integer.parseInt(q.getOrDefault("a6", "0"));
        return page(hits.subList(Math.min(hits.size(), page * PAGE_SIZE), Math.min(hits.size(), (page + 1) * PAGE_SIZE)));
    }

    static String page(List<Entry> hits) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (Entry e : hits) {
            String json = String.format("{\"id\":\"%s\",\"rid\":\"r%s\",\"tu\":\"%s/img/%s.png?w=160\",\"ou\":\"%s/img/%s.png\",\"pt\":\"%s\",\"ity\":\"png\",\"oh\":\"%d\",\"ow\":\"%d\",\"ru\":\"%s/page/%s\"}",
                    e.id, e.id, BASE, e.id, BASE, e.id, e.title, e.height, e.width, BASE, e.id);
            html.append("<div class=\"rg_meta\">").append(json.replace("&", "&amp;").replace("<", "&lt;")).append("</div>");
        }
        return html.append("</body></html>").toString();
    }

    /** Titles and tags that start with the typed prefix, as [prefix, [suggestions]]. */
    static String suggest(String prefix) {
        String p = prefix.toLowerCase(Locale.ROOT).trim();
        Set<String> words = new TreeSet<>();
        for (Entry e : catalogue) {
            if (e.title.toLowerCase(Locale.ROOT).startsWith(p)) {
                words.add(e.title.toLowerCase(Locale.ROOT));
            }
            e.tags.stream().filter(t -> t.startsWith(p)).forEach(words::add);
        }
        String list = words.stream().limit(10).map(w -> "\"" + w + "\"").collect(Collectors.joining(","));
        return "[\"" + p.replace("\"", "") + "\",[" + (p.isEmpty() ? "" : list) + "]]";
    }

    static String similarToken(String id) {
        return find(id).map(e -> "<html><body><a href=\"/ss?tbs=rimg:" + e.id + "&amp;docid=r" + e.id + "\">Similar images</a></body></html>").orElse(null);
    }

    /**
     * Multipart upload of "encoded_image": answers 302 with a link to the images nearest its mean
     * colour, or, when the upload is no image, with a page that has no such link.
     */
    static void upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        BufferedImage image = null;
        if (type != null && type.contains("boundary=")) {
            byte[] part = part(body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), "encoded_image");
            image = part == null ? null : ImageIO.read(new ByteArrayInputStream(part));
        }
        String link = BASE + "/?error=not_an_image";
        if (image != null) {
            link = BASE + "/search?tbs=sbi:" + meanColour(image);
        }
        ex.getResponseHeaders().set("Location", link);
        send(ex, 302, "text/html; charset=utf-8", ("<html><body><a href=\"" + link + "\">here</a></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static String meanColour(BufferedImage image) {
        long r = 0, g = 0, b = 0, n = (long) image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
            }
        }
        return String.format("%02x%02x%02x", r / n, g / n, b / n);
    }

    static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"" + name + "\"")) {
                String data = part.substring(start + 4);
                return data.substring(0, data.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The five catalogue images whose colour is nearest the token's. */
    static String byColour(String tbs) {
        if (!tbs.matches("sbi:[0-9a-f]{6}")) {
            return null;
        }
        Color c = new Color(Integer.parseInt(tbs.substring(4), 16));
        StringBuilder html = new StringBuilder("<html><body><h1>Visually similar images</h1>");
        catalogue.stream().sorted(Comparator.comparingInt(e -> distance(c, e.colour()))).limit(5).forEach(e ->
                html.append("<div class=\"result\" id=\"").append(e.id).append("\"><img src=\"/img/").append(e.id)
                        .append(".png?w=160\"><a href=\"/page/").append(e.id).append("\">").append(e.title).append("</a></div>"));
        return html.append("</body></html>").toString();
    }

    static int distance(Color a, Color b) {
        int r = a.getRed() - b.getRed(), g = a.getGreen() - b.getGreen(), bl = a.getBlue() - b.getBlue();
        return r * r + g * g + bl * bl;
    }

    /** /img/<id>.png: a plain PNG in the entry's colour at its size, or "w" wide. */
    static void image(HttpExchange ex) throws IOException {
        Optional<Entry> entry = find(ex.getRequestURI().getPath().substring(5).replace(".png", ""));
        if (entry.isEmpty()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Entry e = entry.get();
        int w = Integer.parseInt(query(ex).getOrDefault("w", String.valueOf(e.width)));
        BufferedImage img = new BufferedImage(w, Math.max(1, e.height * w / e.width), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(e.colour());
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }
}
