/*
 * Sends both admin lifecycle events to MainMenuActivity as intent extras, so the menu, not this
 * receiver, decides what happens to the shortcut. Both callbacks share the one path through
 * openMainMenu.
 */
package com.elrorio.main.main;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The device admin that lets "Screen Off" lock the screen. Enabling it has the main menu add the
 * shortcut; disabling it has the menu remove it.
 */
public class DeviceReceiver extends DeviceAdminReceiver {

	@Override
	public void onEnabled(Context context, Intent intent) {
		openMainMenu(context, "created_shorcut");
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		openMainMenu(context, "disable_policy");
	}

	/**
	 * The extra's key doubles as its value. NEW_TASK is needed because a receiver's context is not
	 * an activity, and Android refuses to start an activity from such a context without it.
	 */
	private void openMainMenu(Context context, String extra) {
		Intent menu = new Intent(context, MainMenuActivity.class);
		menu.putExtra(extra, extra);
		menu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(menu);
	}
}
