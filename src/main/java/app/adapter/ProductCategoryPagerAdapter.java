/*
 * Builds one category page per item of a list supplied through setCategories, and getItem creates
 * each page fresh from the item's id and cover. The pager shows no pages until that list is set,
 * because the count is zero while it is null.
 */
package app.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obrinex.axentclub.axentapp.bean.ProductCategoryListBean;

import java.util.List;

import app.fragment.CategoryFragment;

public class ProductCategoryPagerAdapter extends FragmentPagerAdapter {

  private List categories;

  public ProductCategoryPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public int getCount() {
    return this.categories != null ? this.categories.size() : 0;
  }

  @Override
  public CategoryFragment getItem(int position) {
    // Positions outside the list, or a missing list, give null; otherwise the numeric id is passed
    // on as text, so id 7 becomes "7".
    if ((this.categories != null) && (position < this.categories.size()) && (position >= 0)) {
      ProductCategoryListBean.ProductCategoryItem item = (ProductCategoryListBean.ProductCategoryItem) this.categories.get(position);
      return CategoryFragment.newInstance(String.valueOf(item.getId()), item.getCover());
    } else {
      return null;
    }
  }

  public void setCategories(List categories) {
    // The list is stored by reference, not copied, and notifying afterwards makes the pager read
    // the new count.
    this.categories = categories;
    notifyDataSetChanged();
  }
}
