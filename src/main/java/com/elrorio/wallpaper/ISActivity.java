/*
 * Shows a GalleryFragment filling the window content and passes this activity's intent extras,
 * such as FRAGMENT_INDEX, to it as arguments.
 */
package com.elrorio.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import unnamed.GalleryFragment;

public class ISActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);

		Intent i = getIntent();

		Fragment fragment;

		String tag = GalleryFragment.class.getSimpleName();

		// A fragment the manager already holds under this tag is reused as is; only a newly
		// created one receives the extras.
		fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null) {
			fragment = new GalleryFragment();
			fragment.setArguments(i.getExtras());
		}

		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment, tag).commit();
	}
}
