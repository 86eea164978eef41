/*
 * Feeds a list view with case entries, each row showing a cover image as wide as the screen, with
 * a title and a location. setItems replaces the backing list and appendItems adds to it, and both
 * trigger a redraw. getView inflates a row once, keeps its child views in a CaseHolder stored as
 * the view tag, and on every bind resets the texts, hides the overlay and clears the image before
 * asking ImageLoader for the cover. The shared loadingListener then paints the loaded bitmap and
 * reveals the overlay in whichever row owns that image view.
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

import com.obrinex.axentclub.axentapp.bean.CaseListBean;
import com.obrinex.axentclub.axentapp.widget.RecyclerImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import app.util.ScreenUtils;

public class CaseListAdapter extends BaseAdapter {

    private Context context;
    private List items;
    private int itemWidth;
    private int itemHeight;

    public CaseListAdapter(Context context) {
        this.context = context;
        this.itemWidth = ScreenUtils.getScreenWidth(context);
        // Height is 5/9 of the screen width, in integer pixels: a 1080-pixel screen gives 1080 * 5
        // / 9 = 600, and a 1000-pixel screen gives 5000 / 9 = 555, with the fraction dropped.
        this.itemHeight = itemWidth * 5 / 9;
    }

    public void appendItems(List items) {
        // Null or empty input is ignored and causes no redraw. The first non-empty list becomes
        // the adapter's own list object, and later calls addAll into that same object.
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
        // A position at or past the end yields null, and getView treats null as nothing to bind.
        if (this.items != null && position < this.items.size()) {
            return this.items.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id names a slot rather than a particular case.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        CaseListBean.CaseBean item = (CaseListBean.CaseBean)getItem(position);
        // With no item for this position, the recycled view is returned as passed in, without any
        // binding.
        if (item == null) {
            return contentView;
        }

        CaseHolder holder;
        // Inflation, view lookup and sizing happen only for new rows. A recycled row already
        // carries its holder in the tag and keeps the layout params it was given.
        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            contentView = inflater.inflate(2131296371, null);

            holder = new CaseHolder();
            holder.image = contentView.findViewById(2131165677);
            holder.overlay = contentView.findViewById(2131165674);
            holder.title = contentView.findViewById(2131165676);
            holder.location = contentView.findViewById(2131165675);

            // The image and the overlay both get the same width and height, so the overlay exactly
            // covers the cover. The cast requires both views to sit in a RelativeLayout.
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
            holder = (CaseHolder)contentView.getTag();
        }

        holder.title.setText(item.getName());
        holder.location.setText(item.getLocation());
        // The overlay is hidden on every bind so that a recycled row does not show it before its
        // own cover has loaded. The listener makes it visible again once the load finishes.
        holder.overlay.setVisibility(View.INVISIBLE);

        // The image is cleared first so that a recycled row does not keep showing the previous
        // case's cover while the new one loads, or when this case has no cover at all.
        holder.image.setImageDrawable(null);
        if (!TextUtils.isEmpty(item.getCover())) {
            ImageLoader.getInstance().displayImage(item.getCover(), holder.image, loadingListener);
        }

        return contentView;
    }

    /**
     * All rows share one listener instance. It finds its row through the view handed to it, not
     * through a position.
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
            // been constructed with an Activity context.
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
            // The overlay is looked up through the image view's parent, so the image and the
            // overlay must be siblings in the row layout.
            View overlay = vgroup.findViewById(2131165674);
            overlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private class CaseHolder {
        public RecyclerImageView image;
        public View overlay;
        public TextView title;
        public TextView location;
    }
}
