/*
 * Transparent activity that performs one Weixin login or share request through the Weixin open SDK
 * and then closes. launchForLogin and launchForShare put the mode and the share fields into intent
 * extras. onCreate reads them, registers the API, checks that the app is installed, and sends
 * either an auth request or a message. Intents reaching onNewIntent go to the SDK's handleIntent
 * with this activity as handler, which leads to onResp. There a successful login code is broadcast
 * locally, and every path finishes the activity.
 */
package com.obrinex.axentclub.axentapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.BroadcastRegistry;
import app.util.FileSystemUtils;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.NumberUtils;
import app.util.ToastUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * One of the FROM_ constants, read from the intent; any value besides login or share makes
     * onCreate close at once.
     */
    private int from = 0;
    private static final String EXTRA_NAME_FROM = "from";

    private String shareTitle;
    private String shareUrl;
    private String shareCover;
    private String shareDescription;
    private boolean toCircle;
    private final static String EXTRA_NAME_TITLE = "shared_title";
    private final static String EXTRA_NAME_COVER = "shared_cover";
    private final static String EXTRA_NAME_URL = "shared_url";
    private final static String EXTRA_NAME_DESC = "shared_description";
    private final static String EXTRA_NAME_TO_CIRCLE = "toCircle";

    private static final int FROM_UNKNOWN = 0;
    private static final int FROM_SHARE = 1;
    private static final int FROM_LOGIN = 2;

    private IWXAPI api;
    private static final String WXAPP_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Byte budget passed to compressToBytes for thumbnails, 30 × 1024 = 30720 bytes.
     */
    private static final int SEND_FILE_WXAPP_SIZE = 30 * 1024;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logInfo("WXEntryActivity", "onCreate");
        // An empty layout with alpha 0, so nothing is drawn over the calling screen while the
        // request is out.
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        setContentView(layout);
        // Order matters: the extras and the api must exist before isWxInstalled and the send calls
        // use them.
        readIntentExtras();
        registerWxApi(this);
        if(!isWxInstalled()) {
            finishSelf();
            return;
        }
        if (from == FROM_LOGIN) {
            sendAuthRequest();
        }
        else if (from == FROM_SHARE) {
            // false means nothing was sent, so there is no reply to wait for.
            if (!shareContent(toCircle, shareTitle, shareUrl,
                    shareDescription, shareCover)) {
                finishSelf();
            }
        }
        else {
            finishSelf();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.logInfo("WXEntryActivity", "onNewIntent");
        // Keeps getIntent in step with the newest intent before the SDK parses it.
        setIntent(intent);
        handleWxIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtil.logInfo("WXEntryActivity", "onResp");
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.logInfo("WXEntryActivity", "onResp");
        if (resp == null) {
            finishSelf();
            return;
        }
        LogUtil.logInfo("WXEntryActivity", "error_code: " + resp.errCode);
        // Only a successful response is acted on, and only in login mode; errors are just logged.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            switch (from) {
                case FROM_LOGIN:
                    // In login mode the request sent was a SendAuth.Req, so the response is read
                    // as SendAuth.Resp.
                    SendAuth.Resp r = (SendAuth.Resp) resp;
                    String weixinCode = r.code;
                    if (!TextUtils.isEmpty(weixinCode)) {
                        // Receivers of this local broadcast get the code under the weixin_code
                        // extra; an empty code sends nothing.
                        Intent intent = new Intent("axent_broadcast_weixin_login");
                        intent.putExtra("weixin_code",
                                weixinCode);
                        BroadcastRegistry.getInstance().sendLocal(intent);
                    }
                    break;
                case FROM_SHARE:
                default:
                    break;
            }
        }
        else {
            LogUtil.logInfo("WXEntryActivity", "error_str: " + resp.errStr);
        }
        finishSelf();
    }

    /**
     * Type followed by the current milliseconds, e.g. "img" and 12345 give "img12345"; a null type
     * gives only the number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Shows a toast and returns false when the app is missing, and onCreate then closes.
     */
    private boolean isWxInstalled() {
        if (!api.isWXAppInstalled()){
            ToastUtil.show(this, 2131493248);
            return false;
        }
        return true;
    }

    private void finishSelf() {
        finish();
    }

    private void handleWxIntent(Intent intent) {
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    private void readIntentExtras() {
        this.from = getIntent().getIntExtra(EXTRA_NAME_FROM, FROM_UNKNOWN);
        this.toCircle = getIntent().getBooleanExtra(EXTRA_NAME_TO_CIRCLE, false);
        this.shareTitle = getIntent().getStringExtra(EXTRA_NAME_TITLE);
        this.shareCover = getIntent().getStringExtra(EXTRA_NAME_COVER);
        this.shareUrl = getIntent().getStringExtra(EXTRA_NAME_URL);
        this.shareDescription = getIntent().getStringExtra(EXTRA_NAME_DESC);
    }

    /**
     * Requests the snsapi_userinfo scope; the result comes back through onResp.
     */
    private void sendAuthRequest() {
        // send oauth request
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = buildTransaction("sampleapp" );
        api.sendReq(req);
    }

    /**
     * The app must be registered before any request is sent.
     */
    private void registerWxApi(Activity activity) {
        // Create Weixin API
        api = WXAPIFactory.createWXAPI(activity, WXAPP_APP_ID, true);
        // Register to Weixin
        api.registerApp(WXAPP_APP_ID);
    }

    /**
     * A URL takes priority over a cover; if both are empty, the activity closes. When nothing is
     * sent, onCreate closes the activity.
     */
    private boolean shareContent(boolean toCircle, String title,
                                 String url, String description, String cover) {
        boolean sent = false;
        if (!TextUtils.isEmpty(url)) {
            sent = shareWebpage(toCircle, title, url, description, cover);
        }
        else if (!TextUtils.isEmpty(cover)) {
            sent = shareImage(toCircle, cover);
        }
        else {
            finishSelf();
        }
        return sent;
    }

    /**
     * A missing file returns false before decoding. The image is scaled to 1000 px wide, and the
     * same bitmap, compressed as JPEG to the byte budget, becomes the thumbnail. Any exception
     * while building or sending is logged and reported as not sent.
     */
    private boolean shareImage(boolean toCircle, String strImgPath) {
        if (!FileSystemUtils.fileExists(strImgPath)) {
            return false;
        }
        try {
            Bitmap bmp = BitmapFactory.decodeFile(strImgPath);
            bmp =ImageUtil.scaleToWidth(bmp, 1000);
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            byte[] bytes = ImageUtil.compressToBytes(bmp,
                    Bitmap.CompressFormat.JPEG, SEND_FILE_WXAPP_SIZE, true);
            msg.thumbData = bytes;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            // toCircle picks the timeline scene; otherwise the message goes to a chat session.
            req.scene = toCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            return api.sendReq(req);
        }
        catch (Exception e) {
            LogUtil.logError("WXEntryActivity", e);
        }
        return false;
    }

    /**
     * Returns the SDK's sendReq result, or false for an empty URL or any exception, which is
     * logged.
     */
    private boolean shareWebpage(boolean toCircle, String title,
                                 String url, String description, String cover) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            WXWebpageObject wxwp = new WXWebpageObject();
            wxwp.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(wxwp);
            msg.title = title;
            msg.description = description;
            // A numeric cover is taken as a drawable resource id and compressed as PNG; anything
            // else is read as a file path, scaled to 240 px wide and compressed as JPEG.
            if (NumberUtils.isNumeric(cover)) {
                // cover of resource drawable
                Bitmap thumb = BitmapFactory.decodeResource(
                        getResources(), Integer.parseInt(cover));
                msg.thumbData = ImageUtil.compressToBytes(thumb, Bitmap.CompressFormat.PNG, SEND_FILE_WXAPP_SIZE, true);
            }
            else {
                // cover of local file system
                Bitmap thumb = BitmapFactory.decodeFile(cover);
                thumb = ImageUtil.scaleToWidth(thumb, 240);
                msg.thumbData = ImageUtil.compressToBytes(thumb, Bitmap.CompressFormat.JPEG, SEND_FILE_WXAPP_SIZE, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = toCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            return api.sendReq(req);
        }
        catch (Exception e) {
            LogUtil.logError("WXEntryActivity", e);
        }
        return false;
    }

    /**
     * A null context is ignored; only the mode extra is set.
     */
    public static void launchForLogin(Activity context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtra(EXTRA_NAME_FROM, FROM_LOGIN);
        context.startActivity(intent);
    }

    /**
     * cover may be a file path or a numeric resource id; a non-empty url makes it a webpage share,
     * otherwise the cover is shared as an image.
     */
    public static void launchForShare(Activity context,
                                      boolean toCircle, String title,
                                      String url, String description,
                                      String cover) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtra(EXTRA_NAME_FROM, FROM_SHARE);
        intent.putExtra(EXTRA_NAME_TO_CIRCLE, toCircle);
        intent.putExtra(EXTRA_NAME_TITLE, title);
        intent.putExtra(EXTRA_NAME_COVER, cover);
        intent.putExtra(EXTRA_NAME_URL, url);
        intent.putExtra(EXTRA_NAME_DESC, description);
        context.startActivity(intent);
    }
}
