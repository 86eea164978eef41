// Stub REST server (a stand-in for the app's REST server, written for this project): the seed data read from /seed.json.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The catalogue and the first users, as stubs/data/seed.json holds them. */
class Seed {
    String currency;
    List<User> users = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<Store> stores = new ArrayList<>();
    List<Gallery> galleries = new ArrayList<>();
    List<Suite> suites = new ArrayList<>();
    List<Case> cases = new ArrayList<>();
    List<Subject> subjects = new ArrayList<>();
    List<ResourceType> resourceTypes = new ArrayList<>();
    List<Resource> resources = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    Advertisement advertisement;
    Update update;
    List<Map<String, Object>> locales = new ArrayList<>();

    static class User {
        String id, phone, password, nickname, email, role, store, weixin;
        boolean dealer;
        int coin;
        List<Favorite> favorites = new ArrayList<>();
        List<CartRow> cart = new ArrayList<>();
        List<Point> points = new ArrayList<>();
    }

    static class Favorite { int id; String product; }

    static class CartRow { String product; int count; }

    static class Point { String date; int points; String summary; String type; }

    static class Category {
        int id;
        String name;
        List<Sub> subs = new ArrayList<>();
    }

    static class Sub { String id, code, name, status; }

    static class Group {
        int id, category, realPictures;
        String sub, name, description, status, abc;
        List<String> tags = new ArrayList<>();
        boolean view360, video;
        List<Map<String, String>> diffs = new ArrayList<>();
        Accessories accessories;
        List<Product> products = new ArrayList<>();
    }

    static class Accessories {
        List<String> categories;
        List<List<Integer>> relations;
    }

    static class Product {
        int id;
        String code, name, price, daily, promo, status;
        Integer stock;
        List<String> tags;
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> docs = new ArrayList<>();
        boolean spec, model3d, video;
        transient Group group;

        /** The price the customer pays: the daily selling price where there is one. */
        double effectivePrice() {
            return Double.parseDouble(daily != null ? daily : price);
        }
    }

    static class Store { String code, name, city, address, hours; int pictures; }

    static class Gallery {
        int id;
        String family, suite;
        // "case" is a Java keyword
        @com.google.gson.annotations.SerializedName("case") String caseCode;
        List<Mark> marks = new ArrayList<>();
    }

    static class Mark { String product; float x, y; }

    static class Suite { int id; String code, title, titleEN, designer, content; List<Integer> groups = new ArrayList<>(); }

    static class Case { int id; String code, name, location, content; List<String> products = new ArrayList<>(); }

    static class Subject {
        int id;
        String code, title, titleEN, content;
        List<Section> sections = new ArrayList<>();
    }

    static class Section { String type; List<Integer> groups = new ArrayList<>(); }

    static class ResourceType { int id, parent; String name; boolean members; }

    static class Resource { int id, type; String name, kind, family; }

    static class Message { String id, title, text, url, date; }

    static class Advertisement { String image, link; List<String> regions = new ArrayList<>(); }

    static class Update { String version, notes; }

    /** Reads /seed.json from the class path, else stubs/data/seed.json from the working directory. */
    static Seed load() {
        try (InputStream in = openSeed(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Seed seed = new Gson().fromJson(reader, Seed.class);
            for (Group group : seed.groups) {
                for (Product product : group.products) {
                    product.group = group;
                }
            }
            return seed;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stub server's seed.json", e);
        }
    }

    private static InputStream openSeed() throws Exception {
        InputStream in = Seed.class.getResourceAsStream("/seed.json");
        if (in != null) {
            return in;
        }
        return Files.newInputStream(Path.of("stubs", "data", "seed.json"));
    }

    /** "2024-03-01" as milliseconds since the epoch (UTC midnight). */
    static long millis(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }
}
