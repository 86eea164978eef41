/*
 * Shows gallery thumbnails in square cells sized for two columns, loading each image with
 * Universal Image Loader. The cell size is computed once from the screen width in the constructor
 * and applied to each newly inflated cell. setImages replaces the list, while addImages appends
 * further batches.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.GalleryListBean;
import com.obrinex.axentclub.axentapp.widget.RecyclerImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.util.ScreenUtils;

public class GalleryAdapter extends BaseAdapter {

    private Context context;

    private ArrayList images;

    private int itemWidth, itemHeight;

    public GalleryAdapter(Context context) {
        this.context = context;
        // Example: if the screen is 1080 px wide and dpToPx returns 6, itemWidth is (1080 - 6) / 2
        // = 537, and the same value is used as the height so the cells are square.
        int space = ScreenUtils.dpToPx(context, 2.0F);
        itemWidth = (ScreenUtils.getScreenWidth(context) - space) / 2;

        itemHeight = itemWidth;
    }

    private GalleryHolder createHolder(View convertView) {
        GalleryHolder holder = new GalleryHolder();
        holder.imageView = (RecyclerImageView) convertView.findViewById(R.id.img);

        // The cast requires the image's parent in view_gallery_item to be a LinearLayout; the size
        // is set once per inflated cell.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        holder.imageView.setLayoutParams(layoutParams);

        return holder;
    }

    public void addImages(ArrayList others) {
        // A null or empty batch is ignored and causes no refresh.
        if (others != null && others.size() != 0) {
            if (images == null) {
                // The first batch's list is adopted as it is, and later batches are added into it,
                // so that caller's list grows.
                images = others;
            } else {
                images.addAll(others);
            }
            notifyDataSetChanged();
        }
    }

    public ArrayList getImages() {
        return images;
    }

    public void setImages(ArrayList images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (images != null && position < images.size()) {
            return images.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (images == null || images.size() <= position) {
            return convertView;
        }

        GalleryHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_gallery_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GalleryHolder)convertView.getTag();
        }

        GalleryListBean.GalleryItem item = (GalleryListBean.GalleryItem) getItem(position);

        // Clearing the drawable first stops a recycled cell from showing the previous thumbnail,
        // and a cell whose thumbnail is empty stays blank.
        holder.imageView.setImageDrawable(null);
        if(!TextUtils.isEmpty(item.getThumbnail())) {
            ImageLoader.getInstance().displayImage(item.getThumbnail(), holder.imageView);
        }

        return convertView;
    }

    private class GalleryHolder {
        public RecyclerImageView imageView;
    }
}
