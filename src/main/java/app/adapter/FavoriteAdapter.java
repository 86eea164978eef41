/*
 * Shows a user's favorite products, with an optional checkbox on each row for multi-select. Check
 * state lives on each item through isChecked and setChecked, not in the views. bindItem copies
 * that state onto the checkbox, and the listener passed to the constructor receives toggles along
 * with the row position stored in the checkbox tag. getAllIds and getCheckedIds join item ids with
 * commas, and removeItems accepts such a string to drop the matching rows. setSelectionMode shows
 * or hides the checkboxes by refreshing the list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.UserFavoriteListBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import com.bumptech.glide.Glide;

public class FavoriteAdapter extends BaseAdapter {

    private Context context;

    private List items;

    private boolean selectionMode;

    private CompoundButton.OnCheckedChangeListener checkListener;

    public FavoriteAdapter(Context context, CompoundButton.OnCheckedChangeListener checkListener) {
        this.context = context;
        this.checkListener = checkListener;
    }

    private void initHolder(View convertView, FavoriteHolder holder) {
        holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
        holder.coverView = (ImageView)convertView.findViewById(R.id.cover);
        holder.nameView = (TextView)convertView.findViewById(R.id.name);
        holder.codeView = (TextView)convertView.findViewById(R.id.code);
        holder.summaryView = (TextView)convertView.findViewById(R.id.summary);
        holder.priceView = (TextView)convertView.findViewById(R.id.price);

        // The listener is attached once per inflated view and survives recycling, so it also fires
        // when bindItem changes the box to match a recycled row's item.
        holder.checkBox.setOnCheckedChangeListener(checkListener);
    }

    private void bindItem(FavoriteHolder holder, UserFavoriteListBean.UserFavoriteItem info, int position) {
        UserFavoriteListBean.UserFavoriteItem.UserFavoriteItemProduct product = info.getProduct();
        // The position tag lets the shared listener tell which item a toggled box belongs to.
        holder.checkBox.setTag(position);
        if (info.isChecked() != holder.checkBox.isChecked()) {
            holder.checkBox.setChecked(info.isChecked());
        }

        // With no cover, Glide is given a null load so that a request still pending from the row
        // this recycled view showed before is replaced; the bitmap is then cleared over a light
        // grey background.
        if (TextUtils.isEmpty(product.getCover())) {
            holder.coverView.setBackgroundColor(Color.parseColor("#efefef"));
            Glide.with(context).load((String) null).into(holder.coverView);
            holder.coverView.setImageBitmap(null);
        } else {
            holder.coverView.setBackgroundColor(Color.parseColor("#ffffff"));
            Glide.with(context).load(product.getCover()).into(holder.coverView);
        }

        // The name view stays hidden, and name and code are joined with no separator into the code
        // view: name "Tap" and code "A1" show "TapA1".
        holder.nameView.setVisibility(View.GONE);
        String value = "";
        if (product.getName() != null) {
            value += product.getName();
        }
        if (product.getProduct_code() != null) {
            value += product.getProduct_code();
        }
        holder.codeView.setText(value);
        holder.summaryView.setText(product.getSummary());

        String symbol = "\u00A5";
        if (product.getCurrencySymbol() != null) {
            symbol = product.getCurrencySymbol();
        }
        // A non-empty daily selling price wins and is prefixed with the localized current-price
        // label, as in "<label> ¥99". Otherwise the plain price is shown, and otherwise the text
        // is cleared so a recycled row drops its old price.
        if (!TextUtils.isEmpty(product.getDailySellingPrice())) {
            holder.priceView.setText(context.getString(R.string.current_price) + " " + symbol + product.getDailySellingPrice());
        } else if (product.getPrice() != null) {
            holder.priceView.setText(symbol + product.getPrice());
        } else {
            holder.priceView.setText("");
        }

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Only the item states change here; nothing calls notifyDataSetChanged, so visible checkboxes
     * update only when the list is next refreshed.
     */
    public void clearSelection() {
        if (items != null && items.size() != 0) {
            Iterator it = items.iterator();
            while (it.hasNext()) {
                UserFavoriteListBean.UserFavoriteItem item = (UserFavoriteListBean.UserFavoriteItem) it.next();
                if (item.isChecked()) {
                    item.setChecked(false);
                }
            }
        }
    }

    public void removeItems(String ids) {
        if (TextUtils.isEmpty(ids)) {
            return;
        }

        if (items != null && items.size() != 0) {
            List newItems = new ArrayList();
            for (Object obj : items) {
                UserFavoriteListBean.UserFavoriteItem item = (UserFavoriteListBean.UserFavoriteItem) obj;
                // Each item id is compared with equals against the whole comma-separated pieces,
                // never against substrings, so spaces around the commas prevent a match.
                if (!Arrays.asList(ids.split(",")).contains(item.getId())) {
                    newItems.add(item);
                }
            }
            // The result goes into a new list, and the list that setItems received is left as it
            // was.
            items = newItems;
            notifyDataSetChanged();
        }
    }

    public String getAllIds() {
        if (items == null || items.size() == 0) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        for (Object obj : items) {
            UserFavoriteListBean.UserFavoriteItem item = (UserFavoriteListBean.UserFavoriteItem) obj;
            buffer.append(item.getId());
            buffer.append(",");
        }
        if (buffer.length() > 0) {
            // The trailing comma is dropped: ids 7 and 9 build "7,9," and return "7,9".
            return buffer.substring(0, buffer.length() - 1);
        }
        return buffer.toString();
    }

    public String getCheckedIds() {
        if (items == null || items.size() == 0) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        for (Object obj : items) {
            UserFavoriteListBean.UserFavoriteItem item = (UserFavoriteListBean.UserFavoriteItem) obj;
            if (item.isChecked()) {
                buffer.append(item.getId());
                buffer.append(",");
            }
        }
        if (buffer.length() > 0) {
            return buffer.substring(0, buffer.length() - 1);
        }
        // When no item is checked the result is an empty string, whereas an absent or empty list
        // returns null.
        return buffer.toString();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items == null || position >= items.size()) {
            return convertView;
        }

        FavoriteHolder holder;
        if (convertView == null) {
            holder = new FavoriteHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_favorite_item, null);
            initHolder(convertView, holder);
            // The holder is stored under a keyed tag, which leaves the row's plain tag slot free.
            convertView.setTag(R.id.viewholder_id, holder);
        } else {
            holder = (FavoriteHolder)convertView.getTag(R.id.viewholder_id);
        }

        UserFavoriteListBean.UserFavoriteItem info = (UserFavoriteListBean.UserFavoriteItem) items.get(position);
        bindItem(holder, info, position);

        return convertView;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private class FavoriteHolder {
        public CheckBox checkBox;
        public ImageView coverView;
        public TextView nameView;
        public TextView codeView;
        public TextView summaryView;
        public TextView priceView;
    }
}
