/*
 * Runs SFTP work against the TNT whose address is stored under the preference tnt_ip_address, on
 * one worker thread, and reports each step to the registered IOnFTPOperation listeners.
 * establishSFTPConnection opens the session and channel. The browse, transfer, create, delete,
 * rename and move requests then go through execute, which checks that the connection is live and
 * turns a lost connection into onSFTPDisconnection. session and channel are the state those
 * requests share, and only queued tasks change them. init has to run before
 * establishSFTPConnection because the address comes from the preferences it stores. Listener
 * callbacks arrive on the worker thread, not the UI thread.
 */
package com.galreza.tnt.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.galreza.tnt.objects.RemoteFTPFile;
import com.galreza.tnt.utils.TNTUtils;
import com.galreza.tnt.utils.ssh.SSHUtils;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SFTP client to the chosen TNT (preference tnt_ip_address). Every request runs in order on one
 * worker thread and reports to all registered IOnFTPOperation listeners. Remote paths are
 * absolute; new files go into the current working directory.
 */
public class FTPManager {
    private static final String TAG = FTPManager.class.getSimpleName();

    /**
     * Used only as the channel connect timeout, in milliseconds.
     */
    private static final int TIMEOUT = 5000;

    private static FTPManager instance;

    /**
     * Creates the shared instance on the first call and hands back that same instance on every
     * later call.
     */
    public static FTPManager getInstance() {
        if (instance == null) {
            instance = new FTPManager();
        }

        return instance;
    }

    private Activity activity;
    private Context context;
    private Resources resources;
    private SharedPreferences sharedPreferences;

    /**
     * The worker thread walks this list while other threads may register or unregister. Iteration
     * runs over a snapshot, so a change made during a notification cannot throw
     * ConcurrentModificationException.
     */
    private final List<IOnFTPOperation> listeners = new CopyOnWriteArrayList<>();
    /**
     * Requests run one at a time in the order they were queued. This is why a transfer never
     * overlaps a listing on the same channel, and why the channel can have no locking.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * closeConnection reads this field on the caller's thread while the worker writes it, so the
     * read has to see the worker's latest value.
     */
    private volatile Session session;
    private ChannelSftp channel;

    /**
     * The body of a request. It may throw, and execute catches what it throws.
     */
    private interface Operation {
        void run() throws Exception;
    }

    /**
     * Stores the preferences that establishSFTPConnection later reads the board address from.
     */
    public void init(Activity activity,
                     Context context,
                     Resources resources,
                     SharedPreferences sharedPreferences) {
        this.activity = activity;
        this.context = context;
        this.resources = resources;
        this.sharedPreferences = sharedPreferences;
    }

    public void onDestroy() {
        closeConnection();
    }

    /**
     * A listener that is already registered is not added again, so it is never told twice.
     */
    public void registerOnFTPOperationListener(IOnFTPOperation listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterOnFTPOperationListener(IOnFTPOperation listener) {
        listeners.remove(listener);
    }

    /**
     * Queues a fresh connection to the address in the preferences, or to an empty address if none
     * is stored. The listeners hear onSFTPConnection on success or onSFTPFailedToConnect on
     * failure.
     */
    public void establishSFTPConnection() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (IOnFTPOperation listener : listeners) listener.onSFTPConnectionStarted();
                // Drops any earlier connection first, so a reconnect never leaves the old session
                // open.
                disconnect();
                try {
                    session = SSHUtils.openSession(sharedPreferences.getString("tnt_ip_address", ""), sharedPreferences);
                    channel = (ChannelSftp) session.openChannel("sftp");
                    channel.connect(TIMEOUT);
                } catch (Exception e) {
                    Log.e(TAG, "SFTP connection failed: " + e);
                    // Also tears down a session that opened before the channel failed, and leaves
                    // both fields null so execute treats later requests as not connected.
                    disconnect();
                    for (IOnFTPOperation listener : listeners) listener.onSFTPFailedToConnect();
                    return;
                }
                for (IOnFTPOperation listener : listeners) listener.onSFTPConnection();
            }
        });
    }

    /**
     * Closes the connection that is open when this is called. A connection that a request made
     * before this call opens later stays: a rebuilt screen asks for its connection before the old
     * screen, on its way out, asks to close.
     */
    public void closeConnection() {
        // Captured when the call is made, not when the task runs. If an establishSFTPConnection
        // task is still queued, this holds the earlier session. The worker later replaces it, the
        // comparison below fails, and the new session survives.
        final Session sessionToClose = session;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (session == sessionToClose) {
                    disconnect();
                }
            }
        });
    }

    /**
     * Closes the channel before its session and nulls both, which is what the connection checks in
     * execute and closeConnection rely on.
     */
    private void disconnect() {
        if (channel != null) {
            channel.disconnect();
            channel = null;
        }
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    /**
     * Runs an operation on the worker thread. Without a live connection the listeners are told of
     * the disconnection instead; an operation that fails on a lost connection tells them too.
     */
    private void execute(final Operation operation) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Thrown rather than returned so that a request with no connection takes the
                    // same catch path as a connection that drops mid-operation.
                    if (channel == null || !channel.isConnected()) {
                        throw new IllegalStateException("not connected");
                    }
                    operation.run();
                } catch (Exception e) {
                    Log.e(TAG, "SFTP operation failed: " + e);
                    // Only a dead channel ends the connection. Any other failure, such as a
                    // missing remote file, is only logged. The operation's own finally block has
                    // then already sent its done callback.
                    if (channel == null || !channel.isConnected()) {
                        disconnect();
                        for (IOnFTPOperation listener : listeners) listener.onSFTPDisconnection();
                    }
                }
            }
        });
    }

    /**
     * A null path lists the current directory again without moving.
     */
    public void queryWorkingDirectoryForFiles() {
        changeDirectory(null);
    }

    public void requestChangeRemoteDirectoryUp() {
        // ".." is resolved by the server against the channel's current directory.
        changeDirectory("..");
    }

    public void requestChangeRemoteDirectory(String path) {
        changeDirectory(path);
    }

    private void changeDirectory(final String path) {
        execute(new Operation() {
            @Override
            public void run() throws Exception {
                for (IOnFTPOperation listener : listeners) listener.onQueryWorkingDirectoryStarted();
                if (path != null) {
                    try {
                        channel.cd(path);
                    } catch (SftpException e) {
                        // A directory that is gone or closed leaves the listing where it was.
                        Log.e(TAG, "Cannot change into " + path + ": " + e);
                    }
                }
                // pwd is read after the cd attempt, so the listing and the reported path match
                // where the channel really is, even when the cd failed.
                String workingDirectory = channel.pwd();
                ArrayList<RemoteFTPFile> files = new ArrayList<>();
                for (ChannelSftp.LsEntry entry : list(workingDirectory)) {
                    // Every entry carries its absolute path. For example, "logs" in "/home/tnt"
                    // becomes "/home/tnt/logs".
                    files.add(new RemoteFTPFile(entry.getFilename(), child(workingDirectory, entry.getFilename()),
                            entry.getAttrs().getSize(), entry.getAttrs().isDir()));
                }
                for (IOnFTPOperation listener : listeners) listener.onQueryWorkingDirectoryFinished(files, workingDirectory);
            }
        });
    }

    /**
     * Saves each file or folder under its own name in TNTUtils.getDownloadDir(). The first failure
     * stops the remaining files, but onDownloadingDone is still sent.
     */
    public void downloadFiles(final ArrayList<RemoteFTPFile> files) {
        execute(new Operation() {
            @Override
            public void run() throws Exception {
                for (IOnFTPOperation listener : listeners) listener.onDownloadStarted();
                try {
                    for (int i = 0; i < files.size(); i++) {
                        RemoteFTPFile file = files.get(i);
                        // The position is 1-based, so the second of three files reports 2 of 3.
                        for (IOnFTPOperation listener : listeners) listener.onDownloadingFile(file.getFilename(), i + 1, files.size());
                        download(file.getFilepath(), new File(TNTUtils.getDownloadDir(), file.getFilename()));
                    }
                } finally {
                    for (IOnFTPOperation listener : listeners) listener.onDownloadingDone();
                }
            }
        });
    }

    /**
     * A folder is recreated locally with mkdirs and filled by recursing over its entries. A plain
     * file is fetched directly.
     */
    private void download(String remotePath, File localFile) throws Exception {
        if (channel.stat(remotePath).isDir()) {
            localFile.mkdirs();
            for (ChannelSftp.LsEntry entry : list(remotePath)) {
                download(child(remotePath, entry.getFilename()), new File(localFile, entry.getFilename()));
            }
        } else {
            // Each file gets a new monitor, so its percentages start again from zero.
            channel.get(remotePath, localFile.getAbsolutePath(), new ProgressMonitor(false));
        }
    }

    /**
     * The uploads go into the working directory as it is when the task runs. total is summed
     * before any transfer, so every onUploadingFile report can give a fixed denominator.
     */
    public void uploadFiles(final ArrayList<File> files) {
        execute(new Operation() {
            @Override
            public void run() throws Exception {
                for (IOnFTPOperation listener : listeners) listener.onUploadStarted();
                try {
                    String workingDirectory = channel.pwd();
                    int total = 0;
                    for (File file : files) {
                        total += TNTUtils.countNumberFiles(file);
                    }
                    // A one-element array works as a counter that the recursive upload calls can
                    // all advance, because an int argument would be copied into each call.
                    int[] uploaded = {0};
                    for (File file : files) {
                        upload(file, child(workingDirectory, file.getName()), uploaded, total);
                    }
                } finally {
                    for (IOnFTPOperation listener : listeners) listener.onUploadingDone();
                }
            }
        });
    }

    /**
     * Uploads a file, or a folder with everything in it, counting each file as it starts. A folder
     * that exists on the board already gets the files added to it.
     */
    private void upload(File localFile, String remotePath, int[] uploaded, int total) throws Exception {
        if (localFile.isDirectory()) {
            try {
                channel.mkdir(remotePath);
            } catch (SftpException e) {
                // A folder that is already there takes the files.
                if (!channel.stat(remotePath).isDir()) throw e;
            }
            // listFiles gives null for a folder that cannot be read. That folder is then created
            // on the board but left empty.
            File[] children = localFile.listFiles();
            if (children != null) {
                for (File file : children) {
                    upload(file, child(remotePath, file.getName()), uploaded, total);
                }
            }
        } else {
            // The count goes up before the report, so the first file reads 1 of total.
            uploaded[0]++;
            for (IOnFTPOperation listener : listeners) listener.onUploadingFile(localFile, uploaded[0], total);
            channel.put(localFile.getAbsolutePath(), remotePath, new ProgressMonitor(true));
        }
    }

    /**
     * The new folder goes under the working directory. Because of the finally block,
     * onDirectoryCreated is also sent when mkdir throws, for example on a name that already
     * exists.
     */
    public void makeRemoteDirectory(final String name) {
        execute(new Operation() {
            @Override
            public void run() throws Exception {
                try {
                    channel.mkdir(child(channel.pwd(), name));
                } finally {
                    for (IOnFTPOperation listener : listeners) listener.onDirectoryCreated();
                }
            }
        });
    }

    /**
     * Deletes in list order. The first failure stops the rest, and onDeleteDone is always sent.
     */
    public void deleteRemoteFiles(final ArrayList<RemoteFTPFile> files) {
        execute(new Operation() {
            @Override
            public void run() throws Exception {
                try {
                    for (RemoteFTPFile file : files) {
                        delete(file.getFilepath());
                    }
                } finally {
                    for (IOnFTPOperation listener : listeners) listener.onDeleteDone();
                }
            }
        });
    }

    /**
     * Works depth first: everything inside a folder is removed before rmdir, so the folder is
     * empty when it is removed.
     */
    private void delete(String remotePath) throws Exception {
        if (channel.stat(remotePath).isDir()) {
            for (ChannelSftp.LsEntry entry : list(remotePath)) {
                delete(child(remotePath, entry.getFilename()));
            }
            channel.rmdir(remotePath);
        } else {
            channel.rm(remotePath);
        }
    }

    public void renameRemoteFile(final RemoteFTPFile file, final String newName) {
        execute(new Operation() {
            @Override
            public void run() throws Exception {
                try {
                    String path = file.getFilepath();
                    // Keeps the parent folder. "/a/b/old.txt" becomes "/a/b/new.txt". For "/x" the
                    // parent is the empty string, and child turns that into "/new".
                    channel.rename(path, child(path.substring(0, path.lastIndexOf('/')), newName));
                } finally {
                    for (IOnFTPOperation listener : listeners) listener.onRenameDone();
                }
            }
        });
    }

    /**
     * Moves the files into the current working directory, where the move browser has gone.
     */
    public void moveRemoteFiles(final ArrayList<RemoteFTPFile> files) {
        execute(new Operation() {
            @Override
            public void run() throws Exception {
                try {
                    // Read when the task runs, so earlier queued directory changes count.
                    // "/a/x.txt" with a working directory of "/b" moves to "/b/x.txt".
                    String workingDirectory = channel.pwd();
                    for (RemoteFTPFile file : files) {
                        channel.rename(file.getFilepath(), child(workingDirectory, file.getFilename()));
                    }
                } finally {
                    for (IOnFTPOperation listener : listeners) listener.onMoveDone();
                }
            }
        });
    }

    /**
     * The entries of a remote directory without "." and "..", folders first, then by name.
     */
    private List<ChannelSftp.LsEntry> list(String remotePath) throws Exception {
        ArrayList<ChannelSftp.LsEntry> entries = new ArrayList<>();
        // JSch's ls returns an untyped Vector, so each element is cast to an LsEntry.
        for (Object entry : (Vector<?>) channel.ls(remotePath)) {
            ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) entry;
            // Without this filter, the recursive download and delete would descend into the folder
            // itself and its parent.
            if (!lsEntry.getFilename().equals(".") && !lsEntry.getFilename().equals("..")) {
                entries.add(lsEntry);
            }
        }
        // Folders sort before files. Names then sort by String.compareTo, which is case-sensitive,
        // so "B" comes before "a".
        Collections.sort(entries, new Comparator<ChannelSftp.LsEntry>() {
            @Override
            public int compare(ChannelSftp.LsEntry a, ChannelSftp.LsEntry b) {
                if (a.getAttrs().isDir() != b.getAttrs().isDir()) {
                    return a.getAttrs().isDir() ? -1 : 1;
                }
                return a.getFilename().compareTo(b.getFilename());
            }
        });
        return entries;
    }

    private static String child(String directory, String name) {
        // Prevents a double slash at the root: ("/", "logs") gives "/logs", and ("/data", "logs")
        // gives "/data/logs".
        return directory.endsWith("/") ? directory + name : directory + "/" + name;
    }

    /**
     * Reports a transfer's progress in whole percent, each step once.
     */
    private class ProgressMonitor implements SftpProgressMonitor {
        private final boolean upload;
        /**
         * The total size JSch passes to init. transferred adds up the byte counts reported so far.
         */
        private long max;
        private long transferred;
        private int lastPercent = -1;

        ProgressMonitor(boolean upload) {
            this.upload = upload;
        }

        @Override
        public void init(int op, String src, String dest, long max) {
            this.max = max;
        }

        @Override
        public boolean count(long count) {
            transferred += count;
            // With max 2000 and 500 bytes transferred, this gives 25. When max is 0 or less, it
            // gives 100, so an empty file still reports completion.
            int percent = max > 0 ? (int) (transferred * 100 / max) : 100;
            // Chunks that leave the whole percent unchanged send nothing, so listeners see at most
            // one report per percent value.
            if (percent != lastPercent) {
                lastPercent = percent;
                for (IOnFTPOperation listener : listeners) {
                    if (upload) listener.onUploadingFileProgress(percent);
                    else listener.onDownloadingFileProgress(percent);
                }
            }
            // Returning true lets JSch carry on; returning false would cancel the transfer.
            return true;
        }

        @Override
        public void end() {
        }
    }
}
