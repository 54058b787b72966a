// Stand-in for the app's backend (the server behind net/ApiService.kt, which can't be had): a plain
// JDK HTTP server on 127.0.0.1 that answers the app's API calls with JSON (Endpoints, on the state in
// Ledger) and serves the H5 pages it hands out under /h5/. This file holds start and stop, the settings,
// request parsing (query and form fields, the "token" header, repeated slashes) and the routing.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    /** What the real backend would configure; tests may change these at any time. */
    public static class Settings {
        /** data.status of api/ad/info: 1 turns the app's ads on. */
        public int adSwitch = 1;
        public long codeTtlMs = 5 * 60_000;
        /** The H5 rows of api/index/appurl, each served at /h5/<name>. */
        public List<String> h5Names = new ArrayList<>(List.of("main_flzx", "inbiaosai", "jixianjin", "main_zdlq",
                "main_hsdk", "main_qiandao", "main_qiandao_url", "tx_txxy", "user_agreement", "privacy_agreement", "dzp"));
        /** Coins per yuan: cashBalance is balance / coinsPerYuan, and a tier costs amount * coinsPerYuan coins. */
        public long coinsPerYuan = 10_000;
        /** Withdrawal tiers (id = index + 1): amount in yuan and the sign-in streak each needs. */
        public String[] tierAmounts = {"0.3", "1", "5", "10", "20", "50"};
        public int[] tierDays = {0, 4, 8, 0, 0, 0};
        /** Prizes: coins ("50") or cash in yuan ("0.3元"). */
        public String[] gatePrizes = {"50", "100", "150", "200", "300", "500", "0.3元"};
        public String[] signPrizes = {"100", "200", "0.3元", "300", "400", "500", "1元"};
        public int[] chbGifts = {10, 20, 30, 50, 80, 100};
        public long chbCooldownMs = 10 * 60_000;
        public long goldValue = 50, goldCooldownMs = 5 * 60_000;
        public long bellMin = 20, bellMax = 200, bellIntervalMs = 30 * 60_000;
        public long stepCoinsPerDay = 5_000;
        public double new5Cash = 5.88, new288Cash = 2.88;
        public double groupRedMin = 0.01, groupRedMax = 0.5;
        /** A new chat row appears in each red-packet group this often. */
        public long chatEveryMs = 5_000;
    }

    public final Settings settings = new Settings();
    private final Ledger ledger = new Ledger();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Endpoints endpoints;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        endpoints = new Endpoints(settings, ledger, baseUrl());
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 (port 0: a free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(Integer.getInteger("walkday.port", 8848));
        System.out.println("[backend] listening on " + server.baseUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sent to the phone by api/mem/sendcode2, as its SMS would carry it. */
    public String lastCode(String phone) {
        synchronized (ledger) {
            return ledger.lastCode.get(phone);
        }
    }

    /** How often a report was made, by name: its path after "api/", plus "#id" when it names an item. */
    public int reportCount(String name) {
        synchronized (ledger) {
            return ledger.reports.getOrDefault(name, 0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", "");
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            if (path.startsWith("h5/")) {
                send(ex, 200, "text/html", endpoints.page(path.substring(3)));
                return;
            }
            Map<String, Object> answer;
            synchronized (ledger) {
                answer = endpoints.answer(path, params, ex.getRequestHeaders().getFirst("token"));
            }
            if (answer == null) send(ex, 404, "application/json", "{\"status\":404,\"msg\":\"no such endpoint\"}");
            else send(ex, 200, "application/json", gson.toJson(answer));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"status\":500,\"msg\":\"server error\"}");
        } finally {
            ex.close();
        }
    }

    /** Reads name=value pairs, as in a query string or an application/x-www-form-urlencoded body. */
    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
