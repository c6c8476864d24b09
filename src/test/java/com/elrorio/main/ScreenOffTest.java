/*
 * Robolectric tests for the screen-off shortcut and for the main menu's back key. HomeActivity,
 * started with the turn_off extra, asks for DeviceReceiver to become a device admin. The admin
 * enabled and disabled broadcasts then reach the receiver, which opens the main menu in a new task
 * and installs or removes a launcher shortcut to HomeActivity. The helpers send these broadcasts,
 * build the menu they open and read the shortcut broadcast back.
 */
package com.elrorio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elrorio.main.main.DeviceReceiver;
import com.elrorio.main.main.HomeActivity;
import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.pattern.star.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the component the admin request must name, and the one the test marks as active.
     */
    private final ComponentName admin = new ComponentName(app, DeviceReceiver.class);

    /** The system's admin broadcast, then the main menu that the receiver opened, started. */
    private MainMenuActivity adminBroadcast(String action) {
        // The broadcast is addressed explicitly to DeviceReceiver, so only that receiver gets it.
        app.sendBroadcast(new Intent(action).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // NEW_TASK is needed because a receiver has no activity task to start the menu in.
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(MainMenuActivity.class, menu).setup().get();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is read, so each check must follow straight after the
        // broadcast that caused it.
        return sent.get(sent.size() - 1);
    }

    private static Intent shortcutTarget(Intent shortcut) {
        // Install and uninstall must carry the same name, Screen Off.
        assertEquals("Screen Off", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        return shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    @Test
    public void screenOffAsksForAdminThenAddsTheShortcutLocksAndRemovesIt() {
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("turn_off", "turn_off")).setup().get();
        Intent request = shadowOf(first).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // Without an active admin, HomeActivity only sends the request and closes.
        assertTrue(first.isFinishing());

        // The test marks the admin active itself, because no system dialog answers the request.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        Intent install = lastBroadcast();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent target = shortcutTarget(install);
        assertEquals(HomeActivity.class.getName(), target.getComponent().getClassName());

        // Opening the shortcut's target with the admin active locks the device, and the activity
        // closes at once.
        HomeActivity shortcut = Robolectric.buildActivity(HomeActivity.class, target).setup().get();
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
        assertTrue(shortcut.isFinishing());

        adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
        Intent uninstall = lastBroadcast();
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", uninstall.getAction());
        // The launcher matches the whole target, extras included.
        assertEquals(target.toUri(0), shortcutTarget(uninstall).toUri(0));
        // Disabling the admin also shows the disableAdmin_sucess toast.
        assertEquals(app.getString(R.string.disableAdmin_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheMainMenu() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }
}
