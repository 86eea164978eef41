/*
 * Lays out products two to a list row. setProducts splits the flat product list into row lists of
 * one or two entries, and getView binds each row list to a recycled row view whose ProductHolder
 * caches both halves. bindRow shows or blanks the second half depending on the row size. Each
 * half's container carries its product code as a tag and uses the one shared click listener, which
 * must be set before rows are first inflated because createHolder attaches it at that point.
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
import com.obrinex.axentclub.axentapp.bean.CaseDetailBean;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

public class CaseDetailAdapter extends BaseAdapter {

    private Context context;

    private List products;

    private View.OnClickListener clickListener;

    public CaseDetailAdapter(Context context) {
        this.context = context;
    }

    // Returns the (up to two) products shown in row pos, or null when the row is empty.
    private List pairProducts(List all, int pos) {
        List list = new ArrayList();
        // Example with 5 products: row 2 gives index 4, which fails index + 1 <= 4 but equals 4,
        // so only item 4 is added; row 3 gives index 6, which matches neither branch, so the
        // result is null.
        int index = pos * 2;
        if (index + 1 <= all.size() - 1) {
            list.add(all.get(index));
            list.add(all.get(index + 1));
        } else if (index == all.size() - 1) {
            list.add(all.get(index));
        }
        return list.size() == 0 ? null : list;
    }

    private ProductHolder createHolder(View view) {
        ProductHolder holder = new ProductHolder();
        holder.container = view.findViewById(R.id.product_container);
        holder.container.setOnClickListener(clickListener);
        holder.tagView = (TextView)view.findViewById(R.id.tag);
        holder.nameView = (TextView)view.findViewById(R.id.product_name);
        holder.summaryView = (TextView)view.findViewById(R.id.first_summary);
        holder.coverView = (ImageView)view.findViewById(R.id.first_cover);

        holder.secondContainer = view.findViewById(R.id.second_container);
        holder.secondContainer.setOnClickListener(clickListener);
        holder.secondTagView = (TextView)view.findViewById(R.id.second_tag);
        holder.secondNameView = (TextView)view.findViewById(R.id.second_name);
        holder.secondSummaryView = (TextView)view.findViewById(R.id.second_summary);
        holder.secondCoverView = (ImageView)view.findViewById(R.id.second_cover);

        return holder;
    }

    private void bindFirst(ProductHolder holder, CaseDetailBean.CaseDetailProduct product) {
        // The product code tag is how the shared click listener tells which product was tapped.
        holder.container.setTag(product.getProduct_code());
        // The tag label is hidden on every bind, so no product ever shows it.
        holder.tagView.setVisibility(View.GONE);
        holder.nameView.setText(product.getName());
        holder.summaryView.setText(product.getDescription());
        Glide.with(context).load(product.getCover()).into(holder.coverView);
    }

    private void bindSecond(ProductHolder holder, CaseDetailBean.CaseDetailProduct product) {
        holder.secondContainer.setTag(product.getProduct_code());
        holder.secondTagView.setVisibility(View.GONE);
        holder.secondNameView.setText(product.getName());
        holder.secondSummaryView.setText(product.getDescription());
        Glide.with(context).load(product.getCover()).into(holder.secondCoverView);
    }

    private void bindRow(ProductHolder holder, List pairs) {
        if (pairs == null || pairs.size() == 0) {
            holder.container.setVisibility(View.GONE);
            holder.secondContainer.setVisibility(View.GONE);
        } else if (pairs.size() == 1) {
            holder.container.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the empty second slot's space in the row layout.
            holder.secondContainer.setVisibility(View.INVISIBLE);
            bindFirst(holder, (CaseDetailBean.CaseDetailProduct) pairs.get(0));
        } else {
            holder.container.setVisibility(View.VISIBLE);
            holder.secondContainer.setVisibility(View.VISIBLE);
            bindFirst(holder, (CaseDetailBean.CaseDetailProduct) pairs.get(0));
            bindSecond(holder, (CaseDetailBean.CaseDetailProduct) pairs.get(1));
        }
    }

    // Groups the products into rows of two.
    public void setProducts(List products) {
        // A null or empty list returns early, which leaves any earlier rows and count unchanged.
        if (products == null || products.size() == 0) {
            return;
        }
        List list = new ArrayList();
        // One or two products form a single row, and the caller's list itself is stored as that
        // row.
        if (products.size() <= 2) {
            list.add(products);
        } else {
            List pairs;
            // The row count is rounded up: 5 products give 5 / 2 = 2, plus 1 for the odd item,
            // which makes 3 rows of sizes 2, 2 and 1.
            int times = products.size() / 2;
            if (products.size() % 2 != 0) {
                times++;
            }
            for (int index = 0; index < times; index++) {
                pairs = pairProducts(products, index);
                if (pairs != null) {
                    list.add(pairs);
                }
            }
        }
        this.products = list;
        notifyDataSetChanged();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (products != null && position < products.size()) {
            return products.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each adapter item is a row list, not a single product.
        List pairs = (List) getItem(position);
        if (pairs == null) {
            // Past the last row there is nothing to bind, so the incoming convertView is handed
            // back unchanged.
            return convertView;
        }

        ProductHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                R.layout.view_product_item_detail, null);
            holder = createHolder(convertView);
            // The holder takes the row's plain tag slot; the product codes are set on the inner
            // containers, which are separate views.
            convertView.setTag(holder);
        } else {
            holder = (ProductHolder)convertView.getTag();
        }

        bindRow(holder, pairs);

        return convertView;
    }

    /**
     * Caches both halves' view lookups so a recycled row is rebound without calling findViewById
     * again.
     */
    private class ProductHolder {
        public View container;
        public TextView tagView;
        public TextView nameView;
        public TextView summaryView;
        public ImageView coverView;

        public View secondContainer;
        public TextView secondTagView;
        public TextView secondNameView;
        public TextView secondSummaryView;
        public ImageView secondCoverView;
    }
}
