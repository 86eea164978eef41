/*
 * Runs one background request chosen by the loader's id. The loader passes its single LoaderResult
 * into the matching static AsyncLoaderRunnable method and returns that same object. The
 * constructor puts status 2 and the caller's params into the result before any work runs, and the
 * runnable methods read from and write into that shared object. onStartLoading calls forceLoad
 * every time, so each start runs the request again; this class keeps no cached result to deliver.
 * An id with no matching case does no work and returns the result as it was set up.
 */
package com.obrinex.axentclub.axentapp.asynctask;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import java.util.HashMap;

public class AsyncLoader extends AsyncTaskLoader<LoaderResult>
{
    /**
     * One result object serves every load of this loader, so fields set by an earlier run stay in
     * place unless the next run overwrites them.
     */
    private LoaderResult result = new LoaderResult();
    
    public AsyncLoader(Context context)
    {
        // A loader built without params stores null in result.params.
        this(context, null);
    }
    
    public AsyncLoader(Context context, HashMap<String, Object> params)
    {
        super(context);
        // Status 2 is the starting value, and callers see it unchanged if the chosen task never
        // sets it, for example for an id with no case.
        this.result.status = 2;
        this.result.params = params;
    }
    
    @Override
    public LoaderResult loadInBackground()
    {
        // Dispatch to the task matching this loader's id
        switch (getId())
        {
            // The cases run from 1 to 60, but there is none for 37, 38 or 59, so those ids reach
            // default.
            case 1 :
                AsyncLoaderRunnable.login(result);
                break;
            case 2 :
                AsyncLoaderRunnable.getHomepageRecommendData(result);
                break;
            case 3 :
                AsyncLoaderRunnable.getExpertDetail(result);
                break;
            case 4 :
                AsyncLoaderRunnable.getAlbumImages(result);
                break;
            case 5 :
                AsyncLoaderRunnable.getOriginImageList(result);
                break;
            case 6 :
                AsyncLoaderRunnable.albumCut(result);
                break;
            case 7 :
                AsyncLoaderRunnable.albumEffect(result);
                break;
            case 8 :
                AsyncLoaderRunnable.albumSuit(result);
                break;
            case 9 :
            	AsyncLoaderRunnable.albumReplace(result);
                break;
            case 10 :
                AsyncLoaderRunnable.albumFilter(result);
                break;
            case 11 :
            	AsyncLoaderRunnable.albumMirror(result);
                break;
            case 12 :
            	AsyncLoaderRunnable.albumRecover(result);
                break;
            case 13 :
                AsyncLoaderRunnable.albumMagic(result);
                break;
            case 14 :
                AsyncLoaderRunnable.getProductCategoryList(result);
                break;
            case 15 :
                AsyncLoaderRunnable.getProductList(result);
                break;
            case 16 :
                AsyncLoaderRunnable.getProductDetail(result);
                break;
            case 17 :
                AsyncLoaderRunnable.getWeixinToken(result);
                break;
            case 18 :
                AsyncLoaderRunnable.getWeixinUserInfo(result);
                break;
            case 19 :
                AsyncLoaderRunnable.getTopicInfoList(result);
                break;
            case 20:
                AsyncLoaderRunnable.getExpertList(result);
                break;
            case 21:
                AsyncLoaderRunnable.getGuanzhuList(result);
                break;
            case 22:
                AsyncLoaderRunnable.getJingqueZhuanjiaList(result);
                break;
            case 23:
                AsyncLoaderRunnable.getGuanzhuPinpaiList(result);
                break;
            case 24:
                AsyncLoaderRunnable.getBrandList(result);
                break;
            case 25:
                AsyncLoaderRunnable.addQuestion(result);
                break;
            case 26:
                AsyncLoaderRunnable.delQuestion(result);
                break;
            case 27:
                AsyncLoaderRunnable.getAnswerList(result);
                break;
            case 28:
                AsyncLoaderRunnable.getMessagesList(result);
                break;
            case 29:
                AsyncLoaderRunnable.deleteCollection(result);
                break;
            case 30:
                AsyncLoaderRunnable.getCollectionsList(result);
                break;
            case 31:
                AsyncLoaderRunnable.regAz(result);
                break;
            case 32:
                AsyncLoaderRunnable.getWorksList(result);
                break;
            case 33:
                AsyncLoaderRunnable.delWork(result);
                break;
            case 34:
                AsyncLoaderRunnable.askMoreQuestion(result);
                break;
            case 35:
            	AsyncLoaderRunnable.uploadTouxiang(result);
                break;
            case 36:
                AsyncLoaderRunnable.getZhuanjiaList(result);
                break;
            case 39:
                AsyncLoaderRunnable.addCollection(result);
                break;
            case 40:
                AsyncLoaderRunnable.addElEvent(result);
                break;
            case 41:
                AsyncLoaderRunnable.getAlbumDiyList(result);
                break;
            case 42:
                AsyncLoaderRunnable.loadHomepageRecommendData(result);
                break;
            case 43:
                AsyncLoaderRunnable.addShare(result);
                break;
            case 44:
                AsyncLoaderRunnable.sinaListenerSave(result);
                break;
            case 45:
                AsyncLoaderRunnable.sinaCancel(result);
                break;
            case 46:
                AsyncLoaderRunnable.sinaRequestUid(result);
                break;
            case 47:
                AsyncLoaderRunnable.sinaSearch(result);
                break;
            case 48:
                AsyncLoaderRunnable.getUuid(result);
                break;
            case 49:
                AsyncLoaderRunnable.payPut(result);
                break;
            case 50:
                AsyncLoaderRunnable.payPost(result);
                break;
            case 51:
                AsyncLoaderRunnable.payDelete(result);
                break;
            case 52:
                AsyncLoaderRunnable.payGet(result);
                break;
            case 53:
                AsyncLoaderRunnable.userOrderPost(result);
                break;
            case 54:
                AsyncLoaderRunnable.userOrderGet(result);
                break;
            case 55:
                AsyncLoaderRunnable.addWorkComment(result);
                break;
            case 56:
                AsyncLoaderRunnable.getTheWorkList(result);
                break;
            case 57:
                AsyncLoaderRunnable.getMetaList(result);
                break;
            case 58:
                AsyncLoaderRunnable.getWallpaperList(result);
                break;
            case 60:
            	AsyncLoaderRunnable.addFollowExpert(result);
            	break;
            // Unknown ids fall through silently: no exception, and the result keeps its starting
            // status 2 and params.
            default :
                break;
        }
        // The same instance is returned on every load, so what reaches the callback is this
        // loader's one result object.
        return result;
    }
    
    @Override
    protected void onStartLoading()
    {
        super.onStartLoading();
        // forceLoad runs loadInBackground again on every start, including when the loader restarts
        // after the screen comes back.
        forceLoad();
    }
}
