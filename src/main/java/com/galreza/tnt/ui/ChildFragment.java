/*
 * Fragment that browses a remote directory over an SFTP connection owned by the FTPManager
 * singleton and runs file actions on it. initialize must be called first, because onCreateView and
 * onDestroy use the activity, resources and preferences it stores. onCreateView inflates the
 * layout, wires every button to onClick and starts with all actions disabled. It then registers
 * this fragment as the FTPManager listener and connects if an IP address is stored. From then on
 * the FTPManager callbacks move the UI between connecting (yellow), listing (green), failed or
 * dropped (red) and transfer-progress states. Each change made on the server ends with a fresh
 * directory query, whose result builds a new RemoteFilesAdapter; the adapter's checkbox selection
 * turns delete, rename and move on or off.
 */
package com.galreza.tnt.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galreza.tnt.R;
import com.galreza.tnt.adapters.RemoteFilesAdapter;
import com.galreza.tnt.managers.FTPManager;
import com.galreza.tnt.managers.IOnFTPOperation;
import com.galreza.tnt.objects.RemoteFTPFile;
import com.galreza.tnt.ui.dialogs.ConfirmDeleteDialogUtil;
import com.galreza.tnt.ui.dialogs.ConfirmDownloadDialogUtil;
import com.galreza.tnt.ui.dialogs.ConfirmMoveDialogUtil;
import com.galreza.tnt.ui.dialogs.ConfirmRenameDialogUtil;
import com.galreza.tnt.ui.dialogs.CreateNewDirectoryDialogUtil;
import com.galreza.tnt.ui.dialogs.IFileBrowserDialog;
import com.galreza.tnt.ui.dialogs.TNTsDialogUtil;
import com.galreza.tnt.ui.dialogs.UploadFileBrowserDialogUtil;

import java.io.File;
import java.util.ArrayList;

public class ChildFragment extends Fragment implements View.OnClickListener, IOnFTPOperation, IFileBrowserDialog, IOnRemoteFileBrowserAction {

    private final static String TAG = "ChildFragment";

    private Activity activity;
    private Context context;
    private Resources resources;
    private SharedPreferences sharedPreferences;
    /**
     * Receives onTNTChanged from the TNT selection dialog opened in displayTnts; onConfigMenu is
     * never forwarded to it.
     */
    private IOnTNTChanged tntChangedCallback;

    /**
     * Stores the collaborators this fragment uses instead of its own context and resources. It
     * must run before onCreateView, which calls activity and resources, and before onDestroy,
     * which unregisters from sharedPreferences. The listener field is already set by its
     * initializer at construction, so it is non-null here.
     */
    public void initialize(Activity activity, Context context, Resources resources, SharedPreferences sharedPreferences, IOnTNTChanged tntChangedCallback){
        this.activity = activity;
        this.context = context;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;
        this.tntChangedCallback = tntChangedCallback;
        sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
    }

    /**
     * Root view inflated in onCreateView; every widget field below is looked up from it.
     */
    private View view;

    private ListView ftpFilesLV;
    private ProgressBar ftpFilesProgress;
    private TextView selectLabel;
    private View connectionStatus;
    private TextView currentlyBrowsingDirectory;
    private ImageButton upDirectoryButton;

    /**
     * First button row (TNT, upload, download, preferences, more); more and less swap it with
     * container2 so only one row shows at a time.
     */
    private LinearLayout container1;
    private Button tntsButton;
    private ImageButton uploadButton;
    private ImageButton downloadButton;
    private ImageButton prefButton;
    private ImageButton moreButton;
    private LinearLayout container2;
    private ImageButton lessButton;
    private ImageButton addDirectoryButton;
    private ImageButton deleteButton;
    private ImageButton renameButton;
    private ImageButton moveButton;

    /**
     * Transfer widgets, visible only between a transfer's start and done callbacks via
     * enableFileProgress.
     */
    private TextView currentFileNameTV;
    private ProgressBar filePercentProgressBar;
    private TextView percentCompleteTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Undoes what initialize and attemptConnection registered, then closes the connection held
        // by the shared FTPManager instance rather than one owned by this fragment.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener);
        FTPManager.getInstance().unregisterOnFTPOperationListener(this);
        FTPManager.getInstance().closeConnection();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onStart(){
        super.onStart();
        Log.d(TAG, "onstart");
    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d(TAG, "onstop");
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d(TAG, "onpause");
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(TAG, "onresume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "creating views");
        // The layout is inflated with a null root, so the container's own params are not applied
        // to it. Any views the container still holds are cleared first.
        if(container != null)
            container.removeAllViews();
        // Inflates through the Resources passed to initialize, not the fragment's own.
        view = inflater.inflate(resources.getLayout(R.layout.fragment_child_view), null);

        ftpFilesLV = view.findViewById(R.id.ftpFiles);
        ftpFilesProgress = view.findViewById(R.id.ftpFilesProgress);
        selectLabel = view.findViewById(R.id.selectLabel);
        connectionStatus = view.findViewById(R.id.connectionStatus);
        currentlyBrowsingDirectory = view.findViewById(R.id.currentBrowsingDirectory);
        upDirectoryButton = view.findViewById(R.id.upDirectoryBtn);

        container1 = view.findViewById(R.id.buttonContainer);
        tntsButton = view.findViewById(R.id.selectTNTButton);
        uploadButton = view.findViewById(R.id.uploadButton);
        downloadButton = view.findViewById(R.id.downloadButton);
        prefButton = view.findViewById(R.id.prefButton);
        moreButton = view.findViewById(R.id.moreButton);

        container2 = view.findViewById(R.id.buttonContainer2);
        lessButton = view.findViewById(R.id.lessButton);
        addDirectoryButton = view.findViewById(R.id.newDirectory);
        deleteButton = view.findViewById(R.id.delete);
        renameButton = view.findViewById(R.id.rename);
        moveButton = view.findViewById(R.id.move);

        currentFileNameTV = view.findViewById(R.id.currentFileName);
        filePercentProgressBar = view.findViewById(R.id.filePercentProgressBar);
        percentCompleteTV = view.findViewById(R.id.percent_complete);

//initial state

        tntsButton.setOnClickListener(this);
        upDirectoryButton.setOnClickListener(this);

        uploadButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        prefButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        lessButton.setOnClickListener(this);
        addDirectoryButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);

        // Disconnected state: no listing, only the prompt label, and up-directory disabled until
        // the first listing arrives.
        upDirectoryButton.setEnabled(false);
        ftpFilesLV.setVisibility(View.GONE);
        ftpFilesProgress.setVisibility(View.GONE);
        selectLabel.setVisibility(View.VISIBLE);

        enableFTPActions(false);
        enableMoreActions(false);
        enableFileProgress(false);


        // Runs only after every view and listener is set, because the connection callbacks touch
        // these fields.
        attemptConnection();

        Log.d(TAG, "View Created");
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(final View v){
        // Dispatches by view id; every id handled here was given this listener above, and any
        // other id is ignored.
        switch(v.getId()){
            case R.id.selectTNTButton:
                displayTnts();
                break;
            case R.id.uploadButton:
                upload();
                break;
            case R.id.downloadButton:
                download();
                break;
            case R.id.newDirectory:
                addDirectory();
                break;
            case R.id.moreButton:
                more();
                break;
            case R.id.lessButton:
                less();
                break;
            case R.id.prefButton:
                showPreferenceFragment();
                break;
            case R.id.move:
                move();
                break;
            case R.id.rename:
                rename();
                break;
            case R.id.delete:
                delete();
                break;
            case R.id.upDirectoryBtn:
                upDirectory();
                break;
            default:
                break;
        }
    }




    private void attemptConnection(){
        // Registration happens even when no IP address is stored, so this fragment still gets
        // callbacks if a connection is started elsewhere.
        FTPManager.getInstance().registerOnFTPOperationListener(this);
        String ipAddress = sharedPreferences.getString("tnt_ip_address", "");
        // The "" default also covers a missing key; with no address no connection is tried and the
        // prompt label stays up.
        if(!ipAddress.equals(""))
            FTPManager.getInstance().establishSFTPConnection();
    }


    /**
     * Toggles upload, download and new-directory together. It is posted with runOnUiThread so
     * FTPManager callbacks can call it from any thread; on the UI thread the runnable runs at
     * once.
     */
    private void enableFTPActions(final boolean enable){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enable){
                    uploadButton.setEnabled(true);
                    downloadButton.setEnabled(true);
                    addDirectoryButton.setEnabled(true);
                }
                else{
                    uploadButton.setEnabled(false);
                    downloadButton.setEnabled(false);
                    addDirectoryButton.setEnabled(false);
                }
            }
        });
    }


    /**
     * Enabling hides the listing and locks the TNT and up-directory buttons for the transfer.
     * Disabling only hides the progress widgets, so callers must restore the rest.
     * onDownloadingDone does this directly, while after an upload the re-query's
     * onQueryWorkingDirectoryFinished does it.
     */
    private void enableFileProgress(final boolean enable){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enable){
                    currentFileNameTV.setVisibility(View.VISIBLE);
                    filePercentProgressBar.setVisibility(View.VISIBLE);
                    percentCompleteTV.setVisibility(View.VISIBLE);

                    ftpFilesLV.setVisibility(View.GONE);
                    tntsButton.setEnabled(false);
                    upDirectoryButton.setEnabled(false);
                }
                else{
                    currentFileNameTV.setVisibility(View.GONE);
                    filePercentProgressBar.setVisibility(View.GONE);
                    percentCompleteTV.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Toggles the second-row actions (delete, rename, move), which act on checked files.
     * onFileCheckChanged drives them from the adapter's selection.
     */
    private void enableMoreActions(final boolean enable){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(enable){
                    deleteButton.setEnabled(true);
                    renameButton.setEnabled(true);
                    moveButton.setEnabled(true);
                }
                else{
                    deleteButton.setEnabled(false);
                    renameButton.setEnabled(false);
                    moveButton.setEnabled(false);
                }
            }
        });
    }


    /**
     * Shows the second button row in place of the first; less reverses it. Neither changes which
     * buttons are enabled.
     */
    private void more(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container1.setVisibility(View.GONE);
                container2.setVisibility(View.VISIBLE);
            }
        });
    }

    private void less(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container1.setVisibility(View.VISIBLE);
                container2.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Null until the first listing arrives, then replaced by every listing. Download checks it for
     * null; delete, rename, move and new-directory rely on their buttons being enabled only once a
     * listing exists.
     */
    private RemoteFilesAdapter remoteFilesAdapter;

    @Override
    public void onSFTPConnectionStarted() {
        Log.d(TAG, "onSFTPConnectionStarted");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Yellow marks a connection or query in progress; onSFTPConnection and
                // onQueryWorkingDirectoryFinished turn it green.
                connectionStatus.setBackgroundColor(Color.YELLOW);
            }
        });

    }

    @Override
    public void onSFTPConnection() {
        Log.d(TAG, "onSFTPConnection");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Spinner replaces the prompt until the listing requested below arrives in
                // onQueryWorkingDirectoryFinished.
                ftpFilesProgress.setVisibility(View.VISIBLE);
                selectLabel.setVisibility(View.GONE);
                connectionStatus.setBackgroundColor(Color.GREEN);
            }
        });

        Log.d(TAG, "We are connected");
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    @Override
    public void onSFTPFailedToConnect() {
        Log.d(TAG, "onSFTPFailedToConnect");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the indicator changes; the buttons keep whatever state they had, which is
                // all disabled if no listing ever arrived.
                connectionStatus.setBackgroundColor(Color.RED);
            }
        });
    }

    @Override
    public void onSFTPDisconnection() {
        Log.d(TAG, "onSFTPDisconnection");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionStatus.setBackgroundColor(Color.RED);
                // This runnable is already on the UI thread, so the nested enable calls apply
                // immediately rather than being queued.
                upDirectoryButton.setEnabled(false);
                enableFTPActions(false);
                enableMoreActions(false);
            }
        });

    }

    @Override
    public void onQueryWorkingDirectoryStarted() {
        Log.d(TAG, "onQueryWorkingDirectoryStarted");
        // Upload, download, new-directory, up-directory and TNT are locked while the listing
        // loads; they are re-enabled in onQueryWorkingDirectoryFinished.
        enableFTPActions(false);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectionStatus.setBackgroundColor(Color.YELLOW);
                upDirectoryButton.setEnabled(false);
                tntsButton.setEnabled(false);
            }
        });
    }

    @Override
    public void onQueryWorkingDirectoryFinished(ArrayList<RemoteFTPFile> filenames, final String filepath) {
        Log.d(TAG, "onQueryworkingDirectoryFinished");
        // Passes this fragment as the adapter's IOnRemoteFileBrowserAction, so each checkbox
        // change calls onFileCheckChanged. The adapter is built on the calling thread and attached
        // to the list on the UI thread.
        remoteFilesAdapter = new RemoteFilesAdapter(LayoutInflater.from(context), context, resources, sharedPreferences, filenames, this);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ftpFilesProgress.setVisibility(View.GONE);
                selectLabel.setVisibility(View.GONE);
                ftpFilesLV.setVisibility(View.VISIBLE);
                ftpFilesLV.setAdapter(remoteFilesAdapter);
                connectionStatus.setBackgroundColor(Color.GREEN);
                currentlyBrowsingDirectory.setText(filepath);
                upDirectoryButton.setEnabled(true);
                tntsButton.setEnabled(true);
            }
        });

        enableFTPActions(true);
        // Re-checks the new adapter's selection, so delete, rename and move stop reflecting the
        // previous listing.
        onFileCheckChanged();
    }

    @Override
    public void onDownloadStarted() {
        Log.d(TAG, "onDownloadStarted");
        // Locks every action and swaps the list for the progress widgets until onDownloadingDone.
        enableFTPActions(false);
        enableMoreActions(false);
        enableFileProgress(true);
    }

    @Override
    public void onDownloadingFile(final String filename, final int currentFile, final int totalFiles) {
        Log.d(TAG, "onDownloadingFile");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentFileNameTV.setText("Downloading: " + filename);
            }
        });
    }

    @Override
    public void onDownloadingFileProgress(final int percentage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                filePercentProgressBar.setProgress(percentage);
                percentCompleteTV.setText(percentage + " %");
            }
        });
    }

    @Override
    public void onDownloadingDone() {
        Log.d(TAG, "onDownloadingDone");
        // Restores the listing already held by the adapter instead of querying the server again.
        // The list, TNT and up-directory buttons are brought back here because
        // enableFileProgress(false) leaves them hidden or disabled.
        enableFileProgress(false);
        enableFTPActions(true);
        onFileCheckChanged();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ftpFilesLV.setVisibility(View.VISIBLE);
                tntsButton.setEnabled(true);
                upDirectoryButton.setEnabled(true);
            }
        });

    }

    @Override
    public void onUploadStarted() {
        Log.d(TAG, "onUploadStarted");
        // Same lockout as onDownloadStarted; it is released by the re-query that onUploadingDone
        // starts.
        enableFTPActions(false);
        enableMoreActions(false);
        enableFileProgress(true);
    }

    @Override
    public void onUploadingFile(final File file, final int currentFile, final int totalFiles) {
        Log.d(TAG, "onUploadingFile");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentFileNameTV.setText("Uploading: " + file.getName());
            }
        });
    }

    @Override
    public void onUploadingFileProgress(final int percentage) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                filePercentProgressBar.setProgress(percentage);
                percentCompleteTV.setText(percentage + " %");
            }
        });
    }

    @Override
    public void onUploadingDone() {
        Log.d(TAG, "onUploadingDone");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the spinner while the re-query below loads the directory that now holds
                // the uploaded files; its finish callback re-enables the buttons.
                ftpFilesProgress.setVisibility(View.VISIBLE);
                selectLabel.setVisibility(View.GONE);
                connectionStatus.setBackgroundColor(Color.GREEN);
            }
        });

        enableFileProgress(false);

        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    @Override
    public void onDirectoryCreated() {
        // Each completed change made on the server (create, delete, rename, move) refreshes the
        // listing the same way, which also replaces the adapter and clears selections.
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    @Override
    public void onDeleteDone() {
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    @Override
    public void onRenameDone() {
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }

    @Override
    public void onMoveDone() {
        FTPManager.getInstance().queryWorkingDirectoryForFiles();
    }



//RemoteFilesAdapter callback
    @Override
    public void onFileCheckChanged() {
        // Called by the adapter on checkbox changes and after each listing or download. It enables
        // delete, rename and move only while areSelected reports a checked file, and does nothing
        // before the first listing.
        if(remoteFilesAdapter != null) {
            if (remoteFilesAdapter.areSelected()) {
                enableMoreActions(true);
            } else {
                enableMoreActions(false);
            }
        }


    }


//Button actions

    private void showPreferenceFragment(){
        // Replaces whatever occupies parentFragmentContainer. The transaction is not added to the
        // back stack, so Back does not return to the previous fragment. The preference fragment is
        // retained across configuration changes.
        TNTPreferenceFragment tntPreferenceFragment = new TNTPreferenceFragment();
        tntPreferenceFragment.initialize(context, activity, resources, sharedPreferences);
        tntPreferenceFragment.setRetainInstance(true);
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.parentFragmentContainer, tntPreferenceFragment);
        transaction.commit();
    }

    private void displayTnts(){
        // Forwards only onTNTChanged to the callback from initialize; onConfigMenu is ignored for
        // this dialog.
        IOnTNTChanged callback = new IOnTNTChanged() {
            @Override
            public void onTNTChanged() {
                tntChangedCallback.onTNTChanged();
            }

            @Override
            public void onConfigMenu() {

            }
        };
        TNTsDialogUtil.showTNTs(activity, context, resources, sharedPreferences, callback);
    }


    private void upDirectory(){
        // Nothing changes locally; the new directory appears only through the FTPManager query
        // callbacks.
        FTPManager.getInstance().requestChangeRemoteDirectoryUp();
    }


    private void upload() {
        UploadFileBrowserDialogUtil.showFileBrowserDialog(activity, context, resources, sharedPreferences, this, true, true, true, true, null);
    }

    /**
     * Collects the checked files from the adapter's current list, e.g. two of five checked gives a
     * two-file confirmation. With none checked it shows a toast and stops, and it does nothing
     * before the first listing.
     */
    private void download(){
        if(remoteFilesAdapter != null){
            ArrayList<RemoteFTPFile> selectedFiles = new ArrayList<>();
            ArrayList<RemoteFTPFile> remoteFTPFiles = remoteFilesAdapter.getRemoteFTPFiles();
            for(RemoteFTPFile remoteFTPFile:remoteFTPFiles){
                if(remoteFTPFile.isSelected()){
                    selectedFiles.add(remoteFTPFile);
                }
            }

            if(selectedFiles.size() == 0){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Please Select Files To Download", Toast.LENGTH_SHORT).show();
                    }
                });

                return;
            }

            ConfirmDownloadDialogUtil.showConfirmDownloadDialog(activity, context, resources, sharedPreferences, selectedFiles);
        }
    }

    private void addDirectory(){
        CreateNewDirectoryDialogUtil.showCreateNewDirectoryDialog(activity, context, resources, sharedPreferences, remoteFilesAdapter);
    }

    private void delete(){
        // Passes only the adapter's checked files. The button is enabled only while at least one
        // is checked.
        ConfirmDeleteDialogUtil.showConfirmDeleteDialog(activity, context, resources, sharedPreferences, remoteFilesAdapter.getSelectedFiles());
    }

    private void rename(){
        // More than one checked file is refused with a toast. Exactly one goes to the dialog,
        // which reads the selection from the adapter itself.
        if(remoteFilesAdapter.getSelectedFiles().size() > 1){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Can Only Rename One File At A Time", Toast.LENGTH_SHORT).show();
                }
            });
        }
        else{
            ConfirmRenameDialogUtil.showConfirmRenameDialog(activity, context, resources, sharedPreferences, remoteFilesAdapter);
        }
    }

    private void move(){
        ConfirmMoveDialogUtil.showConfirmRenameDialog(activity, context, resources, sharedPreferences, remoteFilesAdapter);
    }


//File browser callback
    @Override
    public void fileSelected(File file) {

    }

    @Override
    public void filesSelected(ArrayList<File> files) {

    }

    @Override
    public void directory(File directory) {

    }

    @Override
    public void directoriesSelected(ArrayList<File> directories) {

    }




//Preference listener
    private SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        // Kept in a field so initialize and onDestroy register and remove the same instance.
        // SharedPreferences holds listeners weakly, so the field also keeps it alive. Changes are
        // received but ignored.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }
    };

}
