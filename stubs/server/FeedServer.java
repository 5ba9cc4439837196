// Stand-in for the service's servers: serves the program's feeds from stubs/server/data on 127.0.0.1:18080 (and 80, 443).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One small HTTP server for the feeds of the program. A URL path names a file under
 * stubs/server/data (read from the working directory, the repository root): "/feeds/x.xml" is
 * data/feeds/x.xml. The query string is ignored; any method gets the file, 404 when there is none.
 * The sign-in and billing paths are answered by Passport.
 */
public final class FeedServer {

    public static final String URL = "http://127.0.0.1:18080";
    private static final File DATA = new File("stubs/server/data");
    private static HttpServer[] sServers;
    /** The day the sample data was written for: served dates move with today, so the feeds stay current. */
    private static final LocalDate DATA_DAY = LocalDate.of(2026, 12, 16);
    private static final Pattern DAY = Pattern.compile("(?<!\\d)(20\\d\\d)(-?)(\\d\\d)\\2(\\d\\d)(?!\\d)");
    private static final Pattern YEAR = Pattern.compile("/(20\\d\\d)\\.");

    private FeedServer() {
    }

    /** Starts the server once; later calls do nothing. Its threads are daemons. */
    public static synchronized void start() throws Exception {
        if (sServers != null) {
            return;
        }
        // The hosts that the code names (stubs/server/hosts) come here too: http on port 80, https on 443.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        final HttpServer[] servers = {HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0),
                HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https};
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(() -> {
            for (HttpServer server : servers) {
                server.createContext("/", FeedServer::serveFile);
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sServers = servers;
    }

    /** The certificate of the https hosts, from stubs/server/tls.p12, which the JVM trusts through its trust store setting. */
    private static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/tls.p12")) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    public static synchronized void stop() {
        if (sServers != null) {
            for (HttpServer server : sServers) {
                server.stop(0);
            }
            sServers = null;
        }
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        if (Passport.answer(exchange)) {
            return;
        }
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        // Hosts that the code names come here through the hosts setting: the other platforms' login page, the captcha.
        path = path.startsWith("/OAuth") ? "/passport/oauth.html" : path.equals("/simple/verificationCode.action") ? "/passport/captcha.png" : path;
        long days = ChronoUnit.DAYS.between(DATA_DAY, LocalDate.now());
        // A day or a year in the path asks for the data of that day or year, else the path is a plain file.
        Matcher year = YEAR.matcher(shift(path, -days));
        File file = new File(DATA, year.find() ? year.replaceFirst("/" + (Integer.parseInt(year.group(1))
                - LocalDate.now().getYear() + DATA_DAY.getYear()) + ".") : shift(path, -days));
        file = file.isFile() ? file : new File(DATA, path);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String type = contentType(file.getName());
        if (type.startsWith("text") || type.startsWith("application/json")) {
            body = shift(new String(body, StandardCharsets.UTF_8), days).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Moves each date of the text (yyyy-MM-dd or yyyyMMdd) by the given days. */
    private static String shift(String text, long days) {
        Matcher m = DAY.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String day = m.group();
            try {
                LocalDate d = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)),
                        Integer.parseInt(m.group(4))).plusDays(days);
                day = m.group(2).isEmpty() ? d.format(DateTimeFormatter.BASIC_ISO_DATE) : d.toString();
            } catch (DateTimeException e) {
                // not a date
            }
            m.appendReplacement(out, day);
        }
        return m.appendTail(out).toString();
    }

    private static String contentType(String name) {
        if (name.endsWith(".xml")) {
            return "text/xml; charset=utf-8";
        } else if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
