/*
 * Shows a list of strings, one TextView per row, taken from whatever list setItems stored.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {
	private Context context;
	private List items;
	public StringListAdapter(Context c) {
		this.context = c;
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

    @Override
	public int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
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
		if (this.items != null && this.items.size() > position) {
			// A new row is inflated on every call, and the passed convertView is replaced rather
			// than reused.
			convertView = LayoutInflater.from(context).inflate(R.layout.row_string_list_item, null);
			TextView country = (TextView) convertView.findViewById(R.id.string);
			// Each element is cast to CharSequence, so the list must hold strings or other
			// CharSequences.
			country.setText((CharSequence)this.items.get(position));
		}
		return convertView;
	}
}
