/*
 * Routes an in-app link string to the screen it names. Catalog, product, suite, subject, case,
 * store, gallery, login, share and category links each open a matching activity, web URLs open an
 * in-app web page, and market links open the store. Branches are tested in order, so a link whose
 * start matches an earlier branch is handled there. An exception raised while routing is caught
 * and printed rather than thrown.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obrinex.axentclub.axentapp.activity.CaseDetailActivity;
import com.obrinex.axentclub.axentapp.activity.CaseListActivity;
import com.obrinex.axentclub.axentapp.activity.CommonWebActivity;
import com.obrinex.axentclub.axentapp.activity.LoginActivity;
import com.obrinex.axentclub.axentapp.activity.MainActivity;
import com.obrinex.axentclub.axentapp.activity.ProductDetailActivity;
import com.obrinex.axentclub.axentapp.activity.ProductSubCategoryActivity;
import com.obrinex.axentclub.axentapp.activity.ShareActivity;
import com.obrinex.axentclub.axentapp.activity.StoreListActivity;
import com.obrinex.axentclub.axentapp.activity.SubjectDetailActivity;
import com.obrinex.axentclub.axentapp.activity.SuiteDetailActivity;
import com.obrinex.axentclub.axentapp.activity.SuiteListActivity;

public abstract class SchemeDispatcher {

    // Length of the "axentapp://" scheme prefix.
    private static final int minSuffixIndex = 11;

    public static void dispatch(Activity activity, String url) {

        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        LogUtil.logInfo("SchemeUtil", "dispatchMessage: " + url);
        try {
            if (url.equalsIgnoreCase("axentapp://catalog")) {
                MainActivity.startWithTab(activity, 1);
            } else if (url.startsWith("axentapp://catalog/product")) {

                if (url.equals("axentapp://catalog/product")) {
                    return;
                }

                String suffix = url.substring(26);
                int indexOfHead = suffix.indexOf("/");
                int indexOfTail = suffix.lastIndexOf("/");

                // A suffix with only one slash, such as "/A12", has equal first and last indexes
                // and opens nothing.
                if (indexOfHead == 0 && indexOfHead < indexOfTail) {
                    String productCode = suffix.substring(indexOfHead + 1, indexOfTail);
                    ProductDetailActivity.startByProductCode(activity, productCode);
                }
            } else if (url.startsWith("axentapp://suite")) {

                int indexOf = url.lastIndexOf("/");

                if (indexOf > minSuffixIndex && indexOf < (url.length() - 1)) {
                    String suiteId = url.substring(indexOf + 1);
                    SuiteDetailActivity.start(activity, suiteId);
                } else {
                    SuiteListActivity.start(activity);
                }

            } else if (url.startsWith("axentapp://subject")) {

                int indexOf = url.lastIndexOf("/");

                // Uses the same id rule as suites, but a subject link with no id opens nothing.
                if (indexOf > minSuffixIndex && indexOf < (url.length() - 1)) {
                    String subjectId = url.substring(indexOf + 1);
                    SubjectDetailActivity.start(activity, subjectId);
                }

            } else if (url.startsWith("axentapp://case")) {

                int indexOf = url.lastIndexOf("/");

                // Uses the same id rule again; a link with no id opens the case list.
                if (indexOf > minSuffixIndex && indexOf < (url.length() - 1)) {
                    String subjectId = url.substring(indexOf + 1);
                    CaseDetailActivity.start(activity, subjectId);
                } else {
                    CaseListActivity.start(activity);
                }

            } else if (url.startsWith("axentapp://store")) {
                StoreListActivity.start(activity, true);
            } else if (url.equalsIgnoreCase("axentapp://gallery")) {
                MainActivity.startWithTab(activity, 4);
            } else if (url.startsWith("axentapp://order")) {
                // Order links are ignored.
            } else if (url.equalsIgnoreCase("axentapp://login")) {
                LoginActivity.start(activity);
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // Web
                CommonWebActivity.startShareable(activity, url, null);
            } else if (url.startsWith("market://details?id=")) {
                // App Store
                if (url.length() == 20) {// market://details?id=
                    return;
                }
                try {
                    // 跳转商店
                    Intent goMarket = new Intent(Intent.ACTION_VIEW);
                    goMarket.setData(Uri.parse(url));
                    // If no app can handle the market URI, startActivity throws and the catch
                    // below opens a web page for the package id instead.
                    activity.startActivity(goMarket);
                } catch (Exception e) {
                    // 使用WEB
                    String packageName = url.substring(20);// market://details?id=
                    IntentUtils.openUrl(activity, "http://a.app.qq.com/o/simple.jsp?pkgname=" +
                            packageName);
                }
            } else if (url.startsWith("axentapp://share/link")) {
                // 跳转分享
                Uri uri = Uri.parse(url);
                // Missing parameters come back as null and are passed on unchanged.
                String title = uri.getQueryParameter("title");
                String description = uri.getQueryParameter("description");
                String image = uri.getQueryParameter("image");
                String link = uri.getQueryParameter("link");
                ShareActivity.launch(activity, title, image, link, description);

            } else if (url.startsWith("axentapp://catalog/category")) {
                UriHelper uriHelper = new UriHelper(url);

                if (uriHelper.getPathSegments() == null || uriHelper.getPathSegments().size() < 2) {
                    return;
                }

                String categoryId = (String) uriHelper.getPathSegments().get(1);
                String subcategoryId = uriHelper.getQueryParameter("subcategory");

                if (TextUtils.isEmpty(categoryId)) {
                    return;
                }

                // Without a subcategory, the catalog tab opens instead of a subcategory screen.
                if (TextUtils.isEmpty(subcategoryId)) {
                    MainActivity.startWithTab(activity, 1);
                } else {
                    ProductSubCategoryActivity.startWithSubCategory(activity,
                            categoryId,
                            subcategoryId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
