/*
 * Shows the remote files checked in the adapter in a confirm dialog built by FormDialogUtil.
 * Pressing Move opens MoveFileBrowserDialogUtil's browser, which is handed the whole adapter
 * rather than a copy of the selection.
 */
package com.galreza.tnt.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.galreza.tnt.adapters.RemoteFilesAdapter;
import com.galreza.tnt.adapters.SelectedRemoteFilesAdapter;

/**
 * Lists the checked remote files and, once confirmed, opens the browser that picks where they go.
 */
public class ConfirmMoveDialogUtil {

    public static void showConfirmRenameDialog(final Activity activity, final Context context, final Resources resources,
                                               final SharedPreferences sharedPreferences, final RemoteFilesAdapter remoteFilesAdapter) {
        // The selection is read once, when the dialog is built, so the list shown is fixed while
        // the dialog is open.
        FormDialogUtil.showConfirmDialog(context, resources, "Move These Files?",
                new SelectedRemoteFilesAdapter(LayoutInflater.from(context), context, resources, sharedPreferences,
                        remoteFilesAdapter.getSelectedFiles()),
                "Move", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands over the adapter itself, so the browser works with the adapter's
                        // current selection.
                        MoveFileBrowserDialogUtil.showFileBrowserDialog(activity, context, resources, sharedPreferences, remoteFilesAdapter);
                    }
                }, null);
    }
}
