/*
 * Lists a set of remote FTP entries for display only. Each row shows the entry's name, a "Size: "
 * line and a directory or file icon, with no click or checkbox handling. It shares the row layout
 * with the local selected-file list and keeps the caller's list as passed. The caller therefore
 * controls what appears and must notify the adapter after changing that list.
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
import android.widget.TextView;

import com.galreza.tnt.R;
import com.galreza.tnt.objects.RemoteFTPFile;
import com.galreza.tnt.utils.TNTUtils;

import java.util.ArrayList;

public class SelectedRemoteFilesAdapter extends BaseAdapter {

    private static final String TAG = "SelectedRemoteFilesAdapter";

    private LayoutInflater inflater;
    private Resources resources;
    private Context context;
    private SharedPreferences sharedPreferences;

    private ArrayList<RemoteFTPFile> selectedFiles;

    public SelectedRemoteFilesAdapter(LayoutInflater inflater, Context context, Resources resources,
                                      SharedPreferences sharedPreferences, ArrayList<RemoteFTPFile> files) {

        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        // Not copied, so adding to or removing from this list outside the adapter changes getCount
        // at the next redraw.
        this.selectedFiles = files;
    }

    @Override
    public int getCount() {
        return selectedFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return selectedFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            convertView = inflater.inflate(resources.getLayout(R.layout.list_item_selected_file), parent, false);
        }

        ImageView imageIcon = convertView.findViewById(R.id.file_image);
        TextView filename = convertView.findViewById(R.id.file_name);
        TextView filesize = convertView.findViewById(R.id.file_size);

        final RemoteFTPFile remoteFTPFile = selectedFiles.get(position);

        // The row text comes from getFilename, while the local counterpart shows an absolute path,
        // so the two lists can label entries differently.
        filename.setText(remoteFTPFile.getFilename());
        String size = TNTUtils.getSizeString(remoteFTPFile.getSize(), false);
        filesize.setText("Size: " + size);

        // The icon depends only on the entry's own directory flag, with no call to the server.
        if (remoteFTPFile.isDirectory()) {
            imageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.directory_icon_50_36));
            imageIcon.setColorFilter(Color.WHITE);
        }
        else {
            imageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.file_icon_50_50));
            imageIcon.setColorFilter(Color.WHITE);
        }

        return convertView;
    }
}
