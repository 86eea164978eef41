/*
 * Builds the download center as a vertical tab strip over a ViewPager of child fragments.
 * initViews builds the tab titles, adding a fourth Chinese-only title when the locale check
 * passes. It then creates one fragment per title from the fixed tab-id list, so the pager and the
 * strip have the same length. bindTabListener links each tab tap to its pager page and calls that
 * fragment's onSelected.
 */
package com.obrinex.axentclub.axentapp.fragment;

import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.adapter.TabContentAdapter;
import com.obrinex.axentclub.axentapp.util.LocaleUtils;
import com.obrinex.axentclub.axentapp.widget.VerticalTabIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 下载中心页面。
 */
public class DownloadCenterFragment extends BaseFragment {

  private List<BaseFragment> fragments;
  private VerticalTabIndicator tabIndicator;
  private ViewPager viewPager;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_download_center, container, false);
    initViews(view);
    bindTabListener();
    return view;
  }

  private void initViews(View view) {
    tabIndicator = (VerticalTabIndicator) view.findViewById(R.id.vti_download_center);
    List<String> pageTitles = new ArrayList<>();
    pageTitles.add(getResources().getString(R.string.tab_title_photo));
    pageTitles.add(getResources().getString(R.string.tab_title_catalogue));
    pageTitles.add(getResources().getString(R.string.tab_title_video));
    //判断当前是否是中文简体环境
    Locale currentLocale = LocaleUtils.getAppLocale();
    boolean isCnLang;
    // When LocaleUtils returns a locale, its string must equal zh_CN exactly. When it returns
    // null, the device default only has to contain zh_CN, so for example zh_CN_#Hans also passes.
    isCnLang = currentLocale != null ? currentLocale.toString().equals(Locale.SIMPLIFIED_CHINESE.toString()) : Locale.getDefault().toString().contains("zh_CN");
    if (isCnLang) {
      pageTitles.add("商学院");
    }
    tabIndicator.setTabTitles(pageTitles);

    fragments = new ArrayList<>();

    int[] tabIds = getTabIds();

    // The loop stops at whichever is shorter, the id list or the titles. With three titles only
    // ids 1 to 3 are used and SchoolFragment is never created.
    for (int i=0;i< tabIds.length && i < pageTitles.size();i++) {
      fragments.add(createFragment(tabIds[i]));
    }

    viewPager = (ViewPager) view.findViewById(R.id.vp_download_content);
    // Setting the limit to the page count keeps every child page alive, so switching tabs does not
    // rebuild them.
    viewPager.setOffscreenPageLimit(fragments.size()); // 设置缓存的页面数
    PagerAdapter adapter = new TabContentAdapter(getChildFragmentManager(),fragments);
    viewPager.setAdapter(adapter);
  }

  /**
   * Any id outside 1 to 4 returns null.
   */
  private BaseFragment createFragment(int tabId) {

    BaseFragment fragment = null;
    switch (tabId) {
      case 1:
        fragment = new PhotoFragment();
        break;
      case 2:
        fragment = new CatalogueFragment();
        break;
      case 3:
        fragment = new VideoFragment();
        break;
      case 4:
        fragment = new SchoolFragment();
        break;
    }
    return fragment;
  }

  private int[] getTabIds() {
    int[] tabIds = new int[]{1,2,3,4};
    return tabIds;
  }
  private void bindTabListener() {
    tabIndicator.setTabSelectedListener(new VerticalTabIndicator.OnTabSelectedListener() {
      @Override
      public void onTabSelected(int position) {
        viewPager.setCurrentItem(position);
        // Assumes position is valid in fragments. That holds while the indicator shows the same
        // titles that initViews passed to it.
        fragments.get(position).onSelected();
      }
    });
  }
}
