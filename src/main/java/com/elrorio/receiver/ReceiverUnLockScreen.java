/*
 * On boot, reads service_enabled from the elrorio.preferences file and, when it is true, starts
 * MainService and then UnLockScreenService; on the custom action it starts only
 * UnLockScreenService. Both paths reach the unlock service through startUnlockService, so it
 * always gets the same start intent.
 */
package com.elrorio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrorio.main.main.MainService;
import com.elrorio.pattern.UnLockScreenService;

/**
 * 
 * ReceiverUnLockScreen Class starts the services on boot and on the custom
 * unlock intent
 * 
 */
public class ReceiverUnLockScreen extends BroadcastReceiver {
	public static String preferencesFileName = "elrorio.preferences";
	public static String legacyPrefsName = "MY_PREFS";
	private SharedPreferences prefs;
	private SharedPreferences prefsBoot;
	int prefsMode = Context.MODE_PRIVATE;

	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = context.getSharedPreferences(preferencesFileName,
				prefsMode);

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log.d("ACTION", "BOOT_COMPLETED");
			prefsBoot = context.getSharedPreferences(
					preferencesFileName, prefsMode);
			// A missing key reads as false, so nothing starts after boot until the flag has been
			// saved as true.
			boolean serviceEnabled = prefsBoot.getBoolean(
					"service_enabled", false);
			if (serviceEnabled) {
				// Start MainService
				Intent service = new Intent(context, MainService.class);
				// The new-task flag is added the same way PackageReceiver does before starting
				// MainService.
				service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startService(service);
				this.startUnlockService(context);
			}
		} else if (intent.getAction().equals(
				"com.hpv.main.receiver.CUSTOM_INTENT")) {

			this.startUnlockService(context);
		}
	}

	/**
	 * Shared by the boot and custom-action branches so both send the unlock service an identical
	 * SCREEN_ON intent.
	 */
	private void startUnlockService(Context context) {
		Intent unlockIntent = new Intent(context, UnLockScreenService.class);
		unlockIntent.setAction("SCREEN_ON");
		context.startService(unlockIntent);
	}
}
