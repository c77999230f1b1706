/*
 * Shows the chosen local files in a confirm dialog and, on Upload, hands the same list to
 * FTPManager before telling the caller; Cancel only tells the caller. The dialog comes from
 * FormDialogUtil.showConfirmDialog, so its two buttons are the only way to close it.
 */
package com.galreza.tnt.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.galreza.tnt.adapters.SelectedLocalFilesAdapter;
import com.galreza.tnt.managers.FTPManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the local files chosen in the file browser and, once confirmed, uploads them into the
 * board's current directory.
 */
public class ConfirmUploadDialogUtil {

    public static void showConfirmUploadDialog(Activity activity, Context context, Resources resources,
                                               SharedPreferences sharedPreferences, final ArrayList<File> files,
                                               final IOnClick callback) {
        FormDialogUtil.showConfirmDialog(context, resources, "Upload These Files?",
                new SelectedLocalFilesAdapter(LayoutInflater.from(context), context, resources, sharedPreferences, files),
                "Upload", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The upload is started before onConfirm runs, so by the time the caller
                        // hears of the choice FTPManager already holds the files.
                        FTPManager.getInstance().uploadFiles(files);
                        callback.onConfirm();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is uploaded on this path; the caller just learns the dialog was
                        // dismissed.
                        callback.onCancel();
                    }
                });
    }
}
