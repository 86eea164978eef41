package comparator;

import com.obrinex.axentclub.axentapp.bean.StoreListBean;

import java.util.Comparator;

/**
 * Order of the store list (written for this project from its caller, StoreListAdapter, whose rows
 * show a store's name and city and whose screen searches by city): stores grouped by city, stores
 * without a city last. Stores of one city keep the server's order.
 */
public class StoreOrderComparator implements Comparator<StoreListBean.StoreItem> {

    @Override
    public int compare(StoreListBean.StoreItem a, StoreListBean.StoreItem b) {
        if (a.getCity() == null || b.getCity() == null) {
            return a.getCity() == null ? (b.getCity() == null ? 0 : 1) : -1;
        }
        return a.getCity().compareTo(b.getCity());
    }
}
