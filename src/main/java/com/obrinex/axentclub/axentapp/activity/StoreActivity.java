/*
 * Hosts a StoreInfoFragment for one store and hands the chosen store back to the caller. The
 * launch extras CAN_GOTO_STORE_LIST and selectStoreCode are copied into the fragment's arguments,
 * and activity results are forwarded to the fragment. Both the top-bar back button and the system
 * back key go through returnSelectedStore. It sets RESULT_OK with "store_bean" only when the
 * fragment's store code equals the session store, then finishes.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.fragment.StoreInfoFragment;
import app.util.UserSession;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.StoreListBean;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

// 门店Activity
public class StoreActivity extends BaseTopBarActivity {
    private TopBarWidget topBarWidget;
    private StoreInfoFragment storeListFragment;

    public static void startForResult(Activity activity, int requestCode, boolean canGotoStoreList, String selectStoreCode) {
        if (null == activity) {
            return;
        }

        Intent intent = new Intent(activity, StoreActivity.class);
        intent.putExtra("CAN_GOTO_STORE_LIST", canGotoStoreList);
        intent.putExtra("selectStoreCode", selectStoreCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 指定门店code打开门店页面
     * @param activity
     * @param canGotoStoreList 是否支持跳转门店列表页面
     * @param selectStoreCode 选中的门店code
     */
    public static void startWithDefaultRequest(Activity activity, boolean canGotoStoreList, String selectStoreCode) {
        if (null == activity) {
            return;
        }

        // Uses request code 200, the same value ShoppingCartActivity checks when its store picker
        // returns.
        startForResult(activity, 200, canGotoStoreList, selectStoreCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载Layout
        setContentView(2131296327);

        // 初始化视图
        initView();
    }


    // 初始化视图
    private void initView() {
        topBarWidget = findViewById(R.id.top_bar_widget);
        topBarWidget.setTopBarBtnClickListener(this);
        topBarWidget.setLeftTextVisible(true);
        topBarWidget.setSubtitleRes(2131493254).setSubtitleVisible(true);

        // 门店Fragment
        Bundle bundle = new Bundle();
        // When the extra is missing, the fragment is allowed to open the store list.
        bundle.putBoolean("CAN_GOTO_STORE_LIST", getIntent().getBooleanExtra("CAN_GOTO_STORE_LIST", true));
        bundle.putString("selectStoreCode", getIntent().getStringExtra("selectStoreCode"));
        storeListFragment = new StoreInfoFragment();
        storeListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.store_fragment, storeListFragment).commit();
    }


    @Override
    public void onTopBarBackClick() {
        // 返回
        returnSelectedStore();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 转发给门店Fragment
        storeListFragment.onActivityResult(requestCode, resultCode, data);
    }


    // 选择门店并返回
    private void returnSelectedStore() {
        StoreListBean.StoreItem store = storeListFragment.getStore();
        // If there is no store or the codes differ, no result is set, so the caller receives
        // RESULT_CANCELED with no data. getCode must not return null here.
        if (null != store && store.getCode().equals(UserSession.getStore())) {
            Intent intent = new Intent();
            intent.putExtra("store_bean", store);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called. returnSelectedStore sets the result and finishes the activity
        // itself.
        returnSelectedStore();
    }
}
