// Stand-in for the service's servers: serves the program's feeds from stubs/server/data on 127.0.0.1:18080.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * One small HTTP server for the feeds of the program. A URL path names a file under
 * stubs/server/data (read from the working directory, the repository root): "/feeds/x.xml" is
 * data/feeds/x.xml. The query string is ignored; any method gets the file, 404 when there is none.
 * The sign-in and billing paths are answered by Passport.
 */
public final class FeedServer {

    public static final String URL = "http://127.0.0.1:18080";
    private static final File DATA = new File("stubs/server/data");
    private static HttpServer sServer;

    private FeedServer() {
    }

    /** Starts the server once; later calls do nothing. Its threads are daemons. */
    public static synchronized void start() throws IOException {
        if (sServer != null) {
            return;
        }
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", FeedServer::serveFile);
        // The dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        sServer = server;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        if (Passport.answer(exchange)) {
            return;
        }
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        // Hosts that the code names come here through the proxy setting: the other platforms' login page, the captcha.
        path = path.startsWith("/OAuth") ? "/passport/oauth.html" : path.equals("/simple/verificationCode.action") ? "/passport/captcha.png" : path;
        File file = new File(DATA, path);
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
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
