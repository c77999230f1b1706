/*
 * Shows a dialog for browsing the remote server's directories and then moving the files selected
 * in a RemoteFilesAdapter; moveRemoteFiles receives only the selected files, with no directory
 * argument. All state is static, so each call overwrites the context, views and dialog of the one
 * before. showFileBrowserDialog builds the dialog on the UI thread, registers ftpListener with the
 * FTPManager singleton and shows the dialog, whose onShow requests the first listing. The
 * listener's query callbacks drive the progress bar, list, path and back button, while back asks
 * the manager to go up a directory and Here starts the move.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galreza.tnt.R;
import com.galreza.tnt.adapters.RemoteFilesAdapter;
import com.galreza.tnt.adapters.RemoteMoveFilesAdapter;
import com.galreza.tnt.managers.FTPManager;
import com.galreza.tnt.managers.IOnFTPOperation;
import com.galreza.tnt.objects.RemoteFTPFile;

import java.io.File;
import java.util.ArrayList;

public class MoveFileBrowserDialogUtil {

    private static final String TAG = "MoveFileBrowserDialogUtil";
    /**
     * Belongs to the latest call and is created before ftpListener is registered, so the
     * listener's dismiss calls find it set.
     */
    private static AlertDialog alertDialog;

    private static Context context;
    private static Activity activity;
    private static Resources resources;
    private static SharedPreferences sharedPreferences;
    /**
     * This and the view fields below point into the latest dialog's layout and are assigned in the
     * same UI-thread task that registers ftpListener, before registration.
     */
    private static ProgressBar progressBar;

    private static ImageButton back;

    private static ListView filesList;
    private static TextView empty;

    private static TextView filePathTV;

    /**
     * Set true each time the dialog opens, so "Here" refuses to move until the first listing
     * finishes. It is set true when a query starts and false when it ends, always on the UI thread.
     */
    private static boolean ftpWorking = true;

    /**
     * Receives FTP events while the dialog is open. Every event except the two directory-query
     * callbacks closes the dialog. The dialog's dismiss listener unregisters this listener, however
     * the dialog closes.
     */
    private static IOnFTPOperation ftpListener = new IOnFTPOperation() {
        @Override
        public void onSFTPConnectionStarted() {
            alertDialog.dismiss();
        }

        @Override
        public void onSFTPConnection() {
            alertDialog.dismiss();
        }

        @Override
        public void onSFTPFailedToConnect() {
            alertDialog.dismiss();
        }

        @Override
        public void onSFTPDisconnection() {
            alertDialog.dismiss();
        }

        // The view changes go through runOnUiThread, so this callback may arrive on any thread.
        // Disabling back keeps another go-up request from being sent while this listing is
        // pending.
        @Override
        public void onQueryWorkingDirectoryStarted() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    filesList.setVisibility(View.GONE);
                    back.setEnabled(false);
                    ftpWorking = true;
                }
            });

        }

        @Override
        public void onQueryWorkingDirectoryFinished(ArrayList<RemoteFTPFile> files, String filepath) {


            RemoteMoveFilesAdapter remoteFilesAdapter = new RemoteMoveFilesAdapter(LayoutInflater.from(context), context, resources, sharedPreferences, files);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    filePathTV.setText(filepath);
                    if (files.size() > 0) {
                        filesList.setVisibility(View.VISIBLE);
                        filesList.setAdapter(remoteFilesAdapter);
                        empty.setVisibility(View.GONE);
                    } else {
                        filesList.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    }

                    back.setEnabled(true);
                    ftpWorking = false;

                }
            });
        }

        @Override
        public void onDownloadStarted() {
            alertDialog.dismiss();
        }

        @Override
        public void onDownloadingFile(String filename, int currentFile, int totalFiles) {
            alertDialog.dismiss();
        }

        @Override
        public void onDownloadingFileProgress(int percentage) {
            alertDialog.dismiss();
        }

        @Override
        public void onDownloadingDone() {
            alertDialog.dismiss();
        }

        @Override
        public void onUploadStarted() {
            alertDialog.dismiss();
        }

        @Override
        public void onUploadingFile(File file, int currentFile, int totalFiles) {
            alertDialog.dismiss();
        }

        @Override
        public void onUploadingFileProgress(int percentage) {
            alertDialog.dismiss();
        }

        @Override
        public void onUploadingDone() {

            alertDialog.dismiss();

        }

        @Override
        public void onDirectoryCreated() {
            alertDialog.dismiss();
        }

        @Override
        public void onDeleteDone() {
            alertDialog.dismiss();
        }

        @Override
        public void onRenameDone() {
            alertDialog.dismiss();
        }

        @Override
        public void onMoveDone() {
            alertDialog.dismiss();
        }

    };


    /**
     * Every UI step runs through activity.runOnUiThread. remoteFilesAdapter is read only when Here
     * is pressed, so its selection at that moment is what moves.
     */
    public static void showFileBrowserDialog(Activity activity, Context context, Resources resources, SharedPreferences sharedPreferences, RemoteFilesAdapter remoteFilesAdapter) {

        MoveFileBrowserDialogUtil.context = context;
        MoveFileBrowserDialogUtil.resources = resources;
        MoveFileBrowserDialogUtil.sharedPreferences = sharedPreferences;
        MoveFileBrowserDialogUtil.activity = activity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                alertDialog = new AlertDialog.Builder(context).create();
                BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeResource(resources, R.drawable.tnt_icon_80_80));

                View view = LayoutInflater.from(context).inflate(resources.getLayout(R.layout.dialog_move_file_browser), null);

                filesList = view.findViewById(R.id.files);
                progressBar = view.findViewById(R.id.progress);
                empty = view.findViewById(R.id.emptyTV);
                filePathTV = view.findViewById(R.id.file_path);
                back = view.findViewById(R.id.file_back);

                // The path stays blank and back stays disabled until the first listing arrives,
                // and until then Here refuses to move.
                filePathTV.setText("");
                back.setEnabled(false);
                ftpWorking = true;

                // Sends a go-up request; back is disabled from creation until the first listing
                // finishes and again whenever a query starts, so presses cannot overlap a pending
                // listing.
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FTPManager.getInstance().requestChangeRemoteDirectoryUp();
                    }
                });

                alertDialog.setTitle("Where To Move Files");
                alertDialog.setView(view);
                alertDialog.setIcon(d);
                alertDialog.setCancelable(false);
                // Unregisters before dismissing; the dismiss listener below unregisters as well,
                // covering every other way the dialog closes.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FTPManager.getInstance().unregisterOnFTPOperationListener(ftpListener);
                        dialog.dismiss();
                    }
                });

                // An empty listener just so the positive button exists; its real click handling is
                // installed in onShow.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The button only exists once the dialog is shown. A View.OnClickListener
                        // replaces the dialog's own handler, which would dismiss on every press,
                        // so each branch below dismisses explicitly.
                        Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setText("Here");

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // While a listing is pending nothing is moved; the dialog closes
                                // with a short notice, and the dismiss listener unregisters.
                                if (ftpWorking) {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "FTP Query In Progress", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    alertDialog.dismiss();
                                } else {
                                    // Unregistered first, so the move's own events such as
                                    // onMoveDone no longer reach this listener.
                                    FTPManager.getInstance().unregisterOnFTPOperationListener(ftpListener);
                                    FTPManager.getInstance().moveRemoteFiles(remoteFilesAdapter.getSelectedFiles());
                                    alertDialog.dismiss();
                                }
                            }
                        });

                        // Requested after the listener was registered, so the first listing's
                        // callbacks fill this dialog's views.
                        FTPManager.getInstance().queryWorkingDirectoryForFiles();

                    }
                });

                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FTPManager.getInstance().unregisterOnFTPOperationListener(ftpListener);
                    }
                });

                // Must come before show(), because onShow immediately requests a listing whose
                // results return through this listener.
                FTPManager.getInstance().registerOnFTPOperationListener(ftpListener);

                alertDialog.show();
            }
        });
    }
}
