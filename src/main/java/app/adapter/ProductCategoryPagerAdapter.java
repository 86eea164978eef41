package app.adapter;

import androidx.fragment.app.e_2;
import androidx.fragment.app.h_2;

import com.obrinex.axentclub.axentapp.bean.ProductCategoryListBean;

import java.util.List;

import app.fragment.CategoryFragment;

public class ProductCategoryPagerAdapter extends h_2 {

  /**
   * Null until setCategories runs; the page count is zero while it is null.
   */
  private List categories;

  public ProductCategoryPagerAdapter(e_2 fm) {
    super(fm);
  }

  @Override
  public int d() {
    return this.categories != null ? this.categories.size() : 0;
  }

  @Override
  public CategoryFragment t(int position) {
    // A position outside the list, or no list yet, gives null instead of an exception.
    if ((this.categories != null) && (position < this.categories.size()) && (position >= 0)) {
      ProductCategoryListBean.ProductCategoryItem item = (ProductCategoryListBean.ProductCategoryItem) this.categories.get(position);
      // Each category page gets its id as text, plus its cover.
      return CategoryFragment.newInstance(String.valueOf(item.getId()), item.getCover());
    } else {
      return null;
    }
  }

  public void setCategories(List categories) {
    this.categories = categories;
    j();
  }
}
