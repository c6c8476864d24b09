/*
 * Robolectric tests that drive the picture editor (ChangeButtonImageActivity) the way a user
 * reaches it, from the main menu's photo button, and check what it writes to the "MY_PREFS"
 * preferences and what it draws. The helpers feed it synthetic touches, answer its picture chooser
 * with a picked image, fill in and press its setting dialogs, and render views to read pixels,
 * which needs the native graphics mode. Most tests then open a second editor, or the lock screen
 * editor, to prove a value was saved and read back, not only shown in the live view.
 */
package com.elrorio.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrorio.Crop;
import com.elrorio.Touches;
import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.pattern.star.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEditorTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the app code reads; Robolectric gives each test a fresh
     * application, so it starts empty unless a test seeds it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);

    /** Opens the editor from the main menu's photo button. */
    private static ChangeButtonImageActivity openEditor() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_photo).performClick();
        // The menu's intent is reused so the editor starts with whatever extras the menu put in
        // it.
        Intent next = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(ChangeButtonImageActivity.class, next).setup().get();
    }

    /** Swipes the editor up on the screen as far as it scrolls, then taps the slot where it shows. */
    private static void scrollAndTap(Activity editor, int slotId) {
        View screen = editor.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        float x = screen.getWidth() / 2f;
        // The drag starts 20 px above the bottom edge so the down event lands inside the window.
        Touches.send(screen, t, MotionEvent.ACTION_DOWN, x, screen.getHeight() - 20);
        for (int step = 1; step <= 10; step++) {
            // Each move is 20 ms later and 40 px higher, so step 10 reaches height - 420, where
            // the up event lifts without further travel.
            Touches.send(screen, t + 20 * step, MotionEvent.ACTION_MOVE, x, screen.getHeight() - 20 - 40 * step);
        }
        Touches.send(screen, t + 1000, MotionEvent.ACTION_UP, x, screen.getHeight() - 420);
        // Lets the scroll settle before the slot's position is read; reading it earlier would give
        // its old place.
        shadowOf(Looper.getMainLooper()).idle();
        View slot = editor.findViewById(slotId);
        int[] at = new int[2];
        slot.getLocationInWindow(at);
        // Taps the slot's centre with times after the swipe, keeping the event stream in order.
        Touches.send(screen, t + 2000, MotionEvent.ACTION_DOWN, at[0] + slot.getWidth() / 2f, at[1] + slot.getHeight() / 2f);
        Touches.send(screen, t + 2050, MotionEvent.ACTION_UP, at[0] + slot.getWidth() / 2f, at[1] + slot.getHeight() / 2f);
        // A tap's click is posted rather than run inside the up event, so the looper must run
        // before the caller checks for the chooser.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The chooser must come back with the slot number as its request code (4 for four_btn, 0 for
     * zero_btn); Crop.run then gets request + 10, so 14 and 10 here.
     */
    private static void pickAndCrop(Activity editor, int slotId, int request, int color) throws Exception {
        scrollAndTap(editor, slotId);
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(request, chooser.requestCode);
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, Crop.picked(editor, color));
        Crop.run(editor, request + 10);
    }

    private static int centerPixel(View view) {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static AlertDialog openTextDialog(Activity editor, int textId) {
        editor.findViewById(textId).performClick();
        // Assumes the click shows an AlertDialog at once; Robolectric keeps the latest one shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void aSlotPictureIsCroppedSavedAndShownOnThePatternLock() throws Exception {
        ChangeButtonImageActivity editor = openEditor();
        pickAndCrop(editor, R.id.four_btn, 4, Color.MAGENTA);
        String four = Environment.getExternalStorageDirectory() + "/samplesoft_love/lockscreen_4.png";
        // The list is colon separated and slot 4 sits at index 3, one below its number.
        assertEquals(four, prefs.getString("list_image_btns", "").split(":")[3]);
        Crop.assertCenterColor(Color.MAGENTA, four);
        Crop.assertColor(Color.MAGENTA, centerPixel(editor.findViewById(R.id.four_image)));

        pickAndCrop(editor, R.id.zero_btn, 0, Color.CYAN);
        String[] slots = prefs.getString("list_image_btns", "").split(":");
        // Slot 0 sits last, at index 9, so the list has ten entries; picking it must leave slot
        // 4's entry untouched.
        assertEquals(Environment.getExternalStorageDirectory() + "/samplesoft_love/lockscreen_0.png", slots[9]);
        assertEquals(four, slots[3]);

        // The pattern lock's fourth cell (column 0, row 1) shows the same picture.
        View patternView = Robolectric.buildActivity(LockScreenEditActivity.class).setup().get().findViewById(R.id.pattern_view);
        Bitmap bitmap = Bitmap.createBitmap(patternView.getWidth(), patternView.getHeight(), Bitmap.Config.ARGB_8888);
        patternView.draw(new Canvas(bitmap));
        int cell = patternView.getWidth() / 3;
        // Width is used for both axes, taking cells as square: for a 900 px wide view, cell is 300
        // and the sampled pixel is (150, 450).
        Crop.assertColor(Color.MAGENTA, bitmap.getPixel(cell / 2, cell + cell / 2));
    }

    @Test
    public void textSettingsAreSavedShownAndKeptAndABadDatePatternIsRefused() {
        ChangeButtonImageActivity editor = openEditor();
        AlertDialog dialog = openTextDialog(editor, R.id.datetime);
        set(dialog, R.id.setting_date_format, "yyyy");
        set(dialog, R.id.setting_size, "30");
        set(dialog, R.id.setting_color, "#FF0000");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // A second editor from the menu, so the checks below read saved values, not the dialog's
        // effect on the first one.
        TextView date = (TextView) openEditor().findViewById(R.id.datetime);
        assertEquals(new SimpleDateFormat("yyyy").format(new Date()), date.getText().toString());
        // getTextSize is in pixels; the entered 30 must come out as 30 here.
        assertEquals(30f, date.getTextSize(), 0.1f);
        assertEquals(Color.RED, date.getCurrentTextColor());

        dialog = openTextDialog(editor, R.id.digitalClock);
        set(dialog, R.id.setting_color, "#00FF00");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Checked on the first editor, so the colour must reach the live clock view without
        // reopening.
        assertEquals(Color.GREEN, ((TextView) editor.findViewById(R.id.digitalClock)).getCurrentTextColor());

        dialog = openTextDialog(editor, R.id.custom_text);
        set(dialog, R.id.setting_content, "Mine");
        ((CheckBox) dialog.findViewById(R.id.setting_visible)).setChecked(false);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        TextView custom = (TextView) openEditor().findViewById(R.id.custom_text);
        assertEquals("Mine", custom.getText().toString());
        assertEquals(View.GONE, custom.getVisibility());

        dialog = openTextDialog(editor, R.id.datetime);
        set(dialog, R.id.setting_date_format, "yyyy qq");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.invalid_text_setting), ShadowToast.getTextOfLatestToast());
        // The refused pattern is not stored; the "yyyy" saved earlier stays.
        assertEquals("yyyy", prefs.getString("KEY_DATE_FORMAT_TEXT", ""));
    }

    @Test
    public void theChosenShapeIsMarkedAndKept() {
        ChangeButtonImageActivity editor = openEditor();
        // Round is the marked shape before any choice is made.
        assertTrue(editor.findViewById(R.id.round_btn).isSelected());
        editor.findViewById(R.id.heart_btn).performClick();
        // The heart button stores 3 under KEY_SHAPE_TYPE.
        assertEquals(3, prefs.getInt("KEY_SHAPE_TYPE", 0));
        assertTrue(editor.findViewById(R.id.heart_btn).isSelected());
        assertFalse(editor.findViewById(R.id.round_btn).isSelected());
        // A reopened editor marks the heart from the saved value.
        assertTrue(openEditor().findViewById(R.id.heart_btn).isSelected());
    }

    @Test
    public void resetAsksFirstThenRestoresTheDefaults() {
        // Seeds ten non-default paths and size 50; commit writes synchronously, so the editor sees
        // them when it opens.
        prefs.edit().putString("list_image_btns", "/a:/b:/c:/d:/e:/f:/g:/h:/i:/j").putInt("KEY_CLOCK_TEXT_SIZE", 50).commit();
        ChangeButtonImageActivity editor = openEditor();
        editor.findViewById(R.id.make_default).performClick();
        // The negative button cancels the reset: nothing changes and the editor stays open.
        press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(50, prefs.getInt("KEY_CLOCK_TEXT_SIZE", 0));
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.make_default).performClick();
        press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The null default proves the key is still written, as an empty string.
        assertEquals("", prefs.getString("list_image_btns", null));
        assertEquals(35, prefs.getInt("KEY_CLOCK_TEXT_SIZE", 0));
        assertTrue(editor.isFinishing());
        // After the reset the editor finishes and starts itself again; building that intent shows
        // the restored size of 35.
        Intent reopened = shadowOf(editor).getNextStartedActivity();
        TextView clock = (TextView) Robolectric.buildActivity(ChangeButtonImageActivity.class, reopened).setup().get()
                .findViewById(R.id.digitalClock);
        assertEquals(35f, clock.getTextSize(), 0.1f);
    }

    private int preview() {
        ImageView preview = (ImageView) openEditor().findViewById(R.id.img_unlock);
        // Reads pixel (3, 3) of the preview, which must be a BitmapDrawable for the cast.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(3, 3);
    }

    @Test
    public void thePreviewShowsTheThemeElseTheDevicePictureElseTheDefault() throws Exception {
        // With empty preferences the built-in picture is shown, red near 0x37 within 6.
        assertEquals(0x37, Color.red(preview()), 6);
        // Crop.picked gives an Intent whose data path points at a yellow picture, stored as the
        // device picture.
        prefs.edit().putString("deviceimagebackground", Crop.picked(app, Color.YELLOW).getData().getPath()).commit();
        Crop.assertColor(Color.YELLOW, preview());
        // The theme name wins even though the device picture is still set.
        prefs.edit().putString("imagebackground", "a2.jpg").commit();
        assertEquals(0x4E, Color.red(preview()), 6);
    }
}
