/*
 * Does all its work in onCreate. It checks whether DeviceReceiver holds device admin, then either
 * locks at once or opens the system's admin-request screen. It finishes in both cases, so no
 * window of its own stays up.
 */
package com.elrorio.main.main;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * "Screen Off": turns the screen off now when DeviceReceiver is an active admin, else asks the
 * user to make it one. It shows nothing of its own.
 */
public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName adminComponent = new ComponentName(this, DeviceReceiver.class);
		// lockNow needs an active admin, so it is only reached after this check.
		if (devicePolicyManager.isAdminActive(adminComponent)) {
			devicePolicyManager.lockNow();
		} else {
			Intent request = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			// Names DeviceReceiver as the admin the system screen offers to enable; enabling it
			// later leads to DeviceReceiver.onEnabled.
			request.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
			startActivity(request);
		}
		finish();
	}
}
