/*
 * Builds one SubProductCategoryFragmet per product category, passing the category id as a string
 * together with its cover. The list arrives through setItems, and until then there are no pages.
 * getItem returns null for a position outside the list.
 */
package com.obrinex.axentclub.axentapp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrinex.axentclub.axentapp.bean.ProductCategoryListBean;
import com.obrinex.axentclub.axentapp.fragment.SubProductCategoryFragmet;

import java.util.List;

public class SubProductCategoryAdapter extends FragmentPagerAdapter
{
    private List<ProductCategoryListBean.ProductCategoryItem> items;
    
    public SubProductCategoryAdapter(FragmentManager fm)
    {
        super(fm);
    }
    
    @Override
    public int getCount()
    {
        return items != null ? items.size() : 0;
    }
    
    @Override
    public Fragment getItem(int position)
    {
        // Both ends are checked, so both a negative position and one past the end give null
        // instead of an exception.
        if (items != null && position < items.size() && position >= 0)
        {
            ProductCategoryListBean.ProductCategoryItem item = items.get(position);
            return SubProductCategoryFragmet.newInstance(String.valueOf(item.getId()), item.getCover());
        }
        return null;
    }
    
    /**
     * getItemPosition is not overridden, so FragmentPagerAdapter keeps fragments it has already
     * created for existing positions after this refresh.
     */
    public void setItems(List<ProductCategoryListBean.ProductCategoryItem> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }
}
