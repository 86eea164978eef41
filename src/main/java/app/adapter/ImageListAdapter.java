/*
 * Shows a grid of image URLs as square cells, two cells across the screen. setImages replaces the
 * list and triggers a redraw, and getImages returns that same list object. getView inflates a cell
 * once, sizes its image through createHolder, keeps the holder in the view tag, and on each bind
 * clears the old picture before ImageLoader fetches the new one.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obrinex.axentclub.axentapp.widget.RecyclerImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import app.util.ScreenUtils;

public class ImageListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList images;
    private int itemWidth;
    private int itemHeight;

    public ImageListAdapter(Context context) {
        this.context = context;
        // Two columns share the screen width minus 10dp. For example, a 1080-pixel screen where
        // 10dp converts to 30 pixels gives (1080 - 30) / 2 = 525 pixels per cell. The height is
        // set equal to the width, so every cell is square.
        this.itemWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 10.0F)) / 2;
        this.itemHeight = itemWidth;
    }

    private ImageHolder createHolder(View contentView) {
        ImageHolder holder = new ImageHolder();
        holder.image = contentView.findViewById(2131165464);
        // The size is applied only here, when the cell is created. The cast requires the image to
        // sit in a LinearLayout.
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
        lParams.width = itemWidth;
        lParams.height = itemHeight;
        holder.image.setLayoutParams(lParams);
        return holder;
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
        return this.images != null ? this.images.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.images != null && position < this.images.size()) {
            return this.images.get(position);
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
        if (this.images == null || this.images.size() <= position) {
            return contentView;
        }

        ImageHolder holder;
        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            contentView = inflater.inflate(2131296380, null);

            holder = createHolder(contentView);
            contentView.setTag(holder);

        } else {
            holder = (ImageHolder)contentView.getTag();
        }

        // Elements are cast to String, so the list must hold URL strings. A null or empty entry
        // leaves the cell blank, because the image was cleared just before.
        String image = (String)this.images.get(position);
        holder.image.setImageDrawable(null);
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.getInstance().displayImage(image, holder.image);
        }

        return contentView;
    }

    private class ImageHolder {
        public RecyclerImageView image;
    }
}
