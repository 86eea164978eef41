/*
 * Shows one product group and its selected product: a picture pager, name, price, status icons,
 * favourite state, document links and an HTML introduction in a lower panel reached by pulling up.
 * onCreate reads a group id or product code from the intent and starts the detail request. Every
 * network call goes through the support LoaderManager under its own loader id, and
 * handleLoaderResult routes each result by that id and then destroys the loader. The loaded group
 * is fed to a ProductGroupCalculate that tracks the selected product, and bindProductDetail
 * redraws the screen from it, again when a new selection returns from the chooser. The favourite
 * id lives in the favourite container's view tag, the expanded state of the document rows in the
 * expand control's tag, and JavaScript calls from the introduction page arrive as handler
 * messages.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.ProductGroupDetail;
import com.obrinex.axentclub.axentapp.bean.UserFavoriteProductBean;
import com.obrinex.axentclub.axentapp.widget.HorizontalListView;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.PicViewPager;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.obrinex.axentclub.axentapp.widget.pullableview.ProductElasticLayout;
import com.obrinex.axentclub.axentapp.widget.pullableview.PullableWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapter.StatusIconAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.productgroup.CalculateCache;
import app.productgroup.ProductGroupCalculate;
import app.util.AnimationUtil;
import app.util.FileSystemUtils;
import app.util.IntentUtils;
import app.util.LocaleUtil;
import app.util.LogUtil;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ScreenUtils;
import app.util.SchemeDispatcher;
import app.util.StoreUtil;
import app.util.ToastUtil;
import app.util.UserSession;

public class ProductDetailActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {
    private static final String TAG = "ProductDetailActivity";
    /**
     * onActivityResult treats a result carrying this request code as the end of product selection
     * and re-reads the selection from productCache.
     */
    private static final int REQUEST_CODE_SELECT_PRODUCT = 102;
    /**
     * Loader ids are matched both in onCreateLoader and in handleLoaderResult, so each must stay
     * distinct from the other loader ids. The message codes below travel through handleMessage2
     * instead, so MSG_OPEN_SCHEME sharing the number 13 with LOADER_ID_DETAIL does not clash.
     */
    private static final int LOADER_ID_DETAIL = 13;
    private static final int LOADER_ID_STATUS = 40;
    private static final int LOADER_ID_FAV_CHECK = 41;
    private static final int LOADER_ID_FAV_ADD = 29;
    private static final int LOADER_ID_CLEAR_STATE = 61;
    /**
     * ensureProductSelected posts MSG_ACTION_SELECT_PRODUCT; the other two codes are posted by the
     * JavaScript bridge in JsInterface.
     */
    private static final int MSG_ACTION_SELECT_PRODUCT = 12;
    private static final int MSG_OPEN_SCHEME = 13;
    private static final int MSG_SHOW_TOP_IMG = 14;
    /**
     * Filled from the intent extras. Each start helper puts only one of them, so the other is
     * normally null; productGroupId must parse as an integer for the real-picture button to work.
     */
    private String productGroupId;
    private String productCode;
    private PicViewPager picPager;
    private ImageView videoIcon;
    private ImageView view360Icon;
    private ProductElasticLayout productPullLayout;
    private ProductElasticLayout detailPullLayout;
    private PullableWebView detailWebView;
    private ImageView backToTopView;
    private TextView pullHintText;
    private ImageView abcTypeIcon;
    private StatusIconAdapter adapter;
    private HorizontalListView multipleStatusList;
    private ImageView emptyImage;
    private TextView nameText;
    private TextView priceText;
    private TextView clearStateText;
    private TextView technicalButton;
    private TextView pictureButton;
    private View pictureDivider;
    private View priceDivider;
    private View pictureRow;
    private View preassemblyRow;
    private View view3dRow;
    private View assemblyRow;
    private View instructionRow;
    private View troubleshootingRow;
    private View specificationRow;
    private View videoRow;
    private View realPictureRow;
    private TextView statusText;
    private TextView preassemblyButton;
    private TextView view3dButton;
    private TextView assemblyButton;
    private TextView instructionButton;
    private TextView troubleshootingButton;
    private TextView specificationButton;
    private TextView videoButton;
    private RelativeLayout clearStateLayout;
    private View favoriteButton;
    private TextView favoriteText;
    private TextView reloadButton;
    private TextView realPictureButton;
    private ImageView favoriteIcon;
    /**
     * productGroup stays null until the detail request succeeds. productDetail is the selected
     * product and stays null while none is picked; the document buttons test it through
     * ensureProductSelected.
     */
    private ProductGroupDetail productGroup;
    private ProductGroupDetail.ProductDetail productDetail;
    private LoadingWidget loadingWidget;
    private TopBarWidget topBar;
    /**
     * Holds the selection state for the loaded group. While the group is loaded it is also
     * registered in CalculateCache under the group id, and onDestroy resets and unregisters it.
     */
    private ProductGroupCalculate productCache;
    private View contentView;
    private View favoriteContainer;
    private ImageView favoriteImage;
    private View shareView;
    private View phoneView;
    private TextView cartText;
    private View storeView;
    private TextView storeNameText;
    private TextView storeAddressText;
    private float touchStartX = 0f;
    private float touchStartY = 0f;
    /**
     * One click handler for every view wired in bindListeners, dispatched by view id. Actions that
     * need a concrete product call ensureProductSelected first and return early after it prompts
     * for a selection.
     */
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.product_btn_collection:
                    // This id is the control that expands and collapses the document rows (held in
                    // favoriteButton), not the favourite toggle.
                    toggleExpandedDetails();
                    break;
                case R.id.lastnode_detail_clearstate_reload:
                    // Shows the loading state before asking for the clear-state value again;
                    // loadClearState and the loader response both bring the widget back to state
                    // 0.
                    loadingWidget.setLoadState(1);
                    loadClearState(productDetail.getProduct_code());
                    break;
                case R.id.backtotopview:
                    detailWebView.scrollTo(0, 0);
                    break;
                case R.id.store_view:
                    // Opens the store screen with the string kept in this view's tag.
                    StoreActivity.startWithDefaultRequest(ProductDetailActivity.this, false, (String) view.getTag());
                    break;
                case R.id.lastnode_detail_view3d_text:
                    if (!ensureProductSelected()) return;
                    Product3DDownLoadActivity.start(ProductDetailActivity.this, productDetail.getProduct_code());
                    break;
                case R.id.lastnode_detail_assembly_text:
                    if (!ensureProductSelected()) return;
                    openDocument(getString(R.string.text_assemblydocument), productDetail.getAssembly());
                    break;
                case R.id.lastnode_detail_video_text:
                    if (!ensureProductSelected()) return;
                    ProductVideoDownloadActivity.start(ProductDetailActivity.this, productDetail.getProduct_code());
                    break;
                case R.id.detail_btn_collection_head_right:
                    // The favourite container; toggleFavorite decides from its tag whether to add
                    // or drop the favourite.
                    toggleFavorite();
                    break;
                case R.id.product_btn_phone:
                    dialPhone("4000000000");
                    break;
                case R.id.lastnode_detail_instruction_text:
                    if (!ensureProductSelected()) return;
                    openDocument(getString(R.string.text_instruction), productDetail.getInstruction());
                    break;
                case R.id.lastnode_detail_specification_text:
                    if (!ensureProductSelected()) return;
                    ProductSpecificationDownloadActivity.start(ProductDetailActivity.this, productDetail.getProduct_code());
                    break;
                case R.id.lastnode_detail_video_360_icon:
                    Product3DActivity.start(ProductDetailActivity.this, String.valueOf(productGroup.getId()), productGroup.getView360(), productGroup.getViewcover());
                    break;
                case R.id.lastnode_detail_preassembly_text:
                    if (!ensureProductSelected()) return;
                    openDocument(getString(R.string.text_premountingdocument), productDetail.getPreassembly());
                    break;
                case R.id.lastnode_detail_realpicture_text:
                    // Works only when the screen was opened by group id; a start by product code
                    // leaves productGroupId null and the tap is ignored.
                    if (productGroupId == null) return;
                    RealPictureActivity.start(ProductDetailActivity.this, Integer.parseInt(productGroupId));
                    break;
                case R.id.product_btn_shopcart:
                    // The cart-labelled bottom button and the status/SKU text both open the
                    // product chooser, not the cart.
                    openChooser();
                    break;
                case R.id.textView8:
                    openChooser();
                    break;
                case R.id.product_btn_share:
                    shareProduct();
                    break;
                case R.id.lastnode_detail_technical_text:
                    CommonWebActivity.start(ProductDetailActivity.this, productGroup.getDetails().getTechnical(), getString(R.string.text_production_technology));
                    break;
                case R.id.lastnode_detail_troubleshooting_text:
                    if (!ensureProductSelected()) return;
                    openDocument(getString(R.string.text_troubleshootingguide), productDetail.getTroubleshooting());
                    break;
                case R.id.lastnode_detail_picture_text:
                    if (!ensureProductSelected()) return;
                    // Shows the selected product's vertical covers starting at the first picture,
                    // unlike a pager tap, which shows the group covers starting at the current
                    // page.
                    PicExpandActivity.start(ProductDetailActivity.this, productCache.getVerticalCovers(), 0);
                    break;
                case R.id.lastnode_detail_video_icon:
                    VideoActivity.start(ProductDetailActivity.this, productGroup.getVideo());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the screen for a product group; a null context or empty id does nothing. The id
     * becomes the group id of the detail request and the argument of the real-picture screen.
     */
    public static void startByGroupId(Context context, String productId) {
        if (context == null || TextUtils.isEmpty(productId)) {
            return;
        }
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("product_group_id", productId);
        context.startActivity(intent);
    }

    /**
     * Starts the screen for one product code; once the group loads, onGroupDetailLoaded preselects
     * the product with this code.
     */
    public static void startByProductCode(Context context, String productCode) {
        if (context == null || TextUtils.isEmpty(productCode)) {
            return;
        }
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("product_code", productCode);
        context.startActivity(intent);
    }

    /**
     * Adds or drops the selected product as a favourite. It needs a selected product and a
     * logged-in session, otherwise the login screen opens. A non-empty id in the favourite
     * container's tag goes to loadFavoriteByCode, which clears the icon before its request; an
     * empty tag sends the product code through loadProductFavorite instead.
     */
    private void toggleFavorite() {
        if (!ensureProductSelected()) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(this);
            return;
        }
        String favoriteId = (String) favoriteContainer.getTag();
        if (!TextUtils.isEmpty(favoriteId)) {
            loadFavoriteByCode(favoriteId);
        } else {
            loadProductFavorite(productDetail.getProduct_code());
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is needed
     * and nothing is dialled until the user confirms.
     */
    private void dialPhone(String number) {
        Intent intent = new Intent("android.intent.action.DIAL");
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * StoreUtil maps the status to a drawable id; zero or below means no icon, so the image is
     * cleared and made INVISIBLE, which keeps its space in the layout.
     */
    private void updateStatusImage(String status) {
        int iconRes = StoreUtil.getStoreTagIcon(status);
        if (iconRes <= 0) {
            emptyImage.setVisibility(View.INVISIBLE);
            emptyImage.setImageResource(0);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(iconRes);
        }
    }

    /**
     * With statuses the horizontal icon list shows and the single image hides; with none the
     * reverse. The adapter receives the list even when it is null or empty, so icons of an earlier
     * product do not stay on screen.
     */
    private void updateMultipleStatus(ArrayList multipleStatus) {
        if (multipleStatus == null || multipleStatus.size() == 0) {
            multipleStatusList.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            multipleStatusList.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        }
        adapter.setIcons(multipleStatus);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // Order matters: the handler must exist before anything can post a message, the extras
        // must be read before loadProductGroup builds its request from them, and initView must run
        // first because loadProductGroup drives the loading widget.
        initHandler();
        readIntentExtras();
        initView();
        loadProductGroup();
    }

    /**
     * Reads both possible ids. productCache is created here, before any response, because
     * onGroupDetailLoaded and onDestroy both use it.
     */
    private void readIntentExtras() {
        productGroupId = getIntent().getStringExtra("product_group_id");
        productCode = getIntent().getStringExtra("product_code");
        productCache = new ProductGroupCalculate();
        if (productCode != null) {
            new HashMap<String, String>().put("procuctCode", productCode);
            Axentapp.getInstance();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache key is worked out before the reset; if the group never loaded it is null and
        // is still passed to removeCalculate.
        String calculateKey = productGroup != null ? String.valueOf(productGroup.getId()) : null;
        if (productCache != null) {
            productCache.reset();
        }
        CalculateCache.getInstance().removeCalculate(calculateKey);
    }

    private void initView() {
        topBar = findViewById(R.id.topbar);
        topBar.setSubtitleRes(R.string.text_part_name).setSubtitleVisible(true);
        topBar.setLeftTextVisible(true);
        topBar.setMoreIcon(R.drawable.ic_share).setMoreIconVisible(true);
        topBar.setTopBarBtnClickListener(this);
        loadingWidget = findViewById(R.id.loadingwidget);
        // The upper panel (product info) and the lower panel (web introduction) are two
        // ProductElasticLayouts. Pulling up past the end of the upper one fires onLoadMore, which
        // ends the pull and animates to the lower panel; pulling down in the lower one fires
        // onRefresh and animates back.
        productPullLayout = findViewById(R.id.loadmoreview);
        productPullLayout.setOnRefreshListener(new ProductElasticLayout.RefreshListener() {
            @Override
            public void onRefresh(ProductElasticLayout pullableViewGroup) {
            }

            @Override
            public void onStateChanged(int state) {
                LogUtil.logInfo(TAG, "changeState: " + state);
                // States 0 and 3 set the hint under the upper panel to the pull-up and
                // release-to-view messages; other states leave it unchanged. pullHintText is
                // assigned only after this listener is registered, hence the null checks.
                switch (state) {
                    case 0:
                        if (pullHintText != null) {
                            pullHintText.setText(R.string.message_pullup_toview);
                        }
                        break;
                    case 3:
                        if (pullHintText != null) {
                            pullHintText.setText(R.string.message_release_toview);
                        }
                        break;
                }
            }

            @Override
            public void onLoadMore(ProductElasticLayout pullableViewGroup) {
                productPullLayout.finishRefresh();
                switchToDetailPanel();
            }
        });
        pullHintText = (TextView) findViewById(R.id.product_pullup_view).findViewById(R.id.pull_to_load_text);
        detailPullLayout = findViewById(R.id.downpullview);
        detailPullLayout.setOnRefreshListener(new ProductElasticLayout.RefreshListener() {
            @Override
            public void onRefresh(ProductElasticLayout pullableViewGroup) {
                detailPullLayout.finishLoad();
                switchToPullPanel();
            }

            @Override
            public void onLoadMore(ProductElasticLayout pullableViewGroup) {
            }

            @Override
            public void onStateChanged(int state) {
            }
        });
        detailWebView = findViewById(R.id.product_details_webView);
        detailWebView.setHorizontalScrollBarEnabled(false);
        // Appends the locale part to the user agent and enables JavaScript, which both the
        // injected script and the bridge named axentapp_android rely on.
        detailWebView.getSettings().setUserAgentString(LocaleUtil.appendUserAgent(detailWebView.getSettings().getUserAgentString()));
        detailWebView.getSettings().setJavaScriptEnabled(true);
        detailWebView.addJavascriptInterface(new JsInterface(), "axentapp_android");
        detailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs the asset script at every page start, so it is present on each page the
                // view loads, including navigations inside it.
                injectScript();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer instead of loading; returning true stops the WebView
                // from handling the URL itself.
                if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
                    IntentUtils.dialPhone(ProductDetailActivity.this, url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        detailWebView.setOnScrollChangeListener(new PullableWebView.ScrollListener() {
            @Override
            public void onScrollTop() {
                // The back-to-top button hides at the top, appears once scroll progress reaches
                // 0.45 and hides again below that. The visibility checks avoid redundant calls;
                // the comparison with 0 is the value of View.VISIBLE.
                if (backToTopView.getVisibility() == View.VISIBLE) {
                    backToTopView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollProgress(float progress) {
                if (progress >= 0.45f) {
                    if (backToTopView.getVisibility() != 0) {
                        backToTopView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (backToTopView.getVisibility() == View.VISIBLE) {
                        backToTopView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollBottom() {
            }
        });
        backToTopView = findViewById(R.id.backtotopview);
        storeView = findViewById(R.id.store_view);
        storeNameText = findViewById(R.id.store_name_text);
        storeAddressText = findViewById(R.id.store_address_text);
        // The store view starts hidden, and onGroupDetailLoaded hides it again.
        storeView.setVisibility(View.GONE);
        // initButtons and bindViews must run before bindListeners, which attaches the shared
        // listener to the fields they fill. bindViews ends with toggleExpandedDetails, which needs
        // every row view already found.
        initPicViews();
        bindViews();
        initButtons();
        bindListeners();
    }

    private void initButtons() {
        contentView = findViewById(R.id.content_layout);
        favoriteContainer = findViewById(R.id.detail_btn_collection_head_right);
        favoriteImage = findViewById(R.id.detail_btn_collection_head_right_image);
        shareView = findViewById(R.id.product_btn_share);
        phoneView = findViewById(R.id.product_btn_phone);
        cartText = findViewById(R.id.product_btn_shopcart);
        // Outside the China region the phone button becomes INVISIBLE, so it keeps its place in
        // the bottom bar.
        if (!LocaleUtil.isChinaRegion()) {
            phoneView.setVisibility(View.INVISIBLE);
        }
        // Starts with the outline icon and an empty tag, meaning no favourite is known until
        // loadProductStatus answers.
        updateFavoriteIcon(null);
    }

    /**
     * The tag written here is what toggleFavorite reads. An empty or null id shows the outline
     * icon ic_f_fav; any other id shows ic_fav.
     */
    private void updateFavoriteIcon(String favoriteId) {
        if (TextUtils.isEmpty(favoriteId)) {
            favoriteImage.setImageResource(R.drawable.ic_f_fav);
        } else {
            favoriteImage.setImageResource(R.drawable.ic_fav);
        }
        favoriteContainer.setTag(favoriteId);
    }

    private void initPicViews() {
        picPager = findViewById(R.id.picviewpager);
        emptyImage = findViewById(R.id.empty_image);
        multipleStatusList = findViewById(R.id.multiplestatus_list);
        adapter = new StatusIconAdapter(this);
        multipleStatusList.setAdapter(adapter);
        nameText = findViewById(R.id.textView9);
        abcTypeIcon = findViewById(R.id.textView6);
        videoIcon = findViewById(R.id.lastnode_detail_video_icon);
        view360Icon = findViewById(R.id.lastnode_detail_video_360_icon);
        picPager.setPagerItemBgColor("#ffffff");
        picPager.setPointer_margin_bottom(ScreenUtils.dpToPx(getApplicationContext(), 55.0f));
        picPager.setUIStyle(1);
        // Pager height follows a 375:500 width-to-height ratio in integer math; a 1080 px wide
        // screen gives 1080 * 500 / 375 = 1440 px. The header layout gets the same size, which
        // requires its parent params to be LinearLayout params.
        int screenWidth = ScreenUtils.getScreenWidth(getApplicationContext());
        int height = (screenWidth * 500) / 375;
        picPager.setPagerSize(screenWidth, height);
        RelativeLayout layout = findViewById(R.id.lastnode_logiinfo_head);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = height;
        layout.setLayoutParams(layoutParams);
    }

    private void injectScript() {
        // A missing or empty asset means nothing is injected; otherwise the script is prefixed
        // with javascript: and loaded, so it runs inside the current page.
        String script = FileSystemUtils.readAsset("inject.js");
        if (TextUtils.isEmpty(script)) {
            return;
        }
        StringBuilder js = new StringBuilder();
        js.append("javascript:");
        js.append(script);
        detailWebView.loadUrl(js.toString());
    }

    private void bindViews() {
        priceText = findViewById(R.id.product_info_price);
        statusText = findViewById(R.id.textView8);
        technicalButton = findViewById(R.id.lastnode_detail_technical_text);
        pictureButton = findViewById(R.id.lastnode_detail_picture_text);
        preassemblyButton = findViewById(R.id.lastnode_detail_preassembly_text);
        view3dButton = findViewById(R.id.lastnode_detail_view3d_text);
        assemblyButton = findViewById(R.id.lastnode_detail_assembly_text);
        instructionButton = findViewById(R.id.lastnode_detail_instruction_text);
        troubleshootingButton = findViewById(R.id.lastnode_detail_troubleshooting_text);
        specificationButton = findViewById(R.id.lastnode_detail_specification_text);
        videoButton = findViewById(R.id.lastnode_detail_video_text);
        realPictureButton = findViewById(R.id.lastnode_detail_realpicture_text);
        clearStateLayout = findViewById(R.id.layout_shilv);
        clearStateText = findViewById(R.id.txt_shilv);
        reloadButton = findViewById(R.id.lastnode_detail_clearstate_reload);
        priceDivider = findViewById(R.id.product_info_px);
        pictureDivider = findViewById(R.id.lastnode_logiinfo_pannel_px);
        pictureRow = findViewById(R.id.pictureline);
        preassemblyRow = findViewById(R.id.preassemblyline);
        view3dRow = findViewById(R.id.view3dline);
        assemblyRow = findViewById(R.id.assemblyline);
        instructionRow = findViewById(R.id.instructionline);
        troubleshootingRow = findViewById(R.id.tsgline);
        specificationRow = findViewById(R.id.specificationline);
        videoRow = findViewById(R.id.videoline);
        realPictureRow = findViewById(R.id.realpicline);
        favoriteButton = findViewById(R.id.product_btn_collection);
        favoriteText = findViewById(R.id.product_btn_collection_text);
        favoriteIcon = findViewById(R.id.product_btn_collection_icon);
        // First call: the tag is still null, so the collapsed layout is applied and false is
        // stored.
        toggleExpandedDetails();
    }

    // The button's tag holds the current expanded state; each call flips it.
    private void toggleExpandedDetails() {
        Object value = favoriteButton.getTag();
        // Traced: a null tag or true leads to the collapsed branch and stores false; false leads
        // to the expanded branch and stores true. bindProductDetail also calls this, so choosing a
        // product flips the panel from whatever state it was in.
        boolean isExpanded = value != null && value instanceof Boolean && !(Boolean) value;
        if (isExpanded) {
            // In the EU region the expanded list hides the technical button, its divider and the
            // troubleshooting row, and hides the preassembly row when enabled; other rows appear
            // only when their button is enabled. Disabled rows keep the GONE set by the collapsed
            // branch.
            if (LocaleUtil.isEuRegion()) {
                pictureDivider.setVisibility(View.GONE);
                technicalButton.setVisibility(View.GONE);
                if (pictureButton.isEnabled()) {
                    pictureRow.setVisibility(View.VISIBLE);
                    pictureButton.setVisibility(View.VISIBLE);
                }
                if (preassemblyButton.isEnabled()) {
                    preassemblyRow.setVisibility(View.GONE);
                    preassemblyButton.setVisibility(View.GONE);
                }
                if (view3dButton.isEnabled()) {
                    view3dRow.setVisibility(View.VISIBLE);
                    view3dButton.setVisibility(View.VISIBLE);
                }
                if (assemblyButton.isEnabled()) {
                    assemblyRow.setVisibility(View.VISIBLE);
                    assemblyButton.setVisibility(View.VISIBLE);
                }
                if (videoButton.isEnabled()) {
                    videoRow.setVisibility(View.VISIBLE);
                    videoButton.setVisibility(View.VISIBLE);
                }
                if (instructionButton.isEnabled()) {
                    instructionRow.setVisibility(View.VISIBLE);
                    instructionButton.setVisibility(View.VISIBLE);
                }
                troubleshootingRow.setVisibility(View.GONE);
                troubleshootingButton.setVisibility(View.GONE);
                if (specificationButton.isEnabled()) {
                    specificationRow.setVisibility(View.VISIBLE);
                    specificationButton.setVisibility(View.VISIBLE);
                }
            } else {
                // Outside the EU each row appears only when its button is enabled; a disabled row
                // keeps whatever visibility the collapsed branch gave it.
                if (technicalButton.isEnabled()) {
                    pictureDivider.setVisibility(View.VISIBLE);
                    technicalButton.setVisibility(View.VISIBLE);
                }
                if (pictureButton.isEnabled()) {
                    pictureRow.setVisibility(View.VISIBLE);
                    pictureButton.setVisibility(View.VISIBLE);
                }
                if (preassemblyButton.isEnabled()) {
                    preassemblyRow.setVisibility(View.VISIBLE);
                    preassemblyButton.setVisibility(View.VISIBLE);
                }
                if (view3dButton.isEnabled()) {
                    view3dRow.setVisibility(View.VISIBLE);
                    view3dButton.setVisibility(View.VISIBLE);
                }
                if (assemblyButton.isEnabled()) {
                    assemblyRow.setVisibility(View.VISIBLE);
                    assemblyButton.setVisibility(View.VISIBLE);
                }
                if (videoButton.isEnabled()) {
                    videoRow.setVisibility(View.VISIBLE);
                    videoButton.setVisibility(View.VISIBLE);
                }
                if (instructionButton.isEnabled()) {
                    instructionRow.setVisibility(View.VISIBLE);
                    instructionButton.setVisibility(View.VISIBLE);
                }
                if (troubleshootingButton.isEnabled()) {
                    troubleshootingRow.setVisibility(View.VISIBLE);
                    troubleshootingButton.setVisibility(View.VISIBLE);
                }
                if (specificationButton.isEnabled()) {
                    specificationRow.setVisibility(View.VISIBLE);
                    specificationButton.setVisibility(View.VISIBLE);
                }
            }
            favoriteText.setText(R.string.text_pack_up);
            favoriteIcon.setImageResource(R.drawable.ic_up_cir);
        } else if (LocaleUtil.isEuRegion()) {
            pictureDivider.setVisibility(View.GONE);
            technicalButton.setVisibility(View.GONE);
            pictureRow.setVisibility(View.VISIBLE);
            pictureButton.setVisibility(View.VISIBLE);
            preassemblyRow.setVisibility(View.GONE);
            preassemblyButton.setVisibility(View.GONE);
            view3dRow.setVisibility(View.GONE);
            view3dButton.setVisibility(View.GONE);
            assemblyRow.setVisibility(View.GONE);
            assemblyButton.setVisibility(View.GONE);
            videoRow.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
            instructionRow.setVisibility(View.GONE);
            instructionButton.setVisibility(View.GONE);
            troubleshootingRow.setVisibility(View.GONE);
            troubleshootingButton.setVisibility(View.GONE);
            specificationRow.setVisibility(View.GONE);
            specificationButton.setVisibility(View.GONE);
            favoriteText.setText(R.string.text_view_details);
            favoriteIcon.setImageResource(R.drawable.ic_dowm_cir);
        } else {
            pictureDivider.setVisibility(View.VISIBLE);
            technicalButton.setVisibility(View.VISIBLE);
            pictureRow.setVisibility(View.GONE);
            pictureButton.setVisibility(View.GONE);
            preassemblyRow.setVisibility(View.GONE);
            preassemblyButton.setVisibility(View.GONE);
            view3dRow.setVisibility(View.GONE);
            view3dButton.setVisibility(View.GONE);
            assemblyRow.setVisibility(View.GONE);
            assemblyButton.setVisibility(View.GONE);
            videoRow.setVisibility(View.GONE);
            videoButton.setVisibility(View.GONE);
            instructionRow.setVisibility(View.GONE);
            instructionButton.setVisibility(View.GONE);
            troubleshootingRow.setVisibility(View.GONE);
            troubleshootingButton.setVisibility(View.GONE);
            specificationRow.setVisibility(View.GONE);
            specificationButton.setVisibility(View.GONE);
            favoriteText.setText(R.string.text_view_details);
            favoriteIcon.setImageResource(R.drawable.ic_dowm_cir);
        }
        favoriteButton.setTag(isExpanded);
    }

    private void bindListeners() {
        // Reload from the loading widget repeats the whole group request.
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                loadProductGroup();
            }
        });
        favoriteContainer.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        phoneView.setOnClickListener(clickListener);
        cartText.setOnClickListener(clickListener);
        videoIcon.setOnClickListener(clickListener);
        view360Icon.setOnClickListener(clickListener);
        statusText.setOnClickListener(clickListener);
        technicalButton.setOnClickListener(clickListener);
        pictureButton.setOnClickListener(clickListener);
        preassemblyButton.setOnClickListener(clickListener);
        view3dButton.setOnClickListener(clickListener);
        assemblyButton.setOnClickListener(clickListener);
        videoButton.setOnClickListener(clickListener);
        instructionButton.setOnClickListener(clickListener);
        realPictureButton.setOnClickListener(clickListener);
        troubleshootingButton.setOnClickListener(clickListener);
        specificationButton.setOnClickListener(clickListener);
        reloadButton.setOnClickListener(clickListener);
        backToTopView.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        storeView.setOnClickListener(clickListener);
        // A pager tap opens the full-screen gallery of the group covers at the current page;
        // before the group loads it is ignored.
        picPager.setPagerClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productGroup == null) return;
                int index = picPager.getCurSelectPagerPosition();
                PicExpandActivity.start(ProductDetailActivity.this, productGroup.getCovers(), index);
            }
        });
    }

    /**
     * Without network the widget goes to state 2 and no request starts; otherwise state 1 and the
     * detail loader. initLoader reuses an existing loader with the same id and ignores the new
     * bundle, which is why handleLoaderResult destroys each loader after its result.
     */
    private void loadProductGroup() {
        if (!NetworkUtils.isNetworkAvailable()) {
            loadingWidget.setLoadState(2);
            return;
        }
        loadingWidget.setLoadState(1);
        Bundle bundle = new Bundle();
        HashMap<String, Object> params = RequestParams.buildProductGroupProduct(productGroupId, productCode);
        bundle.putSerializable("loader_parameter", params);
        getSupportLoaderManager().initLoader(LOADER_ID_DETAIL, bundle, this);
    }

    /**
     * An empty id does nothing and no network only shows a toast. Otherwise the icon and tag are
     * cleared before the request; if it fails, handleLoaderResult asks for the status again so the
     * icon matches the server.
     */
    private void loadFavoriteByCode(String favoriteId) {
        if (TextUtils.isEmpty(favoriteId)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.unfound_network);
            return;
        }
        updateFavoriteIcon(null);
        Bundle bundle = new Bundle();
        HashMap<String, Object> params = RequestParams.buildFavoriteIdParams(favoriteId);
        bundle.putSerializable("loader_parameter", params);
        getSupportLoaderManager().initLoader(LOADER_ID_FAV_CHECK, bundle, this);
    }

    /**
     * Sends the product code; handleFavStatusResponse takes the answer and stores the first
     * returned item id as the favourite id.
     */
    private void loadProductFavorite(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.unfound_network);
            return;
        }
        Bundle bundle = new Bundle();
        HashMap<String, Object> params = RequestParams.buildProductCode(productCode);
        bundle.putSerializable("loader_parameter", params);
        getSupportLoaderManager().initLoader(LOADER_ID_FAV_ADD, bundle, this);
    }

    /**
     * Returns silently without a code, a login or network, leaving the icon as it is. The answer
     * reaches handleStatusByProductResponse, which sets the favourite id.
     */
    private void loadProductStatus(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        Bundle bundle = new Bundle();
        HashMap<String, Object> params = RequestParams.buildProductCode(productCode);
        bundle.putSerializable("loader_parameter", params);
        getSupportLoaderManager().initLoader(LOADER_ID_STATUS, bundle, this);
    }

    /**
     * Without login or network the widget is put back to state 0, so the loading state set by the
     * reload button does not stay on screen.
     */
    private void loadClearState(String productCode) {
        if (TextUtils.isEmpty(productCode)) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            loadingWidget.setLoadState(0);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            loadingWidget.setLoadState(0);
            return;
        }
        Bundle bundle = new Bundle();
        HashMap<String, Object> params = RequestParams.buildProductSku(productCode);
        bundle.putSerializable("loader_parameter", params);
        getSupportLoaderManager().initLoader(LOADER_ID_CLEAR_STATE, bundle, this);
    }

    /**
     * Chooses the PDF viewer or the web view from the extension of the part before any query. For
     * "files/guide.pdf?v=2" the "?" is at index 15, the path is "files/guide.pdf", so the PDF
     * viewer opens. Only ".pdf" or ".PDF" match, so ".Pdf" opens the web view, and a "?" at index
     * 0 falls to the branch that tests the whole string.
     */
    private void openDocument(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int index = url.indexOf("?");
        if (index > 0) {
            String path = url.substring(0, index);
            if (path.endsWith(".pdf") || path.endsWith(".PDF")) {
                PDFActivity.start(this, title, url);
            } else {
                CommonWebActivity.startShareable(this, url, title);
            }
        } else {
            if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
                PDFActivity.start(this, title, url);
            } else {
                CommonWebActivity.startShareable(this, url, title);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == LOADER_ID_DETAIL) {
            HashMap<String, Object> params = (HashMap<String, Object>) args.getSerializable("loader_parameter");
            loader = new ApiLoader(this, params);
        } else if (id == LOADER_ID_STATUS) {
            HashMap<String, Object> params = (HashMap<String, Object>) args.getSerializable("loader_parameter");
            loader = new ApiLoader(this, params);
        } else if (id == LOADER_ID_FAV_ADD) {
            HashMap<String, Object> params = (HashMap<String, Object>) args.getSerializable("loader_parameter");
            loader = new ApiLoader(this, params);
        } else if (id == LOADER_ID_FAV_CHECK) {
            HashMap<String, Object> params = (HashMap<String, Object>) args.getSerializable("loader_parameter");
            loader = new ApiLoader(this, params);
        } else if (id == LOADER_ID_CLEAR_STATE) {
            HashMap<String, Object> params = (HashMap<String, Object>) args.getSerializable("loader_parameter");
            loader = new ApiLoader(this, params);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The result is cast to LoaderResult and routed by loader id in handleLoaderResult.
        handleLoaderResult(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onShoppingCartClick() {
        gotoShoppingCart();
    }

    private void onGroupDetailLoaded(LoaderResult result) {
        LogUtil.logInfo(TAG, "data:" + result.data);
        LogUtil.logInfo(TAG, "data2:" + result.data);
        // Null data or any type other than ProductGroupDetail puts the widget in state 2, the same
        // state loadProductGroup uses when there is no network, and nothing else changes.
        if (result.data == null || !(result.data instanceof ProductGroupDetail)) {
            loadingWidget.setLoadState(2);
            return;
        }
        loadingWidget.setLoadState(0);
        productGroup = (ProductGroupDetail) result.data;
        productCache.setProductGroupDetail(productGroup);
        // Preselects only when the screen was opened by product code; otherwise the cache's own
        // selection is bound, and a null selection shows the "select product" state.
        if (!TextUtils.isEmpty(productCode)) {
            productCache.selectProductByCode(productCode);
        }
        hideStoreView();
        // Registers the cache under the group id, the same string openChooser passes on and
        // onDestroy removes.
        CalculateCache.getInstance().saveCalculate(String.valueOf(productGroup.getId()), productCache);
        bindProductDetail(productCache.getSelectedProduct());
        contentView.setVisibility(View.VISIBLE);
        loadIntroduction();
    }

    private void hideStoreView() {
        storeView.setVisibility(View.GONE);
    }

    private void loadIntroduction() {
        // The introduction URL loads in the lower panel; injectScript runs again when that page
        // starts.
        detailWebView.loadUrl(productGroup.getIntroduction());
    }

    /**
     * Returns whether a product is selected. If not, it shows a toast and 150 ms later posts
     * MSG_ACTION_SELECT_PRODUCT, which handleMessage2 turns into openChooser.
     */
    private boolean ensureProductSelected() {
        if (productDetail == null) {
            ToastUtil.show(this, R.string.text_please_select_product);
            sendEmptyMessageDelayed(MSG_ACTION_SELECT_PRODUCT, 150);
            return false;
        }
        return true;
    }

    /**
     * Stores the selection and redraws everything from it. Favourite status is asked for only with
     * a product; the status icons come from the product when there is one, otherwise from the
     * group.
     */
    private void bindProductDetail(ProductGroupDetail.ProductDetail productDetail) {
        this.productDetail = productDetail;
        if (productDetail != null) {
            loadProductStatus(productDetail.getProduct_code());
        }

        updateStatusImage(productDetail == null ? productGroup.getStatus() : productDetail.getStatus());
        updateMultipleStatus(productDetail == null ? productGroup.getMultipleStatus() : productDetail.getMultipleStatus());
        // The technical button depends on the group's technical URL. The 360 icon shows when
        // either the 360 view or its cover is set, the video icon when the group has a video.
        if (TextUtils.isEmpty(productGroup.getDetails().getTechnical())) {
            technicalButton.setEnabled(false);
        } else {
            technicalButton.setEnabled(true);
        }
        if (TextUtils.isEmpty(productGroup.getVideo())) {
            videoIcon.setVisibility(View.GONE);
        } else {
            videoIcon.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(productGroup.getView360()) && TextUtils.isEmpty(productGroup.getViewcover())) {
            view360Icon.setVisibility(View.GONE);
        } else {
            view360Icon.setVisibility(View.VISIBLE);
        }

        picPager.setPagerData(productGroup.getCovers());
        nameText.setText(productGroup.getName());

        // The promotion layout is used when any product in the group has a promotional or daily
        // selling price, even if the selected one has neither.
        boolean hasDiscount = hasPromotionPrice(productGroup);
        String price = "";
        if (hasDiscount) {
            if (this.productDetail == null) {
                price = getString(R.string.text_item_price) + " ";
                // With symbol "¥", min "99" and max "199" this gives the item-price label, a space
                // and "¥99-¥199"; an empty max or one equal to min leaves just "¥99".
                price += (productGroup.getCurrencySymbol() + productGroup.getMinPrice());
                if (!TextUtils.isEmpty(productGroup.getMaxPrice()) && !productGroup.getMaxPrice().equals(productGroup.getMinPrice())) {
                    price += ("-" + productGroup.getCurrencySymbol() + productGroup.getMaxPrice());
                }
                priceText.setTextSize(14f);
            } else {
                // Falls back to "¥" when the group has no symbol. The daily price line comes first
                // and the promotional price is added on a new line; if both are null the string
                // stays empty and the price row hides.
                String sign = !TextUtils.isEmpty(productGroup.getCurrencySymbol()) ? productGroup.getCurrencySymbol() : "¥";
                if (productCache.getSelectedProduct().getDailySellingPrice() != null) {
                    price = getString(R.string.text_item_price) + " " + sign + productCache.getSelectedProduct().getDailySellingPrice();
                }
                if (productCache.getSelectedProduct().getPromotionalPrice() != null) {
                    price += ("\n" + getString(R.string.text_discount_price) + " " + sign  + productCache.getSelectedProduct().getPromotionalPrice());
                }
                priceText.setTextSize(14f);
            }
        } else {
            // Without a promotion nothing is shown unless the group has a min price. The symbol
            // goes first only when non-empty; then a range as above, or the selected product's own
            // price, so symbol "¥" and price "120" give "¥120".
            if (!TextUtils.isEmpty(productGroup.getMinPrice())) {
                if (!TextUtils.isEmpty(productGroup.getCurrencySymbol())) {
                    price += productGroup.getCurrencySymbol();
                }
                if (this.productDetail == null) {
                    price += productGroup.getMinPrice();
                    if (!TextUtils.isEmpty(productGroup.getMaxPrice()) && !productGroup.getMaxPrice().equals(productGroup.getMinPrice())) {
                        price += ("-" + productGroup.getCurrencySymbol() + productGroup.getMaxPrice());
                    }
                } else {
                    price += this.productDetail.getPrice();
                }
            }
        }
        // An empty string hides both the price text and its divider.
        if (TextUtils.isEmpty(price)) {
            priceText.setVisibility(View.GONE);
            priceDivider.setVisibility(View.GONE);
        } else {
            priceText.setVisibility(View.VISIBLE);
            priceDivider.setVisibility(View.VISIBLE);
        }
        priceText.setText(price);

        // With no selection every document button is enabled, so a tap reaches
        // ensureProductSelected and prompts for a product; the clear-state row is hidden.
        if (productDetail == null) {
            statusText.setText(R.string.text_select_product);
            statusText.setTextColor(getResources().getColor(R.color.red));
            clearStateLayout.setVisibility(View.GONE);
            pictureButton.setEnabled(true);
            preassemblyButton.setEnabled(true);
            view3dButton.setEnabled(true);
            assemblyButton.setEnabled(true);
            videoButton.setEnabled(true);
            instructionButton.setEnabled(true);
            troubleshootingButton.setEnabled(true);
            specificationButton.setEnabled(true);
            // contains is tested for "A", then "B", then "C", so "AB" shows the A icon; a value
            // holding none of them leaves the icon visible with its previous image.
            if (productGroup.getAbc_type() != null) {
                abcTypeIcon.setVisibility(View.VISIBLE);
                if (productGroup.getAbc_type().contains("A")) {
                    abcTypeIcon.setImageResource(LocaleUtil.isChinese() ? R.drawable.ic_a_en : R.drawable.ic_a);
                } else if (productGroup.getAbc_type().contains("B")) {
                    abcTypeIcon.setImageResource(LocaleUtil.isChinese() ? R.drawable.ic_b_en : R.drawable.ic_b);
                } else if (productGroup.getAbc_type().contains("C")) {
                    abcTypeIcon.setImageResource(LocaleUtil.isChinese() ? R.drawable.ic_c_en : R.drawable.ic_c);
                }
            } else {
                abcTypeIcon.setVisibility(View.GONE);
            }
        } else {
            // The status text becomes the SKU prefix followed by the label the cache gives for the
            // selection.
            statusText.setText(getString(R.string.text_sku) + productCache.getSelectedProductLabel());
            statusText.setTextColor(getResources().getColor(R.color.black));
            String clearState = productCache.getSelectedProduct().getProductClearState();
            // Only the exact value "is_product_clear" shows the clear-state row and requests its
            // value; otherwise this branch leaves the row's visibility unchanged.
            if (clearState != null && clearState.equals("is_product_clear")) {
                clearStateLayout.setVisibility(View.VISIBLE);
                loadClearState(productCache.getSelectedProduct().getProduct_code());
            }
            // Each document button is enabled only when the selected product has that resource.
            // toggleExpandedDetails then re-applies the rows with the new flags, flipping the
            // expanded state as it does so.
            pictureButton.setEnabled(productCache.hasVerticalCovers());
            preassemblyButton.setEnabled(!TextUtils.isEmpty(productDetail.getPreassembly()));
            view3dButton.setEnabled(productDetail.isValue3dmodel());
            assemblyButton.setEnabled(!TextUtils.isEmpty(productDetail.getAssembly()));
            videoButton.setEnabled(productDetail.isVideo());
            instructionButton.setEnabled(!TextUtils.isEmpty(productDetail.getInstruction()));
            troubleshootingButton.setEnabled(!TextUtils.isEmpty(productDetail.getTroubleshooting()));
            specificationButton.setEnabled(productDetail.isSpecification());
            toggleExpandedDetails();
            if (productDetail.getAbc_type() != null) {
                abcTypeIcon.setVisibility(View.VISIBLE);
                if (productDetail.getAbc_type().contains("A")) {
                    abcTypeIcon.setImageResource(LocaleUtil.isChinese() ? R.drawable.ic_a_en : R.drawable.ic_a);
                } else if (productDetail.getAbc_type().contains("B")) {
                    abcTypeIcon.setImageResource(LocaleUtil.isChinese() ? R.drawable.ic_b_en : R.drawable.ic_b);
                } else if (productDetail.getAbc_type().contains("C")) {
                    abcTypeIcon.setImageResource(LocaleUtil.isChinese() ? R.drawable.ic_c_en : R.drawable.ic_c);
                }
            } else {
                abcTypeIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true as soon as any product in the group had a non-empty promotional or daily
     * selling price; the loop still scans them all. A null group gives false.
     */
    private boolean hasPromotionPrice(ProductGroupDetail productGroup) {
        if (productGroup == null) {
            return false;
        }
        boolean promotion = false;
        for (ProductGroupDetail.ProductDetail product : productGroup.getDetails().getProducts()) {
            if (!TextUtils.isEmpty(product.getPromotionalPrice()) || !TextUtils.isEmpty(product.getDailySellingPrice())) {
                promotion = true;
            }
        }
        return promotion;
    }

    private void handleFavStatusResponse(LoaderResult result) {
        String favoriteId = null;
        // Only result status 1 with at least one item counts. The first item's id becomes the stored
        // favourite id; any other outcome clears it.
        if (result.status == 1) {
            List<UserFavoriteProductBean.ItemsBean> items = (List<UserFavoriteProductBean.ItemsBean>) (result.data);
            if (items != null && items.size() > 0) {
                favoriteId = String.valueOf(items.get(0).getId());
            }
        }
        // The toast reports success whenever a favourite id was obtained and failure otherwise;
        // the icon and tag then follow that id.
        if (!TextUtils.isEmpty(favoriteId)) {
            ToastUtil.show(this, R.string.collect_success);
        } else {
            ToastUtil.show(this, R.string.collect_failure);
        }
        updateFavoriteIcon(favoriteId);
    }

    /**
     * Answers the status request made by loadProductStatus.
     */
    private void handleStatusByProductResponse(LoaderResult result) {
        String status = null;
        if (result.status == 1) {
            // On result status 1 the returned string becomes the favourite id; anything else clears
            // it.
            status = (String) result.data;
        }
        updateFavoriteIcon(status);
    }

    /**
     * Removes every ".000" before showing the value, so "12.000" shows as "12" and "3.5" is
     * unchanged; the widget then leaves the loading state.
     */
    private void handleClearStateResponse(LoaderResult result) {
        String str = result.data.toString();
        clearStateText.setText(str.replace(".000", ""));
        loadingWidget.setLoadState(0);
    }

    /**
     * Both animations last 300 ms. The lower panel slides in from its own height below to 0 while
     * the upper panel slides up by its height; the lower panel is made visible when the outgoing
     * animation starts and the upper one INVISIBLE when it ends. Heights are read at call time.
     */
    private void switchToDetailPanel() {
        TranslateAnimation downIn = AnimationUtil.createTranslateAnimation(0f, 0f, detailPullLayout.getHeight(), 0f, 300);
        detailPullLayout.startAnimation(downIn);
        TranslateAnimation upOut = AnimationUtil.createTranslateAnimation(0f, 0f, 0f, -productPullLayout.getHeight(), 300);
        upOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                detailPullLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                productPullLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        productPullLayout.startAnimation(upOut);
    }

    /**
     * Mirror of switchToDetailPanel: the upper panel slides back down from above while the lower
     * panel slides down out of view and becomes INVISIBLE at the end.
     */
    private void switchToPullPanel() {
        TranslateAnimation upIn = AnimationUtil.createTranslateAnimation(0f, 0f, -productPullLayout.getHeight(), 0f, 300);
        productPullLayout.startAnimation(upIn);
        TranslateAnimation downOut = AnimationUtil.createTranslateAnimation(0f, 0f, 0f, detailPullLayout.getHeight(), 300);
        downOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                productPullLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                detailPullLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        detailPullLayout.startAnimation(downOut);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the selection from the shared cache. A null selection changes nothing; the screen
        // is redrawn only when the selection is a different object from productDetail, so picking
        // the same product again does not re-request its status or flip the panel.
        if (requestCode == REQUEST_CODE_SELECT_PRODUCT) {
            ProductGroupDetail.ProductDetail product = productCache.getSelectedProduct();
            if (product == null) return;
            if (product != productDetail) {
                bindProductDetail(product);
                new HashMap<String, String>().put("procuctCode", product.getProduct_code());
                Axentapp.getInstance();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge on every resume, including returns from the chooser or the
        // cart.
        updateCartBadge();
    }

    @Override
    protected void handleMessage2(Message msg) {
        // Runs on the handler. MSG_OPEN_SCHEME hands the page's string to SchemeDispatcher, and
        // MSG_SHOW_TOP_IMG opens the gallery with the image array at index arg1.
        switch (msg.what) {
            case MSG_ACTION_SELECT_PRODUCT:
                openChooser();
                break;
            case MSG_OPEN_SCHEME:
                String scheme = (String) msg.obj;
                SchemeDispatcher.dispatch(this, scheme);
                break;
            case MSG_SHOW_TOP_IMG:
                String[] source = (String[]) msg.obj;
                PicExpandActivity.start(this, source, msg.arg1);
                break;
        }
    }

    private class JsInterface {
        @JavascriptInterface
        public void invokeScheme(String scheme) {
            Message m = Message.obtain();
            m.what = MSG_OPEN_SCHEME;
            m.obj = scheme;
            sendMessageDelayed(m, 0);
        }

        @JavascriptInterface
        public void showGallery(String[] images, int index) {
            // A null or empty image array is ignored; the index is passed on without a range check
            // here.
            if (images == null || images.length == 0) return;
            Message m = Message.obtain();
            m.what = MSG_SHOW_TOP_IMG;
            m.arg1 = index;
            m.obj = images;
            sendMessageDelayed(m, 0);
        }
    }

    /**
     * Shares the selected product's title, cover, URL and description, or the group's when nothing
     * is selected; with neither loaded it does nothing.
     */
    private void shareProduct() {
        if (productGroup == null && productDetail == null) {
            return;
        }
        String title, url, icon, desc;
        if (productDetail != null) {
            title = productDetail.getName();
            icon = productDetail.getSharedCover();
            url = productDetail.getSharedURL();
            desc = productDetail.getSharedDescription();
        } else {
            title = productGroup.getName();
            icon = productGroup.getSharedCover();
            url = productGroup.getSharedURL();
            desc = productGroup.getSharedDescription();
        }
        ShareActivity.launch(this, title, icon, url, desc);
    }

    /**
     * Before the group loads this does nothing; afterwards the chooser gets the group id, the key
     * under which productCache was saved in CalculateCache.
     */
    private void openChooser() {
        if (productGroup == null) return;
        ProductChooseActivity.start(this, String.valueOf(productGroup.getId()));
    }

    /**
     * Routes each result by loader id: detail, favourite status, adding a favourite, the request
     * started by loadFavoriteByCode, and the clear-state value.
     */
    public void handleLoaderResult(Loader loader, LoaderResult result) {
        LogUtil.logInfo(TAG, "data:" + loader.getId());
        if (loader.getId() == LOADER_ID_DETAIL) {
            onGroupDetailLoaded(result);
        } else if (loader.getId() == LOADER_ID_STATUS) {
            handleStatusByProductResponse(result);
        } else if (loader.getId() == LOADER_ID_FAV_ADD) {
            handleFavStatusResponse(result);
        } else if (loader.getId() == LOADER_ID_FAV_CHECK) {
            // A failed removal re-reads the favourite status so the icon matches the server again.
            if (result.status != 1) {
                ToastUtil.show(this, R.string.message_api_request_error);
                loadProductStatus(productDetail.getProduct_code());
            }
        } else if (loader.getId() == LOADER_ID_CLEAR_STATE) {
            Log.d("xx", "result=" + result.data);
            // Null data only ends the loading state, leaving the clear-state text as it was.
            if (result.data == null) {
                loadingWidget.setLoadState(0);
            } else {
                handleClearStateResponse(result);
            }
        }
        // Destroying the loader lets the next initLoader with this id build a new loader from its
        // new bundle; a kept loader would be reused, and its old result could be delivered again.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }
}
