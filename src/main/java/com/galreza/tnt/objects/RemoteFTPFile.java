package com.galreza.tnt.objects;

/**
 * One entry of a remote directory listing. The selected flag is the row's check state in the
 * remote file lists.
 */
public class RemoteFTPFile {

    private final String filename;
    private final String filepath;
    private final long size;
    private final boolean directory;
    private boolean selected = false;

    public RemoteFTPFile(String filename, String filepath, long size, boolean directory) {
        this.filename = filename;
        this.filepath = filepath;
        this.size = size;
        this.directory = directory;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
