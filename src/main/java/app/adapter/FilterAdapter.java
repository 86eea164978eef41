/*
 * Lists filter names and marks the entry equal to the selected string with the selected text color
 * and a visible check image. The selection is fixed at construction, and no method here changes
 * it. Every call inflates a fresh row and ignores convertView, so no state carries from one row to
 * another.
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

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter{

    private Context context;
    private ArrayList filters;
    private String selected;

    public FilterAdapter(Context context, ArrayList filters, String selected) {
        this.filters = filters;
        this.selected = selected;
        this.context = context;
    }

    @Override
    public int getCount() {
        return filters != null ? filters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (filters != null && position < filters.size()) {
            return filters.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (filters == null || filters.size() <= position) {
            // Past the end of the list, the incoming convertView is returned unbound.
            return convertView;
        }

        convertView = LayoutInflater.from(context).inflate(R.layout.view_filter_item, null);

        TextView nameView = (TextView) convertView.findViewById(R.id.filter_name);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.selected_img);

        String item = (String) filters.get(position);
        // The literal "ALL" is displayed as the localized all label, but the selection check still
        // compares against the raw string "ALL".
        if ("ALL".equals(item)) {
            nameView.setText(context.getString(R.string.me_all));
        } else {
            nameView.setText((CharSequence) filters.get(position));
        }
        if (item.equals(selected)) {
            nameView.setTextColor(context.getResources().getColor(R.color.text_selected));
            imageView.setVisibility(View.VISIBLE);
        } else {
            nameView.setTextColor(context.getResources().getColor(R.color.text_normal));
            imageView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
