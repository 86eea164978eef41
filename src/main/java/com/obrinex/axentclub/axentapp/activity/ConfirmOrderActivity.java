/*
 * Shows a checkout screen for the cart items passed in the intent, lets the user pick a store and
 * enter contact details, and submits the order through an ApiLoader. onCreate reads the items,
 * finds the views, then populateCart draws the item rows and total and starts the store-list
 * loader (id 12). handleStoreList or a StoreActivity result (request 200) calls applyStore, which
 * sets storeCode; submitOrder needs that value. submitOrder starts the order loader (id 30). On
 * success, onLoadFinished broadcasts the cart id and closes the screen. selectedProducts and
 * storeCode are the state these steps share.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.StoreListBean;
import com.obrinex.axentclub.axentapp.bean.UserCartListBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.NumberFormatUtil;
import app.util.NumberUtils;
import app.util.RequestParams;
import app.util.ToastUtil;
import app.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ConfirmOrderActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    private LoadingWidget loadingWidget;
    /**
     * Raw list of UserCartListBean.ItemsBean taken from the "select_product_list" extra, null when
     * the extra is absent; every item gets a row, but only checked items count toward the total
     * and the submitted ids.
     */
    private ArrayList selectedProducts;
    private View selectStoreButton;
    private ImageView storeIcon;
    private TextView storeName;
    private TextView storeAddress;
    private EditText nameInput;
    private EditText remarkInput;
    private EditText phoneInput;
    private EditText couponInput;
    private LinearLayout productListContainer;
    private TextView totalPriceText;
    private TextView submitButton;
    private TopBarWidget topBar;
    /**
     * Set only by applyStore; while it is null or empty submitOrder refuses to send the order.
     */
    private String storeCode;

    private View createDividerView() {
        View divider = new LinearLayout(this);
        // A width of -1 is MATCH_PARENT, so the divider spans the list and is as tall as the
        // size_0_5 dimension.
        divider.setLayoutParams(new LinearLayout.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.size_0_5)));
        divider.setBackgroundColor(getResources().getColor(R.color.divider));
        return divider;
    }

    /**
     * Checks run in this order: network, store, name, phone, checked ids. Each of the first four
     * shows a toast and stops, while an empty or null id string stops with no message. Remark and
     * coupon are optional and may be sent empty.
     */
    private void submitOrder() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, R.string.msg_network_unavaiable);
            return;
        }

        if (TextUtils.isEmpty(storeCode)) {
            ToastUtil.show(this, R.string.msg_enter_store);
            return;
        }

        String userName = nameInput.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtil.show(this, R.string.msg_enter_full_name);
            return;
        }

        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, R.string.msg_enter_phone);
            return;
        }

        String checked = collectCheckedIds();
        if (TextUtils.isEmpty(checked)) {
            return;
        }

        String remark = remarkInput.getText().toString();
        String coupon = couponInput.getText().toString();
        // The loading state is set before the loader starts; onBackPressed ignores back while the
        // widget reports loading.
        loadingWidget.setLoadState(1);
        loadingWidget.setBackgroundMode(1);

        Bundle extras = new Bundle();
        extras.putSerializable("loader_parameter", RequestParams.buildOrderParams(storeCode, userName, phone, coupon, remark, checked));
        // The order loader is destroyed once its result is handled, so a later submit creates a
        // new loader rather than getting the old result back from initLoader.
        getSupportLoaderManager().initLoader(30, extras, this);
    }

    private View createProductView(UserCartListBean.ItemsBean item) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_confirm_order, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_product_iv);
        TextView titleText = (TextView) itemView.findViewById(R.id.item_title_tv);
        TextView detailText = (TextView) itemView.findViewById(R.id.item_detail_tv);
        TextView priceText = (TextView) itemView.findViewById(R.id.item_price_tv);
        TextView countText = (TextView) itemView.findViewById(R.id.item_page_tv);
        UserCartListBean.ItemsBean.ProductBean product = item.getProduct();

        // With no cover URL the row shows a light grey box with no image; otherwise Glide loads
        // the cover over a white background.
        if (TextUtils.isEmpty(product.getCover())) {
            imageView.setBackgroundColor(Color.parseColor("#efefef"));
            imageView.setImageBitmap(null);
        } else {
            imageView.setBackgroundColor(Color.parseColor("#ffffff"));
            Glide.with(this).load(product.getCover()).into(imageView);
        }

        // Name and product code are joined with no separator, e.g. "Basin" and "B100" give
        // "BasinB100"; a null part is skipped.
        StringBuilder title = new StringBuilder();
        if (product.getName() != null) {
            title.append(product.getName());
        }
        if (product.getProduct_code() != null) {
            title.append(product.getProduct_code());
        }

        titleText.setText(title.toString());
        detailText.setText(product.getSummary());
        priceText.setText(NumberFormatUtil.formatNumberString(product.getPrice()));
        // The quantity is shown as, e.g., "x3" for a count of 3.
        countText.setText("x" + String.valueOf(item.getCount()));
        return itemView;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Joins the ids of checked items with commas and drops the trailing comma, e.g. ids 5 and 9
     * give "5,9". With none checked it returns "", and with a null or empty list it returns null;
     * submitOrder stops on both.
     */
    private String collectCheckedIds() {
        if (selectedProducts != null && selectedProducts.size() != 0) {
            StringBuffer stringBuffer = new StringBuffer();
            Iterator<UserCartListBean.ItemsBean> iterator = selectedProducts.iterator();
            while (iterator.hasNext()) {
                UserCartListBean.ItemsBean item = iterator.next();
                if (item.isChecked()) {
                    stringBuffer.append(item.getId());
                    stringBuffer.append(",");
                }
            }
            return stringBuffer.length() > 0 ? stringBuffer.substring(0, stringBuffer.length() - 1) : stringBuffer.toString();
        } else {
            return null;
        }
    }

    private void handleStoreList(LoaderResult loaderResult) {
        StoreListBean storeListBean = (StoreListBean) loaderResult.data;
        // With no stores returned the store section is left as it was and storeCode stays unset.
        if (storeListBean == null || storeListBean.getStores() == null || storeListBean.getStores().size() == 0) {
            return;
        }
        ArrayList<StoreListBean.StoreItem> stores = storeListBean.getStores();
        if (stores == null || stores.size() == 0) {
            return;
        }

        // A missing saved code becomes "" so the equals call below can run; it then matches only a
        // store whose code is "".
        String savedStore = UserSession.getStore();
        if (savedStore == null) {
            savedStore = "";
        }
        // The last store matching the saved code wins; otherwise fall back to the first one
        StoreListBean.StoreItem selected = null;
        Iterator<StoreListBean.StoreItem> iterator = stores.iterator();
        while (iterator.hasNext()) {
            StoreListBean.StoreItem store = iterator.next();
            if (savedStore.equals(store.getCode())) {
                selected = store;
            }
        }
        if (selected == null) {
            selected = (StoreListBean.StoreItem) stores.get(0);
        }
        // This is where a store first gets chosen automatically, which makes submitting possible.
        applyStore(selected);
    }

    private void readIntentExtras() {
        selectedProducts = (ArrayList) getIntent().getSerializableExtra("select_product_list");
    }

    /**
     * Offline, stores are not loaded and no message is shown; the user can still pick a store
     * through StoreActivity.
     */
    private void loadStores() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        getSupportLoaderManager().initLoader(12, null, this);
    }

    /**
     * The cart id comes from the order loader's params and is sent as a local broadcast inside
     * this app.
     */
    private void broadcastOrderSubmitted(String cartId) {
        Intent intent = new Intent("axent_broadcast_submit_order");
        intent.putExtra("cart_id", cartId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void setListeners() {
        selectStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 200 is the one onActivityResult checks for the picked store.
                StoreActivity.startForResult(ConfirmOrderActivity.this, 200, false, "");
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOrder();
            }
        });
        // Only name and phone are watched, because they are the two fields updateSubmitButton
        // requires.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitButton();
            }
        });
    }

    /**
     * With no items the widget switches to state 0, using the empty-cart tip set in initView, and
     * no stores are loaded.
     */
    private void populateCart() {
        if (selectedProducts == null || selectedProducts.size() == 0) {
            loadingWidget.setLoadState(0);
            return;
        }
        loadStores();
        addProductViews();
        String total = calculateTotal();
        // The sgd_price format string receives the already formatted total from calculateTotal.
        totalPriceText.setText(String.format(getString(R.string.sgd_price), total));
    }

    private void addProductViews() {
        // A divider goes between rows but not after the last one, so n items produce n-1 dividers.
        for (int i = 0; i < selectedProducts.size(); i++) {
            productListContainer.addView(createProductView((UserCartListBean.ItemsBean) selectedProducts.get(i)));
            if (i != selectedProducts.size() - 1) {
                productListContainer.addView(createDividerView());
            }
        }
    }

    private void applyStore(StoreListBean.StoreItem store) {
        if (store == null) {
            return;
        }
        // The new storeCode replaces any earlier choice, and the arrow icon is shown once a store
        // is set.
        storeCode = store.getCode();
        storeIcon.setVisibility(View.VISIBLE);
        storeName.setText(store.getName());
        storeAddress.setText(store.getAddress());
    }

    private void updateSubmitButton() {
        Editable name = nameInput.getEditableText();
        Editable phone = phoneInput.getEditableText();
        // The button is enabled only when both name and phone are non-empty. setEnabled and alpha
        // change only when the state flips, and disabled shows at 0.2 alpha.
        if (TextUtils.isEmpty(name.toString()) || TextUtils.isEmpty(phone.toString())) {
            if (submitButton.isEnabled()) {
                submitButton.setEnabled(false);
                submitButton.setAlpha(0.2f);
            }
        } else if (!submitButton.isEnabled()) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        }
    }

    private void initView() {
        loadingWidget = (LoadingWidget) findViewById(R.id.loading);
        // The empty tip is set here, before populateCart may switch the widget to its empty state.
        loadingWidget.setEmptyTipText(R.string.msg_shopping_cart_empty);

        topBar = (TopBarWidget) findViewById(R.id.top_bar_widget);
        topBar.setTopBarBtnClickListener(this);
        topBar.setLeftTextVisible(true);
        topBar.setSubtitleRes(R.string.title_check_out).setSubtitleVisible(true);

        selectStoreButton = findViewById(R.id.store_ll);
        storeIcon = (ImageView) findViewById(R.id.arrow2_iv);
        storeName = (TextView) findViewById(R.id.store_name_tv);
        storeAddress = (TextView) findViewById(R.id.store_address_tv);
        nameInput = (EditText) findViewById(R.id.name_et);
        remarkInput = (EditText) findViewById(R.id.remark_et);
        phoneInput = (EditText) findViewById(R.id.phone_et);
        couponInput = (EditText) findViewById(R.id.coupon_et);
        productListContainer = (LinearLayout) findViewById(R.id.product_container);
        totalPriceText = (TextView) findViewById(R.id.total_price_tv);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        // Listeners are attached after every field is assigned, because their callbacks read those
        // fields.
        setListeners();
    }

    /**
     * Sums count × price over checked items only, e.g. 2 × "12.50" plus 1 × "3" gives 28.0, which
     * NumberFormatUtil then formats; a null or empty list returns "0".
     */
    public String calculateTotal() {
        double total = 0.0d;
        if (selectedProducts == null || selectedProducts.size() == 0) {
            return "0";
        }
        Iterator<UserCartListBean.ItemsBean> iterator = selectedProducts.iterator();
        while (iterator.hasNext()) {
            UserCartListBean.ItemsBean item = iterator.next();
            if (item.isChecked()) {
                total += ((double) item.getCount()) * NumberUtils.toDouble(item.getProduct().getPrice());
            }
        }
        return NumberFormatUtil.formatNumber(total);
    }

    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        // Loader 12 is the store list and loader 30 is the order submission.
        if (loader.getId() == 12) {
            handleStoreList(loaderResult);
        } else if (loader.getId() == 30) {
            loadingWidget.setLoadState(0);
            // A status of 1 counts as success; any other status only shows the failure toast and
            // keeps the screen open.
            if (((LoaderResult) loaderResult).status == 1) {
                ToastUtil.show(this, R.string.msg_order_submit_success);
                broadcastOrderSubmitted((String) loaderResult.params.get("cart_id"));
                closeActivity();
            } else {
                ToastUtil.show(this, R.string.msg_order_submit_fail);
            }
        }
        // Every finished loader is destroyed, so calling initLoader again with the same id starts
        // a fresh request.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The generic callback casts the result and forwards it to the typed overload above.
        onLoadFinished(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {
        // Id 12 needs no parameters. Id 30 expects the bundle built in submitOrder under
        // "loader_parameter". Any other id gets no loader.
        if (i == 12) {
            return new ApiLoader(this, null);
        }

        if (i == 30) {
            return new ApiLoader(this, (HashMap) bundle.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 200 that carry data are used; the result code is not checked.
        if (requestCode != 200 || data == null) {
            return;
        }

        StoreListBean.StoreItem store = (StoreListBean.StoreItem) data.getSerializableExtra("store_bean");
        if (store != null) {
            applyStore(store);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading widget is in its loading state.
        if (loadingWidget.isLoadingState()) {
            return;
        }
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_confirm_order);
        // Extras are read and views found before populateCart, because it uses both
        // selectedProducts and the views.
        readIntentExtras();
        initView();
        populateCart();
    }
}
