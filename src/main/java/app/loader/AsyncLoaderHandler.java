/*
 * Runs the app's server requests one at a time on the calling thread. Each static method takes a
 * LoaderResult: its params map supplies the inputs, and its status, data and errorMessage fields
 * carry the outcome back. A method reads its params, builds a Retrofit call, blocks on execute,
 * and passes the raw response to parseResponse. parseResponse turns the response into an
 * HttpResult and rewrites its code to 201 when the JSON body holds a positive error code, so the
 * shared check against 200 catches both HTTP and application failures. Status 1 marks success;
 * some methods set 2 on a failed request, and the rest leave status as it was. A 401 from any
 * request clears the stored user; if someone was logged in, it also sends logout broadcasts and
 * re-syncs push registration.
 */
package app.loader;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obrinex.axentclub.axentapp.bean.AdvBean;
import com.obrinex.axentclub.axentapp.bean.CaseDetailBean;
import com.obrinex.axentclub.axentapp.bean.CaseListBean;
import com.obrinex.axentclub.axentapp.bean.CatalogLocalesBean;
import com.obrinex.axentclub.axentapp.bean.CheckUpdateBean;
import com.obrinex.axentclub.axentapp.bean.DownloadCenterListBean;
import com.obrinex.axentclub.axentapp.bean.GalleryFamilyBean;
import com.obrinex.axentclub.axentapp.bean.GalleryListBean;
import com.obrinex.axentclub.axentapp.bean.HomePageBean;
import com.obrinex.axentclub.axentapp.bean.LoginBean;
import com.obrinex.axentclub.axentapp.bean.Product3DInfoBean;
import com.obrinex.axentclub.axentapp.bean.ProductAccessoryBean;
import com.obrinex.axentclub.axentapp.bean.ProductCategoryGroup;
import com.obrinex.axentclub.axentapp.bean.ProductCategoryListBean;
import com.obrinex.axentclub.axentapp.bean.ProductGroupDetail;
import com.obrinex.axentclub.axentapp.bean.ProductInfoBean;
import com.obrinex.axentclub.axentapp.bean.ProductSubCategoryListBean;
import com.obrinex.axentclub.axentapp.bean.ResourceTypeBean;
import com.obrinex.axentclub.axentapp.bean.SchoolResourceBean;
import com.obrinex.axentclub.axentapp.bean.SchoolSubResourceBean;
import com.obrinex.axentclub.axentapp.bean.StoreListBean;
import com.obrinex.axentclub.axentapp.bean.SubjectDetailBean;
import com.obrinex.axentclub.axentapp.bean.SuiteDetailBean;
import com.obrinex.axentclub.axentapp.bean.SuiteListBean;
import com.obrinex.axentclub.axentapp.bean.UserCartListBean;
import com.obrinex.axentclub.axentapp.bean.UserCartSummaryBean;
import com.obrinex.axentclub.axentapp.bean.UserFavoriteListBean;
import com.obrinex.axentclub.axentapp.bean.UserFavoriteProductBean;
import com.obrinex.axentclub.axentapp.bean.UserInfoBean;
import com.obrinex.axentclub.axentapp.bean.UserMessageBean;
import com.obrinex.axentclub.axentapp.bean.UserPointListBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import app.network.RetrofitManager;
import app.cache.CacheKeys;
import app.cache.CacheStore;
import app.util.FileDownloadUtils;
import app.util.AppPreferences;
import app.util.UrlCodecUtils;
import app.util.FileSystemUtils;
import app.util.GsonUtils;
import app.util.JsonUtil;
import app.util.BroadcastRegistry;
import app.util.LogUtil;
import app.util.UserSession;
import app.util.ErrorMessages;
import app.util.RequestParams;
import app.util.LocaleUtil;

/**
 * The class is abstract and has only static methods, so it is never instantiated. Every request
 * blocks in Call.execute, so these methods have to be called off the Android main thread, where
 * blocking network work throws NetworkOnMainThreadException. Every public method except
 * getProductInfoList catches its own exceptions and logs them, so a failure shows up only as an
 * unchanged status.
 */
public abstract class AsyncLoaderHandler {

    /**
     * Serves as the log tag and also as the monitor parseResponse locks on while handling a 401,
     * so session-expiry handling in this class runs one at a time.
     */
    private static final String TAG = "AsyncLoaderHandler";

    /**
     * 登录成功后保存会话并拉取用户信息
     * @param loaderResult 异步请求结果
     */
    public static void login(LoaderResult loaderResult) {
        // Needs a phone and at least one of password or captcha. For example, with the phone set,
        // the password empty and the captcha filled, the request still goes out. Failing these
        // local checks returns with errorMessage unset, so only a server reply ever fills that
        // field.
        try {
            String phone = (String) loaderResult.params.get("phone");
            String password = (String) loaderResult.params.get("password");
            String captcha = (String) loaderResult.params.get("captcha");
            if (TextUtils.isEmpty(phone)) {
                return;
            }

            if (TextUtils.isEmpty(password) && TextUtils.isEmpty(captcha)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().login(phone, password, captcha);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            // A 200 reply without a session id counts as a failure: status stays unchanged and
            // errorMessage stays empty.
            LoginBean loginBean = (LoginBean) GsonUtils.fromJson(httpResult.body, LoginBean.class);
            if (loginBean == null || TextUtils.isEmpty(loginBean.getSessionId())) {
                return;
            }
            // The session id is saved before getUserInfo runs, so the profile request comes after
            // it is in place.
            AppPreferences.getInstance().putString("user_sessionid", loginBean.getSessionId());

            // A separate LoaderResult keeps the profile request's status apart from the login
            // result; only its data is read. getUserInfo reads no params, so this result needs no
            // params map.
            LoaderResult userResult = new LoaderResult();
            getUserInfo(userResult);
            UserInfoBean userBean = (UserInfoBean) userResult.data;
            // If the profile cannot be loaded, the saved session id is overwritten so that a
            // session without a saved user does not remain. Status stays unchanged.
            if (userBean == null) {
                AppPreferences.getInstance().putString("user_sessionid", "");
                return;
            }
            // Status becomes 1 only after the user is saved. The push registration upload that
            // follows does not change this result, whether it succeeds or not.
            UserSession.saveUser(userBean);
            loaderResult.status = 1;
            syncPushRegistration();
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Passes phone, captcha and password to the register call without checking for empty values.
     * On failure only errorMessage is set, taken from parseResponse, which fills it from
     * ErrorMessages or from the body's message field.
     */
    public static void registerUser(LoaderResult loaderResult) {
        try {
            String phone = (String) loaderResult.params.get("phone");
            String captcha = (String) loaderResult.params.get("captcha");
            String password = (String) loaderResult.params.get("password");
            Call<ResponseBody> call = RetrofitManager.createApiService().register(phone, captcha, password);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Sends the email without a local check; success carries no data, and failures surface only
     * through errorMessage.
     */
    public static void sendEmailVerification(LoaderResult loaderResult) {
        try {
            String email = (String) loaderResult.params.get("email");
            Call<ResponseBody> call = RetrofitManager.createApiService().checkEmail(email);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Reads no params, so loaderResult.params is never touched here.
     */
    public static void unbindEmail(LoaderResult loaderResult) {
        try {
            Call<ResponseBody> call = RetrofitManager.createApiService().deleteEmail();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Sends the value stored under user_name; success means the server accepted it, and no data is
     * returned.
     */
    public static void checkUserName(LoaderResult loaderResult) {
        try {
            String userName = (String) loaderResult.params.get("user_name");
            Call<ResponseBody> call = RetrofitManager.createApiService().updateNickname(userName);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Both phone and captcha_type are required; if either is missing, the method returns before
     * any request and leaves errorMessage unset.
     */
    public static void requestCaptcha(LoaderResult loaderResult) {
        try {
            String phone = (String) loaderResult.params.get("phone");
            String captchaType = (String) loaderResult.params.get("captcha_type");
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(captchaType)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getCaptcha(phone, captchaType);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            loaderResult.status = 1;
            // Logs through android.util.Log with the tag xx, apart from the LogUtil logging used
            // elsewhere in this class.
            Log.d("xx", "requestCaptcha=" + loaderResult.status);
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
            Log.d("xx", "requestCaptcha error");
        }
    }

    /**
     * All three values are required here, unlike changePassword, which sends its old and new
     * passwords unchecked.
     */
    public static void resetPassword(LoaderResult loaderResult) {
        try {
            String phone = (String) loaderResult.params.get("phone");
            String password = (String) loaderResult.params.get("password");
            String captcha = (String) loaderResult.params.get("captcha");
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(captcha) || TextUtils.isEmpty(password)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().resetPassword(phone, captcha, password);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * No local check on either password; a server refusal is reported through errorMessage.
     */
    public static void changePassword(LoaderResult loaderResult) {
        try {
            String oldPassword = (String) loaderResult.params.get("old_password");
            String newPassword = (String) loaderResult.params.get("new_password");
            Call<ResponseBody> call = RetrofitManager.createApiService().changePassword(oldPassword, newPassword);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Failures here set neither errorMessage nor status 2.
     */
    public static void getCatalogLocales(LoaderResult loaderResult) {
        try {
            Call<ResponseBody> call = RetrofitManager.createApiService().getLocales();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            CatalogLocalesBean bean = (CatalogLocalesBean) GsonUtils.fromJson(httpResult.body, CatalogLocalesBean.class);
            if (bean == null || bean.getLocales() == null || bean.getLocales().size() == 0) {
                return;
            }
            // The raw body is cached only after a non-empty locale list is confirmed, so a failed
            // or empty reply never overwrites a cached copy. data is the locale list itself, not
            // the bean.
            CacheStore.save(CacheKeys.catalogLocalesKey(), httpResult.body);
            loaderResult.status = 1;
            loaderResult.data = bean.getLocales();
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Uses the same getProduct call as getProductInfo but keeps only one string from the JSON
     * object; an empty string leaves status unchanged.
     */
    public static void getProductDescription(LoaderResult loaderResult) {
        try {
            String productCode = (String) loaderResult.params.get("product_code");
            Call<ResponseBody> call = RetrofitManager.createApiService().getProduct(productCode);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            JSONObject jsonObject = JsonUtil.parseObject(httpResult.body);
            String description = JsonUtil.optString(jsonObject, "");
            if (TextUtils.isEmpty(description)) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = description;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Status 2 marks a failed request. data is whatever org.json returns for the result key, so
     * its type follows the body: a JSONObject, a JSONArray, a string or a number.
     */
    public static void getProductBySku(LoaderResult loaderResult) {
        try {
            String productSku = (String) loaderResult.params.get("productSku");
            Call<ResponseBody> call = RetrofitManager.createApiService().findProductInventory(productSku);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.status = 2;
                return;
            }
            loaderResult.status = 1;
            JSONObject jsonObject = JsonUtil.parseObject(httpResult.body);
            loaderResult.data = jsonObject.get("result");
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * The two login flows also call this with a new LoaderResult. Any bean Gson produces counts as
     * success. A 401 here goes through parseResponse like every other request, which clears the
     * saved user.
     */
    public static void getUserInfo(LoaderResult loaderResult) {
        try {
            Call<ResponseBody> call = RetrofitManager.createApiService().getUser();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            UserInfoBean bean = (UserInfoBean) GsonUtils.fromJson(httpResult.body, UserInfoBean.class);
            if (bean == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Returns before any request when the path does not name an existing file.
     */
    public static void uploadHeaderPicture(LoaderResult loaderResult) {
        try {
            String headerPicturePath = (String) loaderResult.params.get("header_picture_path");
            if (!FileSystemUtils.fileExists(headerPicturePath)) {
                return;
            }
            File headerFile = new File(headerPicturePath);
            LogUtil.logInfo(TAG, "image_path: " + headerPicturePath);
            LogUtil.logInfo(TAG, "image_size: " + headerFile.length());
            // The whole file is sent as the body of a single multipart part.
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), headerFile);
            //第一个参数为服务器接口写入的image名称  第二个参数为上传图片的名称，第三个为图片
            MultipartBody.Part part = MultipartBody.Part.createFormData("header", headerFile.getName(), requestBody);
            Call<ResponseBody> call = RetrofitManager.createApiService().uploadAvatar(part);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            JSONObject jsonObject = JsonUtil.parseObject(httpResult.body);
            // The reply's header field holds the new picture address, which becomes data; an empty
            // value leaves status unchanged.
            String headerPictureUrl = JsonUtil.optString(jsonObject, "header");
            if (TextUtils.isEmpty(headerPictureUrl)) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = headerPictureUrl;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Both the URL and the save path are required.
     */
    public static void downloadFile(LoaderResult loaderResult) {
        try {
            String downloadUrl = (String) loaderResult.params.get("down_load_url");
            String savePath = (String) loaderResult.params.get("down_load_save_path");
            if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(savePath)) {
                return;
            }
            LogUtil.logInfo(TAG, "downLoadFile,url" + downloadUrl + ", savePath=" + savePath);
            String filePath = FileDownloadUtils.downloadFile(downloadUrl, savePath);
            // Success is judged by the path that FileDownloadUtils returned existing on disk; data
            // is that returned path.
            if (FileSystemUtils.fileExists(filePath)) {
                loaderResult.status = 1;
                loaderResult.data = filePath;
            }
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * offset and limit are passed as strings for paging. Any parsed bean counts as success, even
     * one with no items.
     */
    public static void getUserFavorites(LoaderResult loaderResult) {
        try {
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");
            Call<ResponseBody> call = RetrofitManager.createApiService().getFavorites(offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            UserFavoriteListBean bean = (UserFavoriteListBean) GsonUtils.fromJson(httpResult.body, UserFavoriteListBean.class);
            if (bean == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Success carries no data.
     */
    public static void removeFavorite(LoaderResult loaderResult) {
        try {
            String favoriteId = (String) loaderResult.params.get("favorite_id");
            Call<ResponseBody> call = RetrofitManager.createApiService().deleteFavorite(favoriteId);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Unlike getUserFavorites, an empty item list counts as failure here, and data is the item
     * list rather than the bean.
     */
    public static void getProductFavorites(LoaderResult loaderResult) {
        try {
            String productCode = (String) loaderResult.params.get("product_code");
            Call<ResponseBody> call = RetrofitManager.createApiService().addFavorite(productCode, 1);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            UserFavoriteProductBean bean = (UserFavoriteProductBean) GsonUtils.fromJson(httpResult.body, UserFavoriteProductBean.class);
            if (bean == null || bean.getItems() == null || bean.getItems().size() == 0) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = bean.getItems();
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * 查询商品是否已收藏, data 为收藏id
     */
    public static void getFavoriteStatus(LoaderResult loaderResult) {
        // A product code is required. The reply's id field is the favorite id. When it is empty,
        // status stays as it was, which is the same outcome as a failed request, so the result
        // alone does not tell the two apart.
        try {
            String productCode = (String) loaderResult.params.get("product_code");
            if (TextUtils.isEmpty(productCode)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getFavorite(productCode);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            String favoriteId = JsonUtil.optString(JsonUtil.parseObject(httpResult.body), "id");
            if (TextUtils.isEmpty(favoriteId)) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = favoriteId;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getAdvertisement(LoaderResult loaderResult) {
        try {
            String localeText = "";
            String displayLocale = LocaleUtil.getDisplayLocale().toString();
            if (displayLocale.contains("")) {
                localeText = "";
            } else if (!displayLocale.contains("")) {
                localeText = displayLocale;
            }
            LogUtil.logInfo(TAG, "locale=" + localeText);
            // The district sent is the saved select_district_code with the axentapp_ prefix.
            // getDownloadResources and getResourceTypes build the same string.
            final String currentDistrictCode = AppPreferences.getInstance().getString("select_district_code");
            String district = "axentapp_" + currentDistrictCode;
            Call<ResponseBody> call = RetrofitManager.createApiService().getAdvertisement(localeText, district, "app_android");
            HttpResult httpResult = parseResponse(call.execute());
            // Status 2 marks a failed request. On 200, status is set to 1 before parsing, so
            // status 1 does not depend on the parse result.
            if (httpResult.code != 200) {
                loaderResult.status = 2;
                return;
            }
            loaderResult.status = 1;
            AdvBean bean = (AdvBean) GsonUtils.fromJson(httpResult.body, AdvBean.class);
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Any parsed bean counts as success, including a page with no entries.
     */
    public static void getUserPoints(LoaderResult loaderResult) {
        try {
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");
            Call<ResponseBody> call = RetrofitManager.createApiService().getPoints(offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            UserPointListBean bean = (UserPointListBean) GsonUtils.fromJson(httpResult.body, UserPointListBean.class);
            if (bean == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Requests messages of every kind, with paging from offset and limit; an empty item list
     * counts as failure.
     */
    public static void getUserMessages(LoaderResult loaderResult) {
        try {
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");
            Call<ResponseBody> call = RetrofitManager.createApiService().getMessages("all", offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            UserMessageBean bean = (UserMessageBean) GsonUtils.fromJson(httpResult.body, UserMessageBean.class);
            if (bean == null || bean.getItems() == null || bean.getItems().size() == 0) {
                return;
            }
            loaderResult.status = 1;
            // Only items whose type is exactly message and whose data is present go into
            // messageList. For example, three items typed message, something else, and message,
            // all with data, give a list of two. The returned bean still holds every item, and
            // messageList can be empty while status is 1.
            List<UserMessageBean.DataBean> list = new ArrayList<>();
            for (UserMessageBean.ItemsBean itemsBean : bean.getItems()) {
                if (itemsBean.getData() != null && "message".equals(itemsBean.getType())) {
                    list.add(itemsBean.getData());
                }
            }
            bean.setMessageList(list);
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * A message_id is required before the request is sent; success carries no data.
     */
    public static void deleteMessage(LoaderResult loaderResult) {
        try {
            String messageId = (String) loaderResult.params.get("message_id");
            if (TextUtils.isEmpty(messageId)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().markMessageRead(messageId);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Sends the registration id with the provider JPush and the platform Android.
     * syncPushRegistration builds the params for this method from the saved id.
     */
    public static void uploadPushToken(LoaderResult loaderResult) {
        try {
            String registrationId = (String) loaderResult.params.get("jpush_registration_id");
            if (TextUtils.isEmpty(registrationId)) {
                return;
            }
            LogUtil.logInfo(TAG, "updatePushToken: " + registrationId);
            Call<ResponseBody> call = RetrofitManager.createApiService().updatePushToken(registrationId, "JPush", "Android");
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * The body is a JSON array, which parseResponse returns as it is, so no error-code rewriting
     * applies. Status is set to 1 before parsing. Each element is turned back into text and parsed
     * by Gson one at a time, so the list keeps the server's order.
     */
    public static void getSchoolResources(LoaderResult loaderResult) {
        try {
            Call<ResponseBody> call = RetrofitManager.createApiService().findInnerResourceType();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.status = 2;
                return;
            }
            loaderResult.status = 1;
            List<SchoolResourceBean> list = new ArrayList<>();
            JSONArray jsonArray = JsonUtil.parseArray(httpResult.body);
            for (int i = 0; i < jsonArray.length(); i++) {
                SchoolResourceBean bean = (SchoolResourceBean) GsonUtils.fromJson(jsonArray.get(i).toString(), SchoolResourceBean.class);
                list.add(bean);
            }
            loaderResult.data = list;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getDownloadResources(LoaderResult loaderResult) {
        try {
            // type must be stored as an Integer. The cast unboxes it, so a missing value throws
            // NullPointerException, which is caught and leaves status unchanged.
            int type = (int) loaderResult.params.get("type");
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");

            String localeText = LocaleUtil.getDisplayLocale().toString();
            if (localeText.contains("")) {
                localeText = "";
            } else if (localeText.contains("")) {
                localeText = "";
            }
            LogUtil.logInfo(TAG, "locale=" + localeText);

            final String currentDistrictCode = AppPreferences.getInstance().getString("select_district_code");
            String district = "axentapp_" + currentDistrictCode;
            LogUtil.logInfo(TAG, "type=" + type + ", offset=" + offset + ",limit=" + limit);
            Call<ResponseBody> call = RetrofitManager.createApiService().getResources(type, district, localeText, offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            DownloadCenterListBean bean = (DownloadCenterListBean) GsonUtils.fromJson(httpResult.body, DownloadCenterListBean.class);
            // An empty resource list counts as failure, so a page past the end leaves status
            // unchanged.
            if (bean == null || bean.getResources() == null || bean.getResources().size() == 0) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * typeId is read as an Integer here, while getSchoolSubResources reads it as a String; the
     * cast fails if the caller stores the other type. Status 2 marks a failed request, and a 200
     * reply gives status 1 before parsing.
     */
    public static void getSchoolSubResourcesByType(LoaderResult loaderResult) {
        try {
            Integer typeId = (Integer) loaderResult.params.get("typeId");
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");

            Call<ResponseBody> call = RetrofitManager.createApiService().findInnerResource(typeId, offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.status = 2;
                return;
            }
            loaderResult.status = 1;
            SchoolSubResourceBean bean = (SchoolSubResourceBean) GsonUtils.fromJson(httpResult.body, SchoolSubResourceBean.class);
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * No status 2 here: a failed request leaves status as it was. Any 200 reply counts as success.
     */
    public static void getSchoolSubResources(LoaderResult loaderResult) {
        try {
            String typeId = (String) loaderResult.params.get("typeId");
            String family = (String) loaderResult.params.get("family");
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");

            Call<ResponseBody> call = RetrofitManager.createApiService().findCompositeResource(typeId,family, offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            SchoolSubResourceBean bean = (SchoolSubResourceBean) GsonUtils.fromJson(httpResult.body, SchoolSubResourceBean.class);
            loaderResult.status = 1;
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Sends the store code without a local check; success carries no data.
     */
    public static void chooseStore(LoaderResult loaderResult) {
        try {
            String storeCode = (String) loaderResult.params.get("store_code");
            Call<ResponseBody> call = RetrofitManager.createApiService().updateStore(storeCode);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * data is the link string alone; a bean without a link counts as failure.
     */
    public static void getHomePageLink(LoaderResult loaderResult) {
        try {
            Call<ResponseBody> call = RetrofitManager.createApiService().getHomepageDynamic();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            HomePageBean bean = (HomePageBean) GsonUtils.fromJson(httpResult.body, HomePageBean.class);
            if (bean == null || TextUtils.isEmpty(bean.getLink())) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = bean.getLink();
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * Both version and link must be present; data is the whole bean. No version comparison happens
     * here.
     */
    public static void checkAppUpdate(LoaderResult loaderResult) {
        try {
            Call<ResponseBody> call = RetrofitManager.createApiService().checkUpdate();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            CheckUpdateBean checkUpdateBean = (CheckUpdateBean) GsonUtils.fromJson(httpResult.body, CheckUpdateBean.class);
            if (checkUpdateBean == null || TextUtils.isEmpty(checkUpdateBean.getVersion()) || TextUtils.isEmpty(checkUpdateBean.getLink())) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = checkUpdateBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * data is the category item list; an empty list counts as failure.
     */
    public static void getProductCategories(LoaderResult loaderResult) {
        try {
            Call<ResponseBody> call = RetrofitManager.createApiService().getCategories();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            ProductCategoryListBean productCategoryListBean = (ProductCategoryListBean) GsonUtils.fromJson(httpResult.body, ProductCategoryListBean.class);
            if (productCategoryListBean == null || productCategoryListBean.getItems() == null || productCategoryListBean.getItems().size() == 0) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = productCategoryListBean.getItems();
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getSubCategories(LoaderResult loaderResult) {
        try {
            String categoryId = (String) loaderResult.params.get("category_id");
            // The category id is needed both for the request and for the cache key below.
            if (TextUtils.isEmpty(categoryId)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getCategoryGroupsSummary(categoryId);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            ProductSubCategoryListBean subCategoryListBean = (ProductSubCategoryListBean) GsonUtils.fromJson(httpResult.body, ProductSubCategoryListBean.class);
            if (subCategoryListBean == null || subCategoryListBean.getSubCategoryList() == null || subCategoryListBean.getSubCategoryList().size() == 0) {
                return;
            }
            // The raw body is cached under a key per category, with the expiry value 86400 passed
            // to CacheStore. This happens only after the list is confirmed non-empty, so an empty
            // reply leaves an earlier cached copy in place.
            CacheStore.saveWithExpiry(CacheKeys.subCategoryKey(categoryId), httpResult.body, 86400);
            loaderResult.status = 1;
            loaderResult.data = subCategoryListBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getProductCategoryGroup(LoaderResult loaderResult) {
        try {
            String categoryId = (String) loaderResult.params.get("category_id");
            String subCategoryId = (String) loaderResult.params.get("sub_category_id");
            // A sub category id of -101 is sent as an empty string; any other value, including
            // null, passes through unchanged.
            if ("-101".equals(subCategoryId)) {
                subCategoryId = "";
            }
            String orderType = (String) loaderResult.params.get("order");
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");
            // Every param is read first, but a missing category id still returns before any
            // request is made.
            if (TextUtils.isEmpty(categoryId)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getCategoryGroups(categoryId, subCategoryId, orderType, offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            ProductCategoryGroup categoryGroup = (ProductCategoryGroup) GsonUtils.fromJson(httpResult.body, ProductCategoryGroup.class);
            if (categoryGroup == null || categoryGroup.getItems() == null || categoryGroup.getItems().size() == 0) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = categoryGroup;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void searchProducts(LoaderResult loaderResult) {
        try {
            String categoryId = (String) loaderResult.params.get("category_id");
            // The search text is URL-decoded before the empty check, so the check applies to the
            // decoded form.
            String searchText = UrlCodecUtils.decode((String) loaderResult.params.get("search_text"));
            String orderType = (String) loaderResult.params.get("order");
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");
            if (TextUtils.isEmpty(searchText)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().searchCatalog(categoryId, searchText, orderType, offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            ProductCategoryGroup categoryGroup = (ProductCategoryGroup) GsonUtils.fromJson(httpResult.body, ProductCategoryGroup.class);
            // Unlike getProductCategoryGroup, a result with no items still counts as success, so
            // an empty search returns status 1 with the bean as data.
            if (categoryGroup == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = categoryGroup;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getProductGroupDetail(LoaderResult loaderResult) {
        try {
            String productGroupId = (String) loaderResult.params.get("product_group_id");
            String productCode = (String) loaderResult.params.get("product_code");
            Call<ResponseBody> call = null;
            // A product group id takes precedence over a product code when both are given. With
            // neither, call stays null and the method returns.
            if (!TextUtils.isEmpty(productGroupId)) {
                LogUtil.logInfo(TAG, "requestProductGroupDetail by productGroupId: "+productGroupId);
                call = RetrofitManager.createApiService().getGroup(productGroupId);
            } else if (!TextUtils.isEmpty(productCode)) {
                LogUtil.logInfo(TAG, "requestProductGroupDetail by productCode: "+productCode);
                call = RetrofitManager.createApiService().getProductGroup(productCode);
            }
            if (call == null) {
                return;
            }
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            ProductGroupDetail productGroupDetail = (ProductGroupDetail) GsonUtils.fromJson(httpResult.body, ProductGroupDetail.class);
            // checkProductGroupData must pass before any prices are worked out.
            if (productGroupDetail == null || !productGroupDetail.checkProductGroupData()) {
                return;
            }
            // The body is parsed a second time as raw JSON so that each product object can be
            // passed to updateProductDetailFiledMap. Element index of this array is paired with
            // element index of the Gson product list, since both come from the same
            // details.products array.
            JSONObject jsonObject = JsonUtil.parseObject(httpResult.body);
            jsonObject = JsonUtil.optObject(jsonObject, "details");
            JSONArray productArray = JsonUtil.optArray(jsonObject, "products");
            if (!JsonUtil.hasItems(productArray)) {
                return;
            }
            // The maximum starts at 0 and the minimum at Float.MAX_VALUE, so the first price sets
            // the minimum and any positive price can set the maximum. A price of 0 or below never
            // becomes the maximum.
            float maxPrice = 0.0F;
            float minPrice = Float.MAX_VALUE;
            String maxPriceText = null;
            String minPriceText = null;
            for (int index = 0; index < productArray.length(); index++) {
                JSONObject object = JsonUtil.getObjectAt(productArray, index);
                productGroupDetail.updateProductDetailFiledMap(object);
                ProductGroupDetail.ProductDetail productDetail = (ProductGroupDetail.ProductDetail) productGroupDetail.getDetails().getProducts().get(index);
                // The daily selling price is used when present; otherwise the regular price is
                // used.
                String price = null;
                if (productDetail.getDailySellingPrice() != null) {
                    price = productDetail.getDailySellingPrice();
                } else {
                    price = productDetail.getPrice();
                }
                if (price != null) {
                    // Prices are compared as floats but kept as the original text, so their
                    // formatting survives. For example, with 199.00 and 89.5, the maximum text
                    // becomes 199.00 and the minimum 89.5. A non-numeric price throws
                    // NumberFormatException, which the catch logs, leaving status unchanged.
                    float floatPrice = Float.valueOf(price);
                    if (floatPrice > maxPrice) {
                        maxPrice = floatPrice;
                        maxPriceText = price;
                    }
                    if (floatPrice < minPrice) {
                        minPrice = floatPrice;
                        minPriceText = price;
                    }
                }
            }
            // When no product has a price, both texts stay null and the bean's own maximum and
            // minimum are left untouched.
            if (maxPriceText != null) {
                productGroupDetail.setMaxPrice(maxPriceText);
            }
            if (minPriceText != null) {
                productGroupDetail.setMinPrice(minPriceText);
            }
            // data is set before status, so status 1 always comes with the filled bean.
            loaderResult.data = productGroupDetail;
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void subscribeResourceEmail(LoaderResult loaderResult) {
        try {
            // resource_id is unboxed from an Integer before the email check, so a missing id
            // throws and is caught first. Status 2 marks a failed request.
            int resourceId = (Integer) loaderResult.params.get("resource_id");
            String email = (String) loaderResult.params.get("email");
            if (TextUtils.isEmpty(email)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().sendCompositeResource(resourceId, email);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.status = 2;
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getProductGroupRestock(LoaderResult loaderResult) {
        try {
            String productGroudId = (String) loaderResult.params.get("product_group_id");
            String email = (String) loaderResult.params.get("email");
            // Both the product group id and the email are required; success carries no data.
            if (TextUtils.isEmpty(productGroudId) || TextUtils.isEmpty(email)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getProductSpecification(productGroudId, email);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void requestProductGroupRestock(LoaderResult loaderResult) {
        try {
            String productGroudId = (String) loaderResult.params.get("product_group_id");
            String email = (String) loaderResult.params.get("email");
            // The same checks and outcome as getProductGroupRestock, made through a different API
            // call.
            if (TextUtils.isEmpty(productGroudId) || TextUtils.isEmpty(email)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getProductVideo(productGroudId, email);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getProduct3DInfo(LoaderResult loaderResult) {
        try {
            String productGroupId = (String) loaderResult.params.get("product_group_id");
            // getProduct3DPreview and getProduct3DAsset share this pattern: a required group id,
            // and a Product3DInfoBean as data. Only the API call differs.
            if (TextUtils.isEmpty(productGroupId)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getProduct3DModelInfo(productGroupId);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            Product3DInfoBean productThreeDInfoBean = (Product3DInfoBean) GsonUtils.fromJson(httpResult.body, Product3DInfoBean.class);
            if (productThreeDInfoBean == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = productThreeDInfoBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getProductAccessory(LoaderResult loaderResult) {
        try {
            String productCode = (String) loaderResult.params.get("product_code");
            if (TextUtils.isEmpty(productCode)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getProductAccessories(productCode);
            // The raw response is kept because parseResponse can rewrite a 404 to 201 when the
            // error body carries a positive code; response.code() still gives the real HTTP
            // status.
            Response<ResponseBody> response = call.execute();
            HttpResult httpResult = parseResponse(response);
            if (httpResult.code != 200) {
                // On 404, data becomes an empty bean while status stays unchanged. This separates
                // "no accessories" from other failures, where data stays unset.
                if (response.code() == 404) {
                    loaderResult.data = new ProductAccessoryBean();
                }
                return;
            }
            ProductAccessoryBean productAccessoryBean = (ProductAccessoryBean) GsonUtils.fromJson(httpResult.body, ProductAccessoryBean.class);
            // The bean's check() must pass for the result to count as success.
            if (productAccessoryBean == null || !productAccessoryBean.check()) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = productAccessoryBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getProduct3DPreview(LoaderResult loaderResult) {
        try {
            String productGroupId = (String) loaderResult.params.get("product_group_id");
            // A group id is required; any parsed bean counts as success.
            if (TextUtils.isEmpty(productGroupId)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getProductSpecificationInfo(productGroupId);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            Product3DInfoBean productThreeDInfoBean = (Product3DInfoBean) GsonUtils.fromJson(httpResult.body, Product3DInfoBean.class);
            if (productThreeDInfoBean == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = productThreeDInfoBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getProduct3DAsset(LoaderResult loaderResult) {
        try {
            String productGroupId = (String) loaderResult.params.get("product_group_id");
            // A group id is required; the reply is parsed into the same bean type as the other 3D
            // requests.
            if (TextUtils.isEmpty(productGroupId)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getProductVideoInfo(productGroupId);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            Product3DInfoBean productThreeDInfoBean = (Product3DInfoBean) GsonUtils.fromJson(httpResult.body, Product3DInfoBean.class);
            if (productThreeDInfoBean == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = productThreeDInfoBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void addToCart(LoaderResult loaderResult) {
        try {
            String productCode = (String) loaderResult.params.get("product_code");
            String count = (String) loaderResult.params.get("count");
            // count is a String here, whereas updateCartCount reads an Integer; both values are
            // required.
            if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(count)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().addToCart(productCode, count);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void subscribeProductGroupEmail(LoaderResult loaderResult) {
        try {
            String productGroupId = (String) loaderResult.params.get("product_group_id");
            String email = (String) loaderResult.params.get("email");
            // Both the product group id and the email are required; success carries no data.
            if (TextUtils.isEmpty(productGroupId) || TextUtils.isEmpty(email)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getProduct3DModel(productGroupId, email);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getStoreList(LoaderResult loaderResult) {
        try {
            Call<ResponseBody> call = RetrofitManager.createApiService().getStores();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            StoreListBean storeListBean = (StoreListBean) GsonUtils.fromJson(httpResult.body, StoreListBean.class);
            if (storeListBean == null) {
                return;
            }
            // Status is 1 even for an empty store list, but only a non-empty list is cached, so an
            // empty reply never replaces a cached list.
            if (storeListBean.getStores() != null && storeListBean.getStores().size() > 0) {
                CacheStore.save(CacheKeys.storeListKey(), httpResult.body);
            }
            loaderResult.status = 1;
            loaderResult.data = storeListBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getGalleryFamilies(LoaderResult loaderResult) {
        try {
            Call<ResponseBody> call = RetrofitManager.createApiService().getGalleriesSummary();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            GalleryFamilyBean bean = (GalleryFamilyBean) GsonUtils.fromJson(httpResult.body, GalleryFamilyBean.class);
            // data is the family list; an empty list counts as failure.
            if (bean == null || bean.getFamily() == null || bean.getFamily().size() == 0) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = bean.getFamily();
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getGalleries(LoaderResult loaderResult) {
        try {
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");
            String family = (String) loaderResult.params.get("family");
            // The family value ALL is sent as an empty string; any other value goes as given.
            if ("ALL".equals(family)) {
                family = "";
            }
            LogUtil.logInfo(TAG, "family=" + family + ", offset=" + offset + ",limit=" + limit);

            Call<ResponseBody> call = RetrofitManager.createApiService().getGalleries(family, offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            GalleryListBean bean = (GalleryListBean) GsonUtils.fromJson(httpResult.body, GalleryListBean.class);
            // An empty gallery list counts as failure, so a page past the end leaves status
            // unchanged.
            if (bean == null || bean.getGalleries() == null || bean.getGalleries().size() == 0) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getProductInfoList(LoaderResult loaderResult) {
        // product_codes must be a List of strings. This method has no try block, so a value of the
        // wrong type throws a ClassCastException to the caller.
        if (loaderResult.params == null || loaderResult.params.size() == 0) {
            return;
        }
        List<String> productCodes = (List<String>) loaderResult.params.get("product_codes");
        if (productCodes == null || productCodes.size() == 0) {
            return;
        }
        List<ProductInfoBean> list = new ArrayList<>();
        // Makes one blocking request per code, in order. Codes that fail are skipped, so the list
        // can be shorter than the input while keeping the input order.
        for (String productCode : productCodes) {
            LoaderResult result = new LoaderResult();
            result.params = new HashMap<>();
            result.params.put("product_code", productCode);
            getProductInfo(result);
            if (result.status == 1) {
                list.add((ProductInfoBean) result.data);
            }
        }
        // Status is 1 even when every lookup failed, so an empty list is a valid result.
        loaderResult.status = 1;
        loaderResult.data = list;
    }

    public static void getProductInfo(LoaderResult loaderResult) {
        try {
            String productCode = (String) loaderResult.params.get("product_code");
            if (TextUtils.isEmpty(productCode)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getProduct(productCode);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                // Status 2 marks a failed request; a missing code returns before this point with
                // status unchanged.
                loaderResult.status = 2;
                return;
            }
            ProductInfoBean bean = (ProductInfoBean) GsonUtils.fromJson(httpResult.body, ProductInfoBean.class);
            if (bean == null) {
                return;
            }
            // The requested code is written onto the bean, so each entry from getProductInfoList
            // carries the code it was asked for.
            bean.code = productCode;
            loaderResult.data = bean;
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getCaseList(LoaderResult loaderResult) {
        try {
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");
            Call<ResponseBody> call = RetrofitManager.createApiService().getCases(offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            CaseListBean caseListBean = (CaseListBean) GsonUtils.fromJson(httpResult.body, CaseListBean.class);
            // An empty case list counts as failure.
            if (caseListBean == null || caseListBean.getCases() == null || caseListBean.getCases().size() == 0) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = caseListBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getCaseDetail(LoaderResult loaderResult) {
        try {
            String caseCode = (String) loaderResult.params.get("case_code");
            // A case code is required; any parsed bean counts as success.
            if (TextUtils.isEmpty(caseCode)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getCase(caseCode);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            CaseDetailBean caseDetailBean = (CaseDetailBean) GsonUtils.fromJson(httpResult.body, CaseDetailBean.class);
            if (caseDetailBean == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = caseDetailBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void submitOrder(LoaderResult loaderResult) {
        try {
            // No local checks: all six values go to createOrder as given, and success carries no
            // data.
            String userName = (String) loaderResult.params.get("order_user_name");
            String address = (String) loaderResult.params.get("order_user_address");
            String phone = (String) loaderResult.params.get("phone");
            String remark = (String) loaderResult.params.get("order_user_remark");
            String storeCode = (String) loaderResult.params.get("store_code");
            String cartId = (String) loaderResult.params.get("cart_id");
            Call<ResponseBody> call = RetrofitManager.createApiService().createOrder(userName, address, phone, remark, storeCode, cartId);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getSuiteDetail(LoaderResult loaderResult) {
        try {
            String suiteCode = (String) loaderResult.params.get("suite_code");
            // A suite code is required; any parsed bean counts as success.
            if (TextUtils.isEmpty(suiteCode)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().getSuite(suiteCode);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            SuiteDetailBean suiteDetailBean = (SuiteDetailBean) GsonUtils.fromJson(httpResult.body, SuiteDetailBean.class);
            if (suiteDetailBean == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = suiteDetailBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getSuiteList(LoaderResult loaderResult) {
        try {
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");
            LogUtil.logInfo(TAG, "requestSuiteList offset=" + offset + ",limit=" + limit);
            Call<ResponseBody> call = RetrofitManager.createApiService().getSuites(offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            SuiteListBean bean = (SuiteListBean) GsonUtils.fromJson(httpResult.body, SuiteListBean.class);
            // An empty suite list counts as failure, so a page past the end leaves status
            // unchanged.
            if (bean == null || bean.getSuites() == null || bean.getSuites().size() == 0) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getUserCart(LoaderResult loaderResult) {
        try {
            String offset = (String) loaderResult.params.get("offset");
            String limit = (String) loaderResult.params.get("limit");
            Call<ResponseBody> call = RetrofitManager.createApiService().getCart(offset, limit);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            // Any parsed bean counts as success, including an empty cart.
            UserCartListBean listBean = (UserCartListBean) GsonUtils.fromJson(httpResult.body, UserCartListBean.class);
            if (listBean == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = listBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void removeCartItem(LoaderResult loaderResult) {
        try {
            String cartId = (String) loaderResult.params.get("cart_id");
            // A cart id is required; success carries no data.
            if (TextUtils.isEmpty(cartId)) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().deleteCartItem(cartId);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void updateCartCount(LoaderResult loaderResult) {
        try {
            String cartId = (String) loaderResult.params.get("cart_id");
            // count must be stored as an Integer. Zero or negative counts return before the
            // request, so this method cannot empty a line; removeCartItem deletes it instead.
            int count = (int) loaderResult.params.get("count");
            if (TextUtils.isEmpty(cartId) || count <= 0) {
                return;
            }
            Call<ResponseBody> call = RetrofitManager.createApiService().updateCartCount(cartId, count);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getUserCartSummary(LoaderResult loaderResult) {
        try {
            Call<ResponseBody> call = RetrofitManager.createApiService().getCartsSummary();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            // Any parsed bean counts as success.
            UserCartSummaryBean summaryBean = (UserCartSummaryBean) GsonUtils.fromJson(httpResult.body, UserCartSummaryBean.class);
            if (summaryBean == null) {
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = summaryBean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getResourceGroup(LoaderResult loaderResult) {
        try {
            // Status 2 marks a failed request. On 200, data is the unparsed body string.
            Integer groupId = (Integer) loaderResult.params.get("groupId");
            Call<ResponseBody> call = RetrofitManager.createApiService().findGroupRealPicture(groupId);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.status = 2;
                return;
            }
            loaderResult.status = 1;
            loaderResult.data = httpResult.body;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getResourceTypes(LoaderResult loaderResult) {
        try {
            // parentId is read as an Integer.
            Integer parentId = (Integer) loaderResult.params.get("parentId");
            String localeText = "";
            String displayLocale = LocaleUtil.getDisplayLocale().toString();
            if (displayLocale.contains("")) {
                localeText = "";
            } else if (!displayLocale.contains("")) {
                localeText = displayLocale;
            }
            LogUtil.logInfo(TAG, "locale=" + localeText);

            final String currentDistrictCode = AppPreferences.getInstance().getString("select_district_code");
            String district = "axentapp_" + currentDistrictCode;
            Call<ResponseBody> call = RetrofitManager.createApiService().getCompositeResourceTypes(parentId, localeText, district);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            // The body must be a JSON array, which parseResponse passes through untouched. Each
            // element becomes a ResourceTypeBean, and an empty array gives status 1 with an empty
            // list.
            JSONArray jsonArray = JsonUtil.parseArray(httpResult.body);
            List<ResourceTypeBean> list = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                Object object = jsonArray.get(index);
                ResourceTypeBean bean = (ResourceTypeBean) GsonUtils.fromJson(object.toString(), ResourceTypeBean.class);
                list.add(bean);
            }
            loaderResult.status = 1;
            loaderResult.data = list;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void verifyPhoneCaptcha(LoaderResult loaderResult) {
        try {
            String phone = (String) loaderResult.params.get("phone");
            String captcha = (String) loaderResult.params.get("captcha");
            // Neither value is checked locally; a server refusal is reported through errorMessage.
            Call<ResponseBody> call = RetrofitManager.createApiService().updatePhone(phone, captcha);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void verifyUserStatus(LoaderResult loaderResult) {
        try {
            String userId = (String) loaderResult.params.get("userId");
            Call<ResponseBody> call = RetrofitManager.createApiService().deleteUser(userId);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                return;
            }
            JSONObject objectBody = JsonUtil.parseObject(httpResult.body);
            // The message must equal Success exactly for status 1; any other text gives 2. A body
            // without a message makes org.json's get throw, which is caught with status unchanged.
            // data is the parsed JSONObject in both cases.
            String message = (String) objectBody.get("message");
            if(message.equals("Success")){
                loaderResult.status = 1;
            }else{
                loaderResult.status = 2;
            }
            loaderResult.data = objectBody;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void loginWithWeixin(LoaderResult loaderResult) {
        try {
            String weixinCode = (String) loaderResult.params.get("weixin_code");
            String weixinType = (String) loaderResult.params.get("weixin_type");

            // Both the code and the type are required. After the reply, this follows the same
            // steps as login: save the session id, load the profile, clear the session id if that
            // fails, save the user, then sync push registration.
            if (TextUtils.isEmpty(weixinCode) || TextUtils.isEmpty(weixinType)) {
                return;
            }

            Call<ResponseBody> call = RetrofitManager.createApiService().getWeixinLogin(weixinType,weixinCode);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            LoginBean loginBean = (LoginBean) GsonUtils.fromJson(httpResult.body, LoginBean.class);
            if (loginBean == null || TextUtils.isEmpty(loginBean.getSessionId())) {
                return;
            }

            AppPreferences.getInstance().putString("user_sessionid", loginBean.getSessionId());

            LoaderResult userResult = new LoaderResult();
            getUserInfo(userResult);
            UserInfoBean userBean = (UserInfoBean) userResult.data;
            if (userBean == null) {
                AppPreferences.getInstance().putString("user_sessionid", "");
                return;
            }
            UserSession.saveUser(userBean);
            loaderResult.status = 1;
            syncPushRegistration();
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void getSubjectDetail(LoaderResult loaderResult) {
        try {
            // idOrCode is not checked. Status 2 marks a failed request, and a 200 reply gives
            // status 1 before parsing.
            String subjectCode = (String) loaderResult.params.get("idOrCode");

            Call<ResponseBody> call = RetrofitManager.createApiService().getSubject(subjectCode);
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.status = 2;
                return;
            }
            loaderResult.status = 1;
            SubjectDetailBean bean = (SubjectDetailBean) GsonUtils.fromJson(httpResult.body, SubjectDetailBean.class);
            loaderResult.data = bean;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    public static void requestLogout(LoaderResult loaderResult) {
        try {
            // Makes only the server call; the saved user and session id are not cleared here.
            Call<ResponseBody> call=  RetrofitManager.createApiService().logout();
            HttpResult httpResult = parseResponse(call.execute());
            if (httpResult.code != 200) {
                loaderResult.errorMessage = httpResult.message;
                return;
            }
            loaderResult.status = 1;
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
    }

    /**
     * 把response转成HttpResult
     *
     * @param response response
     * @return HttpResult
     */
    private static HttpResult parseResponse(Response response) {
        // A fresh HttpResult starts with no body or message. The catch below means this method
        // never throws; whatever fields were filled before an exception are returned.
        HttpResult httpResult = new HttpResult();
        try {
            httpResult.code = response.code();
            LogUtil.logInfo(TAG, "code: " + httpResult.code);
            switch (httpResult.code) {
                case 401:
                    // 会话失效：清除用户并在已登录时发出广播
                    synchronized (TAG) {
                        // The logged-in flag is read before clearing, inside the lock. When
                        // several requests get a 401 at once, only the first sees a logged-in
                        // user, so the broadcasts and push sync happen once.
                        boolean isLoggedIn = UserSession.isLoggedIn();
                        UserSession.clearUser();
                        if (isLoggedIn) {
                            BroadcastRegistry.getInstance().sendLocal(new Intent("axent_broadcast_session_invalidate"));
                            BroadcastRegistry.getInstance().sendLocal(new Intent("axent_broadcast_logout"));
                            syncPushRegistration();
                        }
                    }
                    // Returns with no body or message, so callers that copy message into
                    // errorMessage get nothing for a 401.
                    return httpResult;
                case 200:
                    // ResponseBody.string reads the whole stream and closes it, so the body can be
                    // read only once; it is kept in httpResult.body for the callers.
                    httpResult.body = response.body() != null ? ((ResponseBody) response.body()).string() : null;
                    LogUtil.logInfo(TAG, "body: " + httpResult.body);
                    break;
                default:
                    // For other codes the error body is read instead, so the error-code checks
                    // below also run on failed replies.
                    httpResult.body = response.errorBody() != null ? response.errorBody().string() : null;
                    LogUtil.logInfo(TAG, "errorBody: " + httpResult.body);
                    break;
            }

            // Array bodies are returned as they are, because only a JSON object can carry the code
            // field.
            if ("[]".equals(httpResult.body) || (httpResult.body.startsWith("["))) {
                return httpResult;
            }

            // Escaped slashes are unescaped only in the copy used for the parse check and for the
            // message fallback; the code itself is read from the original text.
            String body = httpResult.body.replaceAll("\\/", "/");
            JSONObject jsonObject = JsonUtil.parseObject(body);
            if (jsonObject == null) {
                return httpResult;
            }
            JSONObject resultObject = JsonUtil.parseObject(httpResult.body);
            int errorCode = JsonUtil.optInt(resultObject, "code");
            // A positive code turns even an HTTP 200 into 201, so every caller's check against 200
            // treats it as a failure. For example, a 200 reply with code 7 becomes 201 with the
            // message from ErrorMessages, or from the body's message field when ErrorMessages
            // gives none. A code of 0 or a missing code leaves the result as it is.
            if (errorCode > 0) {
                httpResult.code = 201;
                httpResult.message = ErrorMessages.getErrorMessage(errorCode);
                if (TextUtils.isEmpty(httpResult.message)) {
                    httpResult.message = JsonUtil.optString(jsonObject, "message");
                }
            }
        } catch (Exception ex) {
            LogUtil.logError(TAG, ex);
        }
        return httpResult;
    }

    /**
     * 同步推送的信息
     */
    public static void syncPushRegistration() {
        // Reads the registration id saved under jpush_registration_id; without one, nothing is
        // sent. The upload runs on the calling thread, including when parseResponse calls this
        // during 401 handling while it still holds the lock.
        String pushRegistrationId = AppPreferences.getInstance().getString("jpush_registration_id");
        if (TextUtils.isEmpty(pushRegistrationId)) {
            return;
        }
        LoaderResult loaderResult = new LoaderResult();
        loaderResult.params = RequestParams.buildJpushRegistrationParams(pushRegistrationId);
        uploadPushToken(loaderResult);
    }
}
