/*
 * Callback a remote file list uses to report checkbox changes.
 */
package com.galreza.tnt.ui;

public interface IOnRemoteFileBrowserAction {
    void onFileCheckChanged();
}
