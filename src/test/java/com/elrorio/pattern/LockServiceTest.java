/*
 * Robolectric tests for the pattern lock view that UnLockScreenService attaches to a window, and
 * for the receivers that start that service after screen off, boot, package updates and a custom
 * broadcast. Broadcasts are sent and the main looper idled. The requested service starts are then
 * read one at a time, and UnLockScreenService is created and started by hand with the intent the
 * app sent. Drawings on its LockPatternView go through Touches, and the tests check the view's
 * attachment, its lockView field and the unlock records. When no pattern is saved, a keypad
 * password in MY_PREFS makes the service open the keypad lock instead.
 */
package com.elrorio.pattern;

import static com.elrorio.Touches.draw;
import static com.elrorio.Touches.points;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elrorio.keypad.UnlockScreenActivity;
import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.main.main.MainService;
import com.elrorio.pattern.star.R;
import com.elrorio.widget.LockPatternView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ObjectPrefs;
import unnamed.PatternPrefs;
import unnamed.SavedPattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences("elrorio.preferences", Context.MODE_PRIVATE);
    private final SharedPreferences prefs = app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);

    /**
     * Stores the pattern the way the app does, through ObjectPrefs under PatternPrefs' file name
     * and key.
     */
    private void savePattern(int... cells) {
        ObjectPrefs.getInstance(app, PatternPrefs.prefsName, Context.MODE_PRIVATE)
                .putObject(PatternPrefs.patternKey, new SavedPattern(points(cells)));
    }

    private void send(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // Idling delivers the broadcast before the test reads what the receivers started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next service start the app asked for, or null. */
    private Intent nextStart() {
        // Each call removes the start it returns, so repeated calls walk the starts in order.
        return shadowOf(app).getNextStartedService();
    }

    private static void assertStart(Class<?> service, String action, Intent started) {
        assertEquals(service.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    /** Runs UnLockScreenService with the intent the app sent it, as the system would. */
    private UnLockScreenService run(Intent intent) {
        // Building and creating a service does not start it, so onStartCommand is called by hand.
        // Idling then runs whatever the start posted.
        UnLockScreenService service = Robolectric.buildService(UnLockScreenService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void screenOffShowsThePatternLockWhichTheSavedPatternDismisses() {
        // The saved pattern is cells 0, 4 and 8, the diagonal from top left to bottom right.
        savePattern(0, 4, 8);
        // With a keypad password saved too, the pattern lock shows.
        prefs.edit().putString("password", "1234").putString("imagebackground", "a2.jpg").putString("KEY_CUSTOM_TEXT_CONTENT", "Hello")
                .putInt("KEY_DATE_TEXT_COLOR", Color.YELLOW).commit();
        // A stale flag in the file that MainService reads; the menu clears it there.
        settings.edit().putBoolean("incomming_state", true).commit();
        // With a pattern saved, switching the lock on starts MainService, which is then created so
        // it can react to the screen going off.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_lockscreen).performClick();
        Intent mainService = nextStart();
        assertEquals(MainService.class.getName(), mainService.getComponent().getClassName());
        Robolectric.buildService(MainService.class, mainService).create();

        // Screen off makes MainService ask for UnLockScreenService with the SCREEN_OFF action.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = nextStart();
        assertStart(UnLockScreenService.class, "SCREEN_OFF", started);
        UnLockScreenService service = run(started);
        View lock = service.lockView;
        // The lock view shows the saved wallpaper (red channel within 8), the custom text and the
        // date colour.
        assertTrue(lock.isAttachedToWindow());
        int wallpaper = ((BitmapDrawable) lock.getBackground()).getBitmap().getPixel(10, 10);
        assertEquals(0x4E, Color.red(wallpaper), 8);
        assertEquals("Hello", ((TextView) lock.findViewById(R.id.lock_custom_text)).getText().toString());
        assertEquals(Color.YELLOW, ((TextView) lock.findViewById(R.id.lock_date)).getCurrentTextColor());

        // A second event while it shows adds no second copy; back leaves it there.
        service.onStartCommand(started, 0, 2);
        // Checked by identity: lockView must still be the first view object, not a rebuilt one.
        assertSame(lock, service.lockView);
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(lock.isAttachedToWindow());

        // Drawing the saved pattern detaches the view, clears lockView and records when the unlock
        // happened.
        LockPatternView patternView = (LockPatternView) lock.findViewById(R.id.lock_pattern);
        draw(patternView, 0, 4, 8);
        assertFalse(lock.isAttachedToWindow());
        assertNull(service.lockView);
        assertTrue(settings.getInt("recent_unlock", -1) >= 0);
    }

    @Test
    public void aWrongPatternIsRefusedAndClearedForAnotherTry() {
        savePattern(0, 1, 2);
        UnLockScreenService service = run(new Intent(app, UnLockScreenService.class).setAction("SCREEN_ON"));
        LockPatternView patternView = (LockPatternView) service.lockView.findViewById(R.id.lock_pattern);
        // A complete but wrong pattern keeps the lock and stays drawn. One second later it is
        // cleared for a new try, and no unlock time is recorded. With no wallpaper set, the
        // background is app_bg_3.
        draw(patternView, 6, 7, 8);
        assertTrue(service.lockView.isAttachedToWindow());
        assertTrue(patternView.isPatternComplete());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(patternView.isPatternComplete());
        assertTrue(patternView.getPattern().isEmpty());
        assertEquals(-1, settings.getInt("recent_unlock", -1));
        assertEquals(R.drawable.app_bg_3, shadowOf(service.lockView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aRetryStartedWithinTheSecondAfterAWrongPatternIsNotCutOff() {
        savePattern(0, 1, 2);
        // The wrong pattern leads to a clear one second later. A new drawing starts at 500 ms and
        // is still under the finger at 1100 ms, past that second. Finishing 0, 1, 2 must still
        // unlock, so the pending clear may not wipe a drawing in progress.
        UnLockScreenService service = run(new Intent(app, UnLockScreenService.class).setAction("SCREEN_OFF"));
        LockPatternView patternView = (LockPatternView) service.lockView.findViewById(R.id.lock_pattern);
        draw(patternView, 6, 7, 8);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        draw(patternView, true, false, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        draw(patternView, false, true, 2);
        assertNull(service.lockView);
    }

    @Test
    public void afterBootTheLockStartsOnlyWhenEnabled() {
        // With service_enabled unset, boot starts nothing.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(nextStart());

        settings.edit().putBoolean("service_enabled", true).commit();
        // Once the lock is enabled, boot starts MainService and then UnLockScreenService with
        // SCREEN_ON, in that order.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MainService.class.getName(), nextStart().getComponent().getClassName());
        assertStart(UnLockScreenService.class, "SCREEN_ON", nextStart());
    }

    /**
     * Robolectric registers manifest receivers without their data filters, so a broadcast with data
     * goes to the receivers that the package manager resolves from the manifest.
     */
    private void sendWithData(Intent broadcast) throws Exception {
        // Exactly one receiver must match, so the other package's update and this package's update
        // go to the same receiver.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(1, receivers.size());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, broadcast);
        }
    }

    @Test
    public void afterAnUpdateTheServiceStartsOnlyWithAPatternAndTheFlagForThisPackage() throws Exception {
        // The lock is enabled but no pattern is saved yet, so this package's update starts
        // nothing.
        settings.edit().putBoolean("service_enabled", true).commit();
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(nextStart());

        savePattern(3, 4, 5);
        // Another package's update is ignored even with a pattern saved.
        sendWithData(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
        assertNull(nextStart());
        // The data-carrying update that names this package and MY_PACKAGE_REPLACED each start
        // MainService.
        sendWithData(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertEquals(MainService.class.getName(), nextStart().getComponent().getClassName());
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(MainService.class.getName(), nextStart().getComponent().getClassName());
    }

    @Test
    public void theCustomBroadcastShowsTheLockWhateverTheFlag() {
        savePattern(2, 4, 6);
        // The custom broadcast asks for UnLockScreenService twice with SCREEN_ON, although
        // service_enabled was never set, and running the first start shows the lock.
        send(new Intent("com.hpv.main.receiver.CUSTOM_INTENT"));
        Intent first = nextStart();
        assertStart(UnLockScreenService.class, "SCREEN_ON", first);
        assertStart(UnLockScreenService.class, "SCREEN_ON", nextStart());
        assertNotNull(run(first).lockView);
    }

    @Test
    public void withOnlyAKeypadPasswordTheKeypadLockOpens() {
        // With neither a pattern nor a password saved, screen off opens no activity.
        UnLockScreenService service = run(new Intent(app, UnLockScreenService.class).setAction("SCREEN_OFF"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once a password exists, the same service instance opens the keypad lock and attaches no
        // pattern view.
        prefs.edit().putString("password", "1234").commit();
        service.onStartCommand(new Intent(app, UnLockScreenService.class).setAction("SCREEN_OFF"), 0, 2);
        Intent keypad = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockScreenActivity.class.getName(), keypad.getComponent().getClassName());
        assertNull(service.lockView);
    }
}
