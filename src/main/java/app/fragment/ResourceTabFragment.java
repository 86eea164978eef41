/*
 * Fragment showing resource categories as vertical tabs beside a ViewPager, with one
 * ResourceFragment page per category. onActivityCreated records the login state and starts an
 * ApiLoader for categories under parent 0. When the loader finishes, handleTypesLoaded builds tab
 * names and page fragments from the returned ResourceTypeBean list, hands them to the indicator
 * and pager, and destroys the loader. onFragmentVisible reloads when the login state differs from
 * the recorded one. Selecting a tab moves the pager and notifies that page's fragment.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.ResourceTypeBean;
import com.obrinex.axentclub.axentapp.widget.VerticalTabIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.adapter.FragmentListPagerAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.NetworkUtils;
import app.util.RequestParams;
import app.util.UserSession;

public class ResourceTabFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {
    private VerticalTabIndicator tabIndicator;
    private ViewPager viewPager;
    /**
     * Page fragments in the same order as resourceTypes and the tab names; it is null until the
     * first successful load.
     */
    private List tabFragments;
    private List resourceTypes = new ArrayList();
    /**
     * Login state captured at the last load request and compared in onFragmentVisible.
     */
    boolean lastUserId = false;

    private void bindViews(View view) {
        tabIndicator = (VerticalTabIndicator) view.findViewById(R.id.tab_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
    }

    private void initTabListener() {
        tabIndicator.setTabSelectedListener(new VerticalTabIndicator.TabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // The tab position indexes both the pager and tabFragments, which share ordering
                // with the tabs.
                viewPager.setCurrentItem(position);
                ((BaseFragment) tabFragments.get(position)).onTabSelected();
            }
        });
    }

    private ResourceFragment createTypeFragment(int typeId) {
        Bundle args = new Bundle();
        // The category id travels to the page as the "typeId" argument, which is kept when the
        // fragment is recreated.
        args.putInt("typeId", typeId);
        ResourceFragment result = new ResourceFragment();
        result.setArguments(args);
        return result;
    }

    public void loadTypes(int parentId) {
        // When offline, nothing is requested and any existing tabs stay as they are.
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }
        // This id must match the checks in onCreateLoader and handleTypesLoaded.
        final int LOADER_ID = 62;
        Bundle args = new Bundle();
        args.putSerializable("loader_parameter", RequestParams.buildParentIdParams(parentId));
        // initLoader reuses a live loader with the same id. Because handleTypesLoaded destroys the
        // loader after each delivery, the next call starts a fresh request.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, args, this);
    }

    public void handleTypesLoaded(Loader loader, LoaderResult result) {
        if (loader.getId() == 62) {
            // A null result destroys the loader and returns early, leaving resourceTypes null.
            resourceTypes = (List) result.data;
            if (resourceTypes == null) {
                LoaderManager.getInstance(this).destroyLoader(loader.getId());
                return;
            }
            List tabNames = new ArrayList();
            Iterator it = resourceTypes.iterator();
            while (it.hasNext()) {
                tabNames.add(((ResourceTypeBean) it.next()).getTypeName());
            }
            // Tabs and pages are built from the same list, keeping position i aligned across the
            // indicator, tabFragments and the pager.
            tabIndicator.setTabs(tabNames);
            tabFragments = new ArrayList();
            for (int i = 0; i < resourceTypes.size(); i++) {
                tabFragments.add(createTypeFragment(((ResourceTypeBean) resourceTypes.get(i)).getId()));
            }
            // A limit equal to the page count keeps every category page alive while the user
            // swipes.
            viewPager.setOffscreenPageLimit(tabFragments.size());
            // The child fragment manager ties the page fragments to this fragment.
            viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), tabFragments));
        }
        LoaderManager.getInstance(this).destroyLoader(loader.getId());
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        handleTypesLoaded(loader, (LoaderResult) result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lastUserId = UserSession.isLoggedIn();
        loadTypes(0);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == 62) {
            // The parameters come back from the Bundle as the HashMap serialized in loadTypes.
            return new ApiLoader(getActivity(), (HashMap) args.getSerializable("loader_parameter"));
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resources, container, false);
        bindViews(view);
        initTabListener();
        return view;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // Reload the tabs when the login state changed since the last load
        if (lastUserId != UserSession.isLoggedIn()) {
            // The new state is stored before loading, so a repeated visibility event with an
            // unchanged state does not reload.
            lastUserId = UserSession.isLoggedIn();
            loadTypes(0);
        }
    }
}
