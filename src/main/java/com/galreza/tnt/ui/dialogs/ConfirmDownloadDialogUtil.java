/*
 * Shows the checked remote files in a confirm dialog built by FormDialogUtil. Pressing Download
 * queues the transfer on FTPManager's worker thread, and its progress comes back to FTPManager's
 * listeners.
 */
package com.galreza.tnt.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.galreza.tnt.adapters.SelectedRemoteFilesAdapter;
import com.galreza.tnt.managers.FTPManager;
import com.galreza.tnt.objects.RemoteFTPFile;

import java.util.ArrayList;

/**
 * Lists the checked remote files and, once confirmed, downloads them into TNT/Downloads.
 */
public class ConfirmDownloadDialogUtil {

    public static void showConfirmDownloadDialog(Activity activity, Context context, Resources resources,
                                                 SharedPreferences sharedPreferences, final ArrayList<RemoteFTPFile> files) {
        // Passes null as the last argument, which is the only other action besides the Download
        // listener.
        FormDialogUtil.showConfirmDialog(context, resources, "Download These Files?",
                new SelectedRemoteFilesAdapter(LayoutInflater.from(context), context, resources, sharedPreferences, files),
                "Download", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Folders in the list are downloaded with all their contents, under the
                        // same names.
                        FTPManager.getInstance().downloadFiles(files);
                    }
                }, null);
    }
}
