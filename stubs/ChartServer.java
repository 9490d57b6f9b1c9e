/*
 * Stand-in for the chart servers that the app calls (stockcharts.com and c.stockcharts.com),
 * which can't be reached from here. It is not their code: it answers the four requests the app
 * makes, at the same paths, on 127.0.0.1 (HTTP on port 80, HTTPS on 443), and the JVM that runs
 * the app maps the two host names here (stubs/hosts).
 *
 *   GET  /j-ci/ci?suggest=TEXT&limit=N   companies from stubs/companies.csv whose symbol starts
 *                                        with TEXT or whose name holds it, as JSON
 *   POST /h-sc/ui                        stores the posted chart form under a new id and answers
 *                                        with the page whose chart image ends in i=that id
 *   GET  /h-sc/ui?...&id=ID&cmd=getlinkableversionlong
 *                                        a permanent id with the same settings (unknown ID: 404)
 *   GET  /c-sc/sc?s=SYM&p=D|W...&i=ID    a plain PNG printing the symbol, period, data range and
 *                                        the settings stored under ID (unknown symbol: 404)
 *
 * Usage: java stubs/ChartServer.java OUT_DIR. It makes OUT_DIR/keystore.p12, a self-signed
 * certificate for both host names, with keytool when missing, and writes one line per request
 * (method, path and query, status) to OUT_DIR/requests.log.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChartServer {
    static final char[] PASSWORD = "changeit".toCharArray();

    final List<String[]> companies = new ArrayList<>();
    /** Chart settings by id: ids the form POST made ("t...") and permanent ones ("p..."). */
    final Map<String, Map<String, String>> charts = new ConcurrentHashMap<>();
    final AtomicInteger nextId = new AtomicInteger(1);
    final PrintWriter log;

    ChartServer(Path companiesFile, Path logFile) throws IOException {
        for (String line : Files.readAllLines(companiesFile)) {
            if (!line.isBlank() && !line.startsWith("#"))
                companies.add(line.split(",", 3));
        }
        log = new PrintWriter(new FileWriter(logFile.toFile(), true), true);
    }

    public static void main(String[] args) throws Exception {
        Path out = Path.of(args[0]);
        Files.createDirectories(out);
        Path keystore = out.resolve("keystore.p12");
        if (!Files.exists(keystore))
            makeKeystore(keystore);

        ChartServer server = new ChartServer(Path.of("stubs/companies.csv"), out.resolve("requests.log"));

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        for (HttpServer s : new HttpServer[] { http, https }) {
            s.createContext("/", server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("chart server stand-in listening on 127.0.0.1:80 and :443");
    }

    static void makeKeystore(Path keystore) throws Exception {
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stockcharts.com", "-ext", "SAN=dns:stockcharts.com,dns:c.stockcharts.com",
                "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IOException("keytool failed");
    }

    static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> query = parse(rawQuery == null ? "" : rawQuery, true);
        int status;
        try {
            if (path.equals("/j-ci/ci"))
                status = suggest(ex, query);
            else if (path.equals("/h-sc/ui") && ex.getRequestMethod().equals("POST"))
                status = storeForm(ex);
            else if (path.equals("/h-sc/ui") && "getlinkableversionlong".equals(query.get("cmd")))
                status = permanentId(ex, query);
            else if (path.equals("/c-sc/sc"))
                status = chart(ex, query);
            else
                status = send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        log.println(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery) + " " + status);
    }

    int suggest(HttpExchange ex, Map<String, String> query) throws IOException {
        String text = query.getOrDefault("suggest", "").toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(query.getOrDefault("limit", "8"));
        StringBuilder json = new StringBuilder("{\"companies\":[");
        int n = 0;
        for (String[] c : companies) {
            if (n == limit)
                break;
            if (c[0].toLowerCase(Locale.ROOT).startsWith(text) || c[1].toLowerCase(Locale.ROOT).contains(text)) {
                json.append(n++ == 0 ? "" : ",").append("{\"symbol\":").append(quote(c[0]))
                        .append(",\"name\":").append(quote(c[1])).append(",\"exchange\":").append(quote(c[2])).append('}');
            }
        }
        return send(ex, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    int storeForm(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String id = "t" + nextId.getAndIncrement();
        // The app posts the form as is, not URL-encoded.
        charts.put(id, parse(body, false));
        String page = "<html><body>\n<img class=\"chartimg\" id=\"chartImg\" src=\"//stockcharts.com/c-sc/sc?s=SPY&p=D&b=5&g=0&i="
                + id + "\">\n</body></html>\n";
        return send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
    }

    int permanentId(HttpExchange ex, Map<String, String> query) throws IOException {
        Map<String, String> settings = charts.get(query.getOrDefault("id", ""));
        if (settings == null)
            return send(ex, 404, "text/plain", "unknown chart id".getBytes(StandardCharsets.UTF_8));
        String id = "p" + nextId.getAndIncrement();
        charts.put(id, settings);
        return send(ex, 200, "text/html", ("<a href=\"https://stockcharts.com/h-sc/ui?id=" + id + "\">"
                + "https://stockcharts.com/h-sc/ui?id=" + id + "</a>\n").getBytes(StandardCharsets.UTF_8));
    }

    int chart(HttpExchange ex, Map<String, String> query) throws IOException {
        String symbol = query.getOrDefault("s", "");
        String[] company = null;
        for (String[] c : companies) {
            if (c[0].equalsIgnoreCase(symbol))
                company = c;
        }
        if (company == null)
            return send(ex, 404, "text/plain", "unknown symbol".getBytes(StandardCharsets.UTF_8));

        List<String> lines = new ArrayList<>();
        lines.add(company[0] + "  " + company[1] + " (" + company[2] + ")");
        lines.add("W".equals(query.get("p")) ? "Weekly" : "Daily");
        StringBuilder range = new StringBuilder("Range:");
        for (String key : new String[] { "b", "g", "yr", "mn", "dy", "st", "en" }) {
            if (query.containsKey(key))
                range.append(' ').append(key).append('=').append(query.get(key));
        }
        lines.add(range.toString());
        String id = query.getOrDefault("i", "");
        Map<String, String> settings = charts.get(id);
        if (settings == null) {
            lines.add("Chart id " + id + ": no stored settings");
        } else {
            lines.add("Chart id " + id + ": " + settings.getOrDefault("symStyle", ""));
            lines.add("Overlays: " + studies(settings, "overType_", "overArgs_"));
            lines.add("Indicators: " + studies(settings, "indType_", "indArgs_"));
        }

        BufferedImage image = new BufferedImage(760, 520, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x1E3A8A));
        g.drawRect(10, 10, image.getWidth() - 21, image.getHeight() - 21);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        int y = 50;
        for (String line : lines) {
            g.drawString(line, 30, y);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
            y += 36;
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return send(ex, 200, "image/png", png.toByteArray());
    }

    static String studies(Map<String, String> settings, String typeKey, String argsKey) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String type = settings.getOrDefault(typeKey + i, "B");
            if (!type.equals("B"))
                s.append(s.length() == 0 ? "" : "  ").append(type).append('(').append(settings.getOrDefault(argsKey + i, "")).append(')');
        }
        return s.length() == 0 ? "none" : s.toString();
    }

    /** Splits name=value pairs joined by '&'; the first of a repeated name is kept. */
    static Map<String, String> parse(String text, boolean urlEncoded) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            String value = pair.substring(eq + 1);
            pairs.putIfAbsent(pair.substring(0, eq), urlEncoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
        }
        return pairs;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
        return status;
    }
}
