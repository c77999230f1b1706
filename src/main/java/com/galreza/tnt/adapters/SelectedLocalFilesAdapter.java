/*
 * Lists a set of local files for display only. Each row shows the file's absolute path, its size
 * and a directory or file icon, with no click or checkbox handling. The list is kept as passed and
 * is never changed here, so entries the caller adds to it appear once the adapter is told the data
 * changed.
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
import com.galreza.tnt.utils.TNTUtils;

import java.io.File;
import java.util.ArrayList;

public class SelectedLocalFilesAdapter extends BaseAdapter {

    private static final String TAG = "SelectedLocalFilesAdapter";

    private LayoutInflater inflater;
    private Resources resources;
    private Context context;
    private SharedPreferences sharedPreferences;

    private ArrayList<File> selectedFiles;

    public SelectedLocalFilesAdapter(LayoutInflater inflater, Context context, Resources resources,
                                     SharedPreferences sharedPreferences, ArrayList<File> files) {

        this.inflater = inflater;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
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

        final File localFile = selectedFiles.get(position);

        // Shows the absolute path rather than the bare name, so files with the same name in
        // different folders can be told apart.
        filename.setText(localFile.getAbsolutePath());
        // File.length() returns 0 for a path that no longer exists, so a vanished file shows a
        // zero size.
        String size = TNTUtils.getSizeString(localFile.length(), false);
        filesize.setText("Size: " + size);

        // isDirectory() is false for a path that no longer exists, so such an entry gets the file
        // icon.
        if (localFile.isDirectory()) {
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
