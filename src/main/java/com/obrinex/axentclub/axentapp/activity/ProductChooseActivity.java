/*
 * Shows a bottom sheet for picking one product from a product group, setting its quantity and
 * choosing accessories, then sends the choice to the cart through a network loader. The group
 * calculation object comes from a shared cache, keyed by the id in the launching intent. It is the
 * one piece of state that the diff view, both accessory views and this screen all read and write.
 * onCreate loads the group, binds the views, refreshes every section, then posts message 201 after
 * 200 ms to slide the sheet in. Network work runs as loaders 15, 27 and 61, whose results are
 * routed in handleLoadFinished, and user-driven closing goes through the exit animation.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.AccessoryCategoryInfo;
import com.obrinex.axentclub.axentapp.bean.ProductAccessoryBean;
import com.obrinex.axentclub.axentapp.bean.ProductGroupDetail;
import com.obrinex.axentclub.axentapp.widget.CategoryAccessoryView;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.ProductAccessoryView;
import com.obrinex.axentclub.axentapp.widget.ProductDiffView;

import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.productgroup.CalculateCache;
import app.productgroup.ProductGroupCalculate;
import app.util.AnimationUtil;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.util.UserSession;

import java.util.HashMap;
import java.util.List;

/**
 * 产品选择
 */
public class ProductChooseActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    //loading
    private LoadingWidget loadingWidget;
    //产品
    private ProductGroupCalculate productGroup;
    //退出动画中
    private boolean exiting = false;
    //背景
    private View overlayView;
    //底部弹框
    private View bottomPanel;
    //关闭
    private ImageView closeButton;
    //产品名称
    private TextView productName;
    //副标题
    private TextView productSubtitle;
    //价格
    private TextView priceText;
    /**
     * Shows the clearance count returned by loader 61, prefixed with a resource label, and is
     * filled only when the selected product carries the clearance marker.
     */
    private TextView clearCountText;
    //图片
    private ImageView productImage;
    //取消
    private TextView cancelButton;
    //加入购物车
    private TextView buyButton;
    //选中产品的dif信息
    private ProductDiffView diffView;
    //选中的产品的info
    private TextView noticeText;
    //选配过程的提示语
    private TextView tipText;
    //选中的产品的数量
    private ImageView increaseButton, decreaseButton;
    //数量
    private TextView quantityText;
    private View sectionDivider;
    //必选配件
    private TextView essentialTitle;
    /**
     * Marked essential in initView and shows the categories from getSelectableCategoryInfos.
     */
    private ProductAccessoryView essentialAccessoryView;
    //可选配件
    private TextView optionalTitle;
    /**
     * Shows the pending categories left after those covered by an essential category are filtered
     * out in refreshAccessories.
     */
    private ProductAccessoryView optionalAccessoryView;

    /**
     * Must run after loadGroupFromIntent, because it hands productGroup to the diff view and both
     * accessory views. Both accessory views report to the same accessoryListener.
     */
    private void initView() {
        loadingWidget = (LoadingWidget) findViewById(R.id.widget_loading);
        loadingWidget.setBackgroundMode(1);
        overlayView = findViewById(R.id.view_overlay);
        bottomPanel = findViewById(R.id.layout_bottom_panel);
        closeButton  = (ImageView) findViewById(R.id.iv_close);
        productName  = (TextView) findViewById(R.id.tv_product_name);
        productSubtitle  = (TextView) findViewById(R.id.tv_product_subtitle);
        priceText  = (TextView) findViewById(R.id.tv_price);
        clearCountText  = (TextView) findViewById(R.id.tv_clear_count);
        productImage  = (ImageView) findViewById(R.id.iv_product);
        cancelButton  = (TextView) findViewById(R.id.btn_cancel);
        buyButton  = (TextView) findViewById(R.id.btn_buy);
        sectionDivider  = findViewById(R.id.divider_section);
        diffView  = (ProductDiffView) findViewById(R.id.product_diff_list);
        diffView.setGroupCalculate(productGroup);
        noticeText  = (TextView) findViewById(R.id.tv_notice);
        tipText  = (TextView) findViewById(R.id.tv_tip);
        increaseButton  = (ImageView) findViewById(R.id.iv_increase);
        decreaseButton  = (ImageView) findViewById(R.id.iv_decrease);
        quantityText  = (TextView) findViewById(R.id.tv_quantity);
        essentialTitle  = (TextView) findViewById(R.id.tv_essential_title);
        essentialAccessoryView  = (ProductAccessoryView) findViewById(R.id.pav_essential);
        essentialAccessoryView.setEssential(true);
        essentialAccessoryView.setGroupCalculate(productGroup);
        essentialAccessoryView.setProductSelectChangeListener(accessoryListener);
        optionalTitle  = (TextView) findViewById(R.id.tv_optional_title);
        optionalAccessoryView  = (ProductAccessoryView) findViewById(R.id.pav_optional);
        optionalAccessoryView.setGroupCalculate(productGroup);
        optionalAccessoryView.setProductSelectChangeListener(accessoryListener);
        // Runs last, because the listeners are attached to fields that are only assigned above.
        bindListeners();
    }

    /**
     * A single clickListener serves every button and tells them apart by view id.
     */
    private void bindListeners() {
        closeButton.setOnClickListener(clickListener);
        overlayView.setOnClickListener(clickListener);
        productImage.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        increaseButton.setOnClickListener(clickListener);
        decreaseButton.setOnClickListener(clickListener);
        diffView.setSelectProductListener(diffListener);
    }

    private void loadGroupFromIntent() {
        String groupId = getIntent().getStringExtra("product_group_id");
        // onCreate finishes the activity when this leaves productGroup null.
        productGroup = CalculateCache.getInstance().getCalculate(groupId);
    }

    /**
     * 更新全部UI
     */
    private void refreshAll() {
        // Called once from onCreate. Later changes refresh only the sections they affect, through
        // the listeners.
        refreshDiffView();
        refreshProductInfo();
        refreshQuantity();
        refreshNotice();
        refreshState();
        disableUnavailableBuy();
    }

    /**
     * 满足条件，买买买
     */
    private void addToCart() {
        // The checks run in the order login, selection, network, and each failure returns before
        // the spinner is shown or any loader is started.
        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(ProductChooseActivity.this);
            return;
        }
        if (!productGroup.hasSelectedProduct()) {
            ToastUtil.show(ProductChooseActivity.this, R.string.tip_select_product);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(ProductChooseActivity.this, R.string.network_not_available);
            return;
        }
        // The spinner is turned off again in handleLoadFinished when loader 27 finishes.
        loadingWidget.setLoadState(1);
        // 配件信息
        String accessoryProducts = "";
        String accessoryCounts = "";
        // Each accessory code is joined with a comma and given a count of 1, and the trailing
        // comma is cut. For example, codes [A, B] give "A,B" and "1,1".
        List<String> accessoryList = productGroup.getSelectedProductCodes();
        if (accessoryList != null && accessoryList.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            StringBuffer bufferCount = new StringBuffer();
            for (String code : accessoryList) {
                buffer.append(code);
                buffer.append(",");
                bufferCount.append("1");
                bufferCount.append(",");
            }
            accessoryProducts = buffer.substring(0, buffer.length() - 1);
            accessoryCounts = bufferCount.substring(0, bufferCount.length() - 1);
        }
        String appendProducts;
        String appendCounts;
        // The main product always comes first, and its count is the chosen quantity from getMode.
        // For example, main product P with quantity 2 and accessories A, B gives "P,A,B" and
        // "2,1,1".
        if (!TextUtils.isEmpty(accessoryProducts)) {
            appendProducts = productGroup.getSelectedProduct().getProduct_code() + "," + accessoryProducts;
            appendCounts = productGroup.getMode() + "," + accessoryCounts;
        } else {
            appendProducts = productGroup.getSelectedProduct().getProduct_code();
            appendCounts = String.valueOf(productGroup.getMode());
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildProductCountParams(appendProducts, appendCounts));
        // initLoader reuses a loader 27 that still exists. handleLoadFinished destroys it after
        // each result, so the next tap sends a fresh request.
        getSupportLoaderManager().initLoader(27, bundle, this);
    }

    /**
     * 关闭页面
     */
    private void closeActivity() {
        finish();
    }

    /**
     * 刷新图片、名字、价格
     */
    private void refreshProductInfo() {
        // Name and subtitle come from the group itself, so they show even when no product is
        // selected.
        productName.setText(productGroup.getDisplayName());
        productSubtitle.setText(productGroup.getProductCode());
        if (productGroup.getSelectedProduct() != null){
            // The value is 0 when both the promotional and the daily price are empty, and then the
            // group's getPriceText is shown. Otherwise labeled lines are built, e.g. symbol "$",
            // daily "100", promo "80" give the daily label plus "$100", a line break, then the
            // promo label plus "$80". An empty but non-null price still gets its labeled line,
            // because the inner checks test only for null.
            int promotionalPriceShowType = TextUtils.isEmpty(productGroup.getSelectedProduct().getPromotionalPrice())&&TextUtils.isEmpty(productGroup.getSelectedProduct().getDailySellingPrice())?0:1;
            String price = productGroup.getPriceText();
            String cicy = "";
            if (!TextUtils.isEmpty(productGroup.getSelectedProduct().getCurrencySymbol())){
                cicy =productGroup.getSelectedProduct().getCurrencySymbol();
            }else {
                // The yen sign is the fallback when the product carries no currency symbol.
                cicy = "¥";
            }
            if (promotionalPriceShowType!=0){
                String dailySellingPrice = "";
                if (productGroup.getSelectedProduct().getDailySellingPrice()!=null){
                    dailySellingPrice = getString(R.string.text_price) +" "+ cicy+productGroup.getSelectedProduct().getDailySellingPrice();
                }
                String promotionalPrice = "";
                if (productGroup.getSelectedProduct().getPromotionalPrice()!=null){
                    promotionalPrice ="\n"+getString(R.string.text_promotion_price)+" "+ cicy+productGroup.getSelectedProduct().getPromotionalPrice();
                }
                price = dailySellingPrice + promotionalPrice;
            }
            priceText.setText(price);
        }
        if (productGroup.getSelectedProduct() != null){
            String productClearState = productGroup.getSelectedProduct().getProductClearState();
            // The clearance lookup uses the group's product code, not the selected product's code.
            if (productClearState != null&&productClearState.equals("is_product_clear")){
                loadClearState(productGroup.getProductCode());
            }
        }
        String coverUrl = productGroup.getFirstCover();
        // Clearing the bitmap keeps a previous product's picture from staying on screen when the
        // new one has no cover.
        if (TextUtils.isEmpty(coverUrl)) {
            //重置
            productImage.setImageBitmap(null);
        } else {
           // Glide loads the image at a fixed 120 dp converted to pixels.
           final int size = ScreenUtils.dpToPx(getApplicationContext(), 120.0F);
            ((RequestBuilder) Glide
                    .with(this)
                    .load(coverUrl)
                    .override(size))
                    .into(productImage);
        }
    }

    /**
     * Runs when the diff view changes the selected product. The old accessory state is cleared
     * first, so the previous product's accessories are not shown. A real click loads accessories
     * for the new product; otherwise the sections are only redrawn from the current state.
     */
    private ProductDiffView.SelectProductListener diffListener = new ProductDiffView.SelectProductListener() {

        @Override
        public void onProductSelected(boolean click) {
            refreshProductInfo();//刷新图片、名字、价格
            refreshQuantity();//刷新买的数量
            refreshNotice();//刷新选中的产品的info
            productGroup.clearAccessoryState();
            if (click) {
                loadAccessories();//选中产品加载配件
            } else {
                refreshAccessories();
            }
        }
    };

    /**
     * 选中的产品的info
     */
    private void refreshNotice() {
        final String diff = productGroup.getInfoSummary();
        noticeText.setText(diff);
        // The notice row is hidden when the summary is empty, so no blank row is left.
        if (TextUtils.isEmpty(diff)) {
            noticeText.setVisibility(View.GONE);
        } else {
            noticeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新tip
     */
    private void refreshTip() {
        // The tip is shown only when the group has an accessory summary, with the selected-tip
        // resource text in front.
        String tip = productGroup.getAccessorySummary();
        if (TextUtils.isEmpty(tip)) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getString(R.string.dialog_text_selected_tip) + tip);
        }
    }

    /**
     * Returns silently when there is no code, no logged-in user or no network, so this lookup
     * never shows an error. initLoader reuses an existing loader 61, which handleLoadFinished
     * destroys after each result.
     */
    private void loadClearState(String  product_code) {
        if (TextUtils.isEmpty(product_code)) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildProductSku(product_code));
        getSupportLoaderManager().initLoader(61, bundle, this);
    }

    /**
     * 刷新分组多个产品的界面
     */
    private void refreshDiffView() {
        // With no diff models the view is hidden, and nothing in this class makes it visible
        // again.
        List diffModels = productGroup.getDiffModels();
        if (diffModels != null && diffModels.size() > 0) {
            diffView.bindDiffModels(diffModels);
        } else {
            diffView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新选中的数量
     */
    private void refreshQuantity() {
        // The mode is the quantity. At 1 decrease is disabled, at 999 increase is disabled, and a
        // disabled button is dimmed to alpha 0.2. For example, mode 1 leaves only increase active,
        // and mode 5 leaves both active.
        int mode = productGroup.getMode();
        if (mode == 1) {
            increaseButton.setEnabled(true);
            increaseButton.setAlpha(1.0F);
            decreaseButton.setEnabled(false);
            decreaseButton.setAlpha(0.2F);
        } else if (mode == 999) {
            increaseButton.setEnabled(false);
            increaseButton.setAlpha(0.2F);
            decreaseButton.setEnabled(true);
            decreaseButton.setAlpha(1.0F);
        } else {
            increaseButton.setEnabled(true);
            increaseButton.setAlpha(1.0F);
            decreaseButton.setEnabled(true);
            decreaseButton.setAlpha(1.0F);
        }
        quantityText.setText(String.valueOf(mode));
    }

    /**
     * 加载配件
     */
    private void loadAccessories() {
        // 配件信息
        String productCode = productGroup.getSelectedProduct().getProduct_code();
        // Expects a selected product; both callers reach here only when one exists. A cached bean
        // is applied only if check() passes. A cached bean that fails leaves the state as it is
        // and sends no request.
        ProductAccessoryBean bean = productGroup.getAccessoryByCode(productCode);
        if (bean != null) {
            if (bean.check()) {
                productGroup.setAccessoryBean(bean);
                refreshAccessories();
                clearAccessorySelection();
            }
            return;
        }
        // On a cache miss the state is cleared and the sections redrawn, so they stay hidden while
        // loading, or for good when offline.
        productGroup.clearAccessoryState();
        refreshAccessories();
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildProductCode(productCode));
        // restartLoader, unlike initLoader, drops any request still in flight. Quick product
        // switches therefore fetch only for the latest code.
        getSupportLoaderManager().restartLoader(15, bundle, this);
    }

    /**
     * Both accessory views call back here. A selection recomputes the group's default selections
     * before the visible views recalculate.
     */
    private CategoryAccessoryView.CategorySelectionListener accessoryListener = new CategoryAccessoryView.CategorySelectionListener() {

        @Override
        public void onSelected() {
            productGroup.computeDefaultSelections();
            clearAccessorySelection();
        }

        @Override
        public void onCleared() {
            clearAccessorySelection();
        }
    };

    private void refreshState() {
        // With no selected product, accessory sections are cleared and hidden. Otherwise a bean
        // already present is redrawn, and if none is present one is fetched.
        if (!productGroup.hasSelectedProduct()) {
            productGroup.clearAccessoryState();
            refreshAccessories();
        } else {
            if (productGroup.hasAccessoryBean()) {
                refreshAccessories();
                clearAccessorySelection();
            } else {
                loadAccessories();
            }
        }
    }

    /**
     * 更新配件信息
     */
    private void refreshAccessories() {
        // The tip is refreshed first, and then each accessory section is shown only when it has
        // categories to list.
        refreshTip();
        ProductGroupCalculate group = productGroup;
        if (group.hasAccessoryBean()) {
            //必选配件列表
            List<AccessoryCategoryInfo> selectedInfos = group.getSelectableCategoryInfos();
            if (selectedInfos != null && selectedInfos.size() > 0) {
                essentialTitle.setVisibility(View.VISIBLE);
                essentialAccessoryView.setVisibility(View.VISIBLE);
                essentialAccessoryView.bindCategories(selectedInfos);
            } else {
                essentialTitle.setVisibility(View.GONE);
                essentialAccessoryView.setVisibility(View.GONE);
            }
            //可选配件列表
            List<AccessoryCategoryInfo> pendingInfos = group.getPendingCategoryInfos();
            // Drops every pending category whose product ids include all ids of some essential
            // category, and i-- keeps the index right after a removal. For example, essential
            // [1,2] with pending [1,2,3] and [4] leaves pending [4].
            if (pendingInfos != null && pendingInfos.size() > 0 && selectedInfos != null && selectedInfos.size() > 0) {
                for (AccessoryCategoryInfo s : selectedInfos) {
                    for (int i = 0; i < pendingInfos.size(); i++) {
                        if (pendingInfos.get(i).getProductIdList().containsAll(s.getProductIdList())) {
                            pendingInfos.remove(i);
                            i--;
                        }
                    }
                }
            }
            if (pendingInfos != null && pendingInfos.size() > 0) {
                optionalTitle.setVisibility(View.VISIBLE);
                optionalAccessoryView.setVisibility(View.VISIBLE);
                optionalAccessoryView.bindCategories(pendingInfos);
            } else {
                optionalTitle.setVisibility(View.GONE);
                optionalAccessoryView.setVisibility(View.GONE);
            }
        } else {
            essentialTitle.setVisibility(View.GONE);
            essentialAccessoryView.setVisibility(View.GONE);
            optionalTitle.setVisibility(View.GONE);
            optionalAccessoryView.setVisibility(View.GONE);
        }
    }

    /**
     * 清除配件选择
     */
    private void clearAccessorySelection() {
        // Only visible views recalculate, so hidden sections with stale data are skipped.
        if (essentialAccessoryView.getVisibility() == View.VISIBLE) {
            essentialAccessoryView.recalculate();
        }
        if (optionalAccessoryView.getVisibility() == View.VISIBLE) {
            optionalAccessoryView.recalculate();
        }
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Quantity changes need a selected product; without one a toast asks the user to pick
            // one.
            switch (v.getId()) {
                case R.id.iv_increase:
                    if (!productGroup.hasSelectedProduct()) {
                        ToastUtil.show(ProductChooseActivity.this, R.string.tip_select_product);
                    } else {
                        // Only the button enabling in refreshQuantity keeps the value between 1
                        // and 999 here.
                        productGroup.setMode(productGroup.getMode() + 1);
                        refreshQuantity();
                    }
                    break;
                case R.id.iv_decrease:
                    if (!productGroup.hasSelectedProduct()) {
                        ToastUtil.show(ProductChooseActivity.this, R.string.tip_select_product);
                    } else {
                        productGroup.setMode(productGroup.getMode() - 1);
                        refreshQuantity();
                    }
                    break;
                case R.id.btn_cancel:
                case R.id.iv_close:
                case R.id.view_overlay:
                    // Cancel, the close icon and taps on the dimmed overlay all close through the
                    // exit animation.
                    hideWithAnimation();
                    break;
                case R.id.btn_buy:
                    addToCart();
                    break;
                case R.id.iv_product:
                    // Opens the group's main cover pictures full screen, starting at the first
                    // one.
                    PicExpandActivity.start(ProductChooseActivity.this, productGroup.getMainCovers(), 0);
                    break;
            }
        }
    };

    /**
     * Does nothing for a null activity or empty id. The id travels as the intent extra read by
     * loadGroupFromIntent, and the screen starts with request code 102.
     */
    public static void start(Activity context, String id) {
        if (context == null || TextUtils.isEmpty(id)) {
            return;
        }
        Intent i = new Intent(context, ProductChooseActivity.class);
        i.putExtra("product_group_id", id);
        context.startActivityForResult(i, 102);
    }

    /**
     * 不可用的购买按键
     */
    private void disableUnavailableBuy() {
        ProductGroupDetail detail = productGroup.getGroupDetail();
        String filter = detail == null ? null : detail.getStatus();
        // Buying is disabled when the group detail is missing or its status is ComingSoon,
        // Delisted or Recommend. Nothing in this class enables the button again.
        if (detail == null || "ComingSoon".equals(filter) || "Delisted".equals(filter) || "Recommend".equals(filter)) {
            buyButton.setEnabled(false);
            buyButton.setAlpha(0.2F);
        }
    }


    /**
     * 出场动画
     */
    private void showEnterAnimation() {
        // 背景透明动画
        Animation alpha = AnimationUtil.createAlphaAnimation(0.0F, 1.0F, 200L);
        // The overlay fade starts 100 ms late. Each view is made visible in onAnimationStart, so
        // it appears only when its animation begins.
        alpha.setStartOffset(100L);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                overlayView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        overlayView.startAnimation(alpha);
        // The panel slides up from its own height to 0. getHeight is 0 until the panel has been
        // laid out, which is why this runs from the delayed message 201 and not directly in
        // onCreate.
        Animation translate = AnimationUtil.createTranslateAnimation(0, 0, bottomPanel.getHeight(), 0, 300L);
        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                bottomPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        bottomPanel.startAnimation(translate);
    }

    /**
     * 退场动画
     */
    private void hideWithAnimation() {
        // This flag stops repeated taps or back presses from starting more exit animations and
        // finishing more than once.
        if (exiting) {
            return;
        }
        exiting = true;
        Animation alpha = AnimationUtil.createAlphaAnimation(1.0F, 0.0F, 200L);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlayView.setVisibility(View.INVISIBLE);
            }
        });
        overlayView.startAnimation(alpha);
        // The panel slides down by its own height over 300 ms, which is longer than the 200 ms
        // overlay fade.
        Animation translate = AnimationUtil.createTranslateAnimation(0, 0, 0, bottomPanel.getHeight(), 300L);
        translate.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity finishes only when the slide ends, so the sheet is seen leaving
                // before the screen closes.
                bottomPanel.setVisibility(View.INVISIBLE);
                exiting = false;
                closeActivity();
            }
        });
        bottomPanel.startAnimation(translate);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the exit animation instead of finishing at once.
        hideWithAnimation();
    }

    @Override
    protected void handleMessage2(Message msg) {
        // Message 201 is posted by onCreate to show the sheet, and message 202 hides it.
        switch (msg.what) {
            case 201:
                showEnterAnimation();//弹出弹窗
                break;
            case 202:
                hideWithAnimation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setAnimType(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_chooser_modal);
        // The handler must exist before sendEmptyMessageDelayed posts the enter message below.
        initHandler();
        loadGroupFromIntent();
        // 无效数据关闭
        if (productGroup == null) {
            finish();
            return;
        }
        initView();
        refreshAll();
        sendEmptyMessageDelayed(201, 200L);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // All three ids build the same ApiLoader from the parameter map stored under
        // "loader_parameter", and any other id gets null.
        if (id == 15) {
            return new ApiLoader(this, ((HashMap<String, Object>) args.getSerializable("loader_parameter")));
        }
        if (id == 27) {
            return new ApiLoader(this, ((HashMap<String, Object>) args.getSerializable("loader_parameter")));
        }
        if (id == 61) {
            return new ApiLoader(this, (HashMap<String, Object>) args.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // Every loader here is an ApiLoader, so its result is cast to LoaderResult.
        handleLoadFinished(loader, (LoaderResult) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @SuppressWarnings("unchecked")
    public void handleLoadFinished(Loader loader, LoaderResult result) {
        // The product code is read from the request parameters, not from the current selection,
        // because the user may have switched products while the request was running. The bean is
        // cached in every case but applied only if its product is still selected.
        if (loader.getId() == 15) {//配件
            if (result.data != null && result.data instanceof ProductAccessoryBean) {
                String productCode = (String) result.params.get("product_code");
                ProductAccessoryBean bean = (ProductAccessoryBean) result.data;
                productGroup.cacheAccessory(productCode, bean);
                ProductGroupDetail.ProductDetail selectedProduct = productGroup.getSelectedProduct();
                if (selectedProduct != null && productCode.equals(selectedProduct.getProduct_code())) {
                    productGroup.setAccessoryBean(bean);
                    refreshAccessories();
                    clearAccessorySelection();
                }
            }
        } else if (loader.getId() == 27) { // 下单
            // The spinner turns off whatever the outcome, while the success toast and the cart
            // count refresh happen only for status 1.
            loadingWidget.setLoadState(0);
            if (result.status == 1) {
                ToastUtil.show(ProductChooseActivity.this, R.string.add_cart_success);
                Axentapp.getInstance().refreshCartCount();
            }
        } else if (loader.getId() == 61) {
            if (result.data == null) {
                // With no data the loader is still destroyed before returning, so a later lookup
                // is not handed this empty result again.
                getSupportLoaderManager().destroyLoader(loader.getId());
                return;
            }
            String clear = result.data.toString();
            // A trailing ".000" is removed, so "5.000" shows as "5".
            clearCountText.setText(getString(R.string.text_clear_count) + clear.replace(".000", ""));
        }
        // Destroying the loader lets the next initLoader with the same id start a new request
        // instead of receiving this result again.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }
}
