/*
 * Shows CatalogLocalesBean.LanguagesBean entries with name and description, and puts a check mark
 * on the row whose code equals selectedCode. The data and the selection change through
 * setSelectedCode or setItemsAndSelection, and both refresh the list. The match uses equals, so a
 * null selection or a code that differs in any character leaves every row unmarked.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.CatalogLocalesBean;

import java.util.List;

public class LanguageListAdapter extends BaseAdapter {
    private Context context;
    private List items;
    /**
     * Code of the highlighted language, compared with equals against each entry's getCode().
     */
    private String selectedCode;

    public LanguageListAdapter(Context mContext, String selectedCode) {
        this.context = mContext;
        this.selectedCode = selectedCode;
    }

    public void setSelectedCode(String code) {
        this.selectedCode = code;
        notifyDataSetChanged();
    }

    /**
     * Replaces the data and the selection together so the list refreshes only once.
     */
    public void setItemsAndSelection(List items, String selectedCode) {
        this.items = items;
        this.selectedCode = selectedCode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A negative position returns null, as does a position past the end or any position while
        // the list is null.
        if (position < 0)
            return null;
        if (this.items != null && position < this.items.size()) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Negative or out-of-range positions return convertView without binding anything.
        if (position < 0)
            return convertView;
        if (this.items != null && this.items.size() > position) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.row_language_list_item, null);
                holder.flag = (ImageView) convertView.findViewById(R.id.flag);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                holder.checkMark = (ImageView) convertView.findViewById(R.id.icon_2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            CatalogLocalesBean.LanguagesBean language = (CatalogLocalesBean.LanguagesBean)getItem(position);
            // The flag is always cleared and never loaded here, so recycled rows never show a
            // stale flag.
            holder.flag.setImageBitmap(null);
            holder.name.setText(language.getName());
            holder.description.setText(language.getDescription());
            // INVISIBLE rather than GONE keeps the mark's space in rows that are not selected.
            if (this.selectedCode!=null && this.selectedCode.equals(language.getCode()))
                holder.checkMark.setVisibility(View.VISIBLE);
            else
                holder.checkMark.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView flag;
        public TextView name, description;
        public ImageView checkMark;
    }
}
