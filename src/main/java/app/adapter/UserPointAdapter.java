/*
 * Backs the list of point-history rows: setItems swaps in a new list and asks the list to redraw,
 * and getView fills one row from getItem. Each row view is inflated once and then reused, with its
 * three text views kept in a ViewHolder stored as the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.UserPointListBean;

import java.util.List;

import app.util.DateUtil;

/**
 * Rows of the point history shown by UserPointActivity: summary, date and the signed points.
 */
public class UserPointAdapter extends BaseAdapter {

    private Context context;
    private List<UserPointListBean.UserPointItemsBean> items;

    public UserPointAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, and notifyDataSetChanged makes the list
     * call getCount and getView again; null empties the list.
     */
    public void setItems(List<UserPointListBean.UserPointItemsBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing, and getView then leaves the row's
        // old text in place.
        if (this.items != null && position >= 0 && position < this.items.size()) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent the layout_ attributes on the row's root are ignored, so the row
            // takes the list's default sizing.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_user_point_item, null);
            holder.summaryView = (TextView) convertView.findViewById(R.id.pointSummary);
            holder.dateView = (TextView) convertView.findViewById(R.id.pointDate);
            holder.pointsView = (TextView) convertView.findViewById(R.id.pointNum);
            convertView.setTag(holder);
        } else {
            // A recycled view already holds its ViewHolder from the first inflate, so no
            // findViewById runs again.
            holder = (ViewHolder) convertView.getTag();
        }

        UserPointListBean.UserPointItemsBean item = (UserPointListBean.UserPointItemsBean) getItem(position);
        if (item != null) {
            holder.summaryView.setText(item.getSummary());
            // The item's date goes through DateUtil in year-month-day form, such as 2023-04-09.
            holder.dateView.setText(DateUtil.formatDate(item.getDate(), "yyyy-MM-dd"));
            // Earned points (zero included, as in UserPointActivity) carry a plus sign.
            holder.pointsView.setText(item.getPoints() >= 0 ? "+" + item.getPoints() : String.valueOf(item.getPoints()));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView summaryView;
        TextView dateView;
        TextView pointsView;
    }
}
