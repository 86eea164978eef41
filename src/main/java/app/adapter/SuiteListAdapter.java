/*
 * Feeds a list view with suite entries, each row showing a cover as wide as the screen, an English
 * title, a title and a designer. setItems replaces the backing list and appendItems extends it,
 * and both trigger a redraw. getView inflates a row once, keeps its views in a SuiteHolder stored
 * in the tag, and on every bind resets the texts, hides the overlay and clears the image before
 * ImageLoader fetches the cover. The shared loadingListener draws the bitmap and makes the overlay
 * visible in the row that holds that image view.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.bean.SuiteListBean;
import com.obrinex.axentclub.axentapp.widget.RecyclerImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import app.util.ScreenUtils;

public class SuiteListAdapter extends BaseAdapter {

    private Context context;
    private List items;
    private int itemWidth;
    private int itemHeight;

    public SuiteListAdapter(Context context) {
        this.context = context;
        this.itemWidth = ScreenUtils.getScreenWidth(context);
        // Height is 5/9 of the screen width, using integer division: 1080 gives 600 and 1000 gives
        // 555.
        this.itemHeight = itemWidth * 5 / 9;
    }

    public void appendItems(List items) {
        // Null or empty input is ignored and causes no redraw. The first non-empty list becomes
        // the adapter's own list object, and later appends addAll into it.
        if (items != null && items.size() != 0) {
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }
    }

    public void setItems(List items) {
        // Unlike appendItems, this accepts null, which makes getCount return 0.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end yields null, which getView treats as nothing to bind.
        if (this.items != null && position < this.items.size()) {
            return this.items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an id names a slot rather than a suite.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        SuiteListBean.SuitesItem item = (SuiteListBean.SuitesItem)getItem(position);
        // With no item, the recycled view is returned as passed in, without binding.
        if (item == null) {
            return contentView;
        }

        SuiteHolder holder;
        // Inflation, lookup and sizing run only for new rows. Recycled rows reuse the holder
        // stored in their tag and keep their sized params.
        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            contentView = inflater.inflate(2131296388, null);

            holder = new SuiteHolder();
            holder.image = contentView.findViewById(2131165734);
            holder.overlay = contentView.findViewById(2131165733);
            holder.titleEn = contentView.findViewById(2131165732);
            holder.title = contentView.findViewById(2131165730);
            holder.designer = contentView.findViewById(2131165731);

            // The image and the overlay get the same size, so the overlay covers the whole cover.
            // The casts require a RelativeLayout parent.
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) params;
            rParams.height = this.itemHeight;
            rParams.width = this.itemWidth;
            holder.image.setLayoutParams(rParams);

            params = holder.overlay.getLayoutParams();
            rParams = (RelativeLayout.LayoutParams) params;
            rParams.height = this.itemHeight;
            rParams.width = this.itemWidth;
            holder.overlay.setLayoutParams(rParams);

            contentView.setTag(holder);

        } else {
            holder = (SuiteHolder)contentView.getTag();
        }

        holder.titleEn.setText(item.getTitleEN());
        holder.title.setText(item.getTitle());
        holder.designer.setText(item.getDesigner());
        // The overlay is hidden on every bind so that a recycled row does not show it before its
        // own cover has loaded.
        holder.overlay.setVisibility(View.INVISIBLE);

        // The image is cleared first so that a recycled row does not show the previous suite's
        // cover while the new one loads, or when this suite has no cover.
        holder.image.setImageDrawable(null);
        if (!TextUtils.isEmpty(item.getCover())) {
            ImageLoader.getInstance().displayImage(item.getCover(), holder.image, loadingListener);
        }

        return contentView;
    }

    /**
     * All rows share one listener. It finds its row through the view passed to it, not through a
     * position.
     */
    private ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Nothing is drawn if the activity is finishing. The cast requires the adapter to have
            // been built with an Activity context.
            Activity act = (Activity)context;
            if (act == null || act.isFinishing()) {
                return;
            }

            if (loadedImage == null) {
                return;
            }

            if (!(view instanceof RecyclerImageView)) {
                return;
            }

            RecyclerImageView iView = (RecyclerImageView)view;
            iView.setImageBitmap(loadedImage);

            // show the overlay once the cover has loaded
            View vgroup = (View)iView.getParent();
            // The overlay is found through the image view's parent, so the image and the overlay
            // must be siblings in the row layout.
            View overlay = vgroup.findViewById(2131165733);
            overlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private class SuiteHolder {
        public RecyclerImageView image;
        public View overlay;
        public TextView titleEn;
        public TextView title;
        public TextView designer;
    }
}
