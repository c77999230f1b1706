/*
 * Lets the user browse external storage and pick files to upload. A FileBrowserAdapter lists the
 * entries and a FileBrowserController drives navigation; the controller reports each directory
 * load through IQuery, whose onStart shows a progress state and whose onComplete restores the
 * list. Clicking a file in the adapter passes it to the controller. Confirm hands the controller's
 * selected files to a confirmation dialog, and the browser closes only if that upload is
 * confirmed. The first load starts in onShow, after the buttons have been wired.
 */
package com.galreza.tnt.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galreza.tnt.R;
import com.galreza.tnt.adapters.FileBrowserAdapter;
import com.galreza.tnt.objects.FileBrowserController;

import java.io.File;

public class UploadFileBrowserDialogUtil {

    private static final String TAG = "UploadFileBrowserDialogUtil";

    public static void showFileBrowserDialog(final Activity activity,
                                             final Context context,
                                             final Resources resources,
                                             final SharedPreferences sharedPreferences,
                                             final IFileBrowserDialog callback,
                                             boolean singleFile,
                                             boolean multiFile,
                                             boolean singleDirectory,
                                             boolean multiDirectory,
                                             String fileExtension) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                BitmapDrawable fileIcon = new BitmapDrawable(BitmapFactory.decodeResource(resources,
                        R.drawable.tnt_icon_80_80));

                View view = LayoutInflater.from(context).inflate(resources.getLayout(R.layout.dialog_file_browser), null);

                final ListView filesList = view.findViewById(R.id.files);
                final ProgressBar progressBar = view.findViewById(R.id.progress);
                final TextView empty = view.findViewById(R.id.emptyTV);

                final TextView filePathTV = view.findViewById(R.id.file_path);
                final ImageButton back = view.findViewById(R.id.file_back);

                final ImageButton search = view.findViewById(R.id.file_search);

                // One-element arrays let the anonymous callbacks below, which are created before
                // the adapter and controller exist, read those objects later through a final
                // reference.
                final FileBrowserAdapter[] adapterHolder = new FileBrowserAdapter[1];
                final FileBrowserController[] controllerHolder = new FileBrowserController[1];

                // Shows the external storage root as the path before the controller's first load
                // reports its own path.
                filePathTV.setText(Environment.getExternalStorageDirectory().getAbsolutePath());

                IQuery updateUICallback = new IQuery() {
                    @Override
                    public void onStart(final String filePath) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filesList.setVisibility(View.GONE);
                                empty.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);
                                back.setEnabled(false);
                                search.setEnabled(false);
                                filePathTV.setText(filePath);
                            }
                        });
                    }

                    @Override
                    public void onComplete(final String filePath) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filesList.setVisibility(View.VISIBLE);
                                if (adapterHolder[0].getCount() == 0) {
                                    empty.setVisibility(View.VISIBLE);
                                }
                                progressBar.setVisibility(View.GONE);
                                // Back is only enabled away from the root: loading the external
                                // storage root disables it, while loading any folder below the
                                // root enables it.
                                if (filePath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                                    back.setEnabled(false);
                                } else {
                                    back.setEnabled(true);
                                }
                                search.setEnabled(true);
                            }
                        });

                    }
                };

                IOnFileBrowserAction iOnFileBrowserAction = new IOnFileBrowserAction() {
                    @Override
                    public void onFileClicked(File file) {
                        controllerHolder[0].fileSelected(file);
                    }
                };

                // The adapter is built first because the controller's constructor takes it; clicks
                // the adapter reports go through iOnFileBrowserAction to the controller.
                adapterHolder[0] = new FileBrowserAdapter(LayoutInflater.from(context),
                        activity,
                        context,
                        resources,
                        sharedPreferences,
                        iOnFileBrowserAction);
                controllerHolder[0] = new FileBrowserController(adapterHolder[0], updateUICallback);

                filesList.setAdapter(adapterHolder[0]);

                // The browser starts at the storage root, so back begins disabled until onComplete
                // decides otherwise.
                back.setEnabled(false);

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter's check-change listener is removed before the controller
                        // navigates up.
                        adapterHolder[0].removeCheckChangedListener();
                        controllerHolder[0].back();
                    }
                });

                search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                dialog.setTitle("File Browser");
                dialog.setView(view);
                dialog.setIcon(fileIcon);
                // Not cancelable, so the dialog can only be closed through Cancel or a confirmed
                // upload.
                dialog.setCancelable(false);
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // This listener only makes AlertDialog create the positive button; onShow replaces
                // its click handling.
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        // Replace the default handler so the dialog stays open until the upload is confirmed
                        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setText("Confirm");
                        // Setting the View listener directly keeps the browser open after Confirm,
                        // so a cancelled upload returns the user to the same folder and selection.
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfirmUploadDialogUtil.showConfirmUploadDialog(activity,
                                        context,
                                        resources,
                                        sharedPreferences,
                                        controllerHolder[0].getSelectedFiles(),
                                        new IOnClick() {
                                            @Override
                                            public void onConfirm() {
                                                // dialog here is the browser passed to onShow, so
                                                // only a confirmed upload closes it; onCancel leaves
                                                // it open.
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onCancel() {

                                            }
                                        });
                            }
                        });

                        // The first directory load starts only after the dialog is on screen, so
                        // the IQuery callbacks update views that are already visible.
                        controllerHolder[0].initialize();
                    }
                });
                dialog.show();
            }
        });
    }
}
