package com.galreza.tnt.objects;

import android.os.Environment;

import com.galreza.tnt.adapters.FileBrowserAdapter;
import com.galreza.tnt.ui.dialogs.IOnFileChecked;
import com.galreza.tnt.ui.dialogs.IQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Drives the local file browser: it lists one folder of external storage at a time into the
 * adapter, never above the storage root, and remembers the checked files and folders across
 * folders.
 */
public class FileBrowserController implements IOnFileChecked {

    private final FileBrowserAdapter adapter;
    private final IQuery callback;
    private final File root = Environment.getExternalStorageDirectory();
    private File currentDirectory = root;
    private final ArrayList<File> selectedFiles = new ArrayList<>();

    public FileBrowserController(FileBrowserAdapter adapter, IQuery callback) {
        this.adapter = adapter;
        this.callback = callback;
        adapter.registerController(this);
        adapter.registerListener(this);
    }

    public void initialize() {
        showDirectory(root);
    }

    /**
     * A folder is entered; a file is left to its checkbox.
     */
    public void fileSelected(File file) {
        if (file.isDirectory()) {
            showDirectory(file);
        }
    }

    public void back() {
        if (!currentDirectory.equals(root)) {
            showDirectory(currentDirectory.getParentFile());
        }
    }

    public ArrayList<File> getSelectedFiles() {
        return new ArrayList<>(selectedFiles);
    }

    public boolean isFileChecked(File file) {
        return selectedFiles.contains(file);
    }

    @Override
    public void onFileChecked(File file, boolean checked) {
        selectedFiles.remove(file);
        if (checked) {
            selectedFiles.add(file);
        }
    }

    private void showDirectory(File directory) {
        currentDirectory = directory;
        callback.onStart(directory.getAbsolutePath());
        File[] files = directory.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        adapter.updateFiles(new ArrayList<>(Arrays.asList(files)));
        callback.onComplete(directory.getAbsolutePath());
    }
}
