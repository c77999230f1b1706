/*
 * Callback contract with four methods, each receiving one File or a list of Files.
 */
package com.galreza.tnt.ui.dialogs;

import java.io.File;
import java.util.ArrayList;

public interface IFileBrowserDialog {


    void directoriesSelected(ArrayList<File> directories);

    void directory(File directory);

    void fileSelected(File file);

    void filesSelected(ArrayList<File> files);


}
