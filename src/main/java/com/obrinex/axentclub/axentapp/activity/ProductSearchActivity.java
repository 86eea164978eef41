/*
 * Runs the product search entry screen, where a typed keyword, a tapped history entry or a scanned
 * QR or DataMatrix code opens ProductSearchResultActivity. Each search first goes through
 * saveSearchHistory, which moves the keyword to the front of the adapter's in-memory list. That
 * list is written to AppPreferences under "search_history" as JSON only in saveHistoryAndFinish,
 * which the back key and the title view reach. onCreate builds the views and then fills the list
 * from preferences. Scanning is gated by hasScanPermission, and requestScanPermission asks for the
 * missing permissions through an explanation dialog.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.adapter.StringListAdapter;
import app.util.AppPreferences;
import app.util.GsonUtils;
import app.util.ToastUtil;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.SearchHistoryMode;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchActivity extends BaseActivity {
    private TextView titleView;
    private ListView historyListView;
    private EditText searchInput;
    private ImageView scanButton;
    private TextView emptyView;
    private StringListAdapter historyAdapter;

    /**
     * Keeps the history as a most-recent-first list of unique keywords with at most 30 entries,
     * changing only the adapter and not preferences. Empty text is ignored.
     */
    private void saveSearchHistory(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            return;
        }

        List dataList = historyAdapter.getItems();
        if (dataList == null) {
            dataList = new ArrayList();
        }
        // Removing an existing copy before inserting at index 0 moves a repeated keyword to the
        // top without duplicating it, so the size stays the same.
        if (dataList.contains(searchText)) {
            dataList.remove(searchText);
        }
        dataList.add(0, searchText);
        // Only one entry can be over the limit after a single insert, so dropping the last
        // (oldest) item is enough. For example, 30 entries plus a new keyword makes 31, and the
        // 31st is removed.
        int limit = 30;
        if (dataList.size() > limit) {
            dataList.remove(dataList.size() - 1);
        }
        historyAdapter.setItems(dataList);

        // Covers the first entry added while the empty view was showing, so the new item becomes
        // visible at once.
        if (historyListView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the in-memory history to preferences before closing, so that searches made on this
     * screen are kept.
     */
    private void saveHistoryAndFinish() {
        persistSearchHistory();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key and returning true skips the default handling, so history is
        // always saved before the activity finishes.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            saveHistoryAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An explanation dialog is shown first, and the system request (code 2) is made from its
     * positive button. API 33+ asks for READ_MEDIA_IMAGES and 23–32 for the external storage
     * permissions. Below 23 nothing is asked, matching hasScanPermission.
     */
    private void requestScanPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 33) {
            if (!hasScanPermission()) {
                String message = getString(R.string.common_msg_request_photo_permission);
                // The system request is made only if the user taps the dialog's positive button.
                // Cancel just dismisses the dialog, and the next scan tap shows it again.
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(ProductSearchActivity.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES}, 2);
                    }
                });
            }
        } else if (sdkInt >= 23) {
            if (!hasScanPermission()) {
                String message = getString(R.string.common_msg_request_photo_permission);
                showPermissionDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(ProductSearchActivity.this,
                                new String[]{Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    }
                });
            }
        }
    }

    /**
     * Overwrites the stored history and reloads the view from preferences, so the adapter's list
     * is replaced by whatever loadSearchHistory now returns.
     */
    private void clearSearchHistory() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putString("search_history", "");
        refreshHistoryView();
    }

    /**
     * Builds the list footer that holds the clear button. It is attached below the history entries
     * in initView.
     */
    private View createHistoryFooter() {
        View footerView = LayoutInflater.from(this).inflate(R.layout.search_history_footer, null);
        TextView clearButton = (TextView) footerView.findViewById(R.id.btnClear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });
        return footerView;
    }

    /**
     * Returns true only when every permission that requestScanPermission would ask for on this API
     * level is granted.
     */
    private boolean hasScanPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 33) {
            // The API ranges here must stay in step with requestScanPermission.
            return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        }
        // Runtime permissions do not exist below API 23, because they are granted at install time.
        if (sdkInt < 23) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns null rather than an empty list when nothing is stored or the stored list is empty,
     * so callers test for null and size alike.
     */
    private List loadSearchHistory() {
        AppPreferences prefs = AppPreferences.getInstance();
        SearchHistoryMode mode = (SearchHistoryMode) GsonUtils.fromJson(prefs.getString("search_history"), SearchHistoryMode.class);
        if (mode == null || mode.getSearchHistoryList() == null || mode.getSearchHistoryList().size() <= 0) {
            return null;
        }
        return mode.getSearchHistoryList();
    }

    /**
     * An empty history is never written. This leaves whatever is already stored, so clearing
     * depends on clearSearchHistory's own write.
     */
    private void persistSearchHistory() {
        List dataList = historyAdapter.getItems();
        if (dataList != null && dataList.size() > 0) {
            SearchHistoryMode mode = new SearchHistoryMode();
            mode.setSearchHistoryList(dataList);
            String json = GsonUtils.toJson(mode);
            if (!TextUtils.isEmpty(json)) {
                AppPreferences.getInstance().putString("search_history", json);
            }
        }
    }

    private void bindListeners() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHistoryAndFinish();
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Other IME actions return false and keep their
                // default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString();
                    // Empty input shows a toast, and returning true keeps the keyboard action from
                    // doing anything else.
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.show(ProductSearchActivity.this, R.string.product_no_input_keyword);
                        return true;
                    }

                    saveSearchHistory(keyword);
                    ProductSearchResultActivity.start(ProductSearchActivity.this, keyword);
                    return true;
                }
                return false;
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The tapped entry goes through saveSearchHistory, so it moves to the top before
                // the result screen opens.
                String keyword = (String) historyAdapter.getItem(position);
                saveSearchHistory(keyword);
                ProductSearchResultActivity.start(ProductSearchActivity.this, keyword);
            }
        });
    }

    /**
     * The positive button runs the caller's listener, which makes the permission request. The
     * negative button only closes the dialog.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.common_text_system_dialog_hint);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.common_text_tutorial, clickListener);
        builder.create().show();
    }

    /**
     * Switches between the empty view and the list based on the stored history. The adapter may be
     * given null when nothing is stored.
     */
    private void refreshHistoryView() {
        List dataList = loadSearchHistory();
        if (dataList == null || dataList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
        }
        historyAdapter.setItems(dataList);
    }

    /**
     * A null context is ignored and no screen is started.
     */
    public static void start(Activity context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ProductSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * The footer is added before setAdapter, which older Android versions require. The adapter
     * must exist before bindListeners wires the list click handler to it.
     */
    private void initView() {
        titleView = (TextView) findViewById(R.id.tvSubTitle);
        searchInput = (EditText) findViewById(R.id.etInput);
        scanButton = (ImageView) findViewById(R.id.ivScan);
        scanButton.setOnClickListener(scanClickListener);
        emptyView = (TextView) findViewById(R.id.emptyView);
        historyListView = (ListView) findViewById(R.id.lvHistory);

        View footerView = createHistoryFooter();
        historyListView.addFooterView(footerView);
        historyAdapter = new StringListAdapter(getApplicationContext());
        historyListView.setAdapter(historyAdapter);
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or empty results are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        // Request code 1 matches the ScanUtil.startScan call in scanClickListener.
        if (requestCode == 1) {
            HmsScanBase scanResult = (HmsScan) data.getParcelableExtra("SCAN_RESULT");
            if (scanResult != null) {
                String keyword = scanResult.showResult;
                // Codes shorter than 12 characters are dropped without any message. Longer ones
                // keep only their first 12 characters, so a 20-character result searches on
                // characters 0 to 11.
                if (keyword != null && keyword != null && keyword.length() >= 12) {
                    keyword = keyword.substring(0, 12);
                    saveSearchHistory(keyword);
                    ProductSearchResultActivity.start(ProductSearchActivity.this, keyword);
                }
            }
        }
    }

    /**
     * initView must run before refreshHistoryView, because the refresh uses the views and the
     * adapter it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_search);
        initView();
        refreshHistoryView();
    }

    /**
     * When permissions are missing, the tap only starts the request and returns. The user has to
     * tap again after granting them to open the scanner, which is limited to QR and DataMatrix
     * codes.
     */
    private View.OnClickListener scanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!hasScanPermission()) {
                requestScanPermission();
                return;
            }
            HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator()
                    .setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE, HmsScanBase.DATAMATRIX_SCAN_TYPE)
                    .create();
            ScanUtil.startScan(ProductSearchActivity.this, 1, options);
        }
    };
}
