/*
 * Shows a full-screen, swipeable gallery of images passed in by intent, with tappable product
 * marks on each image and a sliding strip of product cards. Page changes drive the flow: the
 * caption panel is refreshed, marks are reset, the page's products are requested through a loader
 * and the card strip is emptied. A mark tap then fills the strip from productCache, slides it in
 * and, after a delayed handler message, scrolls to the tapped card. Image-load callbacks size each
 * page, lay out its marks and cache a background colour per image URI. Accelerometer readings tilt
 * the visible marks, and the save action downloads, watermarks and registers the cover image.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.ViewPager;

import app.adapter.GalleryPagerAdapter;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.GalleryListBean;
import com.obrinex.axentclub.axentapp.bean.ProductInfoBean;
import com.obrinex.axentclub.axentapp.widget.GalleryExpandImageView;
import com.obrinex.axentclub.axentapp.widget.MarkView;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.AnimationUtil;
import app.util.FileSystemUtils;
import app.util.ImageUtil;
import app.util.IntentUtils;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.ScreenUtils;
import app.util.ToastUtil;
import app.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own loader callback for the download and product requests and as its own
 * accelerometer listener, so both kinds of result arrive on the methods below.
 */
public class GalleryExpandActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks, SensorEventListener {

    private TopBarWidget topBar;
    private View infoView;
    private TextView designerText;
    private TextView nameText;
    private ViewPager viewPager;
    private HorizontalScrollView productScroll;
    private LinearLayout productContainer;

    private GalleryPagerAdapter adapter;
    /**
     * Gallery items from the launching intent, indexed by pager position; every position-based
     * lookup below reads from this list.
     */
    private ArrayList galleryItems;
    /**
     * Page to open on; readIntentExtras resets it to 0 when it does not fit the list.
     */
    private int startPosition;
    /**
     * Screen height minus the status bar, used to centre each loaded image vertically.
     */
    private int screenHeight;
    /**
     * Holds the screen width in pixels and is passed as the target width when each loaded bitmap
     * is scaled.
     */
    private int blurRadius;

    /**
     * True while the top bar and caption panel are slid away; page changes and taps check it
     * before showing marks or the caption.
     */
    private boolean controlsHidden = false;

    /**
     * Maps a gallery item id to the product list the server returned for it; filled only by
     * handleLoadResult and read by loadProducts and showProductFor.
     */
    private HashMap productCache;
    /**
     * Maps an image URI to the ColorDrawable built from its dominant colour, so reloading the same
     * image skips palette generation.
     */
    private HashMap colorCache;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Opens the detail screen for the suite or case whose type and code showItemInfo stored as
     * tags on the caption panel.
     */
    private View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.ll_product_info) {
                // String.valueOf turns a cleared tag into the text "null", so for an item with
                // neither suite nor case, neither branch below matches and the tap does nothing.
                String type = String.valueOf(view.getTag(R.id.ll_product_info_tag_type));
                String code = String.valueOf(view.getTag(R.id.ll_product_info_tag_code));
                if("suite".equals(type)) {
                    SuiteDetailActivity.start(GalleryExpandActivity.this, code);
                } else if("case".equals(type)) {
                    CaseDetailActivity.start(GalleryExpandActivity.this, code);
                }
            }
        }
    };

    /**
     * Handles a tap on a product mark: the tapped view's tag carries the product code, and the
     * caption panel is hidden so the product strip can take its place.
     */
    private View.OnClickListener markClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Marks are children of a MarkView, which is asked to show the label belonging to this
            // mark.
            View parent = (View) view.getParent();
            if(parent instanceof MarkView) {
                ((MarkView) parent).showLabelFor(view);
            }
            infoView.setVisibility(View.INVISIBLE);
            String productCode = String.valueOf(view.getTag());
            showProductFor(productCode);
        }
    };

    /**
     * Handles a tap on the page image. Tapping has three outcomes: if the product strip is open it
     * closes it and brings the caption back; otherwise it toggles the top bar, caption and marks
     * together.
     */
    private View.OnClickListener pageTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(productScroll.getVisibility() == View.VISIBLE) {
                infoView.setVisibility(View.VISIBLE);
                hideProductScroll();
                resetMark(viewPager.getCurrentItem());
            } else {
                if(controlsHidden) {
                    showControls();
                    showMark(viewPager.getCurrentItem(), false);
                } else {
                    hideControls();
                    hideMark(viewPager.getCurrentItem());
                }
            }
        }
    };

    /**
     * Receives image-loader callbacks for each pager page; it toggles the page's loading indicator
     * and, on success, fits the image and its marks to the screen.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        // The loading indicator is a sibling of the image inside the same page layout, so it is
        // found through the image's parent; other view types get null.
        private View findLoadingView(View view) {
            if(view == null) {
                return null;
            }
            if(!(view instanceof GalleryExpandImageView)) {
                return null;
            }
            View parent = (View) view.getParent();
            return parent.findViewById(R.id.view_loading);
        }

        private void hideLoading(View view) {
            View loadingView = findLoadingView(view);
            if(loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
        }

        private void showLoading(View view) {
            View loadingView = findLoadingView(view);
            if(loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Each callback returns early once the activity is finishing, so no page views are
            // touched after the screen is closing.
            if(isFinishing()) {
                return;
            }
            showLoading(view);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if(isFinishing()) {
                return;
            }
            hideLoading(view);
        }

        @Override
        public void onLoadingComplete(final String imageUri, final View view, Bitmap source) {
            if(isFinishing()) {
                return;
            }
            hideLoading(view);
            if(source == null) {
                return;
            }
            if(!(view instanceof GalleryExpandImageView)) {
                return;
            }
            final GalleryExpandImageView expandImageView = (GalleryExpandImageView) view;
            // If the scaled copy cannot be made, the original bitmap is used, and every size below
            // is taken from whichever bitmap is shown.
            Bitmap blurBitmap = ImageUtil.scaleToWidth(source, blurRadius);
            if(blurBitmap != null) {
                source = blurBitmap;
            }
            expandImageView.setImageBitmap(source);
            final View targetView = (View) expandImageView.getParent();
            final MarkView markView = (MarkView) targetView.findViewById(R.id.ll_marks);
            // Marks are positioned in the shown bitmap's pixel size, so they line up with the
            // scaled image rather than the downloaded one.
            markView.layoutMarks(source.getWidth(), source.getHeight());
            // With one offscreen page kept on each side, neighbours load too; their marks stay
            // hidden until the page is selected, and only marks left visible start their label
            // animation.
            if(expandImageView.getPosition() != viewPager.getCurrentItem()) {
                markView.setVisibility(View.INVISIBLE);
            }
            if(markView.getVisibility() == View.VISIBLE) {
                markView.startLabelAnimation();
            }
            // A cached colour is applied at once; otherwise the dominant swatch is computed
            // asynchronously and stored under the URI. If the palette has no dominant swatch,
            // nothing is cached and the background is left unchanged.
            ColorDrawable cachedDrawable = (ColorDrawable) colorCache.get(imageUri);
            if(cachedDrawable != null) {
                targetView.setBackgroundDrawable(cachedDrawable);
            } else {
                Palette.from(source).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        Palette.Swatch swatch = palette.getDominantSwatch();
                        if(swatch != null) {
                            ColorDrawable colorDrawable = new ColorDrawable(swatch.getRgb());
                            colorCache.put(imageUri, colorDrawable);
                            targetView.setBackgroundDrawable(colorDrawable);
                        }
                    }
                });
            }
            // Equal top and bottom spacers centre the image, for example screenHeight 1800 and
            // bitmap height 1200 give 300 px each. An image taller than the screen gives a
            // negative difference, which max clamps to 0.
            int paddingSize = Math.max(0, (screenHeight - source.getHeight()) / 2);
            LinearLayout topLayout = (LinearLayout) targetView.findViewById(R.id.ll_top_view);
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            topLayoutParams.height = paddingSize;
            topLayout.setLayoutParams(topLayoutParams);
            topLayout.setVisibility(View.VISIBLE);
            LinearLayout bottomLayout = (LinearLayout) targetView.findViewById(R.id.ll_bottom_view);
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomLayoutParams.height = paddingSize;
            bottomLayout.setLayoutParams(bottomLayoutParams);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

    };

    /**
     * Only page selection matters here; it rebuilds everything tied to the current item.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Marks on every page are hidden first, then only the new page's marks are shown,
            // animated, when the controls are visible.
            showItemInfo((GalleryListBean.GalleryItem) galleryItems.get(position));
            resetAllMarks();
            if(!controlsHidden) {
                showMark(position, true);
            }
            loadProducts((GalleryListBean.GalleryItem) galleryItems.get(position));
            // Emptying the strip makes showProductFor inflate the new page's products on its next
            // call, since it only inflates into an empty container.
            clearProductViews();
            hideProductScroll();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Offers to open the system app-details settings screen for this package, where permissions
     * can be granted by hand.
     */
    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(2131493197);

        builder.setNegativeButton(2131492926, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(2131493239, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * Both permission outcomes lead to the same settings dialog.
     */
    void showPermissionRationale() {
        showSettingsDialog();
    }

    void showPermissionDenied() {
        showSettingsDialog();
    }

    /**
     * Saves the current page's cover image to the device. A file already at the app's local path
     * is only registered with the media scanner; otherwise it is downloaded through loader 14 and
     * finished in handleLoadResult.
     */
    void saveImage() {
        int position = viewPager.getCurrentItem();
        // The bounds check guards against a pager position outside the list; with no items nothing
        // happens.
        if(galleryItems != null && position < galleryItems.size()) {
            String imageUri = ((GalleryListBean.GalleryItem) galleryItems.get(position)).getCover();
            String imageFilePath = FileSystemUtils.getAxentFilePath(imageUri);
            // An empty local path means no file can be saved, so the method stops without
            // feedback.
            if(TextUtils.isEmpty(imageFilePath)) {
                return;
            }
            if(FileSystemUtils.fileExists(imageFilePath)) {
                if(IntentUtils.scanMediaFile(this, imageFilePath)) {
                    ToastUtil.show(this, 2131492975);
                } else {
                    ToastUtil.show(this, 2131492974);
                }
            } else {
                // Without a network a message is shown and no download is started.
                if(!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.show(this, 2131493056);
                    return;
                }
                Bundle loaderBundle = new Bundle();
                loaderBundle.putSerializable("loader_parameter", RequestParams.buildDownloadParams(imageUri));
                // initLoader reuses a live loader with the same id, so handleLoadResult destroys
                // loader 14 after every result so that the next save starts a fresh download.
                getSupportLoaderManager().initLoader(14, loaderBundle, this);
            }
        }
    }

    /**
     * Fills the caption panel for one item. Tags and text are cleared first, so values from the
     * previous page never remain; then the suite, or failing that the case, supplies the type,
     * code and name.
     */
    private void showItemInfo(GalleryListBean.GalleryItem galleryItem) {
        if(galleryItem == null) {
            infoView.setVisibility(View.INVISIBLE);
        }
        // The panel is shown only while the controls are visible, so a page change during
        // full-screen viewing keeps it hidden.
        if(!controlsHidden) {
            infoView.setVisibility(View.VISIBLE);
        }
        infoView.setTag(R.id.ll_product_info_tag_type, null);
        infoView.setTag(R.id.ll_product_info_tag_code, null);
        nameText.setText("");
        designerText.setText("");
        if(galleryItem.getSuite() != null) {
            infoView.setTag(R.id.ll_product_info_tag_type, "suite");
            infoView.setTag(R.id.ll_product_info_tag_code, galleryItem.getSuite().getCode());
            // Only suites set the designer line; for cases it stays empty from the reset above.
            designerText.setText(galleryItem.getSuite().getDesigner());
            if(TextUtils.isEmpty(galleryItem.getSuite().getName())) {
                nameText.setVisibility(View.INVISIBLE);
            } else {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(galleryItem.getSuite().getName());
            }
        } else if(galleryItem.getItemCase() != null) {
            infoView.setTag(R.id.ll_product_info_tag_type, "case");
            infoView.setTag(R.id.ll_product_info_tag_code, galleryItem.getItemCase().getCode());
            nameText.setText(galleryItem.getItemCase().getName());
            if(TextUtils.isEmpty(galleryItem.getItemCase().getName())) {
                nameText.setVisibility(View.INVISIBLE);
            } else {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(galleryItem.getItemCase().getName());
            }
        } else {
            nameText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the product details for one gallery item unless they are already cached. Items
     * whose products have no non-empty codes send no request, and restartLoader replaces any
     * product request still running for an earlier page.
     */
    private void loadProducts(GalleryListBean.GalleryItem galleryItem) {
        if(galleryItem == null) {
            return;
        }
        // The cache only holds items whose request returned a non-empty list, so an item that got
        // an empty reply is requested again on each visit.
        if(productCache.containsKey(galleryItem.getId())) {
            return;
        }
        if(!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.show(this, 2131493056);
            return;
        }
        if(galleryItem.getProducts() == null || galleryItem.getProducts().size() == 0) {
            return;
        }
        ArrayList productCodes = new ArrayList();
        for(GalleryListBean.GalleryItemProduct galleryItemProduct : galleryItem.getProducts()) {
            if(!TextUtils.isEmpty(galleryItemProduct.getProductCode())) {
                productCodes.add(galleryItemProduct.getProductCode());
            }
        }
        if(productCodes.size() == 0) {
            return;
        }
        HashMap requestParams = new HashMap();
        // The item id travels with the request so that handleLoadResult can read it back from the
        // result's params and file the reply under the right item.
        requestParams.put("product_group_id", galleryItem.getId());
        requestParams.put("product_codes", productCodes);
        Bundle loaderBundle = new Bundle();
        loaderBundle.putSerializable("loader_parameter", requestParams);
        getSupportLoaderManager().restartLoader(48, loaderBundle, this);
    }

    /**
     * Slides the top bar down from above and the caption panel up from below over 300 ms. Each
     * view is made visible when its animation starts, so the slide-in can be seen.
     */
    private void showControls() {
        // The flag flips at once, not when the animation ends, so taps during the animation
        // already see the new state.
        controlsHidden = false;
        Animation topAnim = AnimationUtil.createTranslateAnimation(0f, 0f, -topBar.getHeight(), 0f, 300);
        topAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        topBar.startAnimation(topAnim);

        Animation bottomAnim = AnimationUtil.createTranslateAnimation(0f, 0f, infoView.getHeight(), 0f, 300);
        bottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                infoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        infoView.startAnimation(bottomAnim);
    }

    /**
     * Mirror of showControls: the top bar slides up by its height and the caption panel down by
     * its height, and each becomes invisible only when its animation ends.
     */
    private void hideControls() {
        controlsHidden = true;
        Animation topAnim = AnimationUtil.createTranslateAnimation(0f, 0f, 0f, -topBar.getHeight(), 300);
        topAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        topBar.startAnimation(topAnim);

        Animation bottomAnim = AnimationUtil.createTranslateAnimation(0f, 0f, 0f, infoView.getHeight(), 300);
        bottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                infoView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        infoView.startAnimation(bottomAnim);
    }

    /**
     * Builds one product card from the layout resource and fills its cover, name and description.
     * The card's tag is the product code, which scrollToProduct matches against.
     */
    private View createProductView(ProductInfoBean productInfoBean) {
        // A null parent means the card gets its layout params only when it is added to
        // productContainer.
        View view = LayoutInflater.from(this).inflate(2131296381, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_product_cover);
        if(!TextUtils.isEmpty(productInfoBean.cover)) {
            ImageLoader.getInstance().displayImage(productInfoBean.cover, imageView);
        }

        TextView nameText = (TextView) view.findViewById(R.id.txt_product_item_name);
        nameText.setText(productInfoBean.name);
        TextView descText = (TextView) view.findViewById(R.id.txt_product_desc);
        descText.setText(productInfoBean.description);
        TextView codeText = (TextView) view.findViewById(R.id.txt_product_code);
        // The code label keeps its own copy of the code so that its click opens that product's
        // detail screen.
        codeText.setTag(productInfoBean.code);
        codeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductDetailActivity.startByProductCode(GalleryExpandActivity.this, String.valueOf(view.getTag()));
            }
        });
        view.setTag(productInfoBean.code);
        return view;
    }

    private void clearProductViews() {
        if(productContainer.getChildCount() > 0) {
            productContainer.removeAllViews();
        }
    }

    /**
     * Slides the product strip down by 120 dp over 300 ms and hides it at the end. When it is
     * already hidden, the visibility is simply set, with no animation.
     */
    private void hideProductScroll() {
        if(productScroll.getVisibility() == View.VISIBLE) {
            Animation bottomAnim = AnimationUtil.createTranslateAnimation(0f, 0f, 0f, ScreenUtils.dpToPx(getApplicationContext(), 120f), 300);
            bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    productScroll.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            productScroll.startAnimation(bottomAnim);
        } else {
            productScroll.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fades out the first label on the current page's marks, used when the product strip closes.
     */
    private void resetMark(int position) {
        // The adapter may hold no view for this position, for example a page not yet created, in
        // which case nothing happens.
        View targetView = adapter.getPageView(position);
        if(targetView == null) {
            return;
        }
        MarkView markView = (MarkView) targetView.findViewById(R.id.ll_marks);
        if(markView != null && markView.getVisibility() == View.VISIBLE) {
            markView.fadeOutFirstLabel();
        }
    }

    private void hideMark(int position) {
        View targetView = adapter.getPageView(position);
        if(targetView == null) {
            return;
        }
        View markView = targetView.findViewById(R.id.ll_marks);
        if(markView != null && markView.getVisibility() == View.VISIBLE) {
            markView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads the gallery list and starting page from the intent and computes the screen measures
     * used for image layout. For example, with 3 items a position of 3 is past the end and becomes
     * 0; a null list also gives 0.
     */
    private void readIntentExtras() {
        this.galleryItems = (ArrayList) getIntent().getSerializableExtra("gallery_list");
        this.startPosition = getIntent().getIntExtra("gallery_position", 0);
        if(this.galleryItems == null || this.galleryItems.size() <= startPosition) {
            this.startPosition = 0;
        }
        this.screenHeight = ScreenUtils.getScreenHeight(this) - ScreenUtils.getStatusBarHeight(this);
        this.blurRadius = ScreenUtils.getScreenWidth(this);
        this.colorCache = new HashMap();
        this.productCache = new HashMap();
    }

    /**
     * Replaces the strip's cards with one card per product, in list order. A null or empty list
     * returns before clearing, so existing cards stay.
     */
    private void showProductViews(List productInfos) {
        if(productInfos == null || productInfos.size() == 0) {
            return;
        }
        clearProductViews();
        Iterator iterator = productInfos.iterator();
        while (iterator.hasNext()) {
            ProductInfoBean productInfoBean = (ProductInfoBean) iterator.next();
            View productView = createProductView(productInfoBean);
            productContainer.addView(productView);
        }
    }

    /**
     * Receives the delayed message from sendScrollMessage, whose obj holds the product code to
     * scroll to.
     */
    @Override
    protected void handleMessage2(Message msg) {
        String productCode = (String) msg.obj;
        scrollToProduct(productCode);
    }

    /**
     * Scrolls the strip so that the card tagged with the given code starts at the left edge.
     */
    private void scrollToProduct(String productCode) {
        if(TextUtils.isEmpty(productCode)) {
            return;
        }
        // The offset is the sum of the widths of the cards before the match: with cards 300 px
        // wide, the third card gives 600. If no card matches, the offset ends as the total width
        // of all cards.
        int startX = 0;
        int childCount = productContainer.getChildCount();
        for(int i = 0; i < childCount; i ++) {
            View child = productContainer.getChildAt(i);
            if(productCode.equals(String.valueOf(child.getTag()))) {
                break;
            }
            startX += child.getWidth();
        }
        productScroll.smoothScrollTo(startX, 0);
    }

    /**
     * Looks up the default accelerometer and starts listening; onDestroy undoes the registration.
     */
    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        registerSensorListener();
    }

    /**
     * Finds and configures the views. The top bar's left and right icons are shown only for a
     * logged-in user; otherwise they are configured but hidden.
     */
    private void initView() {
        this.topBar = (TopBarWidget) findViewById(R.id.topbar);
        // A fully transparent bar lets the image show through behind it.
        this.topBar.setRootBackgroundColor("#00000000");
        this.topBar.hideDivider();
        this.topBar.setBackIcon(2131427362)
                .setBackIconVisible(true);

        this.topBar.setMoreIcon(2131427351)
                .setMoreIconVisible(true);
        if (!UserSession.isLoggedIn()) {
            this.topBar.setLeftIcon(2131427341)
                    .setLeftIconPaddingRight(ScreenUtils.dpToPx(getApplicationContext(), 30.0f))
                    .setLeftIconVisible(false);
            this.topBar.setRightIcon(2131427367)
                    .setRightIconPaddingRight(ScreenUtils.dpToPx(getApplicationContext(), 30.0f))
                    .setRightIconVisible(false);
        } else {
            this.topBar.setLeftIcon(2131427341)
                    .setLeftIconPaddingRight(ScreenUtils.dpToPx(getApplicationContext(), 30.0f))
                    .setLeftIconVisible(true);

            this.topBar.setRightIcon(2131427367)
                    .setRightIconPaddingRight(ScreenUtils.dpToPx(getApplicationContext(), 30.0f))
                    .setRightIconVisible(true);
        }
        this.topBar.setTopBarBtnClickListener(this);

        this.infoView = findViewById(R.id.ll_product_info);
        this.infoView.setOnClickListener(infoClickListener);
        this.designerText = (TextView) findViewById(R.id.txt_designer_name);
        this.nameText = (TextView) findViewById(R.id.txt_product_name);

        this.viewPager = (ViewPager) findViewById(R.id.viewpager);
        // One page is kept on each side of the current one, which is why image callbacks can
        // arrive for pages that are not selected.
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setOnPageChangeListener(pageChangeListener);

        this.productScroll = (HorizontalScrollView) findViewById(R.id.hsv_product_list);
        this.productContainer = (LinearLayout) findViewById(R.id.ll_product_view_container);
    }

    /**
     * Hides the marks and their labels on every page view the adapter currently holds, skipping
     * positions without a view or without a mark layer.
     */
    private void resetAllMarks() {
        HashMap itemViews = adapter.getPositionViews();
        if(itemViews == null || itemViews.size() == 0) {
            return;
        }
        Iterator iterator = itemViews.keySet().iterator();
        while (iterator.hasNext()) {
            Integer position = (Integer) iterator.next();
            View targetView = (View) itemViews.get(position);
            if(targetView == null) {
                continue;
            }
            MarkView markView = (MarkView) targetView.findViewById(R.id.ll_marks);
            if(markView == null) {
                continue;
            }
            markView.setVisibility(View.INVISIBLE);
            markView.hideLabels();
        }
    }

    /**
     * Opens the product strip at a tapped product. It does nothing unless the current item's
     * cached product list contains that exact code. The strip is filled only if empty, slid up 120
     * dp when hidden, and the scroll is requested after the slide, or at once if the strip was
     * already open.
     */
    private void showProductFor(String productCode) {
        int position = viewPager.getCurrentItem();
        if(galleryItems == null || galleryItems.size() == 0 || position >= galleryItems.size()) {
            return;
        }
        GalleryListBean.GalleryItem galleryItem = (GalleryListBean.GalleryItem) galleryItems.get(position);
        List productList = (List) productCache.get(galleryItem.getId());
        if(productList == null || productList.size() == 0) {
            return;
        }
        boolean productExists = false;
        for(Iterator iterator = productList.iterator(); iterator.hasNext();) {
            ProductInfoBean infoBean = (ProductInfoBean) iterator.next();
            if(infoBean.code.equals(productCode)) {
                productExists = true;
                break;
            }
        }
        if(!productExists) {
            return;
        }
        // An empty container means the page changed since the last fill, so the strip is rebuilt
        // from this item's cached list.
        if(productContainer.getChildCount() == 0) {
            showProductViews(productList);
        }
        boolean productViewAnim = false;
        if(productScroll.getVisibility() != View.VISIBLE) {
            productViewAnim = true;
        }
        productScroll.setVisibility(View.VISIBLE);
        if(productViewAnim) {
            Animation bottomAnim = AnimationUtil.createTranslateAnimation(0f, 0f, ScreenUtils.dpToPx(getApplicationContext(), 120f), 0f, 300);
            bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Scrolling waits until the slide-in ends, so it starts from the strip's final
                    // position.
                    sendScrollMessage(productCode);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            productScroll.startAnimation(bottomAnim);
        } else {
            sendScrollMessage(productCode);
        }
    }

    /**
     * Posts the scroll request through the handler with a 200 ms delay, so it runs after the
     * freshly added cards have had time to be laid out and measured; handleMessage2 picks it up.
     */
    private void sendScrollMessage(String productCode) {
        Message msg = new Message();
        msg.arg1 = 101;
        msg.obj = productCode;
        sendMessageDelayed(msg, 200);
    }

    /**
     * Makes the page's marks visible if they are hidden; the label animation runs only when asked,
     * which page selection does and the tap toggle does not.
     */
    private void showMark(int position, boolean animate) {
        View targetView = adapter.getPageView(position);
        if(targetView == null) {
            return;
        }
        MarkView markView = (MarkView) targetView.findViewById(R.id.ll_marks);
        if(markView != null && markView.getVisibility() != View.VISIBLE) {
            markView.setVisibility(View.VISIBLE);
            if(animate) {
                markView.startLabelAnimation();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        handleLoadResult(loader, (LoaderResult) o);
    }

    /**
     * Handles both loader results and then destroys the loader, so the same id can start a new
     * request later. Id 14 is the image download, whose result is a file path; id 48 is the
     * product request.
     */
    public void handleLoadResult(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == 14) {
            String filePath = (String) loaderResult.data;
            // The downloaded file is watermarked first, and the watermarked output is what gets
            // inserted into the gallery and scanned.
            String outputFilePath = ImageUtil.addWatermark(getApplicationContext(), filePath);
            FileSystemUtils.insertImageToGallery(this, outputFilePath);
            if(IntentUtils.scanMediaFile(this, outputFilePath)) {
                ToastUtil.show(this, 2131492975);
            } else {
                ToastUtil.show(this, 2131492974);
            }
        } else if (loader.getId() == 48) {
            List productInfoList = (List) loaderResult.data;
            // Only a non-empty reply is cached, keyed by the item id that loadProducts placed in
            // the request params.
            if(productInfoList != null && productInfoList.size() > 0) {
                Integer productGroupId = (Integer) loaderResult.params.get("product_group_id");
                productCache.put(productGroupId, productInfoList);
            }
        }
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    /**
     * Both request ids build the same API loader from the parameter map stored in the bundle; any
     * other id gets no loader.
     */
    @Override
    public Loader onCreateLoader(int loaderId, Bundle bundle) {
        if (loaderId == 14) {
            return new ApiLoader(this, (HashMap) bundle.getSerializable("loader_parameter"));
        }
        if (loaderId == 48) {
            return new ApiLoader(this, (HashMap) bundle.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    // Maps the accelerometer x/y readings to the tilt passed to the mark view.
    public float computeTilt(float x, float y) {
        // Works case by case. With x <= 0 and y <= 0 it returns -9 × (9 − y), so (−1, −2) gives
        // −99. With x > 0 and y < 0, x is replaced by 9 − y, so (2, −1) gives 90. In every other
        // case the result is x × 9, so (2, 3) gives 18 and (−2, 3) gives −18.
        if(x <= 0f) {
            if(!(y > 0f)) {
                return -9f * (9f - y);
            }
        } else if(!(y >= 0f)) {
            x = 9f - y;
        }
        return x * 9f;
    }

    @Override
    public void requestSave() {
        // On API 32 and below, storage permissions are checked first; on later versions the image
        // is saved with no permission step.
        if(Build.VERSION.SDK_INT <= 32) {
            // If either storage permission is missing, an explanation dialog appears first and its
            // positive button asks the permission helper to request them.
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(2131492956);
                builder.setMessage(2131493197);

                builder.setNegativeButton(2131493094, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(2131492912, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GalleryPermissionHelper.requestPermission(GalleryExpandActivity.this);
                    }
                });
                builder.create().show();
            } else {
                // With both permissions granted, the call still goes through the permission helper
                // rather than calling saveImage directly.
                GalleryPermissionHelper.requestPermission(GalleryExpandActivity.this);
            }
        } else {
            saveImage();
        }
    }

    @Override
    public void onTopBarLeftClick() {
        gotoShoppingCart();
    }

    @Override
    public void onTopBarBackClick() {
        finish();
    }

    /**
     * Attaches the pager adapter and wires the tap, image-load and mark listeners into it; with no
     * items the adapter is never created.
     */
    private void setupAdapter() {
        if(galleryItems == null || galleryItems.size() == 0) {
            return;
        }
        this.adapter = new GalleryPagerAdapter(this, galleryItems);
        this.adapter.setItemClickListener(this.pageTapListener);
        this.adapter.setImageLoadingListener(imageLoadingListener);
        this.adapter.setAnchorClickListener(markClickListener);
        this.viewPager.setAdapter(adapter);
        // Moving to a non-zero page fires onPageSelected, which fills the caption and loads
        // products. Page 0 is already current and fires nothing, so the same two steps are run by
        // hand.
        if(this.startPosition != 0) {
            this.viewPager.setCurrentItem(this.startPosition);
        } else {
            showItemInfo((GalleryListBean.GalleryItem) this.galleryItems.get(0));
            loadProducts((GalleryListBean.GalleryItem) this.galleryItems.get(0));
        }
    }

    /**
     * Normal delay is enough here, since readings only drive the mark tilt.
     */
    private void registerSensorListener() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void unregisterSensor() {
        sensorManager.unregisterListener(this, accelerometer);
    }

    /**
     * Tilts the marks of the current page from the x and y accelerometer axes, and only while
     * those marks are visible.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Sensor.TYPE_ACCELEROMETER != event.sensor.getType()) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float tilt = computeTilt(x, y);
        View targetView = adapter.getPageView(viewPager.getCurrentItem());
        if(targetView == null) {
            return;
        }
        MarkView markView = (MarkView) targetView.findViewById(R.id.ll_marks);
        if(markView != null && markView.getVisibility() == View.VISIBLE) {
            markView.rotateMarks(tilt);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The order matters: the adapter needs the views from initView and the list from
     * readIntentExtras. The sensor is registered last, so its callbacks find the adapter already
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131296297);
        initHandler();
        readIntentExtras();
        initView();
        setupAdapter();
        initSensor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSensor();
    }

    /**
     * Starts the gallery at the given page. A null activity, null list or empty list starts
     * nothing.
     */
    public static void start(Activity activity, String title, int position, ArrayList gallery) {
        if(activity == null || gallery == null || gallery.size() == 0) {
            return;
        }
        Intent intent = new Intent(activity, GalleryExpandActivity.class);
        intent.putExtra("gallery_title", title);
        intent.putExtra("gallery_list", gallery);
        intent.putExtra("gallery_position", position);
        activity.startActivity(intent);
    }

    /**
     * The cart badge is refreshed on every return to this screen, since the cart may have changed
     * elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateCartBadge();
    }

    /**
     * Shares the current page's cover image, guarding the position against the list size as
     * saveImage does.
     */
    @Override
    public void share() {
        int position = viewPager.getCurrentItem();
        if(galleryItems != null && position < galleryItems.size()) {
            ShareActivity.launch(this, "", ((GalleryListBean.GalleryItem) galleryItems.get(position)).getCover(), "", "");
        }
    }

    /**
     * Permission results are passed to the helper, which decides what happens after a grant or a
     * refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GalleryPermissionHelper.handlePermissionResult(GalleryExpandActivity.this, requestCode, grantResults);
    }
}
