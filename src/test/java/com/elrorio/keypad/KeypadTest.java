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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.main.main.MainService;
import com.elrorio.pattern.star.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeypadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);
    private final SharedPreferences settings = app.getSharedPreferences("elrorio.preferences", Context.MODE_PRIVATE);

    /** Taps the keypad's digit keys, then lets the screen's delayed checks run. */
    private static void tap(View root, String digits) {
        for (char digit : digits.toCharArray()) {
            root.findViewById(root.getResources().getIdentifier("key_" + digit, "id", "com.elrorio.pattern.star"))
                    .performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(220));
    }

    private static void assertShook(View root) {
        assertFalse(shadowOf(root.<View>findViewById(R.id.lout_dot)).getAnimations().isEmpty());
    }

    private static int dotImage(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertOpened(Activity from, Class<?> type) {
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aPinIsCreatedThenConfirmed() {
        ActivityCreateKeypad2 create = Robolectric.buildActivity(ActivityCreateKeypad2.class).setup().get();
        View root = create.getWindow().getDecorView();
        tap(root, "47");
        assertEquals(R.drawable.feelpass, dotImage(root, R.id.dot2));
        assertEquals(R.drawable.openpass, dotImage(root, R.id.dot3));
        tap(root, "11");
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals("4711", next.getStringExtra("new_password"));
        assertTrue(create.isFinishing());

        ActivityConfirmKeypad confirm = Robolectric.buildActivity(ActivityConfirmKeypad.class, next).setup().get();
        tap(confirm.getWindow().getDecorView(), "4711");
        assertEquals("4711", prefs.getString("password", ""));
        assertTrue(settings.getBoolean("service_enabled", false));
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertOpened(confirm, MainMenuActivity.class);
    }

    @Test
    public void aDifferentConfirmationShakesAndClears() {
        Intent intent = new Intent(app, ActivityConfirmKeypad.class).putExtra("new_password", "1234");
        ActivityConfirmKeypad confirm = Robolectric.buildActivity(ActivityConfirmKeypad.class, intent).setup().get();
        View root = confirm.getWindow().getDecorView();
        tap(root, "4321");
        assertShook(root);
        assertEquals(200, shadowOf(app.getSystemService(android.os.Vibrator.class)).getMilliseconds());
        assertEquals(R.drawable.openpass, dotImage(root, R.id.dot1));
        assertEquals("", prefs.getString("password", ""));
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void aTextPasswordIsCreatedOnlyWhenBothFieldsMatch() {
        ActivityCreateKeypad create = Robolectric.buildActivity(ActivityCreateKeypad.class).setup().get();
        type(create, R.id.password, "secret");
        type(create, R.id.passwordconfirm, "secrets");
        create.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("password", ""));

        type(create, R.id.passwordconfirm, "secret");
        create.findViewById(R.id.ok).performClick();
        assertEquals("secret", prefs.getString("password", ""));
        assertTrue(settings.getBoolean("service_enabled", false));
        Intent menu = shadowOf(create).getNextStartedActivity();
        assertEquals("created_pwd", menu.getStringExtra("created_pwd"));
    }

    @Test
    public void theTextPasswordChangesOnlyWithTheOldOneAndAMatchingNewPair() {
        prefs.edit().putString("password", "old").commit();
        ActivityChangeKeypad change = Robolectric.buildActivity(ActivityChangeKeypad.class).setup().get();
        type(change, R.id.passwordold, "wrong");
        type(change, R.id.passwordnew, "new");
        type(change, R.id.passwordnewconfirm, "new");
        change.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.password_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals("old", prefs.getString("password", ""));

        type(change, R.id.passwordold, "old");
        type(change, R.id.passwordnewconfirm, "other");
        change.findViewById(R.id.ok).performClick();
        assertEquals("", ((EditText) change.findViewById(R.id.passwordold)).getText().toString());
        assertEquals("old", prefs.getString("password", ""));

        type(change, R.id.passwordold, "old");
        type(change, R.id.passwordnew, "");
        type(change, R.id.passwordnewconfirm, "");
        change.findViewById(R.id.ok).performClick();
        assertEquals("old", prefs.getString("password", ""));

        type(change, R.id.passwordold, "old");
        type(change, R.id.passwordnew, "new");
        type(change, R.id.passwordnewconfirm, "new");
        change.findViewById(R.id.ok).performClick();
        assertEquals("new", prefs.getString("password", ""));
        assertTrue(change.isFinishing());
    }

    @Test
    public void theKeypadLockShowsTheStateAndTheSavedPinUnlocks() {
        prefs.edit().putString("password", "2580").putString("imagebackground", "a4.jpg").commit();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        UnlockScreenActivity lock = Robolectric.buildActivity(UnlockScreenActivity.class).setup().get();
        View root = UnlockScreenActivity.rootView;
        assertTrue(root.isAttachedToWindow());
        assertEquals("CARRIER", ((TextView) root.findViewById(R.id.txv_layout_lockscreen_network)).getText().toString());
        assertEquals("50%", ((TextView) root.findViewById(R.id.txv_layout_lockscreen_bettery)).getText().toString());
        assertEquals(R.drawable.battery3z, shadowOf(((ImageView) root.findViewById(R.id.img_layout_lockscreen_bettery))
                .getDrawable()).getCreatedFromResId());
        int wallpaper = ((BitmapDrawable) root.findViewById(R.id.main_parent).getBackground()).getBitmap().getPixel(5, 5);
        assertEquals(0x31, Color.red(wallpaper), 8);

        tap(root, "0000");
        assertShook(root);
        assertEquals(R.drawable.openpass, dotImage(root, R.id.dot4));
        assertFalse(lock.isFinishing());

        tap(root, "2580");
        assertTrue(lock.isFinishing());
        assertFalse(root.isAttachedToWindow());
        assertEquals(1, settings.getInt("count_unlock", 0));
        assertTrue(settings.getInt("recent_unlock", -1) >= 0);
    }

    @Test
    public void theKeypadLockShowsTheDevicePicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 30, 90));
        File file = new File(app.getFilesDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putString("deviceimagebackground", file.getPath()).commit();
        Robolectric.buildActivity(UnlockScreenActivity.class).setup();
        BitmapDrawable background = (BitmapDrawable) UnlockScreenActivity.rootView.findViewById(R.id.main_parent).getBackground();
        assertEquals(Color.rgb(200, 30, 90), background.getBitmap().getPixel(1, 1));
    }
}
