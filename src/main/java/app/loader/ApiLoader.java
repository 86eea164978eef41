/*
 * Runs one server call per load on a worker thread and delivers a LoaderResult to the loader
 * callbacks. The loader id set by the caller picks which AsyncLoaderHandler method gets the
 * result. That method reads the caller's params from it and writes its outcome into it. Loading
 * starts whenever the loader is started.
 */
package app.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.HashMap;

/**
 * One loader type for all server calls. The loader id passed by the caller picks the
 * AsyncLoaderHandler method; the params travel in the result.
 */
public class ApiLoader extends AsyncTaskLoader<LoaderResult> {

    /**
     * One result per loader instance. Status starts at 2 (failed) before any call runs, so an id
     * with no case, or a call that fails, delivers status 2.
     */
    private LoaderResult result = new LoaderResult();

    public ApiLoader(Context context) {
        // Calls started this way get null params.
        this(context, null);
    }

    /**
     * The map is taken as a raw HashMap because callers build it under several element types
     * (HashMap, HashMap&lt;String, Object&gt;, HashMap&lt;String, String&gt;).
     */
    @SuppressWarnings("unchecked")
    public ApiLoader(Context context, HashMap params) {
        super(context);
        this.result.status = 2;
        // The caller's own map is stored unchecked as HashMap<String, Object>, so the handler
        // reads exactly the entries the caller put in.
        this.result.params = params;
    }

    /**
     * Runs on a worker thread; the handler methods call the server synchronously.
     */
    @Override
    public LoaderResult loadInBackground() {
        // getId() is the id the caller gave when it created this loader through the LoaderManager.
        switch (getId()) {
            case 2:
                // Ids run from 2, with gaps: 1, 28, 38, 39, 47, 53 and 57 to 59 have no case.
                AsyncLoaderHandler.getGalleries(result);
                break;
            case 3:
                AsyncLoaderHandler.getGalleryFamilies(result);
                break;
            case 4:
                AsyncLoaderHandler.getSuiteDetail(result);
                break;
            case 5:
                AsyncLoaderHandler.getSuiteList(result);
                break;
            case 6:
                AsyncLoaderHandler.getProductCategories(result);
                break;
            case 7:
                AsyncLoaderHandler.getCaseList(result);
                break;
            case 8:
                AsyncLoaderHandler.getCaseDetail(result);
                break;
            case 9:
                AsyncLoaderHandler.getSubCategories(result);
                break;
            case 10:
                AsyncLoaderHandler.getProductCategoryGroup(result);
                break;
            case 11:
                AsyncLoaderHandler.searchProducts(result);
                break;
            case 12:
                AsyncLoaderHandler.getStoreList(result);
                break;
            case 13:
                AsyncLoaderHandler.getProductGroupDetail(result);
                break;
            case 14:
                // Each case hands the same result object to its handler, which works synchronously
                // on this thread before the switch ends.
                AsyncLoaderHandler.downloadFile(result);
                break;
            case 15:
                AsyncLoaderHandler.getProductAccessory(result);
                break;
            case 16:
                AsyncLoaderHandler.checkAppUpdate(result);
                break;
            case 17:
                AsyncLoaderHandler.getProduct3DInfo(result);
                break;
            case 18:
                AsyncLoaderHandler.subscribeProductGroupEmail(result);
                break;
            case 19:
                AsyncLoaderHandler.login(result);
                break;
            case 20:
                AsyncLoaderHandler.requestCaptcha(result);
                break;
            case 21:
                AsyncLoaderHandler.resetPassword(result);
                break;
            case 22:
                AsyncLoaderHandler.loginWithWeixin(result);
                break;
            case 23:
                AsyncLoaderHandler.getUserInfo(result);
                break;
            case 24:
                AsyncLoaderHandler.getUserCart(result);
                break;
            case 25:
                AsyncLoaderHandler.updateCartCount(result);
                break;
            case 26:
                AsyncLoaderHandler.removeCartItem(result);
                break;
            case 27:
                AsyncLoaderHandler.addToCart(result);
                break;
            // Adds the products to the favourites, for the product page and for the cart's
            // "move to favourites" alike.
            case 29:
                AsyncLoaderHandler.getProductFavorites(result);
                break;
            case 30:
                AsyncLoaderHandler.submitOrder(result);
                break;
            case 31:
                AsyncLoaderHandler.changePassword(result);
                break;
            case 32:
                AsyncLoaderHandler.checkUserName(result);
                break;
            // 33 and 37 serve the new SelectUserIconActivity and SelectLanguageActivity.
            case 33:
                AsyncLoaderHandler.uploadHeaderPicture(result);
                break;
            case 34:
                AsyncLoaderHandler.sendEmailVerification(result);
                break;
            case 35:
                AsyncLoaderHandler.unbindEmail(result);
                break;
            case 36:
                AsyncLoaderHandler.verifyPhoneCaptcha(result);
                break;
            case 37:
                AsyncLoaderHandler.getCatalogLocales(result);
                break;
            case 40:
                AsyncLoaderHandler.getFavoriteStatus(result);
                break;
            case 41:
                AsyncLoaderHandler.removeFavorite(result);
                break;
            case 42:
                AsyncLoaderHandler.getUserFavorites(result);
                break;
            case 43:
                AsyncLoaderHandler.uploadPushToken(result);
                break;
            case 44:
                AsyncLoaderHandler.getUserPoints(result);
                break;
            case 45:
                AsyncLoaderHandler.getUserMessages(result);
                break;
            case 46:
                AsyncLoaderHandler.deleteMessage(result);
                break;
            case 48:
                AsyncLoaderHandler.getProductInfoList(result);
                break;
            case 49:
                AsyncLoaderHandler.getProduct3DPreview(result);
                break;
            case 50:
                AsyncLoaderHandler.getProductGroupRestock(result);
                break;
            case 51:
                AsyncLoaderHandler.getProduct3DAsset(result);
                break;
            case 52:
                AsyncLoaderHandler.requestProductGroupRestock(result);
                break;
            case 54:
                AsyncLoaderHandler.subscribeResourceEmail(result);
                break;
            case 55:
                AsyncLoaderHandler.getAdvertisement(result);
                break;
            case 56:
                AsyncLoaderHandler.getResourceGroup(result);
                break;
            case 60:
                AsyncLoaderHandler.getSubjectDetail(result);
                break;
            case 61:
                AsyncLoaderHandler.getProductBySku(result);
                break;
            case 62:
                AsyncLoaderHandler.getResourceTypes(result);
                break;
            case 63:
                AsyncLoaderHandler.getSchoolSubResources(result);
                break;
            case 64:
                AsyncLoaderHandler.verifyUserStatus(result);
                break;
            // An id with no case makes no call at all, so the result goes back with no data and no
            // error message.
            default:
                break;
        }
        // The returned object is the one the handler filled; the loader framework passes it to
        // onLoadFinished on the main thread.
        return result;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // forceLoad runs loadInBackground on every start, including a return to the started state,
        // so the server call is repeated rather than a previous result being reused.
        forceLoad();
    }
}
