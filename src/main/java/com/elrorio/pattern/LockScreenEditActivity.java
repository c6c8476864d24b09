/*
 * Runs a two-step state machine held in firstPattern: null means the next drawing is the first
 * one, and non-null means it is the confirmation. Each finished drawing goes through
 * onPatternDetected. That method stores the first drawing, saves a matching confirmation to the
 * pattern prefs, or resets to the first step. Saving and back both leave through openMainMenu.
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

import java.util.ArrayList;
import java.util.List;

import unnamed.ObjectPrefs;
import unnamed.PatternPrefs;
import unnamed.SavedPattern;

/**
 * Creates the lock pattern: drawn once, then again to confirm. A match is saved and the main menu
 * opens; a differing confirmation starts over.
 */
public class LockScreenEditActivity extends Activity {

	LockPatternView patternView;
	TextView messageText;
	/**
	 * Null until a non-empty first drawing is made, and set back to null after a mismatch.
	 */
	List<Point> firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_pattern);
		messageText = (TextView) findViewById(R.id.pattern_message);
		messageText.setText(R.string.pattern_draw_new);
		patternView = (LockPatternView) findViewById(R.id.pattern_view);
		patternView.setPracticeMode(true);
		patternView.setOnPatternListener(new LockPatternView.PatternListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternDetected(List<Point> pattern) {
				// An empty drawing is rejected at either step and leaves firstPattern as it was.
				if (pattern.isEmpty()) {
					messageText.setText(R.string.pattern_empty);
				} else if (firstPattern == null) {
					// The view checks the confirmation against the first drawing.
					firstPattern = new ArrayList<Point>(pattern);
					patternView.setPattern(firstPattern);
					patternView.setPracticeMode(true);
					messageText.setText(R.string.pattern_draw_again);
				} else if (pattern.equals(firstPattern)) {
					// Stored as JSON under PatternPrefs.patternKey, the same place
					// LockOldPasswordActivity and UnLockScreenService read from; any earlier
					// pattern is overwritten.
					ObjectPrefs.getInstance(getApplicationContext(), PatternPrefs.prefsName, Context.MODE_PRIVATE)
							.putObject(PatternPrefs.patternKey, new SavedPattern(pattern));
					openMainMenu();
				} else {
					// Dropping the first drawing makes the next one count as a new first drawing.
					firstPattern = null;
					messageText.setText(R.string.pattern_mismatch);
				}
			}

			@Override
			public void onPatternCleared() {
			}
		});
	}

	/**
	 * finish() keeps this screen out of the back stack, so the menu never returns to it.
	 */
	private void openMainMenu() {
		startActivity(new Intent(this, MainMenuActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		openMainMenu();
	}
}
