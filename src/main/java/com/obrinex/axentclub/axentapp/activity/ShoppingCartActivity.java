/*
 * Shows the signed-in user's cart, fetched through an ApiLoader, and lets the user check items,
 * change quantities, remove entries and go on to order confirmation. Every network action runs
 * through the same LoaderManager callbacks. A method puts a RequestParams map into a Bundle under
 * "loader_parameter", onCreateLoader wraps it in an ApiLoader, and onLoadResult applies the
 * confirmed outcome to the CartAdapter. The adapter holds the shared state: the items, their
 * checked flags and edit mode. updateTopBarButtons, updateBottomBar and updateTotalPrice re-read
 * that state after each change. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, drops rows once an order for them has been submitted.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter.CartAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.BroadcastRegistry;
import app.util.NetworkUtils;
import app.util.NumberFormatUtil;
import app.util.RequestParams;
import app.util.ScreenUtils;
import app.util.ToastUtil;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obrinex.axentclub.axentapp.Axentapp;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.UserCartListBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.ArrayList;
import java.util.HashMap;

// 购物车Activity
public class ShoppingCartActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {
    /**
     * LoaderManager keys loaders by ID, so these four values must stay distinct. onCreateLoader
     * and onLoadResult both branch on them.
     */
    private final static int LOADER_ID_CART = 24;
    private final static int LOADER_ID_UPDATE_QUANTITY = 25;
    private final static int LOADER_ID_REMOVE_CART_ITEM = 26;
    private final static int LOADER_ID_REMOVE_PRODUCT = 29;
    private LoadingWidget loadingWidget;


    private TopBarWidget topBarWidget;
    private SwipeMenuListView cartListView;
    private CartAdapter cartAdapter;
    private CheckBox selectAllCheckBox;
    private TextView removeSelectedButton;
    private TextView deleteButton;
    private TextView selectStoreButton;
    private TextView totalPriceText;

    private SubmitOrderReceiver submitOrderReceiver;
    /**
     * Sent with every cart request in loadCart. This class never reassigns either field, so each
     * load asks for the same first page of up to "200" entries.
     */
    private String pageCursor = "start-of-pagination";
    private String pageSize = "200";

    // 购物车按钮点击事件监听器
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.select: {
                    // 切换选择状态
                    toggleItemChecked(view);
                    break;
                }
                case R.id.image_view: {
                    // 打开商品详情
                    openProductDetail((int) view.getTag(R.id.tag_list_item_position));
                    break;
                }
                case R.id.buy_now_button: {
                    // 移除商品 - 编辑模式
                    removeSelectedCartItems();
                    break;
                }
                case R.id.remove_now_button: {
                    // 移除商品 - 编辑模式
                    removeSelectedProducts();
                    break;
                }
                case R.id.select_store_button: {
                    // 选择门店
                    StoreListActivity.startForResult(ShoppingCartActivity.this, 200, true);
                    break;
                }
                case R.id.value_decrease: {
                    // 减少数量
                    decreaseQuantity((Integer) view.getTag());
                    break;
                }
                case R.id.value_increase: {
                    // 增加数量
                    increaseQuantity((Integer) view.getTag());
                    break;
                }
            }
        }
    };


    // 购物车列表的滑块菜单创建器
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            createMenuItems(menu);
        }
    };


    // 提交订单广播接收器
    private class SubmitOrderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (null == action) {
                return;
            }
            // Only this action is added to the filter in registerSubmitOrderReceiver. An intent
            // without a non-empty "cart_id" extra is ignored.
            if (action.equals("axent_broadcast_submit_order")) {
                // 提交订单
                String cartId = intent.getStringExtra("cart_id");
                if (!TextUtils.isEmpty(cartId)) {
                    // 移除已提交订单的商品条目
                    removeAdapterItem(cartId);
                }
            }
        }
    }


    /**
     * A null caller does nothing. The cart screen needs no extras, because it loads everything
     * itself.
     */
    public static void launch(Activity activity) {
        if (null == activity) {
            return;
        }

        Intent intent = new Intent(activity, ShoppingCartActivity.class);
        activity.startActivity(intent);
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadResult(loader, (LoaderResult) data);
    }


    /**
     * Results are dispatched by loader ID. The update and remove branches read their inputs back
     * from data.params rather than from fields. A status other than 1 only clears the loading state
     * and leaves the list untouched. Each loader is destroyed after handling, so the next
     * initLoader with the same ID builds a new loader with the new bundle instead of re-delivering
     * the old result.
     */
    public void onLoadResult(Loader loader, LoaderResult data) {
        // 获取购物车列表
        if (loader.getId() == LOADER_ID_CART) {
            // A null payload means the request failed. The existing comments mark state 2 as an
            // error and state 3 as an empty cart, and 0 shows the content.
            UserCartListBean userCartListBean = (UserCartListBean) data.data;
            if (userCartListBean == null) {
                // 系统错误
                loadingWidget.setLoadState(2);
                return;
            }
            if (userCartListBean.getItems() == null || userCartListBean.getItems().size() == 0) {
                // 购物车为空
                loadingWidget.setLoadState(3);
                return;
            }
            // 显示购物车列表
            loadingWidget.setLoadState(0);
            // 填充数据
            cartAdapter.setItems(userCartListBean.getItems());
            // 更新顶部按钮显示状态
            updateTopBarButtons();
            // 更新底部状态栏
            updateBottomBar();
            // 更新结算金额
            updateTotalPrice();
        }
        // 更新购物车商品数量
        else if (loader.getId() == LOADER_ID_UPDATE_QUANTITY) {
            loadingWidget.setLoadState(0);
            if (data.status == 1) {
                // The cart ID and the new count come from the request map, not from the row. The
                // row changes only after the server confirms. For example, pressing plus on a
                // count of 3 sends 4, and the row shows 4 only when status 1 arrives.
                String cartId = (String) data.params.get("cart_id");
                int count = (int) data.params.get("count");
                cartAdapter.updateCount(cartId, count);
                updateTotalPrice();
            }
        }
        // 移除购物车内商品
        else if (loader.getId() == LOADER_ID_REMOVE_CART_ITEM) {
            loadingWidget.setLoadState(0);
            if (data.status == 1) {
                // The same removeAdapterItem call serves the submit-order broadcast, so both paths
                // refresh the bars and the empty state in the same way.
                String cartId = (String) data.params.get("cart_id");
                removeAdapterItem(cartId);
                // 刷新购物车商品数量
                Axentapp.getInstance().refreshCartCount();
            }
        }
        // 移除商品
        else if (loader.getId() == LOADER_ID_REMOVE_PRODUCT) {
            loadingWidget.setLoadState(0);
            if (data.status == 1) {
                // Every row sharing this product code is removed, not just the swiped one.
                String productCode = (String) data.params.get("product_code");
                cartAdapter.removeItemsByProductCode(productCode);
                updateBottomBar();
                updateTotalPrice();
                // 如果购物车列表为空, 显示空购物车提示
                if (cartAdapter.getCount() == 0) {
                    showEmptyCart();
                }
                // 刷新购物车商品数量
                Axentapp.getInstance().refreshCartCount();
            }
        }

        // 销毁加载器
        getSupportLoaderManager().destroyLoader(loader.getId());
    }


    @Override
    public void onLoaderReset(Loader loader) {

    }


    /**
     * The top-bar button toggles edit mode. In edit mode updateBottomBar hides the total, so the
     * price is recomputed only when leaving edit mode.
     */
    @Override
    public void onTopBarBtnClick() {
        // 切换编辑模式
        cartAdapter.setEditMode(!cartAdapter.isEditMode());
        updateTopBarButtons();
        updateBottomBar();

        // 不处于编辑模式时, 更新结算金额
        if (!cartAdapter.isEditMode()) {
            updateTotalPrice();
        }
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // 获取购物车列表
        if (id == LOADER_ID_CART) {
            return new ApiLoader(this, (HashMap) args.getSerializable("loader_parameter"));
        }
        // 更新购物车内商品数量
        else if (id == LOADER_ID_UPDATE_QUANTITY) {
            return new ApiLoader(this, (HashMap) args.getSerializable("loader_parameter"));
        }
        // 移除购物车内商品
        else if (id == LOADER_ID_REMOVE_CART_ITEM) {
            return new ApiLoader(this, (HashMap) args.getSerializable("loader_parameter"));
        }
        // 移除商品
        else if (id == LOADER_ID_REMOVE_PRODUCT) {
            return new ApiLoader(this, (HashMap) args.getSerializable("loader_parameter"));
        }

        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        setContentView(2131296325);

        // 初始化视图
        initView();

        // 加载购物车列表
        loadCart();

        // 注册提交订单广播接收器
        registerSubmitOrderReceiver();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择门店后, 用已选商品确认订单
        if (requestCode != 200 || cartAdapter.getCheckedCount() == 0) {
            return;
        }
        ArrayList checkedItems = new ArrayList();
        for (int i = 0; i < cartAdapter.getCount(); i++) {
            if (((UserCartListBean.ItemsBean) cartAdapter.getItem(i)).isChecked()) {
                checkedItems.add(cartAdapter.getItem(i));
            }
        }
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        // A raw ArrayList goes through the Serializable overload of putExtra, so every ItemsBean
        // in it must be serializable for the intent to be delivered.
        intent.putExtra("select_product_list", checkedItems);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        // The receiver is unregistered after super.onDestroy, which releases the registration made
        // in onCreate.
        super.onDestroy();

        // 注销提交订单广播接收器
        unregisterSubmitOrderReceiver();
    }


    // 创建购物车列表项中的子按钮
    private void createMenuItems(SwipeMenu menu) {
        // 第一个按钮
        SwipeMenuItem removeItem = new SwipeMenuItem(getApplicationContext());
        removeItem.setBackground(2131099886);
        removeItem.setWidth(ScreenUtils.dpToPx(getApplicationContext(), 80.0f));
        removeItem.setTitle(getString(2131493049));
        removeItem.setTitleSize(16);
        removeItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(removeItem);

        // 第二个按钮
        SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
        deleteItem.setBackground(2131099887);
        deleteItem.setWidth(ScreenUtils.dpToPx(getApplicationContext(), 80.0f));
        deleteItem.setTitle(getString(2131492951));
        deleteItem.setTitleSize(16);
        deleteItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(deleteItem);
    }


    // 注册提交订单广播接收器
    private void registerSubmitOrderReceiver() {
        // The instance is kept in a field so that unregisterSubmitOrderReceiver can pass the same
        // object back to BroadcastRegistry.
        submitOrderReceiver = new SubmitOrderReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("axent_broadcast_submit_order");
        BroadcastRegistry.getInstance().registerReceiver(submitOrderReceiver, filter);
    }


    // 注销提交订单广播接收器
    private void unregisterSubmitOrderReceiver() {
        // Skips unregistering if registration never ran.
        if (submitOrderReceiver != null) {
            BroadcastRegistry.getInstance().unregisterReceiver(submitOrderReceiver);
        }
    }


    // 初始化视图
    private void initView() {
        // 加载状态控件
        loadingWidget = findViewById(R.id.loading_widget);
        // Sets the text the loading widget shows in its empty state, which showEmptyCart uses.
        loadingWidget.setEmptyTipText(2131493088);

        // 顶部工具栏
        topBarWidget = findViewById(R.id.top_bar_widget);
        topBarWidget.setLeftTextVisible(true);
        topBarWidget.setSubtitleRes(2131493250).setSubtitleVisible(true);
        topBarWidget.setTitleRes(2131492977);
        // The top-bar button is the edit-mode toggle. Its label is swapped between two title
        // resources by updateTopBarButtons.
        topBarWidget.setTopBarBtnClickListener(this);

        // 购物车列表和滑块菜单
        cartListView = findViewById(R.id.cart_listview);
        cartListView.setMenuCreator(swipeMenuCreator);

        // 购物车列表适配器
        cartAdapter = new CartAdapter(this, buttonClickListener);
        cartListView.setAdapter(cartAdapter);

        selectAllCheckBox = findViewById(R.id.select_all_checkbox);
        removeSelectedButton = findViewById(R.id.buy_now_button);
        deleteButton = findViewById(R.id.remove_now_button);
        selectStoreButton = findViewById(R.id.select_store_button);
        totalPriceText = findViewById(R.id.total_amount_text);

        // 设置监听器
        setListeners();
    }


    // 设置监听器
    private void setListeners() {
        // 加载状态监听器
        loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                loadCart();
            }
        });

        // 列表项点击事件
        cartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // 获取当前商品
                UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean) cartAdapter.getItem(i);
                if (item == null || item.getProduct() == null) {
                    return;
                }

                // 跳转到商品详情页
                ProductDetailActivity.startByProductCode(ShoppingCartActivity.this, item.getProduct().getProduct_code());
            }
        });

        // 侧滑按钮点击事件
        cartListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int pos, SwipeMenu menu, int index) {
                // 获取当前商品
                UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean) cartAdapter.getItem(pos);
                if (item == null || item.getProduct() == null) {
                    return false;
                }

                // 第一个按钮 - 按商品编码移除
                if (index == 0) {
                    removeProduct(item.getProduct().getProduct_code());
                }
                // 第二个按钮 - 按购物车ID移除
                else if (index == 1) {
                    removeCartItem(item.getId());
                }

                return false;
            }
        });

        // 全选开关
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // 切换选择状态
                cartAdapter.setAllChecked(b);
                // 更新底部状态
                updateBottomBar();
                // 更新结算金额
                updateTotalPrice();
            }
        });

        // 按钮点击事件
        removeSelectedButton.setOnClickListener(buttonClickListener);
        deleteButton.setOnClickListener(buttonClickListener);
        selectStoreButton.setOnClickListener(buttonClickListener);
    }


    // 从购物车中加载购物车列表
    private void loadCart() {
        // 无网络连接
        if (!NetworkUtils.isNetworkAvailable()) {
            loadingWidget.setLoadState(2);
            return;
        }

        loadingWidget.setLoadState(1);

        // 请求参数
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildPagingWithLoadMode(0, pageCursor, pageSize));

        // 初始化加载器
        getSupportLoaderManager().restartLoader(LOADER_ID_CART, bundle, ShoppingCartActivity.this);
    }


    // 调整购物车列表的数量组件
    private void increaseQuantity(final int index) {
        UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean) cartAdapter.getItem(index);
        // 判断当前商品是否可以增加
        if (item == null || item.getProduct() == null) {
            return;
        }
        // 超过999上限
        if (item.getCount() >= 999) {
            return;
        }
        // 调用增加数量方法
        updateQuantity(item.getId(), item.getCount() + 1);
    }

    // 调整购物车列表的数量组件
    private void decreaseQuantity(final int index) {
        UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean) cartAdapter.getItem(index);
        // 判断当前商品是否可以减少
        if (item == null || item.getProduct() == null) {
            return;
        }
        // 不能减少到 0
        if (item.getCount() <= 1) {
            return;
        }
        // 调用减少数量方法
        updateQuantity(item.getId(), item.getCount() - 1);
    }

    // 更新购物车中的商品数量
    private void updateQuantity(String cartId, int count) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, 2131493056);
            return;
        }

        loadingWidget.setBackgroundMode(1);
        loadingWidget.setLoadState(1);

        // 请求参数
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildCartCountParams(cartId, count));

        // 初始化加载器
        getSupportLoaderManager().initLoader(LOADER_ID_UPDATE_QUANTITY, bundle, this);
    }


    // 从购物车列表中删除商品
    private void removeSelectedCartItems() {
        String cartId = cartAdapter.getCheckedIds();
        if (TextUtils.isEmpty(cartId)) {
            return;
        }

        // 从购物车中移除商品
        removeCartItem(cartId);
    }


    // 从购物车中移除商品
    private void removeCartItem(String cartId) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, 2131493056);
            return;
        }

        loadingWidget.setBackgroundMode(1);
        loadingWidget.setLoadState(1);

        // 请求参数
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildCartIdParams(cartId));

        // 初始化加载器
        getSupportLoaderManager().initLoader(LOADER_ID_REMOVE_CART_ITEM, bundle, this);
    }


    // 从购物车列表中移除商品
    private void removeAdapterItem(String cartId) {
        cartAdapter.removeItemsById(cartId);
        updateBottomBar();
        updateTotalPrice();
        // 如果购物车列表为空, 显示空购物车提示
        if (cartAdapter.getCount() == 0) {
            showEmptyCart();
        }
    }


    // 从商品列表中删除商品
    private void removeSelectedProducts() {
        String cartId = cartAdapter.getCheckedProductCodes();
        if (TextUtils.isEmpty(cartId)) {
            return;
        }
        // 从商品列表中删除商品
        removeProduct(cartId);
    }

    // 从商品列表中删除商品
    public void removeProduct(String productCode) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, 2131493056);
            return;
        }

        loadingWidget.setBackgroundMode(1);
        loadingWidget.setLoadState(1);

        // 请求参数
        Bundle bundle = new Bundle();
        bundle.putSerializable("loader_parameter", RequestParams.buildProductDetailParams(productCode));

        // 初始化加载器
        getSupportLoaderManager().initLoader(LOADER_ID_REMOVE_PRODUCT, bundle, this);
    }


    // 打开商品详情界面
    private void openProductDetail(int position) {
        UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean) cartAdapter.getItem(position);
        if (item == null || item.getProduct() == null) {
            return;
        }

        ProductDetailActivity.startByProductCode(this, item.getProduct().getProduct_code());
    }


    // 切换购物车列表选择状态
    private void toggleItemChecked(View view) {
        // 获取当前列表项
        int position = (int) view.getTag();
        UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean) cartAdapter.getItem(position);
        if (item == null) {
            return;
        }

        // 更新列表项选择状态
        item.setChecked(!item.isChecked());
        // 更新底部状态栏和结算金额
        updateBottomBar();
        updateTotalPrice();
    }


    // 更新结算金额
    private void updateTotalPrice() {
        // Callers run updateBottomBar first, which makes this text VISIBLE outside edit mode. This
        // method runs second, so that a zero total can then switch the text to INVISIBLE.
        double totalPrice = cartAdapter.getCheckedTotal();
        String currency = cartAdapter.getCurrencySymbol();
        // A zero total hides the text with INVISIBLE, which keeps its layout space. In edit mode it stays GONE.
        totalPriceText.setVisibility(cartAdapter.isEditMode() ? View.GONE : (totalPrice > 0 ? View.VISIBLE : View.INVISIBLE));
        // The format resource takes the currency symbol first and the formatted number second.
        totalPriceText.setText(String.format(getString(2131493048), currency, NumberFormatUtil.formatNumber(totalPrice)));
    }


    // 更新顶部按钮
    private void updateTopBarButtons() {
        // 当列表为空时，隐藏右上角编辑功能
        if (cartAdapter.getCount() == 0) {
            topBarWidget.setTitleVisible(false);
            return;
        }

        if (cartAdapter.isEditMode()) {
            topBarWidget.setTitleRes(2131492945).setTitleVisible(true);
        } else {
            topBarWidget.setTitleRes(2131492977).setTitleVisible(true);
        }
    }


    // 更新底部操作栏
    private void updateBottomBar() {
        // With nothing checked, every action button is disabled and dimmed to 0.2 alpha. Each
        // setter runs only when the state actually differs.
        int checked = cartAdapter.getCheckedCount();
        if (checked == 0) {
            if (removeSelectedButton.isEnabled()) {
                removeSelectedButton.setEnabled(false);
                removeSelectedButton.setAlpha(0.2f);
            }
            if (deleteButton.isEnabled()) {
                deleteButton.setEnabled(false);
                deleteButton.setAlpha(0.2f);
            }
            if (selectStoreButton.isEnabled()) {
                selectStoreButton.setEnabled(false);
                selectStoreButton.setAlpha(0.2f);
            }
            if (selectAllCheckBox.isChecked()) {
                selectAllCheckBox.setChecked(false);
            }
        } else {
            if (!removeSelectedButton.isEnabled()) {
                removeSelectedButton.setEnabled(true);
                removeSelectedButton.setAlpha(1f);
            }
            if (!deleteButton.isEnabled()) {
                deleteButton.setEnabled(true);
                deleteButton.setAlpha(1f);
            }
            if (!selectStoreButton.isEnabled()) {
                selectStoreButton.setEnabled(true);
                selectStoreButton.setAlpha(1f);
            }
            // The select-all box is ticked only when every row is checked.
            if (checked == cartAdapter.getCount()) {
                if (!selectAllCheckBox.isChecked()) {
                    selectAllCheckBox.setChecked(true);
                }
            }
        }
        // Edit mode shows the two remove buttons, while normal mode shows the total and the store
        // picker. updateTotalPrice may then change the total's visibility.
        if (cartAdapter.isEditMode()) {
            removeSelectedButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            totalPriceText.setVisibility(View.GONE);
            selectStoreButton.setVisibility(View.GONE);
        } else {
            removeSelectedButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            totalPriceText.setVisibility(View.VISIBLE);
            selectStoreButton.setVisibility(View.VISIBLE);
        }
    }


    // 显示购物车为空的状态
    private void showEmptyCart() {
        // Background mode 0 is set before state 3, which undoes the mode 1 set by the update
        // requests. The top bar is then refreshed so the edit toggle disappears.
        loadingWidget.setBackgroundMode(0);
        loadingWidget.setLoadState(3);
        updateTopBarButtons();
    }
}
