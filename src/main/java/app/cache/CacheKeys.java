package app.cache;

/**
 * The keys of the cached server data. The code that stores a list and the code that reads it back
 * take the key from the same method.
 */
public abstract class CacheKeys {
    public static String catalogLocalesKey() {
        return "catalog_locales";
    }

    public static String subCategoryKey(String categoryId) {
        return "catalog_category_" + categoryId + "_groups_summary";
    }

    public static String storeListKey() {
        return "store_list";
    }

    public static String getSuitesKey() {
        return "suite_list";
    }
}
