/*
 * Lists files in the external Downloads directory whose names start with "AXENT_" and lets the
 * user open, rename, share or delete them. Tapping a file opens PDFs in PDFActivity, videos in
 * VideoActivity, and anything else through a VIEW intent. A three-item swipe menu handles rename,
 * share and delete, and rename or delete reload the list through loadFiles. fileNames is the
 * shared state: list positions from both click handlers index into it, so it must match the
 * adapter. On API 32 and below, onCreate goes through a storage permission check and
 * DownloadPermissionHelper instead of loading the list directly.
 */
package com.obrinex.axentclub.axentapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.widget.TopBarWidget;

import app.adapter.FileAdapter;
import app.dialog.ConfirmDialog;
import app.util.FileSystemUtils;
import app.util.ScreenUtils;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadManagerActivity extends BaseTopBarActivity {

    FileAdapter fileAdapter;
    ArrayList fileNames;
    final String TAG = "DownloadManagerActivity";
    SwipeMenuListView fileListView;
    String downloadDir;
    private SwipeMenuCreator menuCreator;
    int locationRequestCode;


    public DownloadManagerActivity() {
        // The path is built from the external storage root plus the standard Downloads folder
        // name.
        downloadDir = (Environment.getExternalStorageDirectory()) + "/" + Environment.DIRECTORY_DOWNLOADS;
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu swipeMenu) {
                createSwipeMenu(swipeMenu);
            }
        };
        // Request code used when the app settings screen is opened from showLocationDialog.
        locationRequestCode = 2;
    }

    /**
     * The order items are added in is the order of the indexes onMenuItemClick receives: 0 rename,
     * 1 share, 2 delete.
     */
    private void createSwipeMenu(SwipeMenu swipeMenu) {
        SwipeMenuItem menuItem = new SwipeMenuItem(getApplicationContext());
        menuItem.setBackground(R.drawable.left_yellow_circle);
        menuItem.setWidth(ScreenUtils.dpToPx(getApplicationContext(), 80.0F));
        menuItem.setTitle(getString(R.string.title_rename));
        menuItem.setTitleSize(16);
        menuItem.setTitleColor(Color.WHITE);
        swipeMenu.addMenuItem(menuItem);
        SwipeMenuItem menuItem2 = new SwipeMenuItem(getApplicationContext());
        menuItem2.setBackground(R.drawable.left_gay_circle);
        menuItem2.setWidth(ScreenUtils.dpToPx(getApplicationContext(), 80.0F));
        menuItem2.setTitle(getString(R.string.title_share));
        menuItem2.setTitleSize(16);
        menuItem2.setTitleColor(Color.WHITE);
        swipeMenu.addMenuItem(menuItem2);
        SwipeMenuItem menuItem3 = new SwipeMenuItem(getApplicationContext());
        menuItem3.setBackground(R.drawable.left_deep_red_circle);
        menuItem3.setWidth(ScreenUtils.dpToPx(getApplicationContext(), 80.0F));
        menuItem3.setTitle(getString(R.string.title_delete));
        menuItem3.setTitleSize(16);
        menuItem3.setTitleColor(Color.WHITE);
        swipeMenu.addMenuItem(menuItem3);
    }

    private void openFile(String path) {
        File file = new File(path);
        // The PDF check ignores case. The video check takes the text after the last dot as written.
        if (path.toLowerCase().endsWith(".pdf")) {
            PDFActivity.start(this, file.getName(), path);
        } else if (FileSystemUtils.isVideoExtension(path.substring(path.lastIndexOf(".") + 1))) {
            VideoActivity.start(this, path);
        } else {
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, "com.obrinex.axentclub.axentapp.FileProvider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "*/*");
            startActivity(intent);
        }
    }

    private void confirmDelete(String fullPath) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText(R.string.title_delete);
        confirmDialog.setConfirmText(R.string.action_confirm);
        confirmDialog.setCancelText(R.string.action_cancel);
        confirmDialog.setPositiveButton(new View.OnClickListener() {
            public void onClick(View view) {
                File file = new File(fullPath);

                // On success the list is read again.
                if (file.delete()) {
                    loadFiles();
                } else {
                    // On failure the dialog still closes after the toast.
                    ToastUtil.show(DownloadManagerActivity.this, "操作失败");
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton(new View.OnClickListener() {
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void showLocationDialog() {
        // The dialog cannot be cancelled by tapping outside it, so the user must choose Cancel (a
        // toast only) or Settings.
        new AlertDialog.Builder(this).setTitle(R.string.error_title).setMessage(R.string.age_verification_blocking).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                ToastUtil.show(DownloadManagerActivity.this, DownloadManagerActivity.this.getString(R.string.msg_no_permission));
            }
        }).setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Opens this app's own details page in system settings.
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, locationRequestCode);
            }
        }).setCancelable(false).show();
    }

    private void showRenameDialog(final String fullPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_rename);
        final EditText editText = new EditText(this);
        builder.setView(editText);
        builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                File file = new File(fullPath);
                String name = file.getName();
                // The old extension is kept and the "AXENT_" prefix re-added, so the renamed file
                // still shows in loadFiles. For example, AXENT_report.pdf renamed to "q3" becomes
                // AXENT_q3.pdf. A name with no dot gets no extension.
                String extension = name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".") + 1) : "";
                StringBuilder sb = new StringBuilder();
                sb.append(DownloadManagerActivity.this.downloadDir);
                sb.append("/AXENT_");
                sb.append(editText.getText().toString());
                if (!extension.isEmpty()) {
                    sb.append(".");
                    sb.append(extension);
                }
                // Only a successful rename reloads the list; on failure a toast is shown and the
                // list is unchanged.
                if (file.renameTo(new File(sb.toString()))) {
                    loadFiles();
                } else {
                    ToastUtil.show(DownloadManagerActivity.this, R.string.msg_rename_fail);
                }
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, DownloadManagerActivity.class);
        activity.startActivity(intent);
    }

    private void initView() {
        TopBarWidget topBarWidget = (TopBarWidget) findViewById(R.id.top_bar_widget);
        topBarWidget.setTopBarBtnClickListener(this);
        topBarWidget.setLeftTextVisible(true);
        topBarWidget.setSubtitleRes(R.string.title_downloads).setSubtitleVisible(true);
        fileListView = (SwipeMenuListView) findViewById(R.id.file_list);
        fileListView.setMenuCreator(menuCreator);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // The clicked position indexes fileNames, which loadFiles built in the same order
                // as the adapter.
                String fileName = (String) fileNames.get(i);
                StringBuilder sb = new StringBuilder();
                sb.append(downloadDir);
                sb.append("/");
                sb.append(fileName);
                openFile(sb.toString());
            }
        });
        fileListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
                StringBuilder sb = new StringBuilder();
                sb.append(downloadDir);
                sb.append("/");
                sb.append((String) fileNames.get(position));
                String fullPath = sb.toString();
                File file = new File(fullPath);
                // 0: rename, 1: share, 2: delete
                if (index != 0) {
                    if (index != 1) {
                        if (index == 2) {
                            confirmDelete(fullPath);
                        }
                    } else {
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(DownloadManagerActivity.this, "com.obrinex.axentclub.axentapp.FileProvider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.setType("*/*");
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        // The file name is the chooser title and the URI goes in EXTRA_STREAM.
                        startActivity(Intent.createChooser(intent, (CharSequence) fileNames.get(position)));
                    }
                } else {
                    showRenameDialog(fullPath);
                }
                return true;
            }
        });
    }

    void loadFiles() {
        File file = new File(downloadDir);
        // fileNames is replaced before listing, so names from the previous load are dropped.
        fileNames = new ArrayList();
        String[] listOfFiles = file.list();
        // File.list returns null when the directory is missing or cannot be read; then no new
        // adapter is set.
        if (listOfFiles == null) {
            return;
        }
        // Files without the "AXENT_" prefix are left out; the order is whatever File.list returns.
        for (int i = 0; i < listOfFiles.length; i++) {
            if (listOfFiles[i].startsWith("AXENT_")) {
                fileNames.add(listOfFiles[i]);
            }
        }
        fileAdapter = new FileAdapter(this, fileNames);
        fileListView.setAdapter(fileAdapter);
    }

    /**
     * Both callbacks show the same settings dialog.
     */
    void onLocationPermissionRequired() {
        showLocationDialog();
    }

    void onLocationSettingsRequired() {
        showLocationDialog();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_download_manager);
        initView();
        // Storage permissions are only checked up to API 32
        if (Build.VERSION.SDK_INT <= 32) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error_title);
                builder.setMessage(R.string.age_verification_blocking);
                builder.setNegativeButton(R.string.action_deny, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.action_allow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DownloadPermissionHelper.requestPermission(DownloadManagerActivity.this);
                    }
                });
                builder.create().show();
            } else {
                DownloadPermissionHelper.requestPermission(this);
            }
            return;
        }
        loadFiles();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Permission results are passed to DownloadPermissionHelper with the request code and
        // grant results.
        DownloadPermissionHelper.handlePermissionResult(this, i, iArr);
    }
}
