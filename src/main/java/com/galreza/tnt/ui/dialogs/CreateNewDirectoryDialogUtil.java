package com.galreza.tnt.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.galreza.tnt.adapters.RemoteFilesAdapter;
import com.galreza.tnt.managers.FTPManager;

/**
 * Asks for a new directory's name and creates it in the board's current directory. A name that a
 * directory there already has is refused.
 */
public class CreateNewDirectoryDialogUtil {

    public static void showCreateNewDirectoryDialog(Activity activity, Context context, Resources resources,
                                                    SharedPreferences sharedPreferences, final RemoteFilesAdapter remoteFilesAdapter) {
        FormDialogUtil.showNameDialog(context, resources, "New Directory", "", new FormDialogUtil.INameCheck() {
            @Override
            public String refuse(String name) {
                return remoteFilesAdapter.directoryNameExists(name) ? "Directory Already Exists" : null;
            }

            @Override
            public void onName(String name) {
                FTPManager.getInstance().makeRemoteDirectory(name);
            }
        });
    }
}
