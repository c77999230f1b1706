/*
 * Single-method callback that receives the File that was clicked.
 */
package com.galreza.tnt.ui.dialogs;

import java.io.File;

public interface IOnFileBrowserAction {

    void onFileClicked(File file);

}
