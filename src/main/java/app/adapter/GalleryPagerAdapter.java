/*
 * Builds full-size gallery pages, each showing a cover image with a MarkView overlay of the item's
 * products. Live page views are kept by position in positionViews, so callers can reach pages on
 * screen through getPageView. instantiateItem adds each page to the map and destroyItem removes
 * it, so the map holds only pages the ViewPager currently keeps. All three listeners are read when
 * a page is created, so they must be set before pages are instantiated.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.GalleryListBean;
import com.obrinex.axentclub.axentapp.widget.GalleryExpandImageView;
import com.obrinex.axentclub.axentapp.widget.MarkView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryPagerAdapter extends PagerAdapter {

    private Context context;

    private ArrayList galleryItems;

    private HashMap positionViews;

    private ImageLoadingListener imageLoadingListener;

    private View.OnClickListener itemClickListener;

    private View.OnClickListener anchorClickListener;

    public GalleryPagerAdapter(Context context, ArrayList galleryItems) {
        this.context = context;
        this.galleryItems = galleryItems;
        positionViews = new HashMap();
    }

    private View createPage(int position) {
        GalleryListBean.GalleryItem item = (GalleryListBean.GalleryItem) galleryItems.get(position);

        View view = LayoutInflater.from(context).inflate(R.layout.medium_image_item, null);
        view.setOnClickListener(itemClickListener);

        // A page without a cover keeps only its click listener; its marks and image are never set
        // up.
        if (TextUtils.isEmpty(item.getCover())) {
            return view;
        }

        final MarkView markView = (MarkView) view.findViewById(R.id.ll_marks);
        markView.setMarkDataList(item.getProducts());
        markView.setAnchorClickListener(anchorClickListener);

        GalleryExpandImageView imageView = (GalleryExpandImageView) view.findViewById(R.id.expand_view);
        imageView.setPosition(position);
        // The shared imageLoadingListener is notified for each page's cover load.
        ImageLoader.getInstance().displayImage(item.getCover(), imageView, imageLoadingListener);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The int position autoboxes to an Integer key, matching the key stored in
        // instantiateItem.
        positionViews.remove(position);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return galleryItems != null ? galleryItems.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createPage(position);
        container.addView(view);
        positionViews.put(position, view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    public View getPageView(int position) {
        return (View) positionViews.get(position);
    }

    /**
     * This returns the live map, not a copy, so any change a caller makes to it also affects
     * getPageView.
     */
    public HashMap getPositionViews() {
        return positionViews;
    }

    public void setAnchorClickListener(View.OnClickListener listener) {
        this.anchorClickListener = listener;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void setImageLoadingListener(ImageLoadingListener listener) {
        this.imageLoadingListener = listener;
    }
}
