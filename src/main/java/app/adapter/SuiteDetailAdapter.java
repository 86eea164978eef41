/*
 * Lays out a flat list of suite products two per row for a list view: setData pairs the products
 * into rows, and getView binds each row into a recycled two-slot layout through a holder kept in
 * the view's tag. Each slot shows status icons, a name, a description, icons that appear for video
 * or 360-view products, and a square image pager sized from the screen width. createHolder
 * attaches the click listener once per inflated view, so the listener must be set before the first
 * views are created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.SuiteDetailBean.SuiteDetailProduct;
import com.obrinex.axentclub.axentapp.widget.HorizontalListView;
import com.obrinex.axentclub.axentapp.widget.PicViewPager;
import com.obrinex.axentclub.axentapp.widget.SectionViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtils;
import app.util.StoreUtil;

public class SuiteDetailAdapter extends BaseAdapter {

  /**
   * Each element is a List of one or two products; the field stays null until setData gets a
   * non-empty list.
   */
  private List rows;

  /**
   * Slot width is half of the screen width after a 30dp allowance; itemHeight copies it, so the
   * pagers are square.
   */
  private int itemWidth;

  private int itemHeight;

  private Context context;
  /**
   * Read only in createHolder, so recycled views keep the listener they were created with.
   */
  private View.OnClickListener clickListener;

  public SuiteDetailAdapter(Context context) {
    this.context = context;
    // For example, a 720 px screen where dpToPx(30) gives 60 px yields (720 - 60) / 2 = 330 px per
    // slot.
    itemWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(this.context, (30.0F)))/2;
    itemHeight = itemWidth;
  }

  // Returns the products at 2 * index and 2 * index + 1, or null when none remain.
  private List buildRow(List products, int index) {
    List row = new ArrayList();

    // With 3 products, index 0 gives [0, 1]. Index 1 has index2 = 3 past the end and index1 = 2 as
    // the last element, so it gives [2].
    int index1 = 2 * index;
    int index2 =  2 * index + 1;

    if (index2 <= products.size() -1) {
      row.add(products.get(index1));
      row.add(products.get(index2));
    } else {
      if (index1 == products.size() -1) {
        row.add(products.get(index1));
      }
    }

    return row.size() == 0 ? null : row;
  }

  /**
   * Finds both slots of the compose layout and sets them up the same way: listeners on the root
   * and pager, a white square pager without page indicators, and a panel height equal to the slot
   * width.
   */
  private SectionViewHolder createHolder(View contentView) {
    SectionViewHolder holder = new SectionViewHolder();
    holder.rootView = contentView.findViewById(R.id.product_item_top);
    holder.rootView.setOnClickListener(this.clickListener);
    holder.imageTop = (ImageView) contentView.findViewById(R.id.section_image_top);
    holder.listTop = (HorizontalListView) contentView.findViewById(R.id.section_list_top);
    holder.titleTop = (TextView) contentView.findViewById(R.id.section_name_top);
    holder.subtitleTop = (TextView) contentView.findViewById(R.id.section_detail_top);
    holder.layoutTop = (RelativeLayout) contentView.findViewById(R.id.section_panel_top);
    holder.pagerTop = (PicViewPager) contentView.findViewById(R.id.section_pager_top);
    holder.arrowTop = (ImageView) contentView.findViewById(R.id.section_240_top);
    holder.arrowTopAlt = (ImageView) contentView.findViewById(R.id.section_play_top);
    holder.pagerTop.setPagerItemBgColor("#ffffff");
    holder.pagerTop.setPagerSize(itemWidth, itemHeight);
    holder.pagerTop.hidePointers();
    holder.pagerTop.setPagerClickListener(this.clickListener);
    // The cast requires the panel's parent in the compose layout to be a LinearLayout; setting the
    // params again applies the height.
    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) holder.layoutTop.getLayoutParams();
    params1.height = itemHeight;
    holder.layoutTop.setLayoutParams(params1);
    holder.rootViewAlt = contentView.findViewById(R.id.product_item_bottom);
    holder.rootViewAlt.setOnClickListener(this.clickListener);
    holder.imageBottom = (ImageView) contentView.findViewById(R.id.section_image_bottom);
    holder.listBottom = (HorizontalListView) contentView.findViewById(R.id.section_list_bottom);
    holder.titleBottom = (TextView) contentView.findViewById(R.id.section_name_bottom);
    holder.subtitleBottom = (TextView) contentView.findViewById(R.id.section_detail_bottom);
    holder.layoutBottom = (RelativeLayout) contentView.findViewById(R.id.section_panel_bottom);
    holder.pagerBottom = (PicViewPager) contentView.findViewById(R.id.section_pager_bottom);
    holder.arrowBottom = (ImageView) contentView.findViewById(R.id.section_240_bottom);
    holder.arrowBottomAlt = (ImageView) contentView.findViewById(R.id.section_play_bottom);
    holder.pagerBottom.setPagerItemBgColor("#ffffff");
    holder.pagerBottom.setPagerSize(itemWidth, itemHeight);
    holder.pagerBottom.hidePointers();
    holder.pagerBottom.setPagerClickListener(this.clickListener);
    LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.layoutBottom.getLayoutParams();
    params2.height = itemHeight;
    holder.layoutBottom.setLayoutParams(params2);

    return holder;
  }

  private void bindLeftProduct(SectionViewHolder holder, SuiteDetailProduct product) {
    // The product id as text is stored as the slot's tag, which lets the shared click listener
    // identify the tapped product.
    holder.rootView.setTag(String.valueOf(product.getId()));
    ArrayList<String> status = product.getMultipleStatus();
    // Several statuses switch to the icon strip. Otherwise one status maps to a drawable, and a
    // non-positive id hides the icon while keeping its space.
    if ((status != null) && (status.size() != 0)) {
      holder.listTop.setVisibility(View.VISIBLE);
      holder.imageTop.setVisibility(View.GONE);
    } else {
      holder.listTop.setVisibility(View.GONE);
      int statusId = StoreUtil.getStoreTagIcon(product.getStatus());
      if (statusId <= 0) {
        holder.imageTop.setVisibility(View.INVISIBLE);
      } else {
        holder.imageTop.setVisibility(View.VISIBLE);
        holder.imageTop.setImageResource(statusId);
      }
    }
    // A new icon adapter is built on every bind, so a recycled row never shows the icons of the
    // product it held before.
    StatusIconAdapter iconAdapter = new StatusIconAdapter(context);
    iconAdapter.setIcons(status);
    iconAdapter.notifyDataSetChanged();
    holder.listTop.setAdapter(iconAdapter);
    holder.titleTop.setText(product.getName());
    holder.subtitleTop.setText(product.getDescription());

    // Each of the two overlay icons is set both ways on every bind; a recycled slot would
    // otherwise keep the previous product's icon.
    if (product.isVideo()) {
      holder.arrowTop.setVisibility(View.VISIBLE);
    } else {
      holder.arrowTop.setVisibility(View.GONE);
    }

    if (product.isView360()) {
      holder.arrowTopAlt.setVisibility(View.VISIBLE);
    } else {
      holder.arrowTopAlt.setVisibility(View.GONE);
    }

    // Pager taps carry the same id text as taps on the slot.
    holder.pagerTop.setClickParam(String.valueOf(product.getId()));
    holder.pagerTop.setPagerData(product.getCovers());
  }

  private void bindRightProduct(SectionViewHolder holder, SuiteDetailProduct product) {
    // Mirrors bindLeftProduct for the second slot; keep the two methods in step when changing
    // either one.
    holder.rootViewAlt.setTag(String.valueOf(product.getId()));
    ArrayList<String> status = product.getMultipleStatus();
    if ((status != null) && (status.size() != 0)) {
      holder.listBottom.setVisibility(View.VISIBLE);
      holder.imageBottom.setVisibility(View.GONE);
    } else {
      holder.listBottom.setVisibility(View.GONE);
      int statusId = StoreUtil.getStoreTagIcon(product.getStatus());
      if (statusId <= 0) {
        holder.imageBottom.setVisibility(View.INVISIBLE);
      } else {
        holder.imageBottom.setVisibility(View.VISIBLE);
        holder.imageBottom.setImageResource(statusId);
      }
    }
    StatusIconAdapter iconAdapter = new StatusIconAdapter(context);
    iconAdapter.setIcons(status);
    iconAdapter.notifyDataSetChanged();
    holder.listBottom.setAdapter(iconAdapter);
    holder.titleBottom.setText(product.getName());
    holder.subtitleBottom.setText(product.getDescription());

    if (product.isVideo()) {
      holder.arrowBottom.setVisibility(View.VISIBLE);
    } else {
      holder.arrowBottom.setVisibility(View.GONE);
    }

    if (product.isView360()) {
      holder.arrowBottomAlt.setVisibility(View.VISIBLE);
    } else {
      holder.arrowBottomAlt.setVisibility(View.GONE);
    }

    holder.pagerBottom.setClickParam(String.valueOf(product.getId()));
    holder.pagerBottom.setPagerData(product.getCovers());
  }

  private void bindRow(SectionViewHolder holder, List row) {
    // A null or empty row hides both slots.
    if ((row == null) || (row.size() == 0)) {
      holder.rootView.setVisibility(View.GONE);
      holder.rootViewAlt.setVisibility(View.GONE);
    } else {
      if (row.size() == 1) {
        holder.rootView.setVisibility(View.VISIBLE);
        // A lone product leaves the second slot INVISIBLE, so it keeps its space; since views are
        // recycled, the next two-product row makes it visible again.
        holder.rootViewAlt.setVisibility(View.INVISIBLE);
        SuiteDetailProduct topItem = (SuiteDetailProduct) row.get(0);
        this.bindLeftProduct(holder, topItem);
      } else {
        holder.rootView.setVisibility(View.VISIBLE);
        holder.rootViewAlt.setVisibility(View.VISIBLE);
        SuiteDetailProduct topItem = (SuiteDetailProduct) row.get(0);
        this.bindLeftProduct(holder, topItem);
        SuiteDetailProduct bottomItem = (SuiteDetailProduct) row.get(1);
        this.bindRightProduct(holder, bottomItem);
      }
    }
  }

  public void setData(List data) {

    // Null or empty input returns early and keeps whatever rows were shown before.
    if ((data == null) || (data.size() == 0)) {
      return;
    }

    List rows = new ArrayList();

    // A list of up to two products becomes the single row itself, not a copy; longer lists are
    // split into pairs.
    if (data.size() <= 2) {
      rows.add(data);
    } else {
      // The row count is the size rounded up: 5 products give 5 / 2 = 2, plus 1 for the odd one,
      // so 3 rows.
      int rowCount = data.size() / 2;
      if (data.size()%2 != 0) {
        rowCount++;
      }

      for (int j = 0; j < rowCount; j++) {
        List row = this.buildRow(data, j);
        // Because rowCount never goes past the last pair, buildRow returns a row on every pass
        // here.
        if (row != null) {
          rows.add(row);
        }
      }
    }

    this.rows = rows;

    this.notifyDataSetChanged();
  }

  public void setItemClickListener(View.OnClickListener listener) {
    this.clickListener = listener;
  }

  @Override
  public int getCount() {
    return this.rows != null ? this.rows.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    // Positions at or past the end give null, and getView then returns convertView as it is.
    if ((this.rows == null) || (position >= rows.size())) {
      return null;
    }

    return this.rows.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    List row = (List) this.getItem(position);

    if (row == null) {
      return convertView;
    }

    SectionViewHolder holder = null;

    // A new view is inflated only when none is recycled, and its holder is stored in the tag; a
    // recycled view must carry a SectionViewHolder tag set here.
    if (convertView == null) {
      convertView = LayoutInflater.from(this.context).inflate(R.layout.item_product_compose, null);
      holder = this.createHolder(convertView);
      convertView.setTag(holder);
    } else {
      holder = (SectionViewHolder) convertView.getTag();
    }

    // Binding sets visibility and content again on every call, which overwrites whatever the
    // recycled view last showed.
    this.bindRow(holder, row);

    return convertView;
  }
}
