package com.galreza.tnt.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.galreza.tnt.adapters.RemoteFilesAdapter;
import com.galreza.tnt.managers.FTPManager;
import com.galreza.tnt.objects.RemoteFTPFile;

/**
 * Asks for the new name of the one checked remote file and renames it. A name that a file or
 * directory beside it already has is refused.
 */
public class ConfirmRenameDialogUtil {

    public static void showConfirmRenameDialog(Activity activity, Context context, Resources resources,
                                               SharedPreferences sharedPreferences, final RemoteFilesAdapter remoteFilesAdapter) {
        final RemoteFTPFile file = remoteFilesAdapter.getSelectedFiles().get(0);
        FormDialogUtil.showNameDialog(context, resources, "Rename " + file.getFilename(), file.getFilename(),
                new FormDialogUtil.INameCheck() {
                    @Override
                    public String refuse(String name) {
                        return remoteFilesAdapter.directoryOrFileNameExists(name) ? "Name Already Exists" : null;
                    }

                    @Override
                    public void onName(String name) {
                        FTPManager.getInstance().renameRemoteFile(file, name);
                    }
                });
    }
}
