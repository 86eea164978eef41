/*
 * Lays out products two per row in a list view. setProducts splits the product list into row
 * lists, getView inflates a row with two slots, and bindRow fills the left slot, the right slot,
 * or both. Each slot shows either one status icon or a strip of status icons, then a name, a price
 * or a description, video and 360 markers, and a pager of cover images. The listener given to
 * setClickListener is attached to both slots and both pagers when a row is created, and each slot
 * carries its product id as a string, so the listener must be set before rows are first built.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.obrinex.axentclub.axentapp.bean.ProductCategoryGroup;
import com.obrinex.axentclub.axentapp.widget.SectionViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtils;
import app.util.StoreUtil;

public class ProductGroupAdapter extends BaseAdapter {

    private Context context;
    private View.OnClickListener clickListener;
    private List groups;
    private int itemWidth;
    private int itemHeight;

    public ProductGroupAdapter(Context context) {
        this.context = context;
        // Each slot is half of the screen width minus 30dp. On a 1080-pixel screen where 30dp is
        // 90 pixels, (1080 - 90) / 2 = 495, and the slot height equals its width.
        this.itemWidth = (ScreenUtils.getScreenWidth(this.context) - ScreenUtils.dpToPx(this.context, 30.0F)) / 2;
        this.itemHeight = itemWidth;
    }

    // Returns the one or two products shown in the given row, or null if the row is empty.
    private List buildRowItems(List items, int rowIndex) {
        // Row r takes the items at 2r and 2r + 1 when the right index exists; otherwise only a
        // final odd item at 2r fills the left slot. With 5 items, row 1 gets indices 2 and 3, row
        // 2 gets index 4 alone, and row 3 would produce an empty list and so null.
        List fitems = new ArrayList();
        int leftIndex = rowIndex * 2;
        int rightIndex = leftIndex + 1;
        if (rightIndex <= items.size() - 1) {
            ProductCategoryGroup.ProductItemsBean leftItem = (ProductCategoryGroup.ProductItemsBean)items.get(leftIndex);
            ProductCategoryGroup.ProductItemsBean rightItem = (ProductCategoryGroup.ProductItemsBean)items.get(rightIndex);
            fitems.add(leftItem);
            fitems.add(rightItem);

        } else if (leftIndex == items.size() - 1) {
            ProductCategoryGroup.ProductItemsBean leftItem = (ProductCategoryGroup.ProductItemsBean)items.get(leftIndex);
            fitems.add(leftItem);
        }

        return fitems.size() == 0 ? null : fitems;
    }

    private SectionViewHolder createHolder(View contentView) {
        SectionViewHolder holder = new SectionViewHolder();
        // Views for both slots are looked up once per inflated row. Each slot and each pager
        // captures the clickListener held at that moment, so a listener set after a row is created
        // never reaches that row.
        holder.rootView = contentView.findViewById(2131165710);
        holder.rootView.setOnClickListener(this.clickListener);
        holder.imageTop = contentView.findViewById(2131165425);
        holder.listTop = contentView.findViewById(2131165427);
        holder.titleTop = contentView.findViewById(2131165415);
        holder.subtitleTop = contentView.findViewById(2131165423);
        holder.layoutTop = contentView.findViewById(2131165419);
        holder.pagerTop = contentView.findViewById(2131165421);
        holder.arrowTop = contentView.findViewById(2131165429);
        holder.arrowTopAlt = contentView.findViewById(2131165412);
        // Each pager gets a white item background, the square slot size and no page indicators.
        holder.pagerTop.setPagerItemBgColor("#ffffff");
        holder.pagerTop.setPagerSize(itemWidth, itemHeight);
        holder.pagerTop.hidePointers();
        holder.pagerTop.setPagerClickListener(this.clickListener);

        // The height of the slot's image area is fixed to the slot width so that it matches the
        // pager. The cast requires the view to sit in a LinearLayout.
        ViewGroup.LayoutParams params = holder.layoutTop.getLayoutParams();
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) params;
        lParams.height = itemHeight;
        holder.layoutTop.setLayoutParams(lParams);

        holder.rootViewAlt = contentView.findViewById(2131165711);
        holder.rootViewAlt.setOnClickListener(this.clickListener);
        holder.imageBottom = contentView.findViewById(2131165426);
        holder.listBottom = contentView.findViewById(2131165428);
        holder.titleBottom = contentView.findViewById(2131165416);
        holder.subtitleBottom = contentView.findViewById(2131165424);
        holder.layoutBottom = contentView.findViewById(2131165420);
        holder.pagerBottom = contentView.findViewById(2131165422);
        holder.arrowBottom = contentView.findViewById(2131165430);
        holder.arrowBottomAlt = contentView.findViewById(2131165413);
        holder.pagerBottom.setPagerItemBgColor("#ffffff");
        holder.pagerBottom.setPagerSize(itemWidth, itemHeight);
        holder.pagerBottom.hidePointers();
        holder.pagerBottom.setPagerClickListener(this.clickListener);

        params = holder.layoutBottom.getLayoutParams();
        lParams = (LinearLayout.LayoutParams) params;
        lParams.height = itemHeight;
        holder.layoutBottom.setLayoutParams(lParams);

        return holder;
    }

    private void bindLeftItem(SectionViewHolder holder, ProductCategoryGroup.ProductItemsBean item) {
        // The product id is stored as a String tag on the slot, which is how the shared click
        // listener can tell which product was tapped.
        holder.rootView.setTag(String.valueOf(item.getId()));

        int icon = StoreUtil.getStoreTagIcon(item.getStatus());
        // A non-positive icon id hides the single tag icon but keeps its space, because INVISIBLE
        // still takes up room in the layout.
        if (icon <= 0) {
            holder.imageTop.setVisibility(View.INVISIBLE);
        } else {
            holder.imageTop.setVisibility(View.VISIBLE);
            holder.imageTop.setImageResource(icon);
        }

        ArrayList<String> multi = item.getMultipleStatus();
        // A non-empty multi-status list wins: the icon strip is shown and the single icon is
        // removed from the layout with GONE, overriding the choice made just above.
        if (multi != null && multi.size() != 0) {
            holder.listTop.setVisibility(View.VISIBLE);
            holder.imageTop.setVisibility(View.GONE);
        } else {
            holder.listTop.setVisibility(View.GONE);
        }
        // A new StatusIconAdapter is built on every bind, even for a null or empty list, so a
        // recycled slot's strip always reflects the current item.
        StatusIconAdapter iconAdapter = new StatusIconAdapter(this.context);
        iconAdapter.setIcons(multi);
        iconAdapter.notifyDataSetChanged();
        holder.listTop.setAdapter(iconAdapter);

        holder.titleTop.setText(item.getName());
        // Without a minimum daily price, the description is shown. Otherwise the text is a string
        // resource, then " ¥", then the price; a price of 199 gives the resource text followed by
        // " ¥199".
        if (item.getMinDailySellingPrice() == null) {
            holder.subtitleTop.setText(item.getDescription());
        } else {
            holder.subtitleTop.setText(this.context.getString(2131492949) + " ¥" + item.getMinDailySellingPrice());
        }

        if (item.isVideo()) {
            holder.arrowTop.setVisibility(View.VISIBLE);
        } else {
            holder.arrowTop.setVisibility(View.GONE);
        }

        if (item.isView360()) {
            holder.arrowTopAlt.setVisibility(View.VISIBLE);
        } else {
            holder.arrowTopAlt.setVisibility(View.GONE);
        }

        // Pager clicks carry the same id string that the slot tag holds.
        holder.pagerTop.setClickParam(String.valueOf(item.getId()));
        holder.pagerTop.setPagerData(item.getCovers());
    }

    private void bindRightItem(SectionViewHolder holder, ProductCategoryGroup.ProductItemsBean item) {
        // This is the same binding as bindLeftItem, applied to the right slot's bottom-named
        // views. The multi-status test is written the other way round here but sets the same
        // visibilities.
        holder.rootViewAlt.setTag(String.valueOf(item.getId()));

        int icon = StoreUtil.getStoreTagIcon(item.getStatus());
        if (icon <= 0) {
            holder.imageBottom.setVisibility(View.INVISIBLE);
        } else {
            holder.imageBottom.setVisibility(View.VISIBLE);
            holder.imageBottom.setImageResource(icon);
        }

        ArrayList<String> multi = item.getMultipleStatus();
        if (multi == null || multi.size() == 0) {
            holder.listBottom.setVisibility(View.GONE);
        } else {
            holder.listBottom.setVisibility(View.VISIBLE);
            holder.imageBottom.setVisibility(View.GONE);
        }
        StatusIconAdapter iconAdapter = new StatusIconAdapter(this.context);
        iconAdapter.setIcons(multi);
        iconAdapter.notifyDataSetChanged();
        holder.listBottom.setAdapter(iconAdapter);

        holder.titleBottom.setText(item.getName());
        if (item.getMinDailySellingPrice() == null) {
            holder.subtitleBottom.setText(item.getDescription());
        } else {
            holder.subtitleBottom.setText(this.context.getString(2131492949) + " ¥" + item.getMinDailySellingPrice());
        }

        if (item.isVideo()) {
            holder.arrowBottom.setVisibility(View.VISIBLE);
        } else {
            holder.arrowBottom.setVisibility(View.GONE);
        }

        if (item.isView360()) {
            holder.arrowBottomAlt.setVisibility(View.VISIBLE);
        } else {
            holder.arrowBottomAlt.setVisibility(View.GONE);
        }

        holder.pagerBottom.setClickParam(String.valueOf(item.getId()));
        holder.pagerBottom.setPagerData(item.getCovers());
    }

    private void bindRow(SectionViewHolder holder, List fitems) {
        // One item shows the left slot and makes the right one INVISIBLE, so the left slot keeps
        // its half width. Two items fill both slots, and a null or empty row hides both.
        if (fitems != null && fitems.size() != 0) {
            if (fitems.size() == 1) {
                holder.rootView.setVisibility(View.VISIBLE);
                holder.rootViewAlt.setVisibility(View.INVISIBLE);

                bindLeftItem(holder, (ProductCategoryGroup.ProductItemsBean) fitems.get(0));

            } else {
                holder.rootView.setVisibility(View.VISIBLE);
                holder.rootViewAlt.setVisibility(View.VISIBLE);

                ProductCategoryGroup.ProductItemsBean leftItem = (ProductCategoryGroup.ProductItemsBean)fitems.get(0);
                ProductCategoryGroup.ProductItemsBean rightItem = (ProductCategoryGroup.ProductItemsBean)fitems.get(1);
                bindLeftItem(holder, leftItem);
                bindRightItem(holder, rightItem);
            }

        } else {
            holder.rootView.setVisibility(View.GONE);
            holder.rootViewAlt.setVisibility(View.GONE);
        }
    }

    // Splits the products into rows of two; two or fewer products form a single row.
    public void setProducts(List products) {
        // Null or empty input returns early, leaving any earlier rows and row count in place.
        if (products == null || products.size() == 0) {
            return;
        }

        List groups = new ArrayList();
        // A list of one or two products is used directly as the only row, so that row is the
        // caller's own list object.
        if (products.size() <= 2) {
            groups.add(products);

        } else {
            // The row count rounds up: 5 products give 5 / 2 = 2, plus 1 for the odd remainder,
            // making 3 rows.
            int total = products.size() / 2;
            if (products.size() % 2 != 0) {
                total++;
            }
            for (int i = 0; i < total; i++) {
                List fitems = buildRowItems(products, i);
                if (fitems != null) {
                    groups.add(fitems);
                }
            }
        }

        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return this.groups != null ? this.groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.groups != null && position < this.groups.size()) {
            return this.groups.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {

        // Each item is a row list holding one or two products.
        List fitems = (List)getItem(position);
        if (fitems == null) {
            return contentView;
        }

        SectionViewHolder holder;
        if (contentView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            contentView = inflater.inflate(2131296410, null);

            // A holder is built only for a newly inflated row. A recycled row reuses the holder
            // stored in its tag, together with the click listener that holder captured when it was
            // made.
            holder = createHolder(contentView);
            contentView.setTag(holder);

        } else {
            holder = (SectionViewHolder)contentView.getTag();
        }

        bindRow(holder, fitems);

        return contentView;
    }
}
