/*
 * Base fragment giving subclasses empty reload, tab-selection and visibility hooks, and a public
 * route for passing activity results into onActivityResult.
 */
package app.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public void reloadContent() {
    }

    public void onTabSelected() {
    }

    public void onFragmentVisible(){}

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
