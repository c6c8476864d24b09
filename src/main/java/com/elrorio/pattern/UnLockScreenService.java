/*
 * Each start carries an action naming the screen event, and the service picks a lock from it. A
 * saved pattern wins, then a non-empty keypad password; otherwise nothing is shown. The pattern
 * lock is a full-screen view added straight to the WindowManager, with the chosen background and
 * texts and a LockPatternView given the saved pattern. lockView is the shared state: it is
 * non-null while the overlay is up, which makes repeated events harmless. unlock resets it,
 * records the unlock time and stops the service.
 */
package com.elrorio.pattern;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrorio.keypad.UnlockScreenActivity;
import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.pattern.star.R;
import com.elrorio.widget.LockPatternView;
import com.elrorio.widget.Point;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import unnamed.BitmapLoader;
import unnamed.ObjectPrefs;
import unnamed.PatternPrefs;
import unnamed.SavedPattern;
import unnamed.TextSettingDialog;

/**
 * Shows the lock on "SCREEN_OFF" and "SCREEN_ON": the pattern lock, added over other apps, when a
 * pattern is saved, else the keypad lock when a keypad password is saved.
 */
public class UnLockScreenService extends Service {

	/**
	 * Kept so that unlock removes the same window manager's view that was added.
	 */
	WindowManager windowManager;
	View lockView;
	/**
	 * Created with the service on the main thread, so its posts run there, beside the view's
	 * callbacks.
	 */
	Handler handler = new Handler();
	/** Clears a wrong pattern a second later, unless a new pattern starts first. */
	Runnable clearWrongPattern;

	@Override
	public IBinder onBind(Intent intent) {
		// Null refuses binding; the service works only through onStartCommand.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Other actions and a null intent are ignored, and the service stays running.
		if (intent != null && ("SCREEN_OFF".equals(intent.getAction()) || "SCREEN_ON".equals(intent.getAction()))) {
			showLock();
		}
		// Not sticky: after the process is killed, the system does not recreate the service until
		// a new start command arrives.
		return START_NOT_STICKY;
	}

	private void showLock() {
		// Both SCREEN_OFF and SCREEN_ON can arrive for one lock; this guard keeps a second overlay
		// from being stacked on the first.
		if (lockView != null) {
			return;
		}
		SavedPattern saved = ObjectPrefs.getInstance(this, PatternPrefs.prefsName, Context.MODE_PRIVATE)
				.getObject(PatternPrefs.patternKey, SavedPattern.class);
		// A saved pattern takes priority even when a keypad password is also set.
		if (saved != null) {
			showPatternLock(saved.getPoints());
		} else if (!getSharedPreferences(MainMenuActivity.prefsName, MainMenuActivity.prefsMode)
				.getString("password", "").equals("")) {
			// The keypad path starts an activity instead of an overlay, so lockView stays null and
			// a later event can start it again.
			Intent keypad = new Intent(this, UnlockScreenActivity.class);
			keypad.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(keypad);
		}
	}

	private void showPatternLock(final List<Point> saved) {
		SharedPreferences prefs = getSharedPreferences(MainMenuActivity.prefsName, MainMenuActivity.prefsMode);
		lockView = LayoutInflater.from(this).inflate(R.layout.lock_screen_pattern, null);
		// Must follow the inflate above, since setBackground writes into lockView.
		setBackground(prefs);
		// Reads the same prefs that TextSettingDialog writes, so edits made there show on the next
		// lock.
		TextSettingDialog.applySaved(this, prefs, (TextView) lockView.findViewById(R.id.lock_date),
				(TextView) lockView.findViewById(R.id.lock_clock), (TextView) lockView.findViewById(R.id.lock_custom_text));

		final LockPatternView patternView = (LockPatternView) lockView.findViewById(R.id.lock_pattern);
		// Builds the cells before the layout does, so that the pattern can be set now.
		patternView.setGridLength(3);
		patternView.setPattern(saved);
		patternView.setPracticeMode(true);
		// Built fresh for each overlay, so it clears this overlay's view; it is kept in a field so
		// that onPatternStart can cancel it.
		clearWrongPattern = new Runnable() {
			@Override
			public void run() {
				patternView.clearPattern();
			}
		};
		patternView.setOnPatternListener(new LockPatternView.PatternListener() {
			@Override
			public void onPatternStart() {
				// Cancels a pending clear, so a new drawing started within the second is not wiped
				// halfway.
				handler.removeCallbacks(clearWrongPattern);
			}

			@Override
			public void onPatternDetected(List<Point> pattern) {
				if (pattern.equals(saved)) {
					unlock();
				} else {
					// A wrong drawing stays visible for 1000 ms before it is cleared, and the
					// overlay stays up.
					handler.postDelayed(clearWrongPattern, 1000);
				}
			}

			@Override
			public void onPatternCleared() {
			}
		});

		// Full screen and opaque, so nothing behind shows through; the flags come from
		// UnlockScreenActivity, so both locks share one set of window flags.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				UnlockScreenActivity.getWindowFlags(this, true), PixelFormat.OPAQUE);
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(lockView, params);
	}

	/** The theme wallpaper, else the device picture, else app_bg_3, as the keypad lock chooses. */
	private void setBackground(SharedPreferences prefs) {
		// A picture is loaded only when exactly one of the two keys is set; both set or both empty
		// fall through to app_bg_3.
		String imageBackground = prefs.getString("imagebackground", "");
		String deviceImageBackground = prefs.getString("deviceimagebackground", "");
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Bitmap bitmap = null;
		if (!imageBackground.equals("") && deviceImageBackground.equals("")) {
			bitmap = BitmapLoader.loadAssetBitmap(this, "wallpaper/" + imageBackground,
					metrics.widthPixels, metrics.heightPixels);
		} else if (!deviceImageBackground.equals("") && imageBackground.equals("")) {
			try {
				// A read failure is swallowed, and a null result from an unreadable file also ends
				// at app_bg_3.
				bitmap = BitmapLoader.loadUriBitmap(this, Uri.fromFile(new File(deviceImageBackground)),
						metrics.widthPixels, metrics.heightPixels);
			} catch (Exception e) {
			}
		}
		if (bitmap != null) {
			lockView.setBackground(new BitmapDrawable(getResources(), bitmap));
		} else {
			lockView.setBackgroundResource(R.drawable.app_bg_3);
		}
	}

	/** Written in the seconds-of-the-half-day form that UnlockScreenActivity uses. */
	private void unlock() {
		Calendar calendar = Calendar.getInstance();
		// At 3:25:10 PM, HOUR is 3, giving 3*3600 + 25*60 + 10 = 12310.
		int timeToCheck = calendar.get(Calendar.HOUR) * 3600 + calendar.get(Calendar.MINUTE) * 60
				+ calendar.get(Calendar.SECOND);
		// commit writes synchronously, so the value is stored before the overlay goes away.
		getSharedPreferences(MainMenuActivity.settingsPrefsName, MainMenuActivity.prefsMode).edit()
				.putInt("recent_unlock", timeToCheck).commit();
		windowManager.removeView(lockView);
		// Clearing it lets the next screen event show a fresh lock.
		lockView = null;
		// Ends the service; the next start command runs onStartCommand on a new instance.
		stopSelf();
	}
}
