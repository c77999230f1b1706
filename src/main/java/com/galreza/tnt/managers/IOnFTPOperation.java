/*
 * Callback set for remote file operations: SFTP connect, failure and disconnect events, directory
 * listings with their path, and uploads and downloads reported per file (number and total) with
 * progress. It also signals completion of move, rename, delete and directory creation.
 */
package com.galreza.tnt.managers;

import com.galreza.tnt.objects.RemoteFTPFile;

import java.io.File;
import java.util.ArrayList;

public interface IOnFTPOperation {
    void onSFTPConnectionStarted();

    void onSFTPConnection();

    void onSFTPFailedToConnect();

    void onSFTPDisconnection();

    void onQueryWorkingDirectoryStarted();

    void onQueryWorkingDirectoryFinished(ArrayList<RemoteFTPFile> directoryFiles, String currentWorkingDir);

    void onUploadStarted();

    void onUploadingFile(File file, int fileNumber, int numberOfFiles);

    void onUploadingFileProgress(int progress);

    void onUploadingDone();

    void onDownloadStarted();

    void onDownloadingFile(String filename, int fileNumber, int numberOfFiles);

    void onDownloadingFileProgress(int progress);

    void onDownloadingDone();

    void onMoveDone();

    void onRenameDone();

    void onDeleteDone();

    void onDirectoryCreated();
}
