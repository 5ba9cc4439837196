// Stand-in for the service's sign-in and billing servers: a plain users file, tickets, sessions (cookie "passport").
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Users come from data/account/users.properties (name=password). /passport/check takes the name and password
 * and sets the cookie "tgc"; /passport/ticket gives a one-time ticket for it; /passport/login turns a ticket
 * into a session, whose id is the passport cookie. /account/login is the form login. A newer session of the
 * same user kicks out the older one. Nobody is paid: subscription and play checks answer unpaid unless a
 * test calls setPaid.
 */
public final class Passport {

    private static final Properties USERS = new Properties();
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<>(); // tgc or ticket -> user
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>(); // passport -> user
    private static final Map<String, String> LATEST = new ConcurrentHashMap<>(); // user -> newest passport
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();

    private Passport() {
    }

    /** For tests only: marks a user paid or unpaid. */
    public static void setPaid(String user, boolean paid) {
        if (paid) PAID.add(user); else PAID.remove(user);
    }

    /** Answers the sign-in and billing paths; false for any other path. */
    static boolean answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        String user = SESSIONS.get(String.valueOf(p.get("passport")));
        String reply;
        synchronized (USERS) {
            if (USERS.isEmpty()) {
                try (FileInputStream in = new FileInputStream("stubs/server/data/account/users.properties")) {
                    USERS.load(in);
                }
            }
        }
        if (path.equals("/passport/check")) {
            boolean ok = p.get("password") != null && p.get("password").equals(USERS.getProperty(p.get("username")));
            if (ok) {
                String tgc = UUID.randomUUID().toString();
                TICKETS.put(tgc, p.get("username"));
                ex.getResponseHeaders().add("Set-Cookie", "tgc=" + tgc + "; Path=/");
            }
            reply = ok ? "{\"errType\":\"0\"}" : "{\"errType\":\"1\",\"errMsg\":\"Wrong user name or password\"}";
        } else if (path.equals("/passport/ticket")) {
            String name = TICKETS.get(String.valueOf(p.get("tgc")));
            String ticket = "ST-" + UUID.randomUUID();
            if (name != null) TICKETS.put(ticket, name);
            reply = name != null ? "{\"errType\":\"0\",\"ticket\":\"" + ticket + "\"}" : "{\"errType\":\"1\",\"errMsg\":\"Not signed in\"}";
        } else if (path.equals("/passport/login")) {
            String name = p.get("ticket") != null && p.get("ticket").startsWith("ST-") ? TICKETS.remove(p.get("ticket")) : null;
            reply = name != null ? session(ex, name) : "{\"errType\":\"1\",\"errMsg\":\"Invalid ticket\"}";
        } else if (path.equals("/account/login")) {
            String password = USERS.getProperty(String.valueOf(p.get("username")));
            reply = password == null ? error("login_wrong_username", "Unknown user name")
                    : !password.equals(p.get("password")) ? error("login_wrong_password", "Wrong password") : session(ex, p.get("username"));
        } else if (path.equals("/passport/logout")) {
            SESSIONS.remove(String.valueOf(p.get("passport")));
            reply = "{\"errType\":\"0\"}";
        } else if (path.equals("/account/checkLogin")) {
            reply = user != null ? "{\"user\":" + user(user) + "}" : error("login_required", "Please log in");
        } else if (path.equals("/account/subscription")) {
            reply = user == null ? "{\"code\":\"login_required\",\"message\":\"Please log in\"}" : !PAID.contains(user)
                    ? "{\"subscribed\":false,\"ppv\":false,\"trial\":false}"
                    : "{\"subscribed\":true,\"accountPackage\":{\"serviceName\":\"Season pass\",\"expireTime\":\"2030-12-31T23:59:59\"}}";
        } else if (path.equals("/account/session") || path.equals("/video/check")) { // the session poll; the play check
            String code = user == null ? "noaccess_login_required" : !p.get("passport").equals(LATEST.get(user))
                    ? "noaccess_user_kickout" : PAID.contains(user) || path.equals("/account/session") ? null : "noaccess_playertoken_trail_expired";
            reply = code == null ? "{}" : "{\"code\":\"" + code + "\"}";
        } else if (path.equals("/account/smsCode")) { // the message code for registering a phone number
            reply = USERS.containsKey(p.get("mobile")) ? "registered" : p.get("mobile") != null ? "success" : "mobilenull";
        } else if (path.equals("/regist/mobileRegist.do")) { // registering a phone number: a new user, in memory
            reply = p.get("mobile") == null ? "mobilenull" : p.get("passWd") == null ? "passwordnull"
                    : USERS.putIfAbsent(p.get("mobile"), p.get("passWd")) != null ? "registered" : "success";
        } else if (path.equals("/account/users.properties")) {
            reply = null;
        } else {
            return false;
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply != null && reply.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return true;
    }

    /** A new session for the user, which kicks out the user's older one. */
    private static String session(HttpExchange ex, String name) {
        String passport = UUID.randomUUID().toString();
        SESSIONS.put(passport, name);
        LATEST.put(name, passport);
        ex.getResponseHeaders().add("Set-Cookie", "passport=" + passport + "; Path=/");
        return "{\"errType\":\"0\",\"user\":" + user(name) + ",\"session\":{\"id\":\"" + passport + "\"}}";
    }

    private static String user(String name) {
        return "{\"userId\":\"" + name + "\",\"userName\":\"" + name + "\",\"nickName\":\"" + name + "\"}";
    }

    private static String error(String code, String message) {
        return "{\"error\":{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}}";
    }

    /** The query, the form body and the cookies, by name. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String c : cookies.split(";\\s*")) {
                if (c.indexOf('=') > 0) map.put(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
            }
        }
        return map;
    }
}
