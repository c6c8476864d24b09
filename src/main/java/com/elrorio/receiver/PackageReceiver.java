package com.elrorio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elrorio.main.main.MainService;
import com.elrorio.widget.Point;

import java.util.List;

import unnamed.ObjectPrefs;
import unnamed.PatternPrefs;
import unnamed.SavedPattern;

/**
 * Starts MainService after a package event, but only when a pattern has been saved and the service
 * is enabled in preferences.
 */
public class PackageReceiver extends BroadcastReceiver {

	public static String legacyPrefsName = "MY_PREFS";
	public static String preferencesFileName = "elrorio.preferences";
	static int prefsMode = Context.MODE_PRIVATE;

	private static SharedPreferences prefs;

	@Override
	public void onReceive(Context context, Intent intent) {
		startServiceIfEnabled(context);
	}

	/**
	 * Handles package broadcasts that concern this app's own package.
	 */
	public static class LegacyUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Package broadcasts carry a "package:" data URI whose scheme-specific part is the
			// package name, so only events about this app start the service.
			if (intent != null
					&& intent.getData() != null
					&& context.getPackageName().equals(
							intent.getData().getSchemeSpecificPart())) {

				startServiceIfEnabled(context);
			}
		}
	}

	/**
	 * Starts MainService if a pattern is saved and the user prefs have the
	 * service enabled.
	 */
	private static void startServiceIfEnabled(Context context) {
		prefs = context.getSharedPreferences(preferencesFileName, prefsMode);

		// Without a saved pattern nothing is started, even if the service is marked enabled.
		if (loadSavedPoints(context) == null)
			return;

		if (prefs.getBoolean("service_enabled", false))
			startMainService(context);
	}

	/**
	 * Starts the service and sets the intent to new task
	 */
	private static void startMainService(Context context) {

		Intent service = new Intent(context, MainService.class);
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(service);
	}

	/**
	 * Loads saved points from the user preference
	 * 
	 * @return List of Points
	 */
	private static List<Point> loadSavedPoints(Context context) {
		ObjectPrefs prefs = ObjectPrefs.getInstance(context, PatternPrefs.prefsName,
				Context.MODE_PRIVATE);
		SavedPattern patternWrapper = prefs.getObject(
				PatternPrefs.patternKey, SavedPattern.class);

		return patternWrapper == null ? null : patternWrapper.getPoints();
	}

}
