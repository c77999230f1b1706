/*
 * Feeds a list of local File entries into a list view, drawing each row with the file's name, its
 * size, a directory or file icon and a checkbox. The click callback comes in at construction.
 * registerController and registerListener must be called before any row is drawn, because getView
 * asks the controller whether each file is checked and sends each checkbox change to the listener.
 * Tapping a row hands the File to the callback, and ticking a box hands the File and its new state
 * to the listener. updateFiles replaces the whole list and posts the redraw to the UI thread.
 */
package com.galreza.tnt.adapters;

import android.app.Activity;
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
import com.galreza.tnt.objects.FileBrowserController;
import com.galreza.tnt.ui.dialogs.IOnFileBrowserAction;
import com.galreza.tnt.ui.dialogs.IOnFileChecked;
import com.galreza.tnt.utils.TNTUtils;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserAdapter extends BaseAdapter {

    private static final String TAG = "FileBrowserAdapter";

    private Activity activity;
    private LayoutInflater inflater;
    private Resources resources;
    private Context context;
    private SharedPreferences sharedPreferences;

    private ArrayList<File> files;
    /**
     * Holds the checkbox of the row that getView bound most recently, so
     * removeCheckChangedListener acts on that row unless a row click first points the field back
     * at its own box.
     */
    private CheckBox checkBox;

    private IOnFileBrowserAction callback;
    private IOnFileChecked listener;

    private FileBrowserController controller;

    public FileBrowserAdapter(LayoutInflater inflater, Activity activity, Context context, Resources resources, SharedPreferences sharedPreferences, IOnFileBrowserAction callback) {
        this.files = new ArrayList<>();
        this.inflater = inflater;
        this.activity = activity;
        this.resources = resources;
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row arrives with the previous file's text, icon and listeners, and every one
        // of them is overwritten below.
        if(convertView == null) {
            convertView = inflater.inflate(resources.getLayout(R.layout.list_item_remote_file), parent, false);
        }

        ImageView imageIcon = convertView.findViewById(R.id.file_image);
        TextView filename = convertView.findViewById(R.id.file_name);
        TextView filesize = convertView.findViewById(R.id.file_size);
        RelativeLayout hitbox = convertView.findViewById(R.id.hitbox);
        checkBox = convertView.findViewById(R.id.file_checkbox);
        // Captured for each row because the shared checkBox field moves on as other rows are
        // bound, while the click handler needs this row's own box.
        final CheckBox rowCheckBox = checkBox;

        final File file = files.get(position);

        filename.setText(file.getName());
        filesize.setText(TNTUtils.getSizeString(file.length(), false));

        if (file.isDirectory()) {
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

                /** REMOVE THIS ROW'S CHECKBOX LISTENER TO PREVENT UNNECESSARY CALLBACKS WHEN ITS FOLDER IS OPENED; A FILE'S ROW KEEPS ITS LISTENER. **/
                if (file.isDirectory()) {
                    // Points the shared field back at this row's box before detaching its
                    // listener, since by the time of the click the field may hold another row's
                    // box.
                    checkBox = rowCheckBox;
                    removeCheckChangedListener();
                }
                callback.onFileClicked(file);

            }
        });

        /** CLEAN CHECKBOX BOX LISTENERS SINCE THEY ARE REUSED AND SOMETIMES CHECKBOX CLICKED EVENT CALLS MORE THAN ONCE. **/
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
        });

        // With the no-op listener in place, setChecked only shows the controller's state and sends
        // no onFileChecked, either for this file or for the file the recycled row showed before.
        if(controller.isFileChecked(file)) {

            checkBox.setChecked(true);
        }
        else {

            checkBox.setChecked(false);
        }

        // Attached only after the state is restored, so only a change the user makes reaches the
        // listener, and it carries this row's file.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onFileChecked(file, isChecked);
            }
        });

        return convertView;
    }

    /**
     * Swaps a no-op listener onto whichever box the checkBox field holds, so at least one row must
     * have been bound first, because the field stays null until getView runs.
     */
    public void removeCheckChangedListener() {

        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
        });
    }

    public void registerListener(IOnFileChecked listener) {

        this.listener = listener;
    }

    public void registerController(FileBrowserController controller) {

        this.controller = controller;
    }

    /** UPDATE FILES ARRAY LIST WITH A NEW ARRAY LIST WHEN YOU WANT FILES TO CHANGE...**/
    public void updateFiles(ArrayList<File> files) {
        // Copies the entries into a fresh list, so later changes to the caller's list do not reach
        // the rows until updateFiles is called again. For example, passing three files and then
        // adding a fourth to that list leaves getCount at three.
        this.files = new ArrayList<>();

        for(File file : files) {
            this.files.add(file);
        }

        /** MAKE SURE TO NOTIFY DATA CHANGES SO THE BASE ADAPTER KNOWS TO UPDATE AND CALL GET VIEW AGAIN...**/
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Posted through runOnUiThread, so updateFiles may be called from a background
                // thread while the list view is still notified on the UI thread.
                notifyDataSetChanged();
            }
        });
    }
}
