/*
 * Robolectric tests that run the keypad (digit PIN) lock from end to end. They cover creating a
 * PIN by tapping keys, confirming it, creating and changing a typed password, and unlocking the
 * keypad lock screen that UnlockScreenActivity shows. Each test reaches its screens the way the
 * app does: from a launcher entry, or from the intent an earlier activity or service started.
 * Results are checked through the two shared preference files, the intents and services started,
 * toasts, and the resources behind the dot images. tap and type feed input, and the other helpers
 * read state back from views and system settings.
 */
package com.elrorio.keypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.main.main.MainService;
import com.elrorio.pattern.UnLockScreenService;
import com.elrorio.pattern.star.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * MY_PREFS holds the saved PIN under password and the lock screen's wallpaper choices; tests
     * write here to set a case up and read here to check it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
    /**
     * elrorio.preferences holds the lock flag service_enabled and the unlock records count_unlock
     * and recent_unlock.
     */
    private final SharedPreferences settings = app.getSharedPreferences("elrorio.preferences", Context.MODE_PRIVATE);

    /** Taps the keypad's digit keys 100 ms apart, then lets the screen's delayed checks run. */
    private static void tap(View root, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each key is looked up by the resource name key_ followed by the digit, in the app's
            // package.
            root.findViewById(root.getResources().getIdentifier("key_" + digit, "id", "com.elrorio.pattern.star"))
                    .performClick();
            // A 100 ms step after each tap lets whatever the keypad posted for that key run before
            // the next press.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The extra 120 ms comes after the last key, so four digits take 4 × 100 + 120 = 520 ms of
        // simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
    }

    /** Starts the launcher entry with this label, as the launcher does. */
    private <T extends Activity> T launch(int label, Class<T> type) {
        // Resolves every launcher activity of this package from the manifest and matches on the
        // visible label, so the test also proves that label leads to the expected class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (app.getString(label).equals(entry.loadLabel(app.getPackageManager()).toString())) {
                assertEquals(type.getName(), entry.activityInfo.name);
                // Reuses the launcher intent with the class set, so the activity receives the same
                // action and category a launcher would send.
                return Robolectric.buildActivity(type, main.setClassName(app, type.getName())).setup().get();
            }
        }
        throw new AssertionError("no launcher entry " + app.getString(label));
    }

    private static boolean lockSwitchOn(Activity menu) {
        return ((CheckedTextView) menu.findViewById(R.id.btn_lockscreen)).isChecked();
    }

    private int screenOffTimeout() {
        // Returns -1 when the setting was never written; the tests compare it against 15000 and
        // 60000.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    private static void assertShook(View root) {
        // A wrong entry is detected by any animation being present on lout_dot, whatever its kind.
        assertFalse(shadowOf(root.<View>findViewById(R.id.lout_dot)).getAnimations().isEmpty());
    }

    private static int dotImage(View root, int id) {
        // Compares dots by the drawable resource they were created from, such as feelpass or
        // openpass.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Types into the field as a keyboard does, through the field's filters. */
    private static void type(Activity activity, int id, String text) {
        // Clearing first makes each call replace the text, and appending through the Editable
        // applies the field's input filters, so the stored text can be shorter than what was
        // typed.
        EditText field = (EditText) activity.findViewById(id);
        field.getText().clear();
        field.getText().append(text);
    }

    @Test
    public void aPinIsCreatedConfirmedAndThenLocksTheScreenOff() {
        // The PIN creator must be the activity behind the pin_lock launcher label.
        ActivityCreateKeypad2 create = launch(R.string.pin_lock, ActivityCreateKeypad2.class);
        View root = create.getWindow().getDecorView();
        // After two digits the second dot shows feelpass and the third still shows openpass, so
        // the dots follow how many digits are in.
        tap(root, "47");
        assertEquals(R.drawable.feelpass, dotImage(root, R.id.dot2));
        assertEquals(R.drawable.openpass, dotImage(root, R.id.dot3));
        // The fourth digit completes the PIN. The creator then starts exactly one activity
        // carrying 4711 in new_password, and finishes.
        tap(root, "11");
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals("4711", next.getStringExtra("new_password"));
        assertTrue(create.isFinishing());
        assertNull(shadowOf(create).getNextStartedActivity());

        // The confirm screen is built from exactly the intent the creator sent, so it receives
        // new_password as the app passes it.
        ActivityConfirmKeypad confirm = Robolectric.buildActivity(ActivityConfirmKeypad.class, next).setup().get();
        tap(confirm.getWindow().getDecorView(), "4711");
        // A matching confirmation saves the PIN, sets service_enabled and starts MainService, and
        // its toast must not show the digits.
        assertEquals("4711", prefs.getString("password", ""));
        assertFalse(ShadowToast.getTextOfLatestToast().contains("4711"));
        assertTrue(settings.getBoolean("service_enabled", false));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent menuIntent = shadowOf(confirm).getNextStartedActivity();
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // The menu keeps the keypad lock on, and the screen going off shows it.
        shadowOf(app).clearStartedServices();
        // Earlier starts are cleared before this, so the next started service read back is the one
        // the menu itself asks for with the lock on.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, menuIntent).setup().get();
        assertTrue(lockSwitchOn(menu));
        Intent mainService = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), mainService.getComponent().getClassName());
        // MainService is created before the broadcast so it can react to ACTION_SCREEN_OFF. Its
        // request for UnLockScreenService is then created and started by hand, because the runner
        // does not run started services on its own.
        Robolectric.buildService(MainService.class, mainService).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lockService = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UnLockScreenService.class, lockService).create().get()
                .onStartCommand(lockService, 0, 1);
        // With only a keypad PIN saved, the lock service opens UnlockScreenActivity.
        Intent keypad = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockScreenActivity.class.getName(), keypad.getComponent().getClassName());

        // The user's screen timeout is back after the unlock.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // The user's 60000 ms timeout is set just before the lock opens. Opening the lock lowers
        // it to 15000 ms, and a correct PIN restores the value the lock found.
        UnlockScreenActivity lock = Robolectric.buildActivity(UnlockScreenActivity.class, keypad).setup().get();
        assertEquals(15000, screenOffTimeout());
        // Keys are found under the activity's static rootView, which holds the lock layout.
        tap(UnlockScreenActivity.rootView, "4711");
        assertTrue(lock.isFinishing());
        assertEquals(60000, screenOffTimeout());
    }

    @Test
    public void aDifferentConfirmationShakesAndClears() {
        // Started directly with a pending PIN of 1234, the same extra the creator sends.
        Intent intent = new Intent(app, ActivityConfirmKeypad.class).putExtra("new_password", "1234");
        ActivityConfirmKeypad confirm = Robolectric.buildActivity(ActivityConfirmKeypad.class, intent).setup().get();
        View root = confirm.getWindow().getDecorView();
        // 4321 differs, so the dots shake, the vibrator runs for 200 ms and the first dot is open
        // again. Nothing is saved and the screen stays for another try.
        tap(root, "4321");
        assertShook(root);
        assertEquals(200, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        assertEquals(R.drawable.openpass, dotImage(root, R.id.dot1));
        assertEquals("", prefs.getString("password", ""));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void aPasswordIsCreatedOnlyWhenBothFieldsMatchAndTheMenuKeepsItsLock() {
        ActivityCreateKeypad create = launch(R.string.password_lock, ActivityCreateKeypad.class);
        // OK with both fields empty saves nothing, leaves the lock off and opens nothing.
        create.findViewById(R.id.ok).performClick();
        assertFalse(settings.getBoolean("service_enabled", false));
        assertNull(shadowOf(create).getNextStartedActivity());
        type(create, R.id.password, "1234");
        // Fields that differ in one digit are refused with the password_try_again toast.
        type(create, R.id.passwordconfirm, "1235");
        create.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("password", ""));

        // Only what the keypad lock's four digit keys can enter is taken.
        type(create, R.id.password, "9051x7");
        // The password field keeps 9051 of 9051x7, which then equals the confirmation, so the pair
        // is accepted.
        type(create, R.id.passwordconfirm, "9051");
        create.findViewById(R.id.ok).performClick();
        assertEquals("9051", prefs.getString("password", ""));
        assertTrue(settings.getBoolean("service_enabled", false));
        // The menu is opened with a created_pwd extra whose value is its own key.
        Intent menuIntent = shadowOf(create).getNextStartedActivity();
        assertEquals("created_pwd", menuIntent.getStringExtra("created_pwd"));

        // The menu opens with the lock shown as on. Each tap of the switch flips both the check
        // mark and service_enabled, and the menu stays open.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, menuIntent).setup().get();
        assertTrue(lockSwitchOn(menu));
        menu.findViewById(R.id.btn_lockscreen).performClick();
        assertFalse(lockSwitchOn(menu));
        assertFalse(settings.getBoolean("service_enabled", true));
        menu.findViewById(R.id.btn_lockscreen).performClick();
        assertTrue(lockSwitchOn(menu));
        assertTrue(settings.getBoolean("service_enabled", false));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void thePasswordChangesOnlyWithTheOldOneAndAMatchingNewPairThenUnlocks() {
        // A PIN of 9051 is stored first, so the change screen has something to check the old field
        // against.
        prefs.edit().putString("password", "9051").commit();
        ActivityChangeKeypad change = launch(R.string.change_password, ActivityChangeKeypad.class);
        // A wrong old password is refused with the toast even though the new pair matches.
        type(change, R.id.passwordold, "1111");
        type(change, R.id.passwordnew, "2468");
        type(change, R.id.passwordnewconfirm, "2468");
        change.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("9051", prefs.getString("password", ""));

        // The old password is right here, but the new field still holds 2468 and the confirmation
        // says 2469. Nothing is saved, and the old field is emptied.
        type(change, R.id.passwordold, "9051");
        type(change, R.id.passwordnewconfirm, "2469");
        change.findViewById(R.id.ok).performClick();
        assertEquals("", ((EditText) change.findViewById(R.id.passwordold)).getText().toString());
        assertEquals("9051", prefs.getString("password", ""));

        // Empty new fields also leave the saved PIN as it was.
        type(change, R.id.passwordold, "9051");
        type(change, R.id.passwordnew, "");
        type(change, R.id.passwordnewconfirm, "");
        change.findViewById(R.id.ok).performClick();
        assertEquals("9051", prefs.getString("password", ""));

        // Only a right old password with a matching new pair saves 2468 and closes the screen.
        type(change, R.id.passwordold, "9051");
        type(change, R.id.passwordnew, "2468");
        type(change, R.id.passwordnewconfirm, "2468");
        change.findViewById(R.id.ok).performClick();
        assertEquals("2468", prefs.getString("password", ""));
        assertTrue(change.isFinishing());

        // A lock built with no intent then accepts 2468, so the change reached what the lock
        // reads.
        UnlockScreenActivity lock = Robolectric.buildActivity(UnlockScreenActivity.class).setup().get();
        tap(UnlockScreenActivity.rootView, "2468");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theKeypadLockShowsTheStateAndTheSavedPinUnlocks() {
        // The wallpaper is picked by file name, and the lock reads both values when it is built.
        prefs.edit().putString("password", "2580").putString("imagebackground", "a4.jpg").commit();
        // The operator name and battery state are set before setup, because the status views
        // already show them right after it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        UnlockScreenActivity lock = Robolectric.buildActivity(UnlockScreenActivity.class).setup().get();
        View root = UnlockScreenActivity.rootView;
        assertTrue(root.isAttachedToWindow());
        // The operator name appears in capitals, and level 50 while charging shows as 50% with the
        // battery3z icon.
        assertEquals("CARRIER", ((TextView) root.findViewById(R.id.txv_layout_lockscreen_network)).getText().toString());
        assertEquals("50%", ((TextView) root.findViewById(R.id.txv_layout_lockscreen_bettery)).getText().toString());
        assertEquals(R.drawable.battery3z, shadowOf(((ImageView) root.findViewById(R.id.img_layout_lockscreen_bettery))
                .getDrawable()).getCreatedFromResId());
        // The wallpaper is identified by one pixel's red channel, allowing a difference of 8.
        int wallpaper = ((BitmapDrawable) root.findViewById(R.id.main_parent).getBackground()).getBitmap().getPixel(5, 5);
        assertEquals(0x31, Color.red(wallpaper), 8);
        // A signal change after setup still reaches the view: a GSM cell at -83 dBm RSSI shows
        // network4.
        CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-83).build();
        shadowOf(app.getSystemService(TelephonyManager.class))
                .setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(gsm)).build());
        assertEquals(R.drawable.network4, dotImage(root, R.id.img_layout_lockscreen_network));

        // A wrong PIN shakes the dots, leaves the fourth dot open and keeps the lock.
        tap(root, "0000");
        assertShook(root);
        assertEquals(R.drawable.openpass, dotImage(root, R.id.dot4));
        assertFalse(lock.isFinishing());

        // The right PIN finishes the activity and detaches rootView. It also records the unlock:
        // count_unlock becomes 1 and recent_unlock is set to a non-negative value.
        tap(root, "2580");
        assertTrue(lock.isFinishing());
        assertFalse(root.isAttachedToWindow());
        assertEquals(1, settings.getInt("count_unlock", 0));
        assertTrue(settings.getInt("recent_unlock", -1) >= 0);
    }

    @Test
    public void theKeypadLockShowsTheDevicePicture() throws Exception {
        // A 40×60 picture of a single colour is saved as PNG in app storage, and its path is
        // stored under deviceimagebackground.
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 30, 90));
        File file = new File(app.getFilesDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putString("deviceimagebackground", file.getPath()).commit();
        Robolectric.buildActivity(UnlockScreenActivity.class).setup();
        BitmapDrawable background = (BitmapDrawable) UnlockScreenActivity.rootView.findViewById(R.id.main_parent).getBackground();
        // Because the picture is one colour, the pixel at 1,1 must match it exactly, however the
        // lock scales the image.
        assertEquals(Color.rgb(200, 30, 90), background.getBitmap().getPixel(1, 1));
    }
}
