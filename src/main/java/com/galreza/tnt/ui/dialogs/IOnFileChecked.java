/*
 * Single-method callback that receives a File and its new checked state.
 */
package com.galreza.tnt.ui.dialogs;

import java.io.File;

public interface IOnFileChecked {

    void onFileChecked(File file, boolean checked);

}
