/*
 * Serves a fixed list of fragments to a pager, one page per element, and counts zero pages when
 * the list is null.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

  private List fragments;

  public FragmentListPagerAdapter(FragmentManager fm, List fragments) {
    super(fm);
    this.fragments = fragments;
  }

  @Override
  public int getCount() {
    return this.fragments != null ? this.fragments.size() : 0;
  }

  @Override
  public Fragment getItem(int position) {
    // A null list, or a position at or past the end, yields null instead of an index error.
    if ((this.fragments != null) && (position < this.fragments.size())) {
      return (Fragment) this.fragments.get(position);
    } else {
      return null;
    }
  }
}
