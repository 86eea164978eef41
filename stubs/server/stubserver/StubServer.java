// Stub REST server (a stand-in for the app's REST server, written for this project): start, stop, routing and the log.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.Http.ApiError;
import stubserver.Http.Reply;
import stubserver.Http.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Http.obj;

/**
 * A small HTTP server on 127.0.0.1 that answers the app's REST endpoints (app.network.ApiService),
 * its web pages and the files the data points at, from seed.json and the state it keeps in memory.
 * Start it with {@link #start(int)}, point the app at {@link #url()}, read the SMS codes it would
 * have sent with {@link #lastCaptcha(String)}.
 */
public final class StubServer {
    /** The web pages app.config.ApiConfig names: base URL + one of these. */
    private static final Set<String> PAGES = Set.of("home", "user-agreement", "privacy-policy", "help", "apply-ble",
            "share", "about", "terms");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Object lock = new Object();
    private final Assets assets;
    private final Catalog catalog;
    private final Accounts accounts;
    private final List<String> requests = new ArrayList<>();

    private StubServer(int port) throws IOException {
        Seed seed = Seed.load();
        assets = new Assets(seed.update.version);
        catalog = new Catalog(seed, assets);
        accounts = new Accounts(seed, catalog, assets);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the given port of 127.0.0.1; 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            log("listening at " + server.url());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/", the base URL the app is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    /** The last verification code "sent by SMS" to this phone, or null. */
    public String lastCaptcha(String phone) {
        synchronized (lock) {
            return accounts.lastCaptcha(phone);
        }
    }

    /** The request lines ("GET /catalog/category") answered so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The server's state of the user with this phone as JSON (profile, password MD5, push token,
     * cart, favourites, orders, read messages), or null when no user has the phone.
     */
    public String userState(String phone) {
        synchronized (lock) {
            Accounts.User user = accounts.byPhone(phone);
            if (user == null) {
                return null;
            }
            return Http.GSON.toJson(accounts.snapshot(new Request("127.0.0.1:" + port()), user));
        }
    }

    /**
     * Adds copies of a seeded product group (new ids, the same category and products) beside it,
     * so that a run can page through a longer list than the seed's.
     */
    public void addGroupCopies(int groupId, int copies) {
        synchronized (lock) {
            catalog.addGroupCopies(groupId, copies);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        StubServer server = start(port);
        System.out.println(server.url());
        System.out.flush();
        Thread.currentThread().join();
    }

    static void log(String message) {
        System.out.println("[stub-server] " + message);
        System.out.flush();
    }

    // ---- dispatch -------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        synchronized (requests) {
            requests.add(line);
        }
        Reply reply;
        try {
            Request req = new Request(exchange);
            synchronized (lock) {
                reply = route(req);
            }
            if (reply == null) {
                reply = Reply.error(ApiError.notFound("No such endpoint: " + req.method + " " + exchange.getRequestURI().getPath()));
            }
        } catch (ApiError e) {
            reply = Reply.error(e);
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
            reply = Reply.json(500, obj("code", 5000, "message", "Stub server error: " + e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
            boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
            if (head) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
            }
            exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
            if (!head && reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
        log(line + " -> " + reply.status);
    }

    private Reply route(Request req) {
        List<String> seg = req.segments;
        boolean read = "GET".equals(req.method) || "HEAD".equals(req.method);
        if (seg.isEmpty()) {
            return read ? Assets.page("index.html", homeLinks(req)) : null;
        }
        String first = seg.get(0);
        String last = seg.get(seg.size() - 1);
        if (read && last.endsWith(".html")) {
            return Assets.page(String.join("/", seg), pageExtra(req, last));
        }
        if (read && seg.size() == 1 && PAGES.contains(first)) {
            return Assets.page(first + ".html", pageExtra(req, first + ".html"));
        }
        switch (first) {
            case "files":
                return read ? assets.file(String.join("/", seg)) : null;
            case "user":
                return accounts.handle(req);
            case "catalog":
                return catalog.handle(req, accounts.sessionUser(req.sessionId) != null);
            case "stores":
                return read && seg.size() == 1 ? Reply.json(catalog.stores(req)) : null;
            case "check-update":
                return read && seg.size() == 1 ? Reply.json(catalog.checkUpdate(req)) : null;
            case "homepage":
                return read && seg.size() == 2 && "dyna".equals(seg.get(1))
                        ? Reply.json(obj("link", req.url("pages/home.html"))) : null;
            case "product":
                // the web pages' product links (CustomWebView turns them into app links first)
                if (read && seg.size() == 3 && "group".equals(seg.get(2))) {
                    Seed.Product product = catalog.requireProduct(seg.get(1));
                    return Assets.page("group-" + product.group.id + ".html", groupText(product.group));
                }
                return null;
            default:
                return null;
        }
    }

    // ---- page contents --------------------------------------------------------------------------

    private String pageExtra(Request req, String file) {
        String name = file.substring(0, file.length() - ".html".length());
        if ("home".equals(name) || "index".equals(name)) {
            return homeLinks(req);
        }
        if (name.startsWith("group-") || name.startsWith("technical-")) {
            Seed.Group group = catalog.group(name.substring(name.indexOf('-') + 1));
            return group == null ? null : groupText(group);
        }
        if ("point-mall".equals(name)) {
            Accounts.User user = accounts.sessionUser(req.sessionId);
            return user == null ? "<p>Log in to see your points.</p>"
                    : "<p>" + Assets.escape(user.nickname) + " has " + user.pointTotal() + " points to spend.</p>";
        }
        return null;
    }

    private String homeLinks(Request req) {
        StringBuilder html = new StringBuilder("<ul>\n");
        for (Seed.Group group : catalog.seed.groups) {
            html.append("<li><a href=\"").append(req.url("product/" + group.products.get(0).code + "/group")).append("\">")
                    .append(Assets.escape(group.name)).append("</a></li>\n");
        }
        return html.append("</ul>").toString();
    }

    private static String groupText(Seed.Group group) {
        StringBuilder html = new StringBuilder("<p>").append(Assets.escape(group.name)).append(": ")
                .append(Assets.escape(group.description)).append("</p>\n<ul>\n");
        for (Seed.Product product : group.products) {
            html.append("<li>").append(Assets.escape(product.code)).append(" ").append(Assets.escape(product.name)).append("</li>\n");
        }
        return html.append("</ul>").toString();
    }
}
