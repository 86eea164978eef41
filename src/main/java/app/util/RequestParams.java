/*
 * Static factories that build request parameter maps from caller values, each starting from a
 * fresh HashMap and filling fixed string keys. Paged builders start from buildOffsetLimitParams
 * and then add load_mode through putLoadMode, so they share the offset, limit and load_mode keys.
 * Password builders hash through Md5Util and lowercase the digest. Download builders pair a URL
 * with a save path taken from FileSystemUtils. HashMap accepts null values, so a null argument
 * becomes an entry with a null value rather than a missing key.
 */
package app.util;

import android.text.TextUtils;

import java.util.HashMap;

public abstract class RequestParams {
    public static HashMap<String, Object> buildProductCode(String productCode) {
        // This produces the same one-key map as buildProductDetailParams and
        // buildProductLookupParams; for example, "A1" gives {product_code="A1"}.
        HashMap<String, Object> params = newParams();
        params.put("product_code", productCode);
        return params;
    }

    public static HashMap<String, Object> buildCategoryPageParams(int loadMode, String categoryId, String subCategoryId, String order, String offset, String limit) {
        // Example: (2, "c1", "s1", "price", "0", "10") gives load_mode=2, category_id="c1",
        // sub_category_id="s1", order="price", offset="0", limit="10", which is six keys in all.
        HashMap<String, Object> params = buildOffsetLimitParams(offset, limit);
        putLoadMode(params, loadMode);
        params.put("category_id", categoryId);
        params.put("sub_category_id", subCategoryId);
        params.put("order", order);
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
    }

    public static HashMap<String, Object> buildProductGroupProduct(String productGroupId, String productCode) {
        HashMap<String, Object> params = newParams();
        params.put("product_group_id", productGroupId);
        params.put("product_code", productCode);
        return params;
    }

    public static HashMap<String, Object> buildProductSku(String productSku) {
        HashMap<String, Object> params = newParams();
        // The key is camelCase, unlike the snake_case product keys nearby, so a lookup under
        // product_sku would not find this value.
        params.put("productSku", productSku);
        return params;
    }

    public static HashMap<String, Object> buildCategorySearchParams(int loadMode, String categoryId, String searchText, String order, String offset, String limit) {
        // This has the same shape as buildCategoryPageParams, with search_text taking the place of
        // sub_category_id.
        HashMap<String, Object> params = buildOffsetLimitParams(offset, limit);
        putLoadMode(params, loadMode);
        params.put("category_id", categoryId);
        params.put("search_text", searchText);
        params.put("order", order);
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
    }

    public static HashMap<String, Object> buildPagingParams(int loadMode, String offset, String limit) {
        // The result has exactly three keys: offset, limit and load_mode. buildPagingWithLoadMode,
        // buildListParams and buildLoadModeRangeParams give equal maps for equal arguments.
        HashMap<String, Object> params = buildOffsetLimitParams(offset, limit);
        putLoadMode(params, loadMode);
        return params;
    }

    public static HashMap<String, Object> buildGroupIdParams(int groupId) {
        HashMap<String, Object> params = newParams();
        // The int is autoboxed to Integer, so a reader must treat this value as an Integer, not a
        // String.
        params.put("groupId", groupId);
        return params;
    }

    public static HashMap<String, Object> buildTypeFamilyParams(int loadMode, String typeId, String family, String offset, String limit) {
        // Here offset and limit come only from buildOffsetLimitParams; typeId and family are added
        // after load_mode.
        HashMap<String, Object> params = buildOffsetLimitParams(offset, limit);
        putLoadMode(params, loadMode);
        params.put("typeId", typeId);
        params.put("family", family);
        return params;
    }

    public static HashMap<String, Object> buildResourceEmailParams(int pId, String email) {
        HashMap<String, Object> params = newParams();
        // pId is stored under resource_id as a boxed Integer.
        params.put("resource_id", pId);
        params.put("email", email);
        return params;
    }

    public static HashMap<String, Object> buildParentIdParams(int parentId) {
        HashMap<String, Object> params = newParams();
        params.put("parentId", parentId);
        return params;
    }

    public static HashMap<String, Object> buildPagingWithLoadMode(int loadMode, String offset, String limit) {
        HashMap<String, Object> params = buildOffsetLimitParams(offset, limit);
        putLoadMode(params, loadMode);
        return params;
    }

    public static HashMap<String, Object> buildCategoryIdParams(String categoryId) {
        HashMap<String, Object> params = newParams();
        params.put("category_id", categoryId);
        return params;
    }

    public static HashMap<String, Object> buildIdOrCodeParams(String idOrCode) {
        HashMap<String, Object> params = newParams();
        params.put("idOrCode", idOrCode);
        return params;
    }

    public static HashMap<String, Object> buildSuiteCodeParams(String suiteCode) {
        HashMap<String, Object> params = newParams();
        params.put("suite_code", suiteCode);
        return params;
    }

    public static HashMap<String, Object> buildMessageIdParams(String messageId) {
        HashMap<String, Object> params = newParams();
        params.put("message_id", messageId);
        return params;
    }

    public static HashMap<String, Object> buildJpushRegistrationParams(String regId) {
        HashMap<String, Object> params = newParams();
        params.put("jpush_registration_id", regId);
        return params;
    }

    public static HashMap<String, Object> buildCartCountParams(String cartId, int count) {
        HashMap<String, Object> params = newParams();
        params.put("cart_id", cartId);
        // count is boxed as an Integer here, whereas buildProductCountParams stores its count as a
        // String.
        params.put("count", count);
        return params;
    }


    public static HashMap<String, Object> buildUserNameParams(String userId) {
        HashMap<String, Object> params = newParams();
        // The userId argument is stored under the user_name key; buildUserIdParams uses the userId
        // key instead.
        params.put("user_name", userId);
        return params;
    }

    public static HashMap<String, Object> buildHeaderPicturePathParams(String headerPicturePath) {
        HashMap<String, Object> params = newParams();
        params.put("header_picture_path", headerPicturePath);
        return params;
    }

    public static HashMap<String, Object> buildWeixinLoginParams(String code, String type) {
        HashMap<String, Object> params = newParams();
        params.put("weixin_code", code);
        params.put("weixin_type", type);
        return params;
    }

    private static void putLoadMode(HashMap<String, Object> params, int loadMode) {
        // This guard is never taken by the callers shown, because each passes a map from newParams
        // or buildOffsetLimitParams. A later put replaces any earlier load_mode.
        if (params == null) {
            return;
        }
        params.put("load_mode", loadMode);
    }

    public static HashMap<String, Object> buildProductCountParams(String productCode, String count) {
        HashMap<String, Object> params = newParams();
        params.put("product_code", productCode);
        params.put("count", count);
        return params;
    }

    public static HashMap<String, Object> buildEmailParams(String email) {
        HashMap<String, Object> params = newParams();
        params.put("email", email);
        return params;
    }

    public static HashMap<String, Object> buildPhoneCaptchaPasswordParams(String phone, String password, String captcha) {
        HashMap<String, Object> params = newParams();
        params.put("phone", phone);
        // The keys are phone, captcha and password, and HashMap keeps no insertion order, so the
        // order of these puts does not matter. The password is stored as given, unlike in
        // buildHashedPasswordLoginParams.
        params.put("captcha", captcha);
        params.put("password", password);
        return params;
    }

    public static HashMap<String, Object> buildCaptchaRequestParams(String tel, String type) {
        HashMap<String, Object> params = newParams();
        // The tel argument goes under phone, the same key the login builders use.
        params.put("phone", tel);
        params.put("captcha_type", type);
        return params;
    }

    public static HashMap<String, Object> buildCaseCodeParams(String caseCode) {
        HashMap<String, Object> params = newParams();
        params.put("case_code", caseCode);
        return params;
    }

    public static HashMap<String, Object> buildListParams(int loadMode, String offset, String limit) {
        // Example: (1, "0", "20") gives {offset="0", limit="20", load_mode=1}.
        HashMap<String, Object> params = buildOffsetLimitParams(offset, limit);
        putLoadMode(params, loadMode);
        return params;
    }

    public static HashMap<String, Object> buildProductDetailParams(String productCode) {
        HashMap<String, Object> params = newParams();
        params.put("product_code", productCode);
        return params;
    }

    public static HashMap<String, Object> buildFavoriteIdParams(String favoriteId) {
        HashMap<String, Object> params = newParams();
        params.put("favorite_id", favoriteId);
        return params;
    }

    public static HashMap<String, Object> buildCartIdParams(String cartId) {
        HashMap<String, Object> params = newParams();
        params.put("cart_id", cartId);
        return params;
    }


    public static HashMap<String, Object> buildUserIdParams(String userId) {
        HashMap<String, Object> params = newParams();
        params.put("userId", userId);
        return params;
    }

    public static HashMap<String, Object> buildProductLookupParams(String productCode) {
        HashMap<String, Object> params = newParams();
        params.put("product_code", productCode);
        return params;
    }

    public static HashMap<String, Object> buildDownloadParams(String url) {
        HashMap<String, Object> params = newParams();
        params.put("down_load_url", url);
        // The save path comes from FileSystemUtils.getAxentFilePath applied to the same URL; the
        // package and file builders use the PDF and picture path getters instead.
        params.put("down_load_save_path", FileSystemUtils.getAxentFilePath(url));
        return params;
    }

    public static HashMap<String, Object> newParams() {
        // Each call returns a new map, so builders can add keys without touching maps returned
        // earlier.
        return new HashMap<String, Object>();
    }

    public static HashMap<String, Object> buildLoginParams(String telephone, String password, String captcha) {
        HashMap<String, Object> params = newParams();
        // The keys match buildPhoneCaptchaPasswordParams, and the password is kept in plain form.
        params.put("phone", telephone);
        params.put("captcha", captcha);
        params.put("password", password);
        return params;
    }

    public static HashMap<String, Object> buildFamilyParams(int loadMode, String family, String offset, String limit) {
        // load_mode and family are added on top of the offset and limit base, giving four keys.
        HashMap<String, Object> params = buildOffsetLimitParams(offset, limit);
        putLoadMode(params, loadMode);
        params.put("family", family);
        return params;
    }

    public static HashMap<String, Object> buildLoadModeParams(int loadMode) {
        HashMap<String, Object> params = newParams();
        // The result is a one-key map; buildLoadModeRangeParams builds on it by adding offset and
        // limit.
        putLoadMode(params, loadMode);
        return params;
    }


    /**
     * 构建登录数据参数
     *
     * @param phone    手机号或用户名
     * @param password 密码
     * @param captcha  验证码
     * @return HashMap<String, Object> 构建后的参数
     */
    public static HashMap<String, Object> buildHashedPasswordLoginParams(String phone, String password, String captcha) {
        HashMap<String, Object> params = newParams();
        params.put("phone", phone);
        params.put("captcha", captcha);
        // Md5Util.md5 output is lowercased only when it is non-empty, so a null or empty digest is
        // stored as is rather than failing on toLowerCase.
        password = Md5Util.md5(password);
        if (!TextUtils.isEmpty(password)) {
            password = password.toLowerCase();
        }
        params.put("password", password);
        return params;
    }

    /**
     * 构建修改密码请求数据参数
     *
     * @param oldPassword 原始密码
     * @param newPassword 新密码
     * @return HashMap<String, Object> 构建后的参数
     */
    public static HashMap<String, Object> buildChangePasswordParams(String oldPassword, String newPassword) {
        HashMap<String, Object> params = newParams();
        // Only the old password is hashed and lowercased; new_password is stored as the caller
        // passed it.
        oldPassword = Md5Util.md5(oldPassword);
        if (!TextUtils.isEmpty(oldPassword)) {
            oldPassword = oldPassword.toLowerCase();
        }
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        return params;
    }

    /**
     * 构建下单请求数据参数
     *
     * @param storeCode 店铺代码
     * @param name      姓名
     * @param tel       电话
     * @param address   地址
     * @param remark    备注
     * @param cartId    购物车id集合
     * @return HashMap<String, Object> 构建后的参数
     */
    public static HashMap<String, Object> buildOrderParams(String storeCode, String name, String tel, String address, String remark, String cartId) {
        HashMap<String, Object> params = newParams();
        // name, address and remark go under order_user_* keys, tel goes under phone, and cartId is
        // stored unchanged under cart_id.
        params.put("store_code", storeCode);
        params.put("order_user_name", name);
        params.put("order_user_address", address);
        params.put("phone", tel);
        params.put("order_user_remark", remark);
        params.put("cart_id", cartId);
        return params;
    }

    /**
     * 构建数据加载参数
     *
     * @param loadMode 数据加载模式
     * @param offset   数据加载起始地址
     * @param limit    数据加载数量
     * @return HashMap<String, Object> 构建后的参数
     */
    public static HashMap<String, Object> buildLoadModeRangeParams(int loadMode, String offset, String limit) {
        // Example: (0, "20", "10") gives {load_mode=0, offset="20", limit="10"}, the same map that
        // buildListParams returns for those arguments.
        HashMap<String, Object> params = buildLoadModeParams(loadMode);
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
    }

    public static HashMap<String, Object> buildOffsetLimitParams(String offset, String limit) {
        // This is the shared base of every paged builder; offset and limit stay Strings, exactly
        // as passed.
        HashMap<String, Object> params = newParams();
        params.put("offset", offset);
        params.put("limit", limit);
        return params;
    }

    /**
     * The declared return type is a raw HashMap, but the map built inside still has String keys;
     * the save path comes from getPdfFilePath.
     */
    public static HashMap buildDownloadPackageParams(String fileUrl) {
        HashMap<String, Object> params = newParams();
        params.put("down_load_url", fileUrl);
        params.put("down_load_save_path", FileSystemUtils.getPdfFilePath(fileUrl));
        return params;
    }

    public static HashMap<String, Object> buildDownloadFileParams(String fileUrl) {
        HashMap<String, Object> params = newParams();
        params.put("down_load_url", fileUrl);
        // The save path comes from getPicFilePath for the same URL.
        params.put("down_load_save_path", FileSystemUtils.getPicFilePath(fileUrl));
        return params;
    }

    public static HashMap<String, Object> buildGroupEmailParams(String id, String email) {
        HashMap<String, Object> params = newParams();
        // id goes under product_group_id, the same key used by buildProductGroupIdParams and
        // buildProductGroupProduct.
        params.put("product_group_id", id);
        params.put("email", email);
        return params;
    }

    public static HashMap<String, Object> buildProductGroupIdParams(String productGroupId) {
        HashMap<String, Object> params = newParams();
        params.put("product_group_id", productGroupId);
        return params;
    }
}
