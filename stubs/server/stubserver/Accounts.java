// Stub REST server (a stand-in for the app's REST server, written for this project): users, sessions, captchas, carts, favourites, orders.
package stubserver;

import stubserver.Http.ApiError;
import stubserver.Http.Part;
import stubserver.Http.Reply;
import stubserver.Http.Request;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import static stubserver.Http.obj;

/** Everything under user/: the state is kept in memory, per user. */
final class Accounts {
    private static final Pattern PHONE = Pattern.compile("^\\+?[0-9]{5,15}$");
    private static final long CAPTCHA_MILLIS = 10 * 60 * 1000L;

    static final class User {
        String id, phone, passwordHash, nickname, email = "", role = "customer", header, store, weixin;
        String pushToken, pushTokenType, pushDevice;
        boolean dealer;
        int coin;
        final List<Map<String, Object>> points = new ArrayList<>();
        final Set<String> readMessages = new HashSet<>();
        final List<CartRow> cart = new ArrayList<>();
        final List<Favorite> favorites = new ArrayList<>();
        final List<Map<String, Object>> orders = new ArrayList<>();

        int pointTotal() {
            int total = 0;
            for (Map<String, Object> point : points) {
                total += (Integer) point.get("points");
            }
            return total;
        }
    }

    static final class CartRow {
        final String id;
        final Seed.Product product;
        int count;

        CartRow(String id, Seed.Product product, int count) {
            this.id = id;
            this.product = product;
            this.count = count;
        }
    }

    static final class Favorite {
        final String id;
        final Seed.Product product;

        Favorite(String id, Seed.Product product) {
            this.id = id;
            this.product = product;
        }
    }

    private static final class Captcha {
        final String code;
        final String type;
        final long time;

        Captcha(String code, String type, long time) {
            this.code = code;
            this.type = type;
            this.time = time;
        }
    }

    private final Catalog catalog;
    private final Assets assets;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Captcha> captchas = new HashMap<>();
    private int nextUserId = 1;
    private int nextCartId = 1;
    private int nextFavoriteId = 1;
    private int nextOrderId = 1;

    Accounts(Seed seed, Catalog catalog, Assets assets) {
        this.catalog = catalog;
        this.assets = assets;
        for (Seed.User seeded : seed.users) {
            User user = new User();
            user.id = seeded.id;
            user.phone = seeded.phone;
            user.passwordHash = seeded.password == null ? null : Assets.md5Hex(seeded.password.getBytes(StandardCharsets.UTF_8));
            user.nickname = seeded.nickname;
            user.email = seeded.email == null ? "" : seeded.email;
            user.role = seeded.role == null ? "customer" : seeded.role;
            user.dealer = seeded.dealer;
            user.store = seeded.store;
            user.coin = seeded.coin;
            user.weixin = seeded.weixin;
            for (Seed.Point point : seeded.points) {
                user.points.add(obj("date", Seed.millis(point.date), "points", point.points, "summary", point.summary, "type", point.type));
            }
            for (Seed.Favorite favorite : seeded.favorites) {
                user.favorites.add(new Favorite(String.valueOf(favorite.id), catalog.requireProduct(favorite.product)));
                nextFavoriteId = Math.max(nextFavoriteId, favorite.id + 1);
            }
            for (Seed.CartRow row : seeded.cart) {
                user.cart.add(new CartRow(String.valueOf(nextCartId++), catalog.requireProduct(row.product), row.count));
            }
            users.put(user.id, user);
            try {
                nextUserId = Math.max(nextUserId, Integer.parseInt(user.id) + 1);
            } catch (NumberFormatException ignored) {
                // a non-numeric seed id does not move the counter
            }
        }
    }

    // ---- for tests -------------------------------------------------------------------------

    String lastCaptcha(String phone) {
        Captcha captcha = captchas.get(phone);
        return captcha == null ? null : captcha.code;
    }

    User byPhone(String phone) {
        for (User user : users.values()) {
            if (phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** The user of a session, or null. */
    User sessionUser(String sessionId) {
        String userId = sessionId == null ? null : sessions.get(sessionId);
        return userId == null ? null : users.get(userId);
    }

    Map<String, Object> snapshot(Request req, User user) {
        List<Object> cart = new ArrayList<>();
        for (CartRow row : user.cart) {
            cart.add(obj("id", row.id, "product_code", row.product.code, "count", row.count));
        }
        List<Object> favorites = new ArrayList<>();
        for (Favorite favorite : user.favorites) {
            favorites.add(obj("id", favorite.id, "product_code", favorite.product.code));
        }
        return obj("user", userJson(req, user), "passwordMd5", user.passwordHash, "weixinCode", user.weixin,
                "pushToken", user.pushToken, "pushTokenType", user.pushTokenType, "pushDevice", user.pushDevice,
                "cart", cart, "favorites", favorites, "orders", user.orders,
                "readMessages", new ArrayList<>(user.readMessages));
    }

    // ---- routes ----------------------------------------------------------------------------

    Reply handle(Request req) {
        User user = sessionUser(req.sessionId);
        int n = req.segmentCount();
        String second = req.segment(1);
        String m = req.method;
        if (n == 1) {
            if ("GET".equals(m)) return Reply.json(userJson(req, need(user)));
            if ("POST".equals(m)) return Reply.json(register(req));
            return null;
        }
        switch (second) {
            case "login":
                return n == 2 && "POST".equals(m) ? login(req) : null;
            case "logout":
                if (n == 2 && "POST".equals(m)) {
                    need(user);
                    sessions.remove(req.sessionId);
                    return Reply.json(obj("message", "Logged out"));
                }
                return null;
            case "captcha":
                return n == 2 && "GET".equals(m) ? Reply.json(captcha(req)) : null;
            case "password":
                return n == 2 && "PUT".equals(m) ? Reply.json(password(req, user)) : null;
            case "email":
                if (n != 2) return null;
                if ("GET".equals(m)) return Reply.json(bindEmail(req, need(user)));
                if ("DELETE".equals(m)) return Reply.json(unbindEmail(need(user)));
                return null;
            case "nickname":
                return n == 2 && "PUT".equals(m) ? Reply.json(nickname(req, need(user))) : null;
            case "phone":
                return n == 2 && "PUT".equals(m) ? Reply.json(phone(req, need(user))) : null;
            case "header":
                return n == 2 && "POST".equals(m) ? Reply.json(header(req, need(user))) : null;
            case "point":
                return n == 2 && "GET".equals(m) ? Reply.json(points(req, need(user))) : null;
            case "push-token":
                return n == 3 && "PUT".equals(m) ? Reply.json(pushToken(req, need(user))) : null;
            case "messages":
                return n == 2 && "GET".equals(m) ? Reply.json(messages(req, need(user))) : null;
            case "message":
                return n == 3 && "PUT".equals(m) ? Reply.json(readMessage(req, need(user))) : null;
            case "deleteUserInfo":
                return n == 3 && "DELETE".equals(m) ? Reply.json(deleteUser(req, need(user))) : null;
            case "third-party":
                return n == 3 && "weixin".equals(req.segment(2)) && "GET".equals(m) ? weixin(req, user) : null;
            case "store":
                return n == 2 && "PUT".equals(m) ? Reply.json(chooseStore(req, need(user))) : null;
            case "cart":
                return cart(req, need(user), n);
            case "carts":
                return n == 3 && "summary".equals(req.segment(2)) && "GET".equals(m) ? Reply.json(cartSummary(need(user))) : null;
            case "order":
                return n == 2 && "POST".equals(m) ? Reply.json(order(req, need(user))) : null;
            case "favorite":
                return favorite(req, need(user), n);
            default:
                return null;
        }
    }

    private static User need(User user) {
        if (user == null) {
            throw ApiError.loginRequired();
        }
        return user;
    }

    private static String required(Request req, String name, String label) {
        String value = req.param(name);
        if (value == null || value.trim().isEmpty()) {
            throw ApiError.badRequest(4000, label + " is required");
        }
        return value.trim();
    }

    private static String phoneParam(Request req) {
        String phone = req.param("phone");
        if (phone == null || !PHONE.matcher(phone.trim()).matches()) {
            throw ApiError.badRequest(4001, "Enter a valid phone number");
        }
        return phone.trim();
    }

    Map<String, Object> userJson(Request req, User user) {
        return obj("id", user.id, "nickname", user.nickname, "phone", user.phone == null ? "" : user.phone,
                "email", user.email, "role", user.role, "header", user.header == null ? "" : req.url(user.header),
                "store", user.store == null ? "" : user.store, "point", user.pointTotal(), "coin", user.coin,
                "weixin", user.weixin != null, "password", user.passwordHash != null, "dealer", user.dealer,
                "meta", obj("name", user.weixin != null ? "WeChat " + user.weixin : user.nickname));
    }

    private User newUser(String phone) {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.phone = phone;
        user.nickname = phone != null && phone.length() >= 4 ? "User " + phone.substring(phone.length() - 4) : "New user";
        users.put(user.id, user);
        return user;
    }

    private String openSession(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        sessions.put(id.toString(), user.id);
        return id.toString();
    }

    private Reply sessionReply(User user, String sessionId) {
        return Reply.json(obj("sessionId", sessionId, "userId", user.id))
                .header("Set-Cookie", "axentapp_sessionid=" + sessionId + "; Path=/");
    }

    // ---- account ---------------------------------------------------------------------------

    private Map<String, Object> captcha(Request req) {
        String phone = phoneParam(req);
        String type = req.param("type") == null ? "" : req.param("type");
        User owner = byPhone(phone);
        if ("change-password".equals(type) && owner == null) {
            throw ApiError.badRequest(4004, "No account uses this phone number");
        }
        if ("change-phone".equals(type) && owner != null) {
            throw ApiError.badRequest(4011, "This phone number is already bound to an account");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        captchas.put(phone, new Captcha(code, type, System.currentTimeMillis()));
        StubServer.log("SMS to " + phone + " (" + type + "): verification code " + code);
        return obj("message", "A code was sent to " + phone);
    }

    private void checkCaptcha(String phone, String code) {
        Captcha captcha = captchas.get(phone);
        if (code == null || captcha == null || !captcha.code.equals(code.trim())
                || System.currentTimeMillis() - captcha.time > CAPTCHA_MILLIS) {
            throw ApiError.badRequest(4002, "The verification code is wrong or has expired");
        }
    }

    private static String checkNewPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 14) {
            throw ApiError.badRequest(4007, "The password must have 6 to 14 characters");
        }
        return Assets.md5Hex(password.getBytes(StandardCharsets.UTF_8));
    }

    private Reply login(Request req) {
        String phone = phoneParam(req);
        String password = req.param("password");
        String captcha = req.param("captcha");
        User user = byPhone(phone);
        if (password != null && !password.isEmpty()) {
            // the app sends the MD5 of the typed password in lower-case hex
            if (user == null || user.passwordHash == null || !user.passwordHash.equalsIgnoreCase(password)) {
                throw ApiError.badRequest(4003, "The phone number or password is wrong");
            }
        } else if (captcha != null && !captcha.isEmpty()) {
            checkCaptcha(phone, captcha);
            if (user == null) {
                user = newUser(phone);
                StubServer.log("new account " + user.id + " for " + phone + " (login by code)");
            }
        } else {
            throw ApiError.badRequest(4000, "Enter a password or a verification code");
        }
        return sessionReply(user, openSession(user));
    }

    private Map<String, Object> register(Request req) {
        String phone = phoneParam(req);
        checkCaptcha(phone, req.param("captcha"));
        if (byPhone(phone) != null) {
            throw ApiError.badRequest(4005, "This phone number is already registered");
        }
        String password = req.param("password");
        String hash = password == null || password.isEmpty() ? null : checkNewPassword(password);
        User user = newUser(phone);
        user.passwordHash = hash;
        return userJson(req, user);
    }

    /** PUT user/password: with phone and captcha it resets a password, else it changes the session user's. */
    private Map<String, Object> password(Request req, User sessionUser) {
        if (req.has("phone")) {
            String phone = phoneParam(req);
            checkCaptcha(phone, req.param("captcha"));
            User user = byPhone(phone);
            if (user == null) {
                throw ApiError.badRequest(4004, "No account uses this phone number");
            }
            user.passwordHash = checkNewPassword(req.param("newPassword"));
            return obj("message", "The password was set");
        }
        User user = need(sessionUser);
        String old = req.param("oldPassword");
        if (user.passwordHash != null && (old == null || !user.passwordHash.equalsIgnoreCase(old))) {
            throw ApiError.badRequest(4006, "The old password is wrong");
        }
        user.passwordHash = checkNewPassword(req.param("newPassword"));
        return obj("message", "The password was changed");
    }

    private Map<String, Object> nickname(Request req, User user) {
        String nickname = req.param("nickname") == null ? "" : req.param("nickname").trim();
        if (nickname.isEmpty() || nickname.codePointCount(0, nickname.length()) > 16) {
            throw ApiError.badRequest(4008, "The nickname must have 1 to 16 characters");
        }
        user.nickname = nickname;
        return obj("nickname", nickname);
    }

    private Map<String, Object> bindEmail(Request req, User user) {
        String email = req.param("email");
        Catalog.checkEmail(email);
        user.email = email.trim();
        StubServer.log("mail to " + user.email + ": confirm the e-mail address of account " + user.id + " (bound at once here)");
        return obj("email", user.email);
    }

    private Map<String, Object> unbindEmail(User user) {
        if (user.email == null || user.email.isEmpty()) {
            throw ApiError.badRequest(4010, "No e-mail address is bound");
        }
        user.email = "";
        return obj("email", "");
    }

    private Map<String, Object> phone(Request req, User user) {
        String phone = phoneParam(req);
        checkCaptcha(phone, req.param("captcha"));
        User owner = byPhone(phone);
        if (owner != null && owner != user) {
            throw ApiError.badRequest(4011, "This phone number is already bound to an account");
        }
        user.phone = phone;
        return obj("phone", phone);
    }

    private Map<String, Object> header(Request req, User user) {
        Part part = req.parts.get("header");
        if (part == null || part.data.length == 0) {
            throw ApiError.badRequest(4019, "No picture was received");
        }
        byte[] d = part.data;
        String extension;
        String type;
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            extension = "png";
            type = "image/png";
        } else if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            extension = "jpg";
            type = "image/jpeg";
        } else if (d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
            extension = "webp";
            type = "image/webp";
        } else {
            throw ApiError.badRequest(4019, "The file is not a PNG, JPEG or WebP picture");
        }
        String path = "files/header/" + user.id + "-" + System.nanoTime() + "." + extension;
        user.header = assets.storeUpload(path, new Part(part.fileName, type, d));
        return obj("header", req.url(path));
    }

    private Map<String, Object> points(Request req, User user) {
        List<Map<String, Object>> sorted = new ArrayList<>(user.points);
        sorted.sort((a, b) -> Long.compare((Long) b.get("date"), (Long) a.get("date")));
        Catalog.Page<Map<String, Object>> page = Catalog.page(sorted, req.param("offset"), req.param("limit"));
        return obj("offset", page.next, "total", user.pointTotal(),
                "rule", req.url("pages/point-rules.html"), "mall", req.url("pages/point-mall.html"), "items", page.items);
    }

    private Map<String, Object> pushToken(Request req, User user) {
        user.pushToken = req.segment(2);
        user.pushTokenType = req.param("tokenType");
        user.pushDevice = req.param("device");
        return obj("token", user.pushToken);
    }

    private List<Seed.Message> seedMessages() {
        List<Seed.Message> list = new ArrayList<>(catalog.seed.messages);
        list.sort((a, b) -> b.date.compareTo(a.date));
        return list;
    }

    private Map<String, Object> messages(Request req, User user) {
        String type = req.param("type");
        if (type != null && !type.isEmpty() && !"all".equals(type) && !"message".equals(type)) {
            return obj("offset", Catalog.END, "items", List.of());
        }
        Catalog.Page<Seed.Message> page = Catalog.page(seedMessages(), req.param("offset"), req.param("limit"));
        List<Object> items = new ArrayList<>();
        for (Seed.Message message : page.items) {
            items.add(obj("type", "message", "data", obj("id", message.id, "title", message.title, "message", message.text,
                    "url", req.url(message.url), "date", Seed.millis(message.date), "read", user.readMessages.contains(message.id))));
        }
        return obj("offset", page.next, "items", items);
    }

    private Map<String, Object> readMessage(Request req, User user) {
        String id = req.segment(2);
        for (Seed.Message message : catalog.seed.messages) {
            if (message.id.equals(id)) {
                user.readMessages.add(id);
                return obj("id", id, "read", true);
            }
        }
        throw ApiError.notFound("No message " + id);
    }

    private Map<String, Object> deleteUser(Request req, User user) {
        String id = req.segment(2);
        if (!users.containsKey(id)) {
            throw ApiError.notFound("No user " + id);
        }
        if (!user.id.equals(id)) {
            throw new ApiError(403, 4030, "An account can only be deleted by its owner");
        }
        users.remove(id);
        sessions.values().removeIf(id::equals);
        StubServer.log("account " + id + " deleted");
        return obj("message", "Success");
    }

    private Reply weixin(Request req, User sessionUser) {
        String type = required(req, "type", "type");
        String code = required(req, "code", "code");
        User owner = null;
        for (User candidate : users.values()) {
            if (code.equals(candidate.weixin)) {
                owner = candidate;
            }
        }
        if ("login".equals(type)) {
            if (owner == null) {
                owner = newUser(null);
                owner.weixin = code;
                owner.nickname = "微信用户";
                StubServer.log("new account " + owner.id + " for WeChat code " + code);
            }
            return sessionReply(owner, openSession(owner));
        }
        if ("bind".equals(type)) {
            User user = need(sessionUser);
            if (owner != null && owner != user) {
                throw ApiError.badRequest(4012, "This WeChat account is already bound to another user");
            }
            user.weixin = code;
            return sessionReply(user, req.sessionId);
        }
        throw ApiError.badRequest(4000, "type must be login or bind");
    }

    private Map<String, Object> chooseStore(Request req, User user) {
        String code = required(req, "storeCode", "storeCode");
        if (catalog.store(code) == null) {
            throw ApiError.notFound("No store " + code);
        }
        user.store = code;
        return obj("store", code);
    }

    // ---- cart and orders -------------------------------------------------------------------

    private Reply cart(Request req, User user, int n) {
        String m = req.method;
        if (n == 2 && "GET".equals(m)) {
            List<CartRow> rows = new ArrayList<>(user.cart);
            java.util.Collections.reverse(rows); // newest first
            Catalog.Page<CartRow> page = Catalog.page(rows, req.param("offset"), req.param("limit"));
            List<Object> items = new ArrayList<>();
            for (CartRow row : page.items) {
                items.add(obj("id", row.id, "count", row.count, "checked", false, "product", catalog.productRow(req, row.product)));
            }
            return Reply.json(obj("offset", page.next, "items", items));
        }
        if (n == 2 && "POST".equals(m)) {
            return Reply.json(addToCart(req, user));
        }
        if (n == 3 && "PUT".equals(m)) {
            CartRow row = cartRow(user, req.segment(2));
            row.count = count(req.param("count"));
            return Reply.json(obj("id", row.id, "count", row.count));
        }
        if (n == 3 && "DELETE".equals(m)) {
            List<String> ids = split(req.segment(2));
            for (String id : ids) {
                cartRow(user, id);
            }
            user.cart.removeIf(row -> ids.contains(row.id));
            return Reply.json(obj("deleted", ids));
        }
        return null;
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        for (String item : (list == null ? "" : list).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        if (items.isEmpty()) {
            throw ApiError.badRequest(4000, "No ids were given");
        }
        return items;
    }

    private static CartRow cartRow(User user, String id) {
        for (CartRow row : user.cart) {
            if (row.id.equals(id)) {
                return row;
            }
        }
        throw ApiError.notFound("No cart row " + id);
    }

    private static int count(String text) {
        int count;
        try {
            count = Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(4014, "The quantity must be a number from 1 to 999");
        }
        if (count < 1 || count > 999) {
            throw ApiError.badRequest(4014, "The quantity must be a number from 1 to 999");
        }
        return count;
    }

    private Map<String, Object> addToCart(Request req, User user) {
        List<String> codes = split(req.param("productCodes"));
        List<String> counts = split(req.param("counts"));
        if (codes.size() != counts.size()) {
            throw ApiError.badRequest(4000, "productCodes and counts must have the same length");
        }
        List<Seed.Product> products = new ArrayList<>();
        List<Integer> amounts = new ArrayList<>();
        for (int i = 0; i < codes.size(); i++) {
            Seed.Product product = catalog.requireProduct(codes.get(i));
            if (Catalog.notForSale(product)) {
                throw ApiError.badRequest(4013, product.name + " cannot be bought");
            }
            products.add(product);
            amounts.add(count(counts.get(i)));
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            CartRow existing = null;
            for (CartRow row : user.cart) {
                if (row.product == products.get(i)) {
                    existing = row;
                }
            }
            if (existing != null) {
                existing.count = Math.min(999, existing.count + amounts.get(i));
            } else {
                existing = new CartRow(String.valueOf(nextCartId++), products.get(i), amounts.get(i));
                user.cart.add(existing);
            }
            ids.add(existing.id);
        }
        return obj("ids", ids, "count", cartCount(user));
    }

    private static int cartCount(User user) {
        int count = 0;
        for (CartRow row : user.cart) {
            count += row.count;
        }
        return count;
    }

    private Map<String, Object> cartSummary(User user) {
        double price = 0;
        for (CartRow row : user.cart) {
            price += row.product.effectivePrice() * row.count;
        }
        return obj("count", cartCount(user), "currencySymbol", catalog.seed.currency, "price", Catalog.money(price));
    }

    private Map<String, Object> order(Request req, User user) {
        String name = req.param("customerName");
        if (name == null || name.trim().isEmpty()) {
            throw ApiError.badRequest(4015, "Enter the customer's name");
        }
        String phone = req.param("customerPhone");
        if (phone == null || phone.trim().isEmpty()) {
            throw ApiError.badRequest(4016, "Enter the customer's phone number");
        }
        String storeCode = req.param("storeCode");
        if (storeCode == null || storeCode.isEmpty()) {
            throw ApiError.badRequest(4017, "Choose a store");
        }
        if (catalog.store(storeCode) == null) {
            throw ApiError.notFound("No store " + storeCode);
        }
        String cartIds = req.param("cartIds");
        if (cartIds == null || cartIds.trim().isEmpty()) {
            throw ApiError.badRequest(4018, "No cart rows were chosen");
        }
        List<String> ids = split(cartIds);
        List<Object> rows = new ArrayList<>();
        double total = 0;
        for (String id : ids) {
            CartRow row = cartRow(user, id);
            rows.add(obj("product_code", row.product.code, "name", row.product.name, "count", row.count,
                    "price", Catalog.money(row.product.effectivePrice())));
            total += row.product.effectivePrice() * row.count;
        }
        user.cart.removeIf(row -> ids.contains(row.id));
        String orderId = "O" + (nextOrderId++);
        Map<String, Object> order = obj("orderId", orderId, "date", System.currentTimeMillis(),
                "customerName", name.trim(), "customerPhone", phone.trim(),
                "customerAddress", req.param("customerAddress"), "customerComment", req.param("customerComment"),
                "storeCode", storeCode, "items", rows, "currencySymbol", catalog.seed.currency, "total", Catalog.money(total));
        user.orders.add(order);
        StubServer.log("order " + orderId + " of account " + user.id + ": " + rows.size() + " rows, total " + Catalog.money(total));
        return order;
    }

    // ---- favourites ------------------------------------------------------------------------

    private Reply favorite(Request req, User user, int n) {
        String m = req.method;
        if (n == 2 && "GET".equals(m)) {
            List<Favorite> favorites = new ArrayList<>(user.favorites);
            java.util.Collections.reverse(favorites); // newest first
            Catalog.Page<Favorite> page = Catalog.page(favorites, req.param("offset"), req.param("limit"));
            List<Object> items = new ArrayList<>();
            for (Favorite favorite : page.items) {
                items.add(obj("id", favorite.id, "checked", false, "product", catalog.productRow(req, favorite.product)));
            }
            return Reply.json(obj("offset", page.next, "items", items));
        }
        if (n == 2 && "POST".equals(m)) {
            return Reply.json(addFavorites(req, user));
        }
        if (n == 3 && "GET".equals(m)) {
            Seed.Product product = catalog.requireProduct(req.segment(2));
            for (Favorite favorite : user.favorites) {
                if (favorite.product == product) {
                    return Reply.json(obj("id", favorite.id, "product_code", product.code));
                }
            }
            throw ApiError.notFound(product.code + " is not a favourite");
        }
        if (n == 3 && "DELETE".equals(m)) {
            List<String> ids = split(req.segment(2));
            boolean any = false;
            for (Favorite favorite : user.favorites) {
                any |= ids.contains(favorite.id);
            }
            if (!any) {
                throw ApiError.notFound("No favourite " + req.segment(2));
            }
            user.favorites.removeIf(favorite -> ids.contains(favorite.id));
            return Reply.json(obj("deleted", ids));
        }
        return null;
    }

    /**
     * Adds each product of refid to the favourites (one already there keeps its id) and takes it
     * out of the cart. The cart's "move to favourites" sends only this request (no cart delete):
     * ShoppingCartActivity handles it as removing the products (LOADER_ID_REMOVE_PRODUCT), drops
     * the rows and re-reads the server's cart count. The product page's favourite button sends the
     * same request.
     */
    private Map<String, Object> addFavorites(Request req, User user) {
        List<String> codes = split(req.param("refid"));
        List<Seed.Product> products = new ArrayList<>();
        for (String code : codes) {
            products.add(catalog.requireProduct(code));
        }
        List<Object> items = new ArrayList<>();
        for (Seed.Product product : products) {
            Favorite found = null;
            for (Favorite favorite : user.favorites) {
                if (favorite.product == product) {
                    found = favorite;
                }
            }
            if (found == null) {
                found = new Favorite(String.valueOf(nextFavoriteId++), product);
                user.favorites.add(found);
            }
            items.add(obj("id", found.id, "product_code", product.code));
            user.cart.removeIf(row -> row.product == product);
        }
        return obj("items", items);
    }
}
