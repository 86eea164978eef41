package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.e_2;
import androidx.fragment.app.h_2;

import java.util.List;

public class FragmentListPagerAdapter extends h_2 {

  private List fragments;

  public FragmentListPagerAdapter(e_2 fm, List fragments) {
    super(fm);
    // The caller's list is kept by reference, not copied.
    this.fragments = fragments;
  }

  @Override
  public int d() {
    return this.fragments != null ? this.fragments.size() : 0;
  }

  @Override
  public Fragment t(int position) {
    // A null list, or a position past the end, gives null.
    if ((this.fragments != null) && (position < this.fragments.size())) {
      return (Fragment) this.fragments.get(position);
    } else {
      return null;
    }
  }
}
