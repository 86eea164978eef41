/*
 * Displays StoreListBean.StoreItem rows with a cover image, name and city. setItems sorts the
 * given list in place with StoreOrderComparator before storing it, so the caller's list is
 * reordered too. A store with one fixed code shows a bundled logo on white instead of its remote
 * cover.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.StoreListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

import comparator.StoreOrderComparator;

public class StoreListAdapter extends BaseAdapter {
    private Context context;
    private List items;

    public StoreListAdapter(Context c) {
        this.context = c;
    }

    /**
     * Collections.sort reorders the list that was passed in, not a copy.
     */
    private void sortItems(List items) {
        Collections.sort(items, new StoreOrderComparator());
    }

    public void setItems(List items) {
        // A null or empty list skips sorting, and it is still stored and refreshed.
        if (items != null && items.size() > 0) {
            sortItems(items);
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list directly, so callers must pass a position below getCount.
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_store_list_item, null);
            holder = new ViewHolder();
            holder.coverImage = (ImageView) convertView.findViewById(R.id.image);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.cityText = (TextView) convertView.findViewById(R.id.address);
            holder.extraText = (TextView) convertView.findViewById(R.id.distance);
            holder.badgeImage = (ImageView) convertView.findViewById(R.id.new_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        StoreListBean.StoreItem item = (StoreListBean.StoreItem) getItem(position);
        // The one fixed store code gets the local logo resource on white; every other store shows
        // its cover over grey, or no image when the cover is empty.
        if ("SHDKHZY".equals(item.getCode())) {
            holder.coverImage.setImageResource(R.mipmap.logo_axent_256);
            holder.coverImage.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            holder.coverImage.setBackgroundColor(context.getResources().getColor(R.color.common_grey_bg));
            if (TextUtils.isEmpty(item.getCover())) {
                // Cleared so a recycled row does not keep another store's image.
                holder.coverImage.setImageBitmap(null);
            } else {
                ImageLoader.getInstance().displayImage(item.getCover(), holder.coverImage);
            }
        }
        // The badge and distance views are hidden on every bind, so only the name and city carry
        // text.
        holder.badgeImage.setVisibility(View.INVISIBLE);
        holder.nameText.setText(item.getName());
        holder.cityText.setText(item.getCity());
        holder.extraText.setVisibility(View.GONE);
        return convertView;
    }

    public static class ViewHolder {
        public ImageView coverImage;
        public TextView nameText;
        public TextView cityText;
        public TextView extraText;
        public ImageView badgeImage;
    }
}
