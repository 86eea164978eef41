package com.obrinex.axentclub.axentapp.fragment;

import androidx.fragment.app.Fragment;

/**
 * These are hooks with empty defaults. Subclasses override only the ones they need.
 */
public class BaseFragment extends Fragment {

  /**
   * Called when the tab showing this fragment is selected.
   */
  public void onSelected(){

  }

  /**
   * reload data.
   */
  public void reload(){

  }
}
