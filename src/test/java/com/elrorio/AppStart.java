/*
 * A single Robolectric test that builds MainMenuActivity from a launcher-style intent, draws its
 * window into a bitmap and saves it as a PNG under target. It asserts nothing, so it passes as
 * long as the activity starts and the file is written.
 */
package com.elrorio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.elrorio.main.main.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: launches the manifest's MAIN/LAUNCHER entry MainMenuActivity as the launcher does, in
 * Robolectric with the real application class, and writes a PNG of its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * setup() runs create, start and resume and makes the window visible, so the decor view is
     * laid out before it is drawn.
     */
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainMenuActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = Robolectric.buildActivity(MainMenuActivity.class, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes this bitmap hold real rendered pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // Relative to the directory the test runs in; an existing file is overwritten.
        File png = new File("target/main-menu.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main menu screen: " + png);
    }
}
