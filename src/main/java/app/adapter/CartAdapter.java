/*
 * Backs a shopping-cart list view: it holds a list of UserCartListBean.ItemsBean rows, renders
 * each one through a cached ViewHolder, and answers queries about the rows the user has checked.
 * Callers pass the list in with setItems, then change check state, edit mode or counts, and every
 * mutator that changes data ends in notifyDataSetChanged so getView rebinds the visible rows. In
 * edit mode a row shows quantity controls instead of the price block. Clicks on the select area,
 * checkbox and plus/minus buttons all go to the one listener given to the constructor, which can
 * read the row position from the tags set during binding.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.NumberFormatUtil;
import app.util.NumberUtils;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.UserCartListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CartAdapter extends BaseAdapter {
    private Context context;
    /**
     * Untyped list whose elements every method casts to UserCartListBean.ItemsBean; it is null
     * until setItems is called, and each accessor treats null the same as empty.
     */
    private List items;
    private View.OnClickListener clickListener;
    /**
     * Chooses which half of the row layout bindItem shows; it changes only through setEditMode,
     * which also refreshes the list.
     */
    private boolean editMode;

    public CartAdapter(Context c, View.OnClickListener clickListener) {
        this.context = c;
        this.clickListener = clickListener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Writes the check state straight into every bean and then refreshes; with a null or empty
     * list it does nothing, not even a refresh.
     */
    public void setAllChecked(boolean checked) {
        if (items != null && items.size() != 0) {
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean)iterator.next();
                item.setChecked(checked);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Counts the beans whose isChecked is true; the result is 0 for a null or empty list.
     */
    public int getCheckedCount() {
        int count = 0;
        if (items != null && items.size() != 0) {
            Iterator iterator = this.items.iterator();

            while(iterator.hasNext()) {
                UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean)iterator.next();
                if (item.isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Looks up each child view once per inflated row and wires the four clickable views to the
     * shared listener, so bindItem only has to set data and tags on recycling.
     */
    private void initViews(View convertView, ViewHolder holder) {
        holder.selectContainer = convertView.findViewById(R.id.select_container);
        holder.checkBox = (CheckBox)convertView.findViewById(R.id.select);
        holder.productImage = (ImageView)convertView.findViewById(R.id.product_image);
        holder.originalPriceText = (TextView)convertView.findViewById(R.id.original_price);
        holder.priceLayout = convertView.findViewById(R.id.price_layout);
        holder.productCodeText = (TextView)convertView.findViewById(R.id.product_code);
        holder.summaryText = (TextView)convertView.findViewById(R.id.summary);
        holder.priceText = (TextView)convertView.findViewById(R.id.current_price);
        holder.quantityText = (TextView)convertView.findViewById(R.id.quantity);
        holder.quantityLayout = convertView.findViewById(R.id.quantity_layout);
        holder.decreaseButton = (ImageView)convertView.findViewById(R.id.value_decrease);
        holder.increaseButton = (ImageView)convertView.findViewById(R.id.value_increase);
        holder.quantityEditText = (TextView)convertView.findViewById(R.id.value_in);
        // The select container later gets its position under the keyed tag R.id.position, while
        // the checkbox and buttons get it as the plain tag, so the listener must read the tag that
        // matches the clicked view.
        holder.selectContainer.setOnClickListener(this.clickListener);
        holder.checkBox.setOnClickListener(this.clickListener);
        holder.decreaseButton.setOnClickListener(this.clickListener);
        holder.increaseButton.setOnClickListener(this.clickListener);
    }

    private class ViewHolder {
        public View selectContainer;
        public CheckBox checkBox;
        public ImageView productImage;
        public TextView originalPriceText;
        public View priceLayout;
        public TextView productCodeText;
        public TextView summaryText;
        public TextView priceText;
        public TextView quantityText;
        public View quantityLayout;
        public ImageView decreaseButton;
        public ImageView increaseButton;
        public TextView quantityEditText;
    }

    /**
     * Fills one recycled row from a cart item. The check state, image and tags are set in both
     * modes; edit mode then shows the quantity controls and returns early, and otherwise the
     * method fills name, code, summary, price and count.
     */
    private void bindItem(CartAdapter.ViewHolder holder, UserCartListBean.ItemsBean data, int position) {
        holder.selectContainer.setTag(R.id.position, position);
        UserCartListBean.ItemsBean.ProductBean product = data.getProduct();
        // setChecked is called only when the state differs, so a recycled row whose checkbox
        // already matches is left untouched.
        if (data.isChecked() != holder.checkBox.isChecked()) {
            holder.checkBox.setChecked(data.isChecked());
        }
        holder.checkBox.setTag(position);
        // With no cover, any pending image load on this recycled ImageView is cancelled so an
        // earlier row's picture cannot land later, and the image is cleared over a grey
        // background.
        if (TextUtils.isEmpty(product.getCover())) {
            holder.productImage.setBackgroundColor(Color.parseColor("#efefef"));
            ImageLoader.getInstance().cancelDisplayTask(holder.productImage);
            holder.productImage.setImageBitmap(null);
        } else {
            holder.productImage.setBackgroundColor(Color.parseColor("#ffffff"));
            ImageLoader.getInstance().displayImage(product.getCover(), holder.productImage);
        }
        holder.originalPriceText.setVisibility(View.GONE);
        if (editMode) {
            holder.quantityLayout.setVisibility(View.VISIBLE);
            holder.priceLayout.setVisibility(View.GONE);
            holder.quantityEditText.setText(String.valueOf(data.getCount()));
            // the quantity stays between 1 and 999
            if (data.getCount() <= 1) {
                holder.increaseButton.setEnabled(true);
                holder.increaseButton.setAlpha(1.0f);
                holder.decreaseButton.setEnabled(false);
                holder.decreaseButton.setAlpha(0.2f);
            } else if (data.getCount() >= 999) {
                holder.increaseButton.setEnabled(false);
                holder.increaseButton.setAlpha(0.2f);
                holder.decreaseButton.setEnabled(true);
                holder.decreaseButton.setAlpha(1.0f);
            } else {
                holder.increaseButton.setEnabled(true);
                holder.increaseButton.setAlpha(1.0f);
                holder.decreaseButton.setEnabled(true);
                holder.decreaseButton.setAlpha(1.0f);
            }
            // Both buttons carry the row position so the shared click listener can tell which item
            // to change.
            holder.increaseButton.setTag(Integer.valueOf(position));
            holder.decreaseButton.setTag(Integer.valueOf(position));
            return;
        }
        holder.quantityLayout.setVisibility(View.GONE);
        holder.priceLayout.setVisibility(View.VISIBLE);
        // Name and product code are joined with no separator, and whichever is null is skipped;
        // name "Seat" with code "X1" shows "SeatX1".
        String productCode = "";
        if (product.getName() != null) {
            productCode = productCode + product.getName();
        }
        if (product.getProduct_code() != null) {
            productCode = productCode + product.getProduct_code();
        }
        holder.productCodeText.setText(productCode);
        holder.summaryText.setText(product.getSummary());
        // A non-empty daily selling price is used instead of the regular price and gets the
        // localized sale label in front; in both branches the text stays empty unless the currency
        // symbol and the formatted number are both non-empty.
        if (!TextUtils.isEmpty(product.getDailySellingPrice())) {
            String temp = "";
            String dailyPrice = NumberFormatUtil.formatNumberString(product.getDailySellingPrice());
            if (!TextUtils.isEmpty(product.getCurrencySymbol()) && !TextUtils.isEmpty(dailyPrice)) {
                temp = context.getString(R.string.sale)+" "+product.getCurrencySymbol() + dailyPrice;
            }
            holder.priceText.setText(temp);
        } else {
            String price = NumberFormatUtil.formatNumberString(product.getPrice());
            String currencySymbol = "";
            if (!TextUtils.isEmpty(product.getCurrencySymbol()) && !TextUtils.isEmpty(price)) {
                currencySymbol = product.getCurrencySymbol() + price;
            }
            holder.priceText.setText(currencySymbol);
        }
        // The count is shown with an "x" prefix, so a count of 3 reads "x3".
        holder.quantityText.setText("x" + String.valueOf(data.getCount()));
    }


    /**
     * Stores the caller's list reference, so check and count changes made later write into the
     * caller's beans until a remove method swaps in a new list.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * An item is dropped when its id is one of the comma-separated ids in itemsId. A new list
     * replaces items, so the list passed to setItems is not changed.
     */
    public void removeItemsById(String itemsId) {
        if (TextUtils.isEmpty(itemsId) || items==null || items.size()==0)
            return;
        ArrayList list = new ArrayList();
        for(Object item: items) {
            // Each comma-separated token is compared with equals to getId(), so a token must match
            // an id exactly; the split result is rebuilt for every item.
            if (!Arrays.asList(itemsId.split(",")).contains(((UserCartListBean.ItemsBean) item).getId()))
                list.add(item);
        }
        items = list;
        notifyDataSetChanged();
    }

    /**
     * An item is dropped when its product code is one of the comma-separated codes in
     * productCode. A new list replaces items.
     */
    public void removeItemsByProductCode(String productCode) {
        if (TextUtils.isEmpty(productCode) || items == null || items.size() == 0)
            return;
        List list = new ArrayList();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()){
            Object item = iterator.next();
            // Same token matching as removeItemsById, applied to the product code of each item's
            // product.
            if (!Arrays.asList(productCode.split(",")).contains(((UserCartListBean.ItemsBean) item).getProduct().getProduct_code())) {
                list.add(item);
            }
        }
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Reads the symbol from the first item only, and returns an empty string when the list, that
     * item, its product or the symbol is missing.
     */
    public String getCurrencySymbol() {
        if (items == null || items.size() == 0)
            return "";
        UserCartListBean.ItemsBean temp = (UserCartListBean.ItemsBean) items.get(0);
        if (temp == null)
            return "";
        if (temp.getProduct() == null)
            return "";
        return temp.getProduct().getCurrencySymbol() != null ? temp.getProduct().getCurrencySymbol() : "";
    }

    /**
     * Joins the ids of checked items with commas, the format removeItemsById splits; checked ids 3
     * and 7 give "3,7". It returns null for a null or empty list, but an empty string when no item
     * is checked.
     */
    public String getCheckedIds() {
        String checkedIds = null;
        StringBuffer sb;
        if (items == null || items.size() == 0)
            return null;
        sb = new StringBuffer();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()){
            Object item = iterator.next();
            if (((UserCartListBean.ItemsBean) item).isChecked()) {
                sb.append(((UserCartListBean.ItemsBean) item).getId());
                sb.append(",");
            }
        }
        // Each id was followed by a comma, so the last character is dropped: "3,7," becomes "3,7".
        if ((sb.length() > 0)) {
            checkedIds = sb.substring(0, sb.length() - 1);
        }else {
            checkedIds = sb.toString();
        }
        return checkedIds;
    }

    /**
     * Same as getCheckedIds but joins product codes, the format removeItemsByProductCode splits.
     */
    public String getCheckedProductCodes() {
        String checkedIds = null;
        StringBuffer sb;
        if (items == null || items.size() == 0)
            return null;
        sb = new StringBuffer();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()){
            Object item = iterator.next();
            if (((UserCartListBean.ItemsBean) item).isChecked()) {
                sb.append(((UserCartListBean.ItemsBean) item).getProduct().getProduct_code());
                sb.append(",");
            }
        }
        if ((sb.length() > 0)) {
            checkedIds = sb.substring(0, sb.length() - 1);
        }else {
            checkedIds = sb.toString();
        }
        return checkedIds;
    }

    /**
     * Sums count times unit price over checked items, using the daily selling price when it is
     * non-empty and the regular price otherwise; 2 items at daily price "50" plus 1 at price "30"
     * give 130.0. It returns 0.0 for a null or empty list.
     */
    public double getCheckedTotal() {
        double total = 0.0;
        if (items == null || items.size() == 0)
            return total;
        double price;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()){
            Object obj = iterator.next();
            UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean)obj;
            if (item.isChecked()) {
                if (TextUtils.isEmpty(item.getProduct().getDailySellingPrice())) {
                    price = (item.getCount())*(NumberUtils.toDouble(item.getProduct().getPrice()));
                }else {
                    price = (item.getCount())*(NumberUtils.toDouble(item.getProduct().getDailySellingPrice()));
                }
                total += price;
            }
        }
        return total;
    }

    /**
     * Sets the count on the first item whose id equals id, and refreshes only when such an item
     * was found; a count of 0 or less, an empty id or an empty list is ignored.
     */
    public void updateCount(String id, int count) {
        if (items == null || items.size() == 0 || TextUtils.isEmpty(id) || count <= 0) {
            return;
        }
        boolean updated = false;
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean)iterator.next();
            if (id.equals(item.getId())) {
                item.setCount(count);
                updated = true;
                break;
            }
        }
        if (updated) {
            notifyDataSetChanged();
        }
    }

    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        if (items != null && i < items.size()) {
            return items.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids shift when items are removed.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row layout, so any recycled view can be bound to any position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions outside the list return convertView unchanged, which may be null.
        if (this.items != null && position < this.items.size()) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.row_cart_list_item, null);
                this.initViews(convertView, holder);
                // The holder is kept under the keyed tag R.id.holder and read back with the same
                // key when the view is recycled.
                convertView.setTag(R.id.holder, holder);
            } else {
                holder = (ViewHolder)convertView.getTag(R.id.holder);
            }
            UserCartListBean.ItemsBean item = (UserCartListBean.ItemsBean)items.get(position);
            this.bindItem(holder, item, position);
            return convertView;
        } else {
            return convertView;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

}
