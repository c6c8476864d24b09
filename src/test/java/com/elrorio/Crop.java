/*
 * Test helpers for the picker and crop steps. picked makes a one-colour picture file and the
 * intent a chooser would return. run finds the crop launch, drives UCropActivity through to its
 * result and delivers that result back. The assert helpers then check the colour of the saved
 * crop. run must come after the code under test has started the crop for result.
 */
package com.elrorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The system's part of picking and cropping a picture: a made image, and uCrop's screen run for real. */
public class Crop {

    /** A plain picture of one colour, as a chooser would hand it over. */
    public static Intent picked(Context context, int color) throws IOException {
        // A 200 by 300 picture, so the crop starts from a non-square source.
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The colour in hex names the file, so pictures of different colours don't overwrite each
        // other, while the same colour reuses its file.
        File file = new File(context.getCacheDir(), "picked-" + Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the data URI is set, as in a picker's result.
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Runs the crop screen that {@code from} started with {@code request}, and hands its result back. */
    public static Intent run(Activity from, int request) {
        // Consumes the next recorded start-for-result, which must be the uCrop launch checked
        // below.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        // Runs uCrop's AsyncTasks on the calling thread, so loading and saving finish during the
        // looper idles below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, started.intent).setup().get();
        // Lets the posted image load finish before the crop is requested.
        shadowOf(Looper.getMainLooper()).idle();
        // Presses the crop menu item as a user would.
        crop.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        // Runs the queued save, so the result is set before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // Hands the result to the starting activity's onActivityResult under the original request
        // code.
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, result);
        return result;
    }

    /** Checks a picture file's center against a colour, allowing for the crop's rounding. */
    public static void assertCenterColor(int color, String path) {
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path);
        // Only the center pixel is read.
        assertColor(color, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    public static void assertColor(int color, int actual) {
        // Each channel may differ by up to 3, and alpha is not compared. For red 0xFFFF0000, an
        // actual red of 253 passes and 251 fails.
        assertEquals(Color.red(color), Color.red(actual), 3);
        assertEquals(Color.green(color), Color.green(actual), 3);
        assertEquals(Color.blue(color), Color.blue(actual), 3);
    }
}
