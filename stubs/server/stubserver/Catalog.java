// Stub REST server (a stand-in for the app's REST server, written for this project): catalogue, stores, resources and galleries.
package stubserver;

import stubserver.Http.ApiError;
import stubserver.Http.Reply;
import stubserver.Http.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import static stubserver.Http.obj;

/** Answers the read-only part of the API from the seed data. */
final class Catalog {
    static final String END = "end-of-pagination";
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+$");
    private static final Set<String> NOT_FOR_SALE = Set.of("ComingSoon", "Delisted", "Recommend");

    final Seed seed;
    final Assets assets;

    Catalog(Seed seed, Assets assets) {
        this.seed = seed;
        this.assets = assets;
    }

    // ---- look-ups ----------------------------------------------------------------------------

    Seed.Product product(String idOrCode) {
        if (idOrCode == null) {
            return null;
        }
        for (Seed.Group group : seed.groups) {
            for (Seed.Product product : group.products) {
                if (product.code.equalsIgnoreCase(idOrCode) || String.valueOf(product.id).equals(idOrCode)) {
                    return product;
                }
            }
        }
        return null;
    }

    Seed.Product requireProduct(String idOrCode) {
        Seed.Product product = product(idOrCode);
        if (product == null) {
            throw ApiError.notFound("No product with id or code " + idOrCode);
        }
        return product;
    }

    Seed.Group group(String id) {
        for (Seed.Group group : seed.groups) {
            if (String.valueOf(group.id).equals(id)) {
                return group;
            }
        }
        return null;
    }

    void addGroupCopies(int groupId, int copies) {
        Seed.Group group = group(String.valueOf(groupId));
        for (int i = 1; i <= copies; i++) {
            Seed.Group copy = Http.GSON.fromJson(Http.GSON.toJson(group), Seed.Group.class);
            copy.id = groupId * 1000 + i;
            copy.name = group.name + " " + i;
            for (Seed.Product product : copy.products) {
                product.group = copy;
            }
            seed.groups.add(copy);
        }
    }

    Seed.Store store(String code) {
        for (Seed.Store store : seed.stores) {
            if (store.code.equals(code)) {
                return store;
            }
        }
        return null;
    }

    /** True when the product, or its group, is marked coming soon, delisted or shown only. */
    static boolean notForSale(Seed.Product product) {
        return NOT_FOR_SALE.contains(status(product)) || NOT_FOR_SALE.contains(product.group.status);
    }

    static String status(Seed.Product product) {
        return product.status != null ? product.status : product.group.status;
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static void checkEmail(String email) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw ApiError.badRequest(4009, "Enter a valid e-mail address");
        }
    }

    static String groupCover(Seed.Group group, int n) {
        return "files/pic/group-" + group.id + "-" + n + ".png";
    }

    static String productCover(Seed.Product product) {
        return "files/pic/product-" + product.code + ".png";
    }

    /** A product as the cart and favourite lists show it. */
    Map<String, Object> productRow(Request req, Seed.Product product) {
        return obj("product_code", product.code, "name", product.name, "summary", product.group.name,
                "cover", req.url(productCover(product)), "currencySymbol", seed.currency,
                "price", product.price, "dailySellingPrice", product.daily);
    }

    // ---- paging ------------------------------------------------------------------------------

    /** The slice of a list that offset and limit ask for, with the offset of the next page. */
    static final class Page<T> {
        final List<T> items;
        final String next;

        Page(List<T> items, String next) {
            this.items = items;
            this.next = next;
        }
    }

    static <T> Page<T> page(List<T> all, String offset, String limit) {
        int start;
        if (offset == null || offset.isEmpty() || "start-of-pagination".equals(offset)) {
            start = 0;
        } else if (END.equals(offset)) {
            start = all.size();
        } else {
            try {
                start = Integer.parseInt(offset);
            } catch (NumberFormatException e) {
                throw ApiError.badRequest(4000, "Unknown page offset " + offset);
            }
        }
        int size;
        try {
            size = limit == null || limit.isEmpty() ? 20 : Integer.parseInt(limit);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(4000, "Page size must be a number");
        }
        if (start < 0 || size <= 0) {
            throw ApiError.badRequest(4000, "Page offset and size must be positive");
        }
        int from = Math.min(start, all.size());
        int to = Math.min(all.size(), from + size);
        return new Page<>(new ArrayList<>(all.subList(from, to)), to >= all.size() ? END : String.valueOf(to));
    }

    // ---- routes ------------------------------------------------------------------------------

    Reply handle(Request req, boolean loggedIn) {
        String first = req.segment(1);
        int n = req.segmentCount();
        if (first == null || !"GET".equals(req.method)) {
            return null;
        }
        switch (first) {
            case "category":
                if (n == 2) return Reply.json(obj("items", categories(req)));
                if (n == 4 && "groups".equals(req.segment(3))) return Reply.json(categoryGroups(req, req.segment(2)));
                if (n == 5 && "groups".equals(req.segment(3)) && "summary".equals(req.segment(4))) return Reply.json(subCategories(req, req.segment(2)));
                return null;
            case "search":
                return n == 2 ? Reply.json(search(req)) : null;
            case "group":
                if (n == 3) {
                    Seed.Group group = group(req.segment(2));
                    if (group == null) throw ApiError.notFound("No product group with id " + req.segment(2));
                    return Reply.json(groupDetail(req, group));
                }
                return null;
            case "product":
                return n >= 3 ? product(req, n) : null;
            case "suites":
                return n == 2 ? Reply.json(suites(req)) : null;
            case "suite":
                return n == 3 ? Reply.json(suite(req, req.segment(2))) : null;
            case "cases":
                return n == 2 ? Reply.json(cases(req)) : null;
            case "case":
                return n == 3 ? Reply.json(caseDetail(req, req.segment(2))) : null;
            case "subject":
                return n == 3 ? Reply.json(subject(req, req.segment(2))) : null;
            case "findAdvertisement":
                return n == 2 ? advertisement(req) : null;
            case "findProductInventory":
                return n == 2 ? Reply.json(inventory(req)) : null;
            case "locales":
                return n == 2 ? Reply.json(obj("locales", seed.locales)) : null;
            case "galleries":
                if (n == 2) return Reply.json(galleries(req));
                if (n == 3 && "summary".equals(req.segment(2))) return Reply.json(obj("family", galleryFamilies()));
                return null;
            case "findGroupRealPicture":
                return n == 2 ? Reply.json(realPictures(req)) : null;
            case "findCompositeResourceType":
                return n == 2 ? Reply.json(resourceTypes(req, loggedIn)) : null;
            case "findCompositeResource":
                return n == 2 ? Reply.json(compositeResources(req, loggedIn)) : null;
            case "sendCompositeResource":
                return n == 2 ? Reply.json(sendResource(req, loggedIn)) : null;
            case "findInnerResourceType":
                return n == 2 ? Reply.json(innerTypes(req, 0, loggedIn)) : null;
            case "findInnerResource":
                return n == 2 ? Reply.json(innerResources(req, loggedIn)) : null;
            case "resource":
                return n == 2 ? Reply.json(downloadResources(req, loggedIn)) : null;
            default:
                return null;
        }
    }

    // ---- categories and groups ------------------------------------------------------------------

    private List<Object> categories(Request req) {
        List<Object> items = new ArrayList<>();
        for (Seed.Category category : seed.categories) {
            items.add(obj("id", category.id, "name", category.name, "cover", req.url("files/pic/category-" + category.id + ".png")));
        }
        return items;
    }

    private Seed.Category category(String id) {
        for (Seed.Category category : seed.categories) {
            if (String.valueOf(category.id).equals(id)) {
                return category;
            }
        }
        throw ApiError.notFound("No category with id " + id);
    }

    private Map<String, Object> subCategories(Request req, String id) {
        Seed.Category category = category(id);
        List<Object> subs = new ArrayList<>();
        for (Seed.Sub sub : category.subs) {
            subs.add(obj("id", sub.id, "code", sub.code, "name", sub.name,
                    "cover", req.url("files/pic/sub-" + sub.id + ".png"), "status", sub.status));
        }
        return obj("id", category.id, "title", category.name, "subCategoryList", subs);
    }

    private Map<String, Object> categoryGroups(Request req, String id) {
        Seed.Category category = category(id);
        String sub = req.param("subcategory");
        List<Seed.Group> groups = new ArrayList<>();
        for (Seed.Group group : seed.groups) {
            if (group.category == category.id && (sub == null || sub.isEmpty() || sub.equals(group.sub))) {
                groups.add(group);
            }
        }
        return groupPage(req, category.name, groups);
    }

    private Map<String, Object> search(Request req) {
        String q = req.param("q");
        if (q == null || q.trim().isEmpty()) {
            throw ApiError.badRequest(4000, "Enter a word to search for");
        }
        String needle = q.trim().toLowerCase(Locale.ROOT);
        String categoryParam = req.param("category");
        Integer categoryId = null;
        if (categoryParam != null && !categoryParam.isEmpty() && !"-1".equals(categoryParam)) {
            try {
                categoryId = Integer.valueOf(categoryParam);
            } catch (NumberFormatException e) {
                throw ApiError.badRequest(4000, "Unknown category " + categoryParam);
            }
        }
        List<Seed.Group> groups = new ArrayList<>();
        for (Seed.Group group : seed.groups) {
            if (categoryId != null && group.category != categoryId) {
                continue;
            }
            boolean match = group.name.toLowerCase(Locale.ROOT).contains(needle)
                    || (group.description != null && group.description.toLowerCase(Locale.ROOT).contains(needle));
            for (Seed.Product product : group.products) {
                match |= product.name.toLowerCase(Locale.ROOT).contains(needle)
                        || product.code.toLowerCase(Locale.ROOT).contains(needle);
            }
            if (match) {
                groups.add(group);
            }
        }
        return groupPage(req, "\"" + q.trim() + "\"", groups);
    }

    private Map<String, Object> groupPage(Request req, String title, List<Seed.Group> groups) {
        String order = req.param("order");
        Comparator<Seed.Group> byPrice = Comparator.comparingDouble(Catalog::minPrice);
        if ("price-ascend".equals(order)) {
            groups.sort(byPrice);
        } else if ("price-descend".equals(order)) {
            groups.sort(byPrice.reversed());
        } else if (order != null && !order.isEmpty()) {
            throw ApiError.badRequest(4000, "Unknown order " + order);
        }
        Page<Seed.Group> page = page(groups, req.param("offset"), req.param("limit"));
        List<Object> items = new ArrayList<>();
        for (Seed.Group group : page.items) {
            items.add(groupSummary(req, group));
        }
        return obj("title", title, "offset", page.next, "items", items);
    }

    static double minPrice(Seed.Group group) {
        double min = Double.MAX_VALUE;
        for (Seed.Product product : group.products) {
            min = Math.min(min, product.effectivePrice());
        }
        return min;
    }

    private static double maxPrice(Seed.Group group) {
        double max = 0;
        for (Seed.Product product : group.products) {
            max = Math.max(max, product.effectivePrice());
        }
        return max;
    }

    /** A product group as the lists show it (ProductCategoryGroup items, suite products). */
    Map<String, Object> groupSummary(Request req, Seed.Group group) {
        return obj("id", group.id, "categoryId", String.valueOf(group.category), "name", group.name,
                "description", group.description, "status", group.status, "multipleStatus", group.tags,
                "covers", List.of(req.url(groupCover(group, 1)), req.url(groupCover(group, 2))),
                "currencySymbol", seed.currency, "minDailySellingPrice", money(minPrice(group)),
                "min-price", money(minPrice(group)), "video", group.video, "view360", group.view360);
    }

    Map<String, Object> groupDetail(Request req, Seed.Group group) {
        List<Object> products = new ArrayList<>();
        for (Seed.Product product : group.products) {
            products.add(productDetail(req, product));
        }
        Map<String, Object> details = obj("diffs", group.diffs,
                "mcovers", List.of(req.url(groupCover(group, 1)), req.url(groupCover(group, 2))),
                "vcovers", List.of(req.url("files/pic/group-" + group.id + "-v1.png"), req.url("files/pic/group-" + group.id + "-v2.png")),
                "package", "1 x " + group.name + ", fixings and manual",
                "technical", req.url("pages/technical-" + group.id + ".html"),
                "products", products);
        String daily = null;
        for (Seed.Product product : group.products) {
            if (product.daily != null) {
                daily = money(minPrice(group));
            }
        }
        return obj("id", group.id, "name", group.name, "status", group.status, "multipleStatus", group.tags,
                "abc_type", group.abc,
                "covers", List.of(req.url(groupCover(group, 1)), req.url(groupCover(group, 2)), req.url(groupCover(group, 3))),
                "currencySymbol", seed.currency, "dailySellingPrice", daily,
                "min-price", money(minPrice(group)), "maxPrice", money(maxPrice(group)),
                "introduction", req.url("pages/group-" + group.id + ".html"),
                "level", category(String.valueOf(group.category)).name,
                "sharedCover", req.url(groupCover(group, 1)), "sharedDescription", group.description,
                "sharedURL", req.url("pages/group-" + group.id + ".html"),
                "video", group.video ? req.url("files/video/group-" + group.id + ".mp4") : null,
                "view360", group.view360 ? req.url("files/3d/group-" + group.id + "-360.zip") : null,
                "viewcover", group.view360 ? req.url("files/3d/group-" + group.id + "-90.zip") : null,
                "details", details);
    }

    private Map<String, Object> productDetail(Request req, Seed.Product product) {
        Map<String, Object> map = obj("id", product.id, "product_code", product.code, "name", product.name,
                "familyName", product.group.name, "status", status(product),
                "multipleStatus", product.tags != null ? product.tags : product.group.tags,
                "abc_type", product.group.abc, "currencySymbol", seed.currency,
                "price", product.price, "dailySellingPrice", product.daily, "promotionalPrice", product.promo,
                "productClearState", product.stock != null ? "is_product_clear" : "",
                "mcovers", List.of(req.url(productCover(product))),
                "vcovers", List.of(req.url("files/pic/product-" + product.code + "-v1.png"), req.url("files/pic/product-" + product.code + "-v2.png")),
                "specification", product.spec, "3D-model", product.model3d, "video", product.video,
                "sharedCover", req.url(productCover(product)), "sharedDescription", product.group.description,
                "sharedURL", req.url("pages/group-" + product.group.id + ".html"));
        for (String doc : product.docs) {
            map.put(doc, req.url("files/doc/" + doc + "-" + product.code + ".pdf"));
        }
        map.putAll(product.fields);
        return map;
    }

    // ---- products ----------------------------------------------------------------------------

    private Reply product(Request req, int n) {
        String idOrCode = req.segment(2);
        if (n == 3) {
            Seed.Product product = requireProduct(idOrCode);
            return Reply.json(obj("id", String.valueOf(product.id), "code", product.code, "name", product.name,
                    "cover", req.url(productCover(product)), "description", product.group.description,
                    "currencySymbol", seed.currency, "price", product.price, "status", status(product)));
        }
        if (n != 4) {
            return null;
        }
        switch (req.segment(3)) {
            case "group":
                return Reply.json(groupDetail(req, requireProduct(idOrCode).group));
            case "accessory":
                return Reply.json(accessories(req, requireProduct(idOrCode)));
            case "3D-model-info":
                return Reply.json(fileInfo(req, idOrCode, "3d"));
            case "specification-info":
                return Reply.json(fileInfo(req, idOrCode, "spec"));
            case "video-info":
                return Reply.json(fileInfo(req, idOrCode, "video"));
            case "3D-model":
                return Reply.json(mailFiles(req, idOrCode, "3d"));
            case "specification":
                return Reply.json(mailFiles(req, idOrCode, "spec"));
            case "video":
                return Reply.json(mailFiles(req, idOrCode, "video"));
            default:
                return null;
        }
    }

    private Map<String, Object> accessories(Request req, Seed.Product product) {
        Seed.Accessories accessories = product.group.accessories;
        if (accessories == null) {
            throw ApiError.notFound("Product " + product.code + " has no accessories");
        }
        Set<Integer> ids = new LinkedHashSet<>();
        for (List<Integer> row : accessories.relations) {
            for (Integer id : row) {
                if (id != null && id != 0) {
                    ids.add(id);
                }
            }
        }
        List<Object> products = new ArrayList<>();
        for (Integer id : ids) {
            Seed.Product accessory = requireProduct(String.valueOf(id));
            products.add(obj("id", accessory.id, "product_code", accessory.code, "name", accessory.name,
                    "groupName", accessory.group.name, "status", status(accessory),
                    "cover", req.url(productCover(accessory)), "currencySymbol", seed.currency,
                    "price", accessory.price, "description", accessory.group.description));
        }
        return obj("categories", accessories.categories, "relations", accessories.relations, "products", products);
    }

    /** The products a 3D/specification/video request names: one product, or all of a group. */
    private List<Seed.Product> filesOf(String idOrCode) {
        Seed.Product product = product(idOrCode);
        if (product != null) {
            return List.of(product);
        }
        Seed.Group group = group(idOrCode);
        if (group != null) {
            return group.products;
        }
        throw ApiError.notFound("No product or product group " + idOrCode);
    }

    private List<Map<String, Object>> links(Request req, List<Seed.Product> products, String kind) {
        List<Map<String, Object>> links = new ArrayList<>();
        for (Seed.Product product : products) {
            String name;
            String path;
            if ("3d".equals(kind) && product.model3d) {
                name = product.code + " 3D model.zip";
                path = "files/model/" + product.code + ".zip";
            } else if ("spec".equals(kind) && product.spec) {
                name = product.code + " specification.pdf";
                path = "files/doc/specification-" + product.code + ".pdf";
            } else if ("video".equals(kind) && product.video) {
                name = product.code + " installation video.mp4";
                path = "files/video/" + product.code + ".mp4";
            } else {
                continue;
            }
            links.add(obj("name", name, "size", assets.sizeText(path), "link", req.url(path), "newLink", req.url(path)));
        }
        return links;
    }

    private Map<String, Object> fileInfo(Request req, String idOrCode, String kind) {
        List<Seed.Product> products = filesOf(idOrCode);
        return obj("productImage", req.url(productCover(products.get(0))), "linkInfos", links(req, products, kind));
    }

    private Map<String, Object> mailFiles(Request req, String idOrCode, String kind) {
        String email = req.param("email");
        checkEmail(email);
        List<Map<String, Object>> links = links(req, filesOf(idOrCode), kind);
        if (links.isEmpty()) {
            throw ApiError.notFound("There are no files of this kind for " + idOrCode);
        }
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> link : links) {
            text.append(' ').append(link.get("link"));
        }
        StubServer.log("mail to " + email.trim() + ":" + text);
        return obj("message", "The links were sent to " + email.trim());
    }

    private Map<String, Object> inventory(Request req) {
        String sku = req.param("productSku");
        if (sku == null || sku.isEmpty()) {
            throw ApiError.badRequest(4000, "productSku is required");
        }
        Seed.Product product = requireProduct(sku);
        return obj("productSku", product.code, "result", (product.stock == null ? 0 : product.stock) + ".000");
    }

    private Reply advertisement(Request req) {
        Seed.Advertisement ad = seed.advertisement;
        if (ad == null || !"app_android".equals(req.param("platform")) || !ad.regions.contains(req.param("region"))) {
            // no advertisement for this client: an empty body, which the app reads as "no ad"
            return new Reply(200, "application/json;charset=UTF-8", new byte[0]);
        }
        return Reply.json(obj("appImage", req.url("files/pic/" + ad.image + ".png"), "adUrl", req.url(ad.link)));
    }

    // ---- suites, cases, subjects -----------------------------------------------------------

    private Map<String, Object> suites(Request req) {
        Page<Seed.Suite> page = page(seed.suites, req.param("offset"), req.param("limit"));
        List<Object> items = new ArrayList<>();
        for (Seed.Suite suite : page.items) {
            items.add(obj("id", suite.id, "code", suite.code, "title", suite.title, "titleEN", suite.titleEN,
                    "designer", suite.designer, "cover", req.url("files/pic/suite-" + suite.code + ".png")));
        }
        return obj("offset", page.next, "suites", items);
    }

    private Map<String, Object> suite(Request req, String idOrCode) {
        for (Seed.Suite suite : seed.suites) {
            if (suite.code.equalsIgnoreCase(idOrCode) || String.valueOf(suite.id).equals(idOrCode)) {
                List<Object> products = new ArrayList<>();
                for (Integer id : suite.groups) {
                    products.add(groupSummary(req, group(String.valueOf(id))));
                }
                return obj("id", suite.id, "code", suite.code, "title", suite.title, "titleEN", suite.titleEN,
                        "content", suite.content, "designer", suite.designer,
                        "designerHeader", req.url("files/pic/designer-" + suite.code + ".png"),
                        "designerIntro", suite.designer + " designs calm, practical bathrooms.",
                        "sharedDescription", suite.content, "sharedURL", req.url("pages/suite-" + suite.code + ".html"),
                        "covers", List.of(req.url("files/pic/suite-" + suite.code + ".png"), req.url("files/pic/suite-" + suite.code + "-2.png")),
                        "family-products", products);
            }
        }
        throw ApiError.notFound("No suite " + idOrCode);
    }

    private Map<String, Object> cases(Request req) {
        Page<Seed.Case> page = page(seed.cases, req.param("offset"), req.param("limit"));
        List<Object> items = new ArrayList<>();
        for (Seed.Case item : page.items) {
            items.add(obj("id", item.id, "code", item.code, "name", item.name, "location", item.location,
                    "cover", req.url("files/pic/case-" + item.code + ".png")));
        }
        return obj("offset", page.next, "cases", items);
    }

    private Map<String, Object> caseDetail(Request req, String idOrCode) {
        for (Seed.Case item : seed.cases) {
            if (item.code.equalsIgnoreCase(idOrCode) || String.valueOf(item.id).equals(idOrCode)) {
                List<Object> products = new ArrayList<>();
                for (String code : item.products) {
                    Seed.Product product = requireProduct(code);
                    products.add(obj("product_code", product.code, "name", product.name,
                            "description", product.group.description, "cover", req.url(productCover(product))));
                }
                return obj("id", item.id, "code", item.code, "name", item.name, "location", item.location,
                        "content", item.content,
                        "covers", List.of(req.url("files/pic/case-" + item.code + ".png"), req.url("files/pic/case-" + item.code + "-2.png")),
                        "products", products);
            }
        }
        throw ApiError.notFound("No case " + idOrCode);
    }

    private Map<String, Object> subject(Request req, String idOrCode) {
        for (Seed.Subject subject : seed.subjects) {
            if (subject.code.equalsIgnoreCase(idOrCode) || String.valueOf(subject.id).equals(idOrCode)) {
                List<Object> sections = new ArrayList<>();
                for (Seed.Section section : subject.sections) {
                    List<Object> groups = new ArrayList<>();
                    for (Integer id : section.groups) {
                        Seed.Group group = group(String.valueOf(id));
                        Seed.Category category = category(String.valueOf(group.category));
                        List<String> covers = List.of(req.url(groupCover(group, 1)));
                        groups.add(obj("id", group.id, "categoryId", group.category, "categoryCode", "CAT-" + category.id,
                                "code", group.products.get(0).code, "name", group.name, "status", group.status,
                                "currencySymbol", seed.currency, "min-price", money(minPrice(group)),
                                "subjectProductType", section.type, "subjectProductTypeName", section.type,
                                "covers", covers, "bigCovers", List.of(req.url(groupCover(group, 2))),
                                "whiteCovers", covers, "threeViewDrawingCovers", List.of(req.url(groupCover(group, 3))),
                                "multipleStatus", group.tags));
                    }
                    sections.add(obj("typeName", section.type, "productGroupList", groups));
                }
                return obj("id", subject.id, "code", subject.code, "title", subject.title, "titleEN", subject.titleEN,
                        "content", subject.content, "covers", List.of(req.url("files/pic/subject-" + subject.code + ".png")),
                        "subject-products", sections);
            }
        }
        throw ApiError.notFound("No subject " + idOrCode);
    }

    // ---- galleries -------------------------------------------------------------------------

    private List<String> galleryFamilies() {
        Set<String> families = new LinkedHashSet<>();
        for (Seed.Gallery gallery : seed.galleries) {
            families.add(gallery.family);
        }
        return new ArrayList<>(families);
    }

    private Map<String, Object> galleries(Request req) {
        String family = req.param("family");
        List<Seed.Gallery> matching = new ArrayList<>();
        for (Seed.Gallery gallery : seed.galleries) {
            if (family == null || family.isEmpty() || gallery.family.equalsIgnoreCase(family)) {
                matching.add(gallery);
            }
        }
        Page<Seed.Gallery> page = page(matching, req.param("offset"), req.param("limit"));
        List<Object> items = new ArrayList<>();
        for (Seed.Gallery gallery : page.items) {
            List<Object> marks = new ArrayList<>();
            for (Seed.Mark mark : gallery.marks) {
                marks.add(obj("productCode", mark.product, "x", mark.x, "y", mark.y));
            }
            Map<String, Object> suite = null;
            for (Seed.Suite s : seed.suites) {
                if (s.code.equals(gallery.suite)) {
                    suite = obj("code", s.code, "name", s.title, "designer", s.designer);
                }
            }
            Map<String, Object> itemCase = null;
            for (Seed.Case c : seed.cases) {
                if (c.code.equals(gallery.caseCode)) {
                    itemCase = obj("code", c.code, "name", c.name);
                }
            }
            items.add(obj("id", gallery.id, "family", gallery.family,
                    "thumbnail", req.url("files/pic/gallery-" + gallery.id + "-s.png"),
                    "cover", req.url("files/pic/gallery-" + gallery.id + ".png"),
                    "products", marks, "suite", suite, "itemCase", itemCase));
        }
        return obj("offset", page.next, "galleries", items);
    }

    private Map<String, Object> realPictures(Request req) {
        String id = req.param("groupId");
        if (id == null || id.isEmpty()) {
            throw ApiError.badRequest(4000, "groupId is required");
        }
        Seed.Group group = group(id);
        if (group == null) {
            throw ApiError.notFound("No product group with id " + id);
        }
        List<String> pictures = new ArrayList<>();
        for (int i = 1; i <= group.realPictures; i++) {
            pictures.add(req.url("files/pic/real-" + group.id + "-" + i + ".png"));
        }
        return obj("groupId", group.id, "realPictures", pictures);
    }

    // ---- resources -------------------------------------------------------------------------

    private Seed.ResourceType resourceType(int id) {
        for (Seed.ResourceType type : seed.resourceTypes) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    /** True when the type or one above it is for logged-in users only. */
    private boolean membersOnly(Seed.ResourceType type) {
        for (Seed.ResourceType t = type; t != null; t = t.parent == 0 ? null : resourceType(t.parent)) {
            if (t.members) {
                return true;
            }
        }
        return false;
    }

    private Seed.ResourceType requireType(String id, boolean loggedIn) {
        Seed.ResourceType type;
        try {
            type = resourceType(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(4000, "typeId must be a number");
        }
        if (type == null) {
            throw ApiError.notFound("No resource type " + id);
        }
        if (membersOnly(type) && !loggedIn) {
            throw ApiError.loginRequired();
        }
        return type;
    }

    private List<Object> resourceTypes(Request req, boolean loggedIn) {
        int parent;
        try {
            parent = Integer.parseInt(req.param("parentId") == null ? "0" : req.param("parentId"));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(4000, "parentId must be a number");
        }
        if (parent != 0) {
            requireType(String.valueOf(parent), loggedIn);
        }
        List<Object> types = new ArrayList<>();
        for (Seed.ResourceType type : seed.resourceTypes) {
            if (type.parent == parent && (loggedIn || !membersOnly(type))) {
                types.add(obj("id", type.id, "parentId", type.parent, "typeName", type.name,
                        "imageUrl", req.url("files/pic/type-" + type.id + ".png")));
            }
        }
        return types;
    }

    private List<Object> innerTypes(Request req, int parent, boolean loggedIn) {
        List<Object> types = new ArrayList<>();
        for (Seed.ResourceType type : seed.resourceTypes) {
            if (type.parent == parent && (loggedIn || !membersOnly(type))) {
                List<Object> children = innerTypes(req, type.id, loggedIn);
                types.add(obj("id", type.id, "typeName", type.name, "state", children.isEmpty() ? 0 : 1,
                        "parentId", type.parent, "imageUrl", req.url("files/pic/type-" + type.id + ".png"),
                        "children", children));
            }
        }
        return types;
    }

    static String resourcePath(Seed.Resource resource) {
        return "video".equals(resource.kind) ? "files/video/resource-" + resource.id + ".mp4"
                : "files/doc/resource-" + resource.id + ".pdf";
    }

    private Map<String, Object> resourceItem(Request req, Seed.Resource resource) {
        return obj("id", resource.id, "name", resource.name, "cover", req.url(resourcePath(resource)),
                "thumbnail", req.url("files/pic/resource-" + resource.id + ".png"),
                "size", assets.sizeText(resourcePath(resource)), "sort", resource.id,
                "type", "video".equals(resource.kind) ? 1 : 2, "resourceTypes", String.valueOf(resource.type),
                "videoId", "", "family", resource.family);
    }

    private Map<String, Object> compositeResources(Request req, boolean loggedIn) {
        String typeId = req.param("typeId");
        if (typeId == null || typeId.isEmpty()) {
            throw ApiError.badRequest(4000, "typeId is required");
        }
        Seed.ResourceType type = requireType(typeId, loggedIn);
        String family = req.param("family");
        List<Seed.Resource> matching = new ArrayList<>();
        for (Seed.Resource resource : seed.resources) {
            if (resource.type == type.id && (family == null || family.isEmpty() || family.equalsIgnoreCase(resource.family))) {
                matching.add(resource);
            }
        }
        Page<Seed.Resource> page = page(matching, req.param("offset"), req.param("limit"));
        List<Object> items = new ArrayList<>();
        for (Seed.Resource resource : page.items) {
            items.add(resourceItem(req, resource));
        }
        return obj("offset", page.next, "result", items);
    }

    private Map<String, Object> innerResources(Request req, boolean loggedIn) {
        String typeId = req.param("typeId");
        List<Seed.Resource> matching = new ArrayList<>();
        Seed.ResourceType type = typeId == null || typeId.isEmpty() ? null : requireType(typeId, loggedIn);
        for (Seed.Resource resource : seed.resources) {
            Seed.ResourceType own = resourceType(resource.type);
            if ((type == null && (loggedIn || !membersOnly(own))) || (type != null && resource.type == type.id)) {
                matching.add(resource);
            }
        }
        Page<Seed.Resource> page = page(matching, req.param("offset"), req.param("limit"));
        List<Object> items = new ArrayList<>();
        for (Seed.Resource resource : page.items) {
            items.add(resourceItem(req, resource));
        }
        return obj("offset", page.next, "result", items);
    }

    /** catalog/resource: type 1 = videos, 2 = documents. */
    private Map<String, Object> downloadResources(Request req, boolean loggedIn) {
        String type = req.param("type");
        List<Seed.Resource> matching = new ArrayList<>();
        for (Seed.Resource resource : seed.resources) {
            boolean video = "video".equals(resource.kind);
            boolean kindMatches = type == null || type.isEmpty() || ("1".equals(type) == video);
            if (kindMatches && (loggedIn || !membersOnly(resourceType(resource.type)))) {
                matching.add(resource);
            }
        }
        Page<Seed.Resource> page = page(matching, req.param("offset"), req.param("limit"));
        List<Object> items = new ArrayList<>();
        for (Seed.Resource resource : page.items) {
            items.add(obj("id", resource.id, "name", resource.name, "size", assets.sizeText(resourcePath(resource)),
                    "thumbnail", req.url("files/pic/resource-" + resource.id + ".png"), "cover", req.url(resourcePath(resource))));
        }
        return obj("offset", page.next, "resources", items);
    }

    private Map<String, Object> sendResource(Request req, boolean loggedIn) {
        String id = req.param("resourceId");
        if (id == null || id.isEmpty()) {
            throw ApiError.badRequest(4000, "resourceId is required");
        }
        String email = req.param("email");
        checkEmail(email);
        for (Seed.Resource resource : seed.resources) {
            if (String.valueOf(resource.id).equals(id)) {
                if (membersOnly(resourceType(resource.type)) && !loggedIn) {
                    throw ApiError.loginRequired();
                }
                StubServer.log("mail to " + email.trim() + ": " + resource.name + " " + req.url(resourcePath(resource)));
                return obj("message", "\"" + resource.name + "\" was sent to " + email.trim());
            }
        }
        throw ApiError.notFound("No resource " + id);
    }

    // ---- stores ---------------------------------------------------------------------------

    Map<String, Object> stores(Request req) {
        List<Object> stores = new ArrayList<>();
        for (Seed.Store store : seed.stores) {
            List<String> covers = new ArrayList<>();
            for (int i = 1; i <= Math.max(1, store.pictures); i++) {
                covers.add(req.url("files/pic/store-" + store.code + "-" + i + ".png"));
            }
            stores.add(obj("code", store.code, "name", store.name, "city", store.city, "address", store.address,
                    "businessTime", store.hours, "cover", covers.get(0), "covers", covers));
        }
        return obj("stores", stores);
    }

    Map<String, Object> checkUpdate(Request req) {
        String version = seed.update.version;
        return obj("version", version, "link", req.url("files/app/axentapp-" + version + ".apk"),
                "md5", assets.apkMd5(), "description", seed.update.notes);
    }
}
