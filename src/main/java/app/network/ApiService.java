/*
 * Declares the Retrofit endpoints for accounts, verification codes, catalog browsing, favorites,
 * messages, cart and orders, which RetrofitManager.createApiService turns into a live
 * implementation backed by one header-adding client. Every method returns an unexecuted Call of
 * the raw ResponseBody, so the caller chooses execute or enqueue and parses the body itself; no
 * JSON model types are bound here. Form methods send their @Field values as a url-encoded body,
 * and the rest pass arguments in the query string or path. Retrofit leaves out a null query or
 * field value instead of sending it.
 */
package app.network;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * With a null captcha Retrofit omits that form field, so the same method can send phone and
     * password alone.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<ResponseBody> login(
            @Field("phone") String phone,
            @Field("password") String password,
            @Field("captcha") String captcha);

    @FormUrlEncoded
    @POST("user")
    Call<ResponseBody> register(
            @Field("phone") String phone,
            @Field("captcha") String captcha,
            @Field("password") String password);

    /**
     * Shares PUT user/password with changePassword below; the two requests differ only in which
     * fields the body carries: phone, captcha and newPassword here, oldPassword and newPassword
     * there.
     */
    @FormUrlEncoded
    @PUT("user/password")
    Call<ResponseBody> resetPassword(
            @Field("phone") String phone,
            @Field("captcha") String captcha,
            @Field("newPassword") String newPassword);

    @GET("user/captcha")
    Call<ResponseBody> getCaptcha(
            @Query("phone") String phone,
            @Query("type") String type);

    @GET("user")
    Call<ResponseBody> getUser();

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL from ApiConfig; the same holds for every other path here that starts
     * with a slash, while paths without one are appended to the base URL.
     */
    @DELETE("/user/deleteUserInfo/{userId}")
    Call<ResponseBody> deleteUser(@Path("userId") String userId);

    @GET("user/email")
    Call<ResponseBody> checkEmail(@Query("email") String email);

    @DELETE("user/email")
    Call<ResponseBody> deleteEmail();

    @FormUrlEncoded
    @PUT("user/password")
    Call<ResponseBody> changePassword(
            @Field("oldPassword") String oldPassword,
            @Field("newPassword") String newPassword);

    @Multipart
    @POST("user/header")
    Call<ResponseBody> uploadAvatar(@Part MultipartBody.Part avatar);

    @PUT("user/nickname")
    Call<ResponseBody> updateNickname(@Query("nickname") String nickname);

    @PUT("user/phone")
    Call<ResponseBody> updatePhone(
            @Query("phone") String phone,
            @Query("captcha") String captcha);

    /**
     * Offset and limit are strings here and in the other list methods, so the caller formats the
     * numbers.
     */
    @GET("user/point")
    Call<ResponseBody> getPoints(
            @Query("offset") String offset,
            @Query("limit") String limit);

    @PUT("user/push-token/{token}")
    Call<ResponseBody> updatePushToken(
            @Path("token") String token,
            @Query("tokenType") String tokenType,
            @Query("device") String device);

    @GET("check-update")
    Call<ResponseBody> checkUpdate();

    /**
     * A primitive int such as parentId can never be null and is always sent, whereas the Integer
     * parameters in resourceId, type, groupId and typeId are left out of the query when null.
     */
    @GET("/catalog/findCompositeResourceType")
    Call<ResponseBody> getCompositeResourceTypes(
            @Query("parentId") int parentId,
            @Query("language") String language,
            @Query("userRegion") String userRegion);

    @GET("/catalog/findCompositeResource")
    Call<ResponseBody> findCompositeResource(
            @Query("typeId") String typeId,
            @Query("family") String family,
            @Query("offset") String offset,
            @Query("limit") String limit);

    @GET("/catalog/sendCompositeResource")
    Call<ResponseBody> sendCompositeResource(
            @Query("resourceId") Integer resourceId,
            @Query("email") String email);

    @GET("catalog/galleries/summary")
    Call<ResponseBody> getGalleriesSummary();

    @GET("catalog/galleries")
    Call<ResponseBody> getGalleries(
            @Query("family") String family,
            @Query("offset") String offset,
            @Query("limit") String limit);

    @GET("homepage/dyna")
    Call<ResponseBody> getHomepageDynamic();

    @GET("catalog/resource")
    Call<ResponseBody> getResources(
            @Query("type") Integer type,
            @Query("scopeCode") String scopeCode,
            @Query("locale") String locale,
            @Query("offset") String offset,
            @Query("limit") String limit);

    @GET("/catalog/findProductInventory")
    Call<ResponseBody> findProductInventory(@Query("productSku") String productSku);

    @GET("catalog/category")
    Call<ResponseBody> getCategories();

    @GET("catalog/category/{categoryId}/groups")
    Call<ResponseBody> getCategoryGroups(
            @Path("categoryId") String categoryId,
            @Query("subcategory") String subcategory,
            @Query("order") String order,
            @Query("offset") String offset,
            @Query("limit") String limit);

    @GET("catalog/category/{categoryId}/groups/summary")
    Call<ResponseBody> getCategoryGroupsSummary(@Path("categoryId") String categoryId);

    @GET("catalog/group/{groupId}")
    Call<ResponseBody> getGroup(@Path("groupId") String groupId);

    @GET("catalog/product/{productIdCode}/group")
    Call<ResponseBody> getProductGroup(@Path("productIdCode") String productIdCode);

    /**
     * The path value may be a numeric id or a product code. The specification, video and 3D-model
     * endpoints below each come as a pair: one takes an email query, the other is the -info path
     * without it.
     */
    @GET("catalog/product/{productIdOrProductCode}")
    Call<ResponseBody> getProduct(@Path("productIdOrProductCode") String productIdOrProductCode);

    @GET("catalog/product/{productIdOrProductCode}/specification")
    Call<ResponseBody> getProductSpecification(
            @Path("productIdOrProductCode") String productIdOrProductCode,
            @Query("email") String email);

    @GET("catalog/product/{productIdOrProductCode}/specification-info")
    Call<ResponseBody> getProductSpecificationInfo(@Path("productIdOrProductCode") String productIdOrProductCode);

    @GET("catalog/product/{productIdOrProductCode}/accessory")
    Call<ResponseBody> getProductAccessories(@Path("productIdOrProductCode") String productIdOrProductCode);

    @GET("catalog/product/{productIdOrProductCode}/video")
    Call<ResponseBody> getProductVideo(
            @Path("productIdOrProductCode") String productIdOrProductCode,
            @Query("email") String email);

    @GET("catalog/product/{productIdOrProductCode}/video-info")
    Call<ResponseBody> getProductVideoInfo(@Path("productIdOrProductCode") String productIdOrProductCode);

    @GET("catalog/product/{productIdOrProductCode}/3D-model")
    Call<ResponseBody> getProduct3DModel(
            @Path("productIdOrProductCode") String productIdOrProductCode,
            @Query("email") String email);

    @GET("catalog/product/{productIdOrProductCode}/3D-model-info")
    Call<ResponseBody> getProduct3DModelInfo(@Path("productIdOrProductCode") String productIdOrProductCode);

    /**
     * The Java parameter name differs from the {idOrCode} placeholder; binding goes by the
     * annotation value alone.
     */
    @GET("/catalog/subject/{idOrCode}")
    Call<ResponseBody> getSubject(@Path("idOrCode") String subjectIdOrSubjectCode);

    @GET("catalog/suite/{suiteIdOrSuiteCode}")
    Call<ResponseBody> getSuite(@Path("suiteIdOrSuiteCode") String suiteIdOrSuiteCode);

    @GET("catalog/suites")
    Call<ResponseBody> getSuites(
            @Query("offset") String offset,
            @Query("limit") String limit);

    @GET("catalog/case/{caseIdOrCaseCode}")
    Call<ResponseBody> getCase(@Path("caseIdOrCaseCode") String caseIdOrCaseCode);

    @GET("catalog/cases")
    Call<ResponseBody> getCases(
            @Query("offset") String offset,
            @Query("limit") String limit);

    @GET("catalog/findAdvertisement")
    Call<ResponseBody> getAdvertisement(
            @Query("language") String language,
            @Query("region") String region,
            @Query("platform") String platform);

    /**
     * Java parameter names differ from the query keys: level goes out as category, key as q,
     * orderby as order, pageIndex as offset and pageSize as limit.
     */
    @GET("catalog/search")
    Call<ResponseBody> searchCatalog(
            @Query("category") String level,
            @Query("q") String key,
            @Query("order") String orderby,
            @Query("offset") String pageIndex,
            @Query("limit") String pageSize);

    @GET("/catalog/findInnerResourceType")
    Call<ResponseBody> findInnerResourceType();

    @GET("/catalog/findGroupRealPicture")
    Call<ResponseBody> findGroupRealPicture(@Query("groupId") Integer groupId);

    @GET("/catalog/findInnerResource")
    Call<ResponseBody> findInnerResource(
            @Query("typeId") Integer typeId,
            @Query("offset") String offset,
            @Query("limit") String limit);

    /**
     * Here refid is a string and reftype an int that is always sent.
     */
    @FormUrlEncoded
    @POST("user/favorite")
    Call<ResponseBody> addFavorite(
            @Field("refid") String refid,
            @Field("reftype") int reftype);

    @GET("user/favorite")
    Call<ResponseBody> getFavorites(
            @Query("offset") String offset,
            @Query("limit") String limit);

    /**
     * Looks a favorite up by product code, while deleteFavorite removes one by favorite id, so
     * callers need both identifiers.
     */
    @GET("user/favorite/{productCode}")
    Call<ResponseBody> getFavorite(@Path("productCode") String productCode);

    @DELETE("user/favorite/{favoriteId}")
    Call<ResponseBody> deleteFavorite(@Path("favoriteId") String favoriteId);

    @GET("user/messages")
    Call<ResponseBody> getMessages(
            @Query("type") String type,
            @Query("offset") String offset,
            @Query("limit") String limit);

    @PUT("user/message/{messageId}")
    Call<ResponseBody> markMessageRead(@Path("messageId") String messageId);

    @GET("user/carts/summary")
    Call<ResponseBody> getCartsSummary();

    @GET("user/cart")
    Call<ResponseBody> getCart(
            @Query("offset") String offset,
            @Query("limit") String limit);

    @DELETE("user/cart/{cartId}")
    Call<ResponseBody> deleteCartItem(@Path("cartId") String cartId);

    @PUT("user/cart/{cartId}")
    Call<ResponseBody> updateCartCount(
            @Path("cartId") String cartId,
            @Query("count") int count);

    /**
     * Product codes and counts each go as a single string field; how several items are combined
     * into them is left to the caller.
     */
    @FormUrlEncoded
    @POST("user/cart")
    Call<ResponseBody> addToCart(
            @Field("productCodes") String productCodes,
            @Field("counts") String counts);

    @GET("user/third-party/weixin")
    Call<ResponseBody> getWeixinLogin(
            @Query("type") String type,
            @Query("code") String code);

    @GET("stores")
    Call<ResponseBody> getStores();

    @GET("catalog/locales")
    Call<ResponseBody> getLocales();

    @PUT("user/store")
    Call<ResponseBody> updateStore(@Query("storeCode") String storeCode);

    /**
     * The Java names map to the customer-prefixed form fields, and the cart entries go as one
     * cartIds string.
     */
    @FormUrlEncoded
    @POST("user/order")
    Call<ResponseBody> createOrder(
            @Field("customerName") String name,
            @Field("customerAddress") String address,
            @Field("customerPhone") String phone,
            @Field("customerComment") String comment,
            @Field("storeCode") String storeCode,
            @Field("cartIds") String cartIds);

    /**
     * Called only by AsyncLoaderHandler.requestLogout, which no loader starts; logging out is
     * otherwise local (UserSession.clearUser).
     */
    @POST("user/logout")
    Call<ResponseBody> logout();
}
