// Stand-in for the maker's SDK: com.garlavo.common.connection.HttpDataService (HTTP with a shared cookie store).
package com.garlavo.common.connection;

import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class HttpDataService {
    private static final BasicCookieStore COOKIES = new BasicCookieStore();

    private HttpDataService() {
    }

    public static String getRemoteData(String url) throws ConnectionException, NotFoundException {
        return getRemoteData(HttpDataTask.obtain(url));
    }

    /** The body text. An error status gives NotFoundException, an I/O failure ConnectionException. */
    public static String getRemoteData(HttpDataTask task) throws ConnectionException, NotFoundException {
        if (task == null || task.uri == null || task.uri.isEmpty()) throw new NotFoundException("No URL");
        HttpURLConnection c = null;
        try {
            URL url = new URL(task.uri);
            c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (task.requestHeaders != null) {
                for (Header h : task.requestHeaders) c.addRequestProperty(h.getName(), h.getValue());
            }
            String cookie = cookieHeader(url);
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            if (task.requestMode == HttpDataTask.RequestMode.POST
                    || task.requestMode != HttpDataTask.RequestMode.GET && task.formParams != null) {
                StringBuilder body = new StringBuilder();
                if (task.formParams != null) {
                    for (NameValuePair p : task.formParams) {
                        if (body.length() > 0) body.append('&');
                        body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                    }
                }
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            int code = c.getResponseCode();
            for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(e.getKey())) storeCookies(url, e.getValue());
            }
            if (code >= 400) throw new NotFoundException("HTTP " + code + ": " + task.uri);
            String type = c.getContentType();
            int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
            String charset = i < 0 ? "UTF-8" : type.substring(i + 8).replaceAll("[\";].*", "").trim();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            }
            return bytes.toString(charset);
        } catch (IOException | IllegalArgumentException e) {
            throw new ConnectionException(task.uri + ": " + e, e);
        } finally {
            if (c != null) c.disconnect();
        }
    }

    public static void addCookie(String domain, String name, String value) {
        BasicClientCookie cookie = new BasicClientCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath("/");
        COOKIES.addCookie(cookie);
    }

    public static void addCookies(List<Cookie> cookies) {
        if (cookies != null) {
            for (Cookie c : cookies) COOKIES.addCookie(c);
        }
    }

    /** Removes the session cookies and, with all, the persistent ones too. */
    public static void clearCookies(boolean all) {
        List<Cookie> kept = all ? new ArrayList<Cookie>() : COOKIES.getCookies();
        COOKIES.clear();
        for (Cookie c : kept) {
            if (c.getExpiryDate() != null) COOKIES.addCookie(c);
        }
    }

    /** The cookies of a domain and its subdomains; all cookies for null. */
    public static List<Cookie> getCookiesByDomain(String domain) {
        List<Cookie> ret = new ArrayList<>();
        COOKIES.clearExpired(new Date());
        for (Cookie c : COOKIES.getCookies()) {
            if (domain == null || domainMatches(c.getDomain(), domain)) ret.add(c);
        }
        return ret;
    }

    public static void setCookiePolicy(HttpParams params, String policy) {
        params.setParameter(ClientPNames.COOKIE_POLICY, policy);
    }

    /** http on 80 and, with https, https on 443. */
    public static SchemeRegistry newSchemeRegistry(boolean https) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        if (https) registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }

    private static boolean domainMatches(String cookieDomain, String host) {
        if (cookieDomain == null || host == null) return false;
        String d = cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain;
        return host.equalsIgnoreCase(d) || host.toLowerCase().endsWith("." + d.toLowerCase());
    }

    private static String cookieHeader(URL url) {
        StringBuilder sb = new StringBuilder();
        Date now = new Date();
        String path = url.getPath().isEmpty() ? "/" : url.getPath();
        for (Cookie c : COOKIES.getCookies()) {
            if (!c.isExpired(now) && domainMatches(c.getDomain(), url.getHost())
                    && (c.getPath() == null || path.startsWith(c.getPath()))
                    && (!c.isSecure() || "https".equals(url.getProtocol()))) {
                sb.append(sb.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private static void storeCookies(URL url, List<String> headers) {
        for (String header : headers) {
            try {
                for (HttpCookie h : HttpCookie.parse(header)) {
                    BasicClientCookie c = new BasicClientCookie(h.getName(), h.getValue());
                    c.setDomain(h.getDomain() != null ? h.getDomain() : url.getHost());
                    c.setPath(h.getPath() != null ? h.getPath() : "/");
                    c.setSecure(h.getSecure());
                    if (h.getMaxAge() >= 0) c.setExpiryDate(new Date(System.currentTimeMillis() + h.getMaxAge() * 1000));
                    COOKIES.addCookie(c);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
