/*
 * Builds the update prompt once and shows it again on later show() calls. Its text comes from the
 * latest update info, and the install button starts AppUpdateService with the download link and
 * MD5 as extras.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.obrinex.axentclub.axentapp.R;
import com.obrinex.axentclub.axentapp.bean.CheckUpdateBean;
import com.obrinex.axentclub.axentapp.service.AppUpdateService;

/**
 * Tells of a newer app version; installing hands its link to AppUpdateService, which downloads and
 * installs it.
 */
public class UpdateDialog {
    private final Activity activity;
    private AlertDialog dialog;
    private CheckUpdateBean updateInfo;

    public UpdateDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Also replaces the text of a dialog already showing.
     */
    public void setUpdateInfo(CheckUpdateBean updateInfo) {
        this.updateInfo = updateInfo;
        // A dialog already built takes the new text at once; before the first show() the text is
        // read when the dialog is built.
        if (dialog != null) {
            dialog.setMessage(getMessage());
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        // The built dialog is kept, so showing it again reuses the same window and buttons.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.find_new_version)
                    .setMessage(getMessage())
                    .setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            startUpdate();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
        dialog.show();
    }

    private String getMessage() {
        String version = updateInfo == null ? null : updateInfo.getVersion();
        // With no version the message is empty; version "2.1" gives the new_version_update string,
        // a space, then "2.1".
        return TextUtils.isEmpty(version) ? "" : activity.getString(R.string.new_version_update) + " " + version;
    }

    private void startUpdate() {
        // Without update info or a link, tapping install only closes the dialog.
        if (updateInfo == null || TextUtils.isEmpty(updateInfo.getLink())) {
            return;
        }
        Intent intent = new Intent(activity, AppUpdateService.class);
        intent.putExtra("app_download_url", updateInfo.getLink());
        intent.putExtra("app_file_md5", updateInfo.getMd5());
        activity.startService(intent);
    }
}
