/*
 * Shows a remote FTP directory listing as rows with name, size, icon and checkbox, and answers
 * selection and name questions about that listing. The adapter keeps the caller's list itself, so
 * selection lives in each RemoteFTPFile's selected flag and is shared with anyone holding the same
 * list. Ticking a box sets that flag and notifies the callback. Tapping a directory row asks the
 * FTPManager singleton to change the remote directory, and tapping a file row does nothing.
 * getSelectedFiles and areSelected read back the flags that the checkboxes set.
 */
package com.galreza.tnt.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galreza.tnt.R;
import com.galreza.tnt.managers.FTPManager;
import com.galreza.tnt.objects.RemoteFTPFile;
import com.galreza.tnt.ui.IOnRemoteFileBrowserAction;
import com.galreza.tnt.utils.TNTUtils;

import java.util.ArrayList;

public class RemoteFilesAdapter extends BaseAdapter {

    private static final String TAG = "RemoteFilesAdapter";

    private LayoutInflater inflater;
    private Resources resources;
    private Context context;
    private SharedPreferences sharedPreferences;

    private ArrayList<RemoteFTPFile> remoteFTPFiles;

    private IOnRemoteFileBrowserAction callback;

    public RemoteFilesAdapter(LayoutInflater inflater, Context context, Resources resources,
                              SharedPreferences sharedPreferences, ArrayList<RemoteFTPFile> files, IOnRemoteFileBrowserAction callback) {

        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        // Stored as passed, not copied, and getRemoteFTPFiles returns this same list object.
        this.remoteFTPFiles = files;
        this.callback = callback;
    }

    public ArrayList<RemoteFTPFile> getRemoteFTPFiles() {
        return remoteFTPFiles;
    }

    /**
     * True if at least one entry is flagged; the loop scans every entry and gives false for an
     * empty list.
     */
    public boolean areSelected() {
        boolean isSelected = false;
        for(RemoteFTPFile file : remoteFTPFiles) {
            if(file.isSelected()) { isSelected = true; }
        }
        return isSelected;
    }

    /**
     * Matches directory entries only, using exact, case-sensitive equals. For example, with a
     * directory "docs" and a file "notes.txt", "notes.txt" gives false here but true in
     * directoryOrFileNameExists, and "Docs" gives false in both.
     */
    public boolean directoryNameExists(String newName) {
        boolean doesExist = false;
        for(RemoteFTPFile file : remoteFTPFiles) {
            if(file.isDirectory()) {
                if(file.getFilename().equals(newName)) {
                    doesExist = true;
                }
            }
        }
        return doesExist;
    }

    public boolean directoryOrFileNameExists(String newName) {
        boolean doesExist = false;
        for(RemoteFTPFile file : remoteFTPFiles) {
            if(file.getFilename().equals(newName)) {
                doesExist = true;
            }
        }
        return doesExist;
    }

    /**
     * Returns a new list in listing order that holds the same RemoteFTPFile objects, so changing a
     * flag on a returned entry also changes the listing.
     */
    public ArrayList<RemoteFTPFile> getSelectedFiles() {

        ArrayList<RemoteFTPFile> selectedFiles = new ArrayList<>();

        for(RemoteFTPFile file : remoteFTPFiles) {
            if (file.isSelected()) { selectedFiles.add(file); }
        }

        return selectedFiles;
    }

    @Override
    public int getCount() {
        return remoteFTPFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return remoteFTPFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = inflater.inflate(resources.getLayout(R.layout.list_item_remote_file), parent, false);
        }

        ImageView imageIcon = convertView.findViewById(R.id.file_image);
        TextView filename = convertView.findViewById(R.id.file_name);
        TextView filesize = convertView.findViewById(R.id.file_size);
        RelativeLayout hitbox = convertView.findViewById(R.id.hitbox);
        CheckBox checkBox = convertView.findViewById(R.id.file_checkbox);

        final RemoteFTPFile remoteFTPFile = remoteFTPFiles.get(position);

        filename.setText(remoteFTPFile.getFilename());
        String size = TNTUtils.getSizeString(remoteFTPFile.getSize(), false);
        filesize.setText("Size: " + size);

        if (remoteFTPFile.isDirectory()) {
            imageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.directory_icon_50_36));
            imageIcon.setColorFilter(Color.WHITE);
        }
        else {
            imageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.file_icon_50_50));
            imageIcon.setColorFilter(Color.WHITE);
        }

        hitbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only directories navigate, and the value passed is the entry's getFilepath, not
                // its displayed name.
                if(remoteFTPFile.isDirectory()) {
                    FTPManager.getInstance().requestChangeRemoteDirectory(remoteFTPFile.getFilepath());
                }
            }
        });

        // Recycled rows keep the previous file's listener; drop it before restoring the state.
        checkBox.setOnCheckedChangeListener(null);

        // The flag on the file, not the row, decides the state, so a recycled row shows the state
        // of the file it now holds.
        if(remoteFTPFile.isSelected()) {

            checkBox.setChecked(true);
        }
        else {

            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    remoteFTPFile.setSelected(true);
                }
                else {
                    remoteFTPFile.setSelected(false);
                }

                // Called after the flag is updated, both on ticking and unticking, so
                // getSelectedFiles or areSelected called from the callback already see the new
                // state.
                callback.onFileCheckChanged();
            }
        });

        return convertView;
    }
}
