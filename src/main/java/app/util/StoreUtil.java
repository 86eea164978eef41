/*
 * Picks a fixed int for each store tag, in one of two variants depending on whether LocaleUtil
 * reports a Chinese locale. It also reads the cached store list from JSON.
 */
package app.util;

import com.obrinex.axentclub.axentapp.bean.StoreListBean;

import java.util.List;

import app.cache.CacheKeys;
import app.cache.CacheStore;

public abstract class StoreUtil {
    public static int getStoreTagIcon(String tag) {
        // Tags match case-sensitively. A null or unknown tag returns 0, and each known tag calls
        // isChinese, which reads preferences again.
        if ("Hot".equals(tag)) {
            return LocaleUtil.isChinese() ? 2131427402 : 2131427403;
        } else if ("New".equals(tag)) {
            return LocaleUtil.isChinese() ? 2131427422 : 2131427423;
        } else if ("ComingSoon".equals(tag)) {
            return LocaleUtil.isChinese() ?
                    2131427442 : 2131427443;
        } else if ("Delisted".equals(tag)) {
            return LocaleUtil.isChinese() ?
                    2131427396 : 2131427397;
        } else if ("Recommend".equals(tag)) {
            return LocaleUtil.isChinese() ?
                    2131427431 : 2131427432;
        } else if ("ProjectLeader".equals(tag)) {
            return LocaleUtil.isChinese() ? 2131427398 : 2131427399;
        } else if ("Retail".equals(tag)) {
            return LocaleUtil.isChinese() ?
                    2131427434 : 2131427435;
        } else if ("Promotional".equals(tag)) {
            return LocaleUtil.isChinese() ?
                    2131427429 : 2131427430;
        } else {
            return 0;
        }
    }

    public static List getStores() {
        // The list is read from the cache on every call; nothing is kept here.
        String cacheStoreList = CacheStore.get(CacheKeys.storeListKey());
        StoreListBean storeListBean = GsonUtils.fromJson(cacheStoreList, StoreListBean.class);

        // An absent cache entry, a null parse or an empty list all give null rather than an empty
        // list, so callers must check for null.
        if (storeListBean == null
                || storeListBean.getStores() == null
                || storeListBean.getStores().size() == 0) {

            return null;
        }

        return storeListBean.getStores();
    }
}
