/*
 * Shows a remote FTP listing without checkboxes, using its own row layout, and lets the user move
 * through directories. Tapping a directory row asks the FTPManager singleton to change to that
 * entry's path, and tapping a file row does nothing. The caller's list is kept as passed, not
 * copied. The selection and name helpers read each RemoteFTPFile's selected flag and filename.
 * Nothing in this adapter sets that flag, so their answers reflect flags set elsewhere on the same
 * objects.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galreza.tnt.R;
import com.galreza.tnt.managers.FTPManager;
import com.galreza.tnt.objects.RemoteFTPFile;
import com.galreza.tnt.utils.TNTUtils;

import java.util.ArrayList;

public class RemoteMoveFilesAdapter extends BaseAdapter {

    private static final String TAG = "RemoteMoveFilesAdapter";

    private LayoutInflater inflater;
    private Resources resources;
    private Context context;
    private SharedPreferences sharedPreferences;

    private ArrayList<RemoteFTPFile> remoteFTPFiles;


    public RemoteMoveFilesAdapter(LayoutInflater inflater, Context context, Resources resources, SharedPreferences sharedPreferences, ArrayList<RemoteFTPFile> files) {

        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.remoteFTPFiles = files;
    }

    public ArrayList<RemoteFTPFile> getRemoteFTPFiles() {
        return remoteFTPFiles;
    }

    /**
     * True once any entry is flagged; the loop scans every entry and gives false for an empty
     * list.
     */
    public boolean areSelected() {
        boolean isSelected = false;
        for(RemoteFTPFile file : remoteFTPFiles) {
            if(file.isSelected()) { isSelected = true; }
        }
        return isSelected;
    }

    /**
     * Looks at directories only and matches names exactly, case included. For example, a file
     * named "backup" makes this false while directoryOrFileNameExists("backup") is true.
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
     * Builds a new list of the flagged entries in listing order, and the entries themselves are
     * shared with the listing.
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
            // The move-file layout must provide file_image, file_name, file_size and hitbox,
            // because all four are looked up and used below.
            convertView = inflater.inflate(resources.getLayout(R.layout.list_item_remote_move_file), parent, false);
        }

        ImageView imageIcon = convertView.findViewById(R.id.file_image);
        TextView filename = convertView.findViewById(R.id.file_name);
        TextView filesize = convertView.findViewById(R.id.file_size);
        RelativeLayout hitbox = convertView.findViewById(R.id.hitbox);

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
            @Override public void onClick(View v) {
                // The listener is replaced on every bind, so a click on a recycled row acts on the
                // file bound to it last.
                if(remoteFTPFile.isDirectory()) {
                    FTPManager.getInstance().requestChangeRemoteDirectory(remoteFTPFile.getFilepath());
                }
            }
        });
        return convertView;
    }
}
