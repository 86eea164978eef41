package com.obrinex.axentclub.axentapp.activity;

import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

/**
 * Base of the screens with a TopBarWidget: they pass themselves to setTopBarBtnClickListener and
 * override the hook of each icon they show. An icon's meaning differs by screen (the "more" icon is
 * the cart, a share or a menu), so each slot's hooks are tried in turn, each default handing on to
 * the next: a screen overrides the one that names its icon, and an unhandled "more" icon opens the
 * cart.
 */
public class BaseTopBarActivity extends BaseActivity implements TopBarWidget.TopBarButtonListener {

    @Override
    public void onBackClick() {
        onTopBarBackClick();
    }

    @Override
    public void onLeftTextClick() {
        onTopBarBackClick();
    }

    @Override
    public void onLeftIconClick() {
        requestSave();
    }

    @Override
    public void onRightIconClick() {
        share();
    }

    @Override
    public void onTitleClick() {
        onTopBarButtonClick();
    }

    @Override
    public void onMoreClick() {
        onTopBarMoreClick();
    }

    /** Back icon and the left text: closes the screen. */
    public void onTopBarBackClick() {
        finish();
    }

    /** Left icon, a download icon. */
    public void requestSave() {
        onTopBarBtnClick();
    }

    /** Title (or left) button. */
    public void onTopBarButtonClick() {
        onTopBarBtnClick();
    }

    public void onTopBarBtnClick() {
    }

    /** Right icon, a share icon. */
    public void share() {
        checkStoragePermission();
    }

    /** Right icon, a download icon. */
    public void checkStoragePermission() {
    }

    /** More icon. */
    public void onTopBarMoreClick() {
        onShareClick();
    }

    /** More icon, a share icon. */
    public void onShareClick() {
        onTopBarLeftClick();
    }

    /** More icon, a menu opening the cart. */
    public void onTopBarLeftClick() {
        onShoppingCartClick();
    }

    /** More icon, the cart icon. */
    public void onShoppingCartClick() {
        gotoShoppingCart();
    }
}
