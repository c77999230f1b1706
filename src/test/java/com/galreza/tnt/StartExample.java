package com.galreza.tnt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app under Robolectric as a phone would, with its permissions granted,
 * and saves a picture of the first screen as target/tnt-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends TNTTestCase {

    @Test
    public void start() throws Exception {
        startApp();
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File picture = new File(System.getProperty("tnt.outDir", "target"), "tnt-start.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("TNT started; first screen saved in " + picture.getAbsolutePath());
    }
}
