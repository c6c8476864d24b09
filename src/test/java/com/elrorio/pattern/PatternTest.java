/*
 * Robolectric tests for creating, confirming and changing the unlock pattern through
 * LockScreenEditActivity and LockOldPasswordActivity, and for the main menu's lock switch. Each
 * flow follows the intent the current screen started, and drawings go through Touches. Results are
 * read from the pattern saved with ObjectPrefs, the pattern_message text and service_enabled.
 * Creating a pattern needs the same drawing twice, and changing one needs the old pattern first.
 */
package com.elrorio.pattern;

import static com.elrorio.Touches.draw;
import static com.elrorio.Touches.points;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.main.main.MainService;
import com.elrorio.pattern.star.R;
import com.elrorio.widget.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ObjectPrefs;
import unnamed.PatternPrefs;
import unnamed.SavedPattern;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private SavedPattern saved() {
        // Reads the pattern as the app stores it; the tests treat null as none saved.
        return ObjectPrefs.getInstance(app, PatternPrefs.prefsName, Context.MODE_PRIVATE)
                .getObject(PatternPrefs.patternKey, SavedPattern.class);
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("elrorio.preferences", Context.MODE_PRIVATE);
    }

    /** Starts the activity that the given one started last, as the system would. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static LockPatternView patternView(Activity activity) {
        return (LockPatternView) activity.findViewById(R.id.pattern_view);
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.pattern_message)).getText().toString();
    }

    @Test
    public void noPatternYetTheSwitchLeadsToCreatingOneThenTurnsTheLockOn() {
        // With no pattern saved, the switch leaves the lock off, closes the menu and leads to the
        // pattern editor.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_lockscreen).performClick();
        assertTrue(menu.isFinishing());
        assertFalse(settings().getBoolean("service_enabled", false));

        LockScreenEditActivity edit = follow(menu, LockScreenEditActivity.class);
        // The first drawing only asks for the pattern again and saves nothing. Drawing the same
        // four cells a second time saves them in order and closes the editor.
        draw(patternView(edit), 0, 1, 2, 5);
        assertEquals(edit.getString(R.string.pattern_draw_again), message(edit));
        assertNull(saved());
        draw(patternView(edit), 0, 1, 2, 5);
        assertEquals(points(0, 1, 2, 5), saved().getPoints());
        assertTrue(edit.isFinishing());

        // The menu reopened by the editor shows the lock off; only a tap after that turns it on
        // and starts MainService.
        MainMenuActivity again = follow(edit, MainMenuActivity.class);
        CheckedTextView toggle = (CheckedTextView) again.findViewById(R.id.btn_lockscreen);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertTrue(settings().getBoolean("service_enabled", false));
        assertEquals(MainService.class.getName(), shadowOf(again).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theSwitchStoresItsStateAndStopsTheService() {
        // With a pattern saved, the switch turns the lock on directly, and a freshly built menu
        // reads that state as on.
        ObjectPrefs.getInstance(app, PatternPrefs.prefsName, Context.MODE_PRIVATE)
                .putObject(PatternPrefs.patternKey, new SavedPattern(points(4, 5)));
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        CheckedTextView toggle = (CheckedTextView) menu.findViewById(R.id.btn_lockscreen);
        toggle.performClick();
        assertTrue(((CheckedTextView) Robolectric.buildActivity(MainMenuActivity.class).setup().get()
                .findViewById(R.id.btn_lockscreen)).isChecked());

        // Turning the lock off clears service_enabled and stops MainService, and a new menu shows
        // it off.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertFalse(settings().getBoolean("service_enabled", true));
        assertEquals(MainService.class.getName(), shadowOf(menu).getNextStoppedService().getComponent().getClassName());
        assertFalse(((CheckedTextView) Robolectric.buildActivity(MainMenuActivity.class).setup().get()
                .findViewById(R.id.btn_lockscreen)).isChecked());
    }

    @Test
    public void changingThePatternAsksForTheOldOneFirst() {
        ObjectPrefs.getInstance(app, PatternPrefs.prefsName, Context.MODE_PRIVATE)
                .putObject(PatternPrefs.patternKey, new SavedPattern(points(0, 4, 8)));
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The password button opens the check of the old pattern first.
        menu.findViewById(R.id.btn_password).performClick();
        LockOldPasswordActivity old = follow(menu, LockOldPasswordActivity.class);

        // A wrong old pattern shows pattern_wrong and keeps the screen, starting nothing. The
        // right one opens the editor, where the new pattern is drawn twice.
        draw(patternView(old), 2, 4, 6);
        assertEquals(old.getString(R.string.pattern_wrong), message(old));
        assertFalse(old.isFinishing());
        assertNull(shadowOf(old).getNextStartedActivity());

        draw(patternView(old), 0, 4, 8);
        assertTrue(old.isFinishing());
        LockScreenEditActivity edit = follow(old, LockScreenEditActivity.class);
        draw(patternView(edit), 6, 7, 8);
        draw(patternView(edit), 6, 7, 8);
        assertEquals(points(6, 7, 8), saved().getPoints());
    }

    @Test
    public void theViewBuildsAnyGridAndLeavesAPracticeThatNeverBegan() {
        // Builds a view with no attribute set and a grid of 4, then turns practice mode off
        // without ever turning it on. The test has no asserts, so it passes as long as none of
        // this throws.
        LockPatternView view = new LockPatternView(app, null);
        view.setGridLength(4);
        view.setPracticeMode(false);
    }

    @Test
    public void emptyAndUnmatchedDrawingsAreRefused() {
        LockScreenEditActivity edit = Robolectric.buildActivity(LockScreenEditActivity.class).setup().get();
        // A touch down and up outside every cell is an empty drawing, refused with pattern_empty.
        draw(patternView(edit));
        assertEquals(edit.getString(R.string.pattern_empty), message(edit));

        draw(patternView(edit), 0, 1);
        // A second drawing unlike the first is refused with pattern_mismatch, and nothing is
        // saved.
        draw(patternView(edit), 0, 3);
        assertEquals(edit.getString(R.string.pattern_mismatch), message(edit));
        assertNull(saved());
        // Starting over: the next drawing is a new first one.
        draw(patternView(edit), 3, 4);
        assertEquals(edit.getString(R.string.pattern_draw_again), message(edit));
        draw(patternView(edit), 3, 4);
        assertEquals(points(3, 4), saved().getPoints());
        assertFalse(edit.isDestroyed());
    }
}
