/*
 * Shows CatalogLocalesBean.LocalesBean entries by name, with a check mark on the row whose code
 * equals selectedCode. setItems and setSelectedCode each store their value and refresh the list,
 * and getItems hands back the stored list itself.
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

public class LocaleListAdapter extends BaseAdapter {
	private Context context;
	private List items;
    private String selectedCode;
	public LocaleListAdapter(Context c, String selectedCode) {
		this.context = c;
        this.selectedCode = selectedCode;
	}

	/**
	 * Returns the stored reference, which is null before setItems is called.
	 */
	public List getItems() {
        return items;
    }

	public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedCode(String code) {
	    this.selectedCode = code;
        notifyDataSetChanged();
    }

    @Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A negative position returns null, and so does a position past the end or any position
		// while the list is null.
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
				convertView = LayoutInflater.from(context).inflate(R.layout.row_locale_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.checkMark = (ImageView) convertView.findViewById(R.id.icon_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// getItem already applied the same bounds checks, so this cast sees an in-range
			// element.
			CatalogLocalesBean.LocalesBean locale = (CatalogLocalesBean.LocalesBean)getItem(position);
			holder.name.setText(locale.getName());
			// Exact equals match, so a null selection marks no row; INVISIBLE keeps the mark's
			// space in unselected rows.
			if (this.selectedCode!=null && this.selectedCode.equals(locale.getCode()))
                holder.checkMark.setVisibility(View.VISIBLE);
			else
                holder.checkMark.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView name;
		public ImageView checkMark;
	}
}
