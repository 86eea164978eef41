/*
 * Flattens sections of product groups into rows for a list view: setData puts a header row before
 * each section and then adds rows of at most two products, and getView inflates either a header
 * layout or a two-slot product layout for each row. Each product slot shows either a status icon
 * or a strip of status icons, a name, and a square image pager sized from the screen width. The
 * click listener is attached when a holder is created, so it must be set before rows are drawn. A
 * row is either a one-element header marker with id -1 or one to two products.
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
import com.obrinex.axentclub.axentapp.bean.SubjectDetailBean.SubjectProductsBean;
import com.obrinex.axentclub.axentapp.bean.SubjectDetailBean.SubjectProductsBean.ProductGroupListBean;
import com.obrinex.axentclub.axentapp.widget.HorizontalListView;
import com.obrinex.axentclub.axentapp.widget.PicViewPager;
import com.obrinex.axentclub.axentapp.widget.SectionViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtils;
import app.util.StoreUtil;

public class SubjectProductAdapter extends BaseAdapter {

  /**
   * Each element is itself a List, either a header marker or one or two products. It stays null
   * until setData gets a non-empty list.
   */
  private List rows = null;

  /**
   * Slot width is half of the screen width after a 30dp allowance; the pagers are square, so the
   * height equals the width.
   */
  private int itemWidth;
  private int itemHeight;

  private Context context;
  /**
   * Shared by both slot roots and both pagers of every holder; it is read when createHolder runs.
   */
  private View.OnClickListener clickListener;

  public SubjectProductAdapter(Context context) {
    this.context = context;
    // For example, a 1080 px screen where dpToPx(30) gives 90 px yields (1080 - 90) / 2 = 495 px
    // per slot; integer division drops any odd pixel.
    itemWidth = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(this.context, (30.0F)))/2;
    itemHeight = itemWidth;
  }

  // Returns the products at 2 * index and 2 * index + 1, or null when none remain.
  private List buildRow(List products, int index) {
    List row = new ArrayList();

    // With 5 products, index 0 gives [0, 1] and index 1 gives [2, 3]. Index 2 has index2 = 5 past
    // the end and index1 = 4 as the last element, so it gives [4]. Index 3 gives null.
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
   * Looks up the top and bottom slots of an inflated compose layout and sets both up the same way:
   * the click listener on the slot root and on the pager, a white pager background, no page
   * indicators, and a pager of itemWidth by itemHeight.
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
    // params again applies the new height.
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

  // A single item with id -1 marks a section header row.
  private List createHeaderRow(String headerTitle) {
    // The title travels in the name field, so getView reads a header and a product from the same
    // bean type.
    List row = new ArrayList();
    ProductGroupListBean header = new ProductGroupListBean();
    header.setId(-1);
    header.setName(headerTitle);
    row.add(header);
    return row;
  }

  private void bindLeftItem(SectionViewHolder holder, ProductGroupListBean product) {
    // The product id as text becomes the slot's tag, which lets the shared click listener tell
    // which product was tapped.
    holder.rootView.setTag(String.valueOf(product.getId()));
    ArrayList<String> status = product.getMultipleStatus();
    // When there are several statuses the icon strip is shown. Otherwise the single status maps to
    // a drawable, and a non-positive result hides the icon with INVISIBLE, which keeps its space.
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
    // A new icon adapter is built on every bind, even when the strip is hidden, so the strip
    // always holds the current product's status list, which may be null.
    StatusIconAdapter iconAdapter = new StatusIconAdapter(context);
    iconAdapter.setIcons(status);
    iconAdapter.notifyDataSetChanged();
    holder.listTop.setAdapter(iconAdapter);
    holder.titleTop.setText(product.getName());
    // Both overlay icons are always hidden for these products.
    holder.arrowTop.setVisibility(View.GONE);
    holder.arrowTopAlt.setVisibility(View.GONE);

    // Pager taps carry the same id text as taps on the slot.
    holder.pagerTop.setClickParam(String.valueOf(product.getId()));
    holder.pagerTop.setPagerData(product.getCovers());
  }

  private void bindRightItem(SectionViewHolder holder, ProductGroupListBean product) {
    // Mirrors bindLeftItem for the second slot; keep the two methods in step when changing either
    // one.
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
    holder.arrowBottom.setVisibility(View.GONE);
    holder.arrowBottomAlt.setVisibility(View.GONE);

    holder.pagerBottom.setClickParam(String.valueOf(product.getId()));
    holder.pagerBottom.setPagerData(product.getCovers());
  }

  private void bindRow(SectionViewHolder holder, List row) {
    // An empty row, which happens when a section has no products, hides both slots.
    if ((row == null) || (row.size() == 0)) {
      holder.rootView.setVisibility(View.GONE);
      holder.rootViewAlt.setVisibility(View.GONE);
    } else {
      if (row.size() == 1) {
        holder.rootView.setVisibility(View.VISIBLE);
        // With a single product the second slot is INVISIBLE rather than GONE, so it still takes
        // its space in the layout.
        holder.rootViewAlt.setVisibility(View.INVISIBLE);
        ProductGroupListBean topItem = (ProductGroupListBean) row.get(0);
        this.bindLeftItem(holder, topItem);
      } else {
        holder.rootView.setVisibility(View.VISIBLE);
        holder.rootViewAlt.setVisibility(View.VISIBLE);
        ProductGroupListBean topItem = (ProductGroupListBean) row.get(0);
        this.bindLeftItem(holder, topItem);
        ProductGroupListBean bottomItem = (ProductGroupListBean) row.get(1);
        this.bindRightItem(holder, bottomItem);
      }
    }
  }

  public void setData(List data) {

    // Null or empty input returns early and leaves the previously shown rows in place.
    if ((data == null) || (data.size() == 0)) {
      return;
    }

    List rows = new ArrayList();

    for (int i = 0; i < data.size(); i++) {

      SubjectProductsBean section = (SubjectProductsBean) data.get(i);

      rows.add(this.createHeaderRow(section.getTypeName()));

      List products = section.getProductGroupList();
      // A section of up to two products adds its own product list as one row, not a copy; larger
      // sections are split into pairs. size() is called on the list, so the section's product list
      // must not be null.
      if (products.size() <= 2) {
        rows.add(products);
      } else {
        // The row count is the size rounded up to pairs: 7 products give 7 / 2 = 3, plus 1 for the
        // odd one, so 4 rows.
        int rowCount = products.size() / 2;
        if (products.size()%2 != 0) {
          rowCount++;
        }

        for (int j = 0; j < rowCount; j++) {
          List row = this.buildRow(products, j);
          // buildRow returns null only for an index past the end, and rowCount never reaches one,
          // so this check never skips a row.
          if (row != null) {
            rows.add(row);
          }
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
    // Positions at or past the end give null, and getView then hands back convertView unchanged.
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

    View contentView = null;
    // A one-element row whose bean has id -1 is treated as a section header and gets the header
    // layout showing its name.
    if ((row.size() == 1) && (((ProductGroupListBean)row.get(0)).getId() == -1)) {
      // Every call inflates a new view and ignores convertView, so a recycled header view is never
      // rebound as a product row, or the reverse.
      contentView = LayoutInflater.from(this.context).inflate(R.layout.item_product_category_header, null);
      TextView titleView = (TextView) contentView.findViewById(R.id.section_header_title);
      titleView.setText(((ProductGroupListBean)row.get(0)).getName());
    } else {
      contentView = LayoutInflater.from(this.context).inflate(R.layout.item_product_compose, null);
      // A new holder is built and bound at once; it is not stored in a tag because the view is not
      // reused.
      this.bindRow(this.createHolder(contentView), row);
    }

    return contentView;
  }
}
