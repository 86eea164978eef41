/*
 * Lets the user choose a district and then one of that district's languages, starting from the
 * codes saved earlier. onCreate reads the saved codes, builds both lists with them preselected and
 * starts the locale load. The result fills the district list and, when the saved district is in
 * it, shows that district's languages. Picking a district replaces the language list and drops a
 * language the new district lacks; confirm writes both codes only when each is set. The loader is
 * destroyed after every result, so a retry from the loading widget builds a fresh one.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.CatalogLocalesBean;
import com.obrinex.axentclub.axentapp.widget.LoadingWidget;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import java.util.List;

import app.adapter.LanguageListAdapter;
import app.adapter.LocaleListAdapter;
import app.loader.ApiLoader;
import app.loader.LoaderResult;
import app.util.AppPreferences;
import app.util.BroadcastRegistry;
import app.util.NetworkUtils;
import app.util.ToastUtil;

/**
 * District and language picker, opened from MyFragment. The catalogue locales come from the server
 * under loader 37 (AsyncLoaderHandler.getCatalogLocales): each district lists its languages.
 * Confirming stores "select_district_code" and "select_language_code" and sends
 * "axent_broadcast_language_changed", on which MainActivity reloads its tabs.
 */
public class SelectLanguageActivity extends BaseTopBarActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Checked in both onCreateLoader and handleLoadResult; results under any other id are only
     * destroyed.
     */
    private static final int LOADER_CATALOG_LOCALES = 37;

    private TopBarWidget topBarWidget;
    private LoadingWidget loadingWidget;
    private ListView districtListView;
    private ListView languageListView;
    private LocaleListAdapter localeAdapter;
    private LanguageListAdapter languageAdapter;

    /**
     * Current picks, seeded from preferences in onCreate and written back only by confirm, so
     * leaving by back discards changes; languageCode is nulled whenever the chosen district does
     * not offer it.
     */
    private String districtCode;
    private String languageCode;

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SelectLanguageActivity.class);
        activity.startActivity(intent);
    }

    private void initView() {
        this.topBarWidget = (TopBarWidget) findViewById(R.id.top_bar);
        this.topBarWidget.setTopBarBtnClickListener(this);
        this.topBarWidget.setLeftTextVisible(true);
        this.topBarWidget.setSubtitleRes(R.string.region_language).setSubtitleVisible(true);
        this.loadingWidget = (LoadingWidget) findViewById(R.id.loading_widget);
        this.loadingWidget.setReLoadListener(new LoadingWidget.ReloadListener() {
            @Override
            public void onReload() {
                loadLocales();
            }
        });

        // Both adapters receive the current codes when they are built, which is why onCreate reads
        // the preferences before calling initView.
        this.localeAdapter = new LocaleListAdapter(this, this.districtCode);
        this.districtListView = (ListView) findViewById(R.id.districtListView);
        this.districtListView.setAdapter(this.localeAdapter);
        this.districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectDistrict((CatalogLocalesBean.LocalesBean) localeAdapter.getItem(position));
            }
        });

        this.languageAdapter = new LanguageListAdapter(this, this.languageCode);
        this.languageListView = (ListView) findViewById(R.id.languageListView);
        this.languageListView.setAdapter(this.languageAdapter);
        this.languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a language only updates the field and the highlight; nothing is saved
                // until the confirm button.
                CatalogLocalesBean.LanguagesBean language = (CatalogLocalesBean.LanguagesBean) languageAdapter.getItem(position);
                if (language == null) {
                    return;
                }
                languageCode = language.getCode();
                languageAdapter.setSelectedCode(languageCode);
            }
        });

        findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void loadLocales() {
        // With no network the loader is not started and the widget shows the same state as a
        // failed load; its reload listener then calls back here.
        if (!NetworkUtils.isNetworkAvailable()) {
            this.loadingWidget.setLoadState(2);
            return;
        }
        this.loadingWidget.setLoadState(1);
        // initLoader reuses a loader that still exists under this id, so a retry works only
        // because handleLoadResult destroys the loader after each result.
        getSupportLoaderManager().initLoader(LOADER_CATALOG_LOCALES, null, this);
    }

    /**
     * Shows the district's languages. The language choice is kept only when the district offers
     * it.
     */
    private void selectDistrict(CatalogLocalesBean.LocalesBean locale) {
        if (locale == null) {
            return;
        }
        this.districtCode = locale.getCode();
        this.localeAdapter.setSelectedCode(this.districtCode);
        // Example: with de selected, switching from a district offering en and de to one offering
        // only fr clears languageCode, so confirm then asks for a language.
        if (findLanguage(locale.getLanguages(), this.languageCode) == null) {
            this.languageCode = null;
        }
        this.languageAdapter.setItemsAndSelection(locale.getLanguages(), this.languageCode);
    }

    /**
     * Linear search by exact, case-sensitive code; a null list or a null code gives null, and the
     * first match wins when codes repeat.
     */
    private static CatalogLocalesBean.LanguagesBean findLanguage(List<CatalogLocalesBean.LanguagesBean> languages, String code) {
        if (languages == null || code == null) {
            return null;
        }
        for (CatalogLocalesBean.LanguagesBean language : languages) {
            if (code.equals(language.getCode())) {
                return language;
            }
        }
        return null;
    }

    private void confirm() {
        // Both checks run before any write, so a half-made choice never reaches the preferences.
        if (TextUtils.isEmpty(this.districtCode)) {
            ToastUtil.show(this, R.string.no_select_district);
            return;
        }
        if (TextUtils.isEmpty(this.languageCode)) {
            ToastUtil.show(this, R.string.no_select_language);
            return;
        }
        AppPreferences.getInstance().putString("select_district_code", this.districtCode);
        AppPreferences.getInstance().putString("select_language_code", this.languageCode);
        // The broadcast goes out only after both codes are stored, so a receiver that reads the
        // preferences sees the new pair.
        BroadcastRegistry.getInstance().sendLocal(new Intent("axent_broadcast_language_changed"));
        finish();
    }

    public void handleLoadResult(Loader loader, LoaderResult loaderResult) {
        if (loader.getId() == LOADER_CATALOG_LOCALES) {
            // Only status 1 with non-null data fills the lists; any other result shows the failure
            // state and leaves the lists as they were.
            if (loaderResult.status == 1 && loaderResult.data != null) {
                this.loadingWidget.setLoadState(0);
                // The data is expected to be the list of LocalesBean itself, not a
                // CatalogLocalesBean wrapper.
                List<CatalogLocalesBean.LocalesBean> locales = (List<CatalogLocalesBean.LocalesBean>) loaderResult.data;
                this.localeAdapter.setItems(locales);
                // Reselects the saved district so its languages appear, and the saved language
                // stays only if that district still offers it; when no district matches, the
                // language list is not filled here.
                for (CatalogLocalesBean.LocalesBean locale : locales) {
                    if (locale.getCode() != null && locale.getCode().equals(this.districtCode)) {
                        selectDistrict(locale);
                    }
                }
            } else {
                this.loadingWidget.setLoadState(2);
            }
        }
        // Runs for every id and every outcome, so each load is one-shot.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The catalogue request is built without parameters.
        if (id == LOADER_CATALOG_LOCALES) {
            return new ApiLoader(this);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views by id, and the load starts last so
        // its result finds the adapters in place.
        setContentView(R.layout.activity_select_language);
        // confirm treats a missing or empty code as not selected, so a first visit must pick both.
        this.districtCode = AppPreferences.getInstance().getString("select_district_code");
        this.languageCode = AppPreferences.getInstance().getString("select_language_code");
        initView();
        loadLocales();
    }
}
