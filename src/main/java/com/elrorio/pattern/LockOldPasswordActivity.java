/*
 * Loads the saved pattern through ObjectPrefs, gives it to the LockPatternView as the expected
 * pattern, and compares each finished drawing against it. A match moves on to
 * LockScreenEditActivity and closes this screen. A miss only changes the message, so the user can
 * keep trying. Back goes to the main menu rather than to whatever screen came before.
 */
package com.elrorio.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.pattern.star.R;
import com.elrorio.widget.LockPatternView;
import com.elrorio.widget.Point;

import java.util.List;

import unnamed.ObjectPrefs;
import unnamed.PatternPrefs;
import unnamed.SavedPattern;

/**
 * Asks for the saved pattern before a new one may be drawn.
 */
public class LockOldPasswordActivity extends Activity {

	LockPatternView patternView;
	TextView messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_pattern);
		messageText = (TextView) findViewById(R.id.pattern_message);
		messageText.setText(R.string.pattern_draw_old);
		// Read once at creation; a pattern saved after that is not seen until the activity is
		// created again.
		final List<Point> saved = ObjectPrefs.getInstance(getApplicationContext(), PatternPrefs.prefsName,
				Context.MODE_PRIVATE).getObject(PatternPrefs.patternKey, SavedPattern.class).getPoints();
		patternView = (LockPatternView) findViewById(R.id.pattern_view);
		// Builds the cells before the layout does, so that the pattern can be set now.
		patternView.setGridLength(3);
		patternView.setPattern(saved);
		patternView.setPracticeMode(true);
		patternView.setOnPatternListener(new LockPatternView.PatternListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternDetected(List<Point> pattern) {
				// List.equals compares cell by cell in drawing order using Point.equals, so the
				// same cells drawn in another order do not match.
				if (pattern.equals(saved)) {
					startActivity(new Intent(LockOldPasswordActivity.this, LockScreenEditActivity.class));
					finish();
				} else {
					messageText.setText(R.string.pattern_wrong);
				}
			}

			@Override
			public void onPatternCleared() {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The main menu is started explicitly, so back always lands there.
		startActivity(new Intent(this, MainMenuActivity.class));
		finish();
	}
}
