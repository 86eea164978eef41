/*
 * Lays out SchoolSubResourceBean.ResultBean items as a two-column grid inside a list: flat lists
 * are grouped into rows of at most two, and each list row binds a left and a right cell. The
 * constructor sizes the cell images as squares from the screen width. setItems replaces all rows
 * and appendItems adds rows after the existing ones. Each cell container carries a comma-joined
 * tag of its item's fields for the shared click listener, and setItemClickListener has to be
 * called before rows are first inflated because buildHolder attaches the listener at that point.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ScreenUtils;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.SchoolSubResourceBean;
import com.obrinex.axentclub.axentapp.widget.RecyclerImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SchoolResourceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each element is a list of one or two ResultBeans that make up one grid row.
	 */
	private ArrayList rows;

	private View.OnClickListener itemClickListener;
	private int itemWidth;
	private int itemHeight;
	public SchoolResourceAdapter(Context c) {
		this.context = c;
		// Screen width minus 30dp, halved: on a 1080px screen where 30dp is 90px, each cell is
		// (1080 - 90) / 2 = 495px wide and, being square, 495px tall.
		itemWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context,30.0f))/2;
		itemHeight = itemWidth ;
		rows = new ArrayList();
	}

	private class ViewHolder {
		public TextView leftTitle, rightTitle;
		public RecyclerImageView leftImage, rightImage;
		public View leftContainer, rightContainer;
	}

	/**
	 * Builds the holder, attaches the current click listener to both containers, and forces each
	 * image to itemWidth by itemHeight; the casts expect the images' parent to be a LinearLayout.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		// 左侧控件
		holder.leftContainer = convertView.findViewById(R.id.left_container);
		holder.leftTitle = (TextView) convertView.findViewById(R.id.left_title);
		holder.leftImage = (RecyclerImageView) convertView.findViewById(R.id.left_image);
		holder.leftContainer.setOnClickListener(itemClickListener);
		// 右侧控件
		holder.rightContainer = convertView.findViewById(R.id.right_container);
		holder.rightTitle = (TextView) convertView.findViewById(R.id.right_title);
		holder.rightImage = (RecyclerImageView) convertView.findViewById(R.id.right_image);
		holder.rightContainer.setOnClickListener(itemClickListener);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.leftImage.getLayoutParams();
		params.width = itemWidth;
		params.height = itemHeight;
		holder.leftImage.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) holder.rightImage.getLayoutParams();
		params.width = itemWidth;
		params.height = itemHeight;
		holder.rightImage.setLayoutParams(params);
		return holder;
	}

	/**
	 * Returns row index as items 2i and 2i+1, or only 2i when that is the last item, or null when
	 * 2i is past the end; with 5 items, index 2 gives [item 4] and index 3 gives null.
	 */
	private ArrayList pairRow(ArrayList items, int index) {
	    ArrayList row = new ArrayList();
        int leftIndex = index * 2;
        int rightIndex = index * 2 + 1;
        if (rightIndex <= items.size() - 1) {
            row.add((SchoolSubResourceBean.ResultBean)items.get(leftIndex));
            row.add((SchoolSubResourceBean.ResultBean)items.get(rightIndex));
        } else if (leftIndex == items.size() - 1) {
            row.add((SchoolSubResourceBean.ResultBean)items.get(leftIndex));
        }
        if (row.size() == 0) row = null;
        return row;
    }

	private void bindLeftItem(ViewHolder holder, SchoolSubResourceBean.ResultBean data) {
	    // The tag joins the fields with commas in the fixed order cover, name, thumbnail, size,
	    // id.
	    holder.leftContainer.setTag(data.getCover() + "," + data.getName() + "," + data.getThumbnail() + "," + data.getSize() + "," + data.getId());
		// Cleared first so a recycled cell with no thumbnail does not keep the previous item's
		// image.
		holder.leftImage.setImageDrawable(null);
		if (!TextUtils.isEmpty(data.getThumbnail()))
			ImageLoader.getInstance().displayImage(data.getThumbnail(), holder.leftImage);
		holder.leftTitle.setText(data.getName());
	}

	private void bindRightItem(ViewHolder holder, SchoolSubResourceBean.ResultBean data) {
	    holder.rightContainer.setTag(data.getCover() + "," + data.getName() + "," + data.getThumbnail() + "," + data.getSize() + "," + data.getId());
		holder.rightImage.setImageDrawable(null);
		if (!TextUtils.isEmpty(data.getThumbnail()))
			ImageLoader.getInstance().displayImage(data.getThumbnail(), holder.rightImage);
		holder.rightTitle.setText(data.getName());
	}

	/**
	 * A one-item row keeps the right cell INVISIBLE rather than GONE, so it still takes its space
	 * and the left cell stays in its column.
	 */
	private void bindRow(ViewHolder holder, ArrayList row) {
		if (row == null || row.size() == 0) {
			holder.leftContainer.setVisibility(View.GONE);
			holder.rightContainer.setVisibility(View.GONE);
		} else if (row.size() == 1) {
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.rightContainer.setVisibility(View.INVISIBLE);
            bindLeftItem(holder, (SchoolSubResourceBean.ResultBean)row.get(0));
		} else {
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.rightContainer.setVisibility(View.VISIBLE);
            bindLeftItem(holder, (SchoolSubResourceBean.ResultBean)row.get(0));
            bindRightItem(holder, (SchoolSubResourceBean.ResultBean)row.get(1));
		}
	}

	/**
	 * A list of one or two items is stored itself as a single row; longer lists are split with
	 * pairRow into ceil(n/2) rows, so 5 items give [0,1], [2,3], [4]. Each batch starts on a new
	 * row, so an odd-sized earlier batch leaves its last row with one cell.
	 */
	public void appendItems(ArrayList list) {
		if (list==null || list.size()==0)
			return;
		if (list.size() <= 2) {
            this.rows.add(list);
        } else {
            int cnt = list.size()/2;
            if (list.size()%2 != 0)
                cnt++;
            for (int i=0; i<cnt; i++) {
                ArrayList row = this.pairRow(list, i);
                if (row != null)
                    this.rows.add(row);
            }
        }
		notifyDataSetChanged();
	}

	/**
	 * Groups the list the same way as appendItems but into a new row list; a null or empty list is
	 * ignored and the current rows stay.
	 */
	public void setItems(ArrayList list) {
		if (list==null || list.size()==0)
			return;
		ArrayList newRows = new ArrayList();
		if (list.size() <= 2) {
			newRows.add(list);
		} else {
			int cnt = list.size()/2;
			if (list.size()%2 != 0)
				cnt++;
			for (int i=0; i<cnt; i++) {
				ArrayList row = this.pairRow(list, i);
				if (row != null)
					newRows.add(row);
			}
		}
        this.rows = newRows;
		notifyDataSetChanged();
	}

	/**
	 * Holders built before this call keep the old listener, because buildHolder attaches it only
	 * once per inflated view.
	 */
	public void setItemClickListener(View.OnClickListener l) {
		this.itemClickListener = l;
	}

	@Override
	public int getCount() {
		return this.rows != null ? this.rows.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (this.rows != null && position < this.rows.size()) {
			return this.rows.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Out-of-range positions return convertView without binding anything.
		if (this.rows != null && this.rows.size() > position) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.row_school_res_list_item, null);
				holder = this.buildHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			ArrayList row = (ArrayList)getItem(position);
			this.bindRow(holder, row);
		}
		return convertView;
	}
}
