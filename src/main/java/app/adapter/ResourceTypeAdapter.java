/*
 * Shows resource types as square icons, each with a title beneath it. setTypes replaces the list
 * and triggers a redraw. getView inflates a cell once, sizes the icon through createHolder and
 * keeps the holder in the tag. Each bind then either loads the type's image URL through
 * ImageLoader or, when there is no URL, shows a fixed placeholder drawable on a colored
 * background.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.bean.ResourceTypeBean;
import com.obrinex.axentclub.axentapp.widget.RecyclerImageView;
import com.obrinex.axentclub.axentapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.util.ScreenUtils;

public class ResourceTypeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList types;
    private int itemWidth;
    private int itemHeight;

    public ResourceTypeAdapter(Context context) {
        this.context = context;
        // Two icons share the screen width minus 120dp and 70dp. On a 1080-pixel screen at 3
        // pixels per dp, (1080 - 360 - 210) / 2 = 255, and the icon height equals its width.
        this.itemWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(this.context, 120.0F) - ScreenUtils.dpToPx(this.context, 70.0F)) / 2;
        this.itemHeight = itemWidth;
    }

    private ResourceHolder createHolder(View contentView) {
        ResourceHolder holder = new ResourceHolder();
        holder.icon = contentView.findViewById(R.id.icon);
        holder.title = contentView.findViewById(R.id.title);

        // The size is applied only when the cell is created. The cast requires the icon to sit in
        // a LinearLayout.
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
        lParams.width = itemWidth;
        lParams.height = itemHeight;
        holder.icon.setLayoutParams(lParams);

        return holder;
    }

    public void setTypes(ArrayList types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.types != null ? this.types.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.types != null && position < this.types.size()) {
            return this.types.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        // A position that is out of range returns the recycled view without binding it.
        if (this.types == null || this.types.size() <= position) {
            return contentView;
        }

        ResourceHolder holder;
        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            contentView = inflater.inflate(2131296374, null);

            holder = createHolder(contentView);
            contentView.setTag(holder);

        } else {
            holder = (ResourceHolder)contentView.getTag();
        }

        ResourceTypeBean type = (ResourceTypeBean)this.types.get(position);
        // The image is cleared first so that a recycled cell never keeps the previous type's
        // picture.
        holder.icon.setImageDrawable(null);
        if (!TextUtils.isEmpty(type.getImageUrl())) {
            // This removes the placeholder background that a recycled cell may still carry from an
            // earlier bind that had no URL.
            holder.icon.setBackground(null);
            ImageLoader.getInstance().displayImage(type.getImageUrl(), holder.icon);

        } else {
            // no image url: show the placeholder icon
            holder.icon.setImageResource(2131427436);
            // Context.getColor(int) requires API level 23 or later.
            holder.icon.setBackgroundColor(this.context.getColor(2130968636));
        }
        holder.title.setText(type.getTypeName());

        return contentView;
    }

    private class ResourceHolder {
        public RecyclerImageView icon;
        public TextView title;
    }
}
