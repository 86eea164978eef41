/*
 * Turns a list of status strings into a row of icons, with StoreUtil.getStoreTagIcon mapping each
 * string to a drawable. ProductGroupAdapter builds one of these per product slot and calls
 * setIcons, which replaces the list and triggers a redraw. getView inflates each icon view once,
 * keeps its holder in the tag, and sets or clears the image on every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrinex.axentclub.axentapp.widget.RecyclerImageView;
import com.obrinex.axentclub.axentapp.R;

import java.util.ArrayList;

import app.util.StoreUtil;

public class StatusIconAdapter extends BaseAdapter {

    private Context context;
    private ArrayList icons;

    public StatusIconAdapter(Context context) {
        this.context = context;
    }

    public void setIcons(ArrayList icons) {
        this.icons = icons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.icons != null ? this.icons.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.icons != null && position < this.icons.size()) {
            return this.icons.get(position);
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
        if (this.icons == null || this.icons.size() <= position) {
            return contentView;
        }

        IconHolder holder;
        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            contentView = inflater.inflate(2131296407, null);
            // The transparent background is set only at inflation, and recycled views keep it.
            contentView.setBackgroundColor(this.context.getColor(R.color.transparent));

            holder = new IconHolder();
            holder.icon = contentView.findViewById(2131165464);

            contentView.setTag(holder);

        } else {
            holder = (IconHolder)contentView.getTag();
        }

        // Items must be Strings. An icon id of 0 leaves the cell empty, because the image was
        // cleared just before.
        String status = (String)this.icons.get(position);
        int icon = StoreUtil.getStoreTagIcon(status);
        holder.icon.setImageDrawable(null);
        if (icon != 0) {
            holder.icon.setImageResource(icon);
        }

        return contentView;
    }

    private class IconHolder {
        public RecyclerImageView icon;
    }
}
