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

		Fragment mFragment;

		String str = GalleryFragment.class.getSimpleName();

		// After recreation the manager already holds the tagged fragment; reusing it keeps its
		// state, and only a new one gets the extras as arguments.
		mFragment = getSupportFragmentManager().findFragmentByTag(str);
		if (mFragment == null) {
			mFragment = new GalleryFragment();
			mFragment.setArguments(i.getExtras());
		}

		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, mFragment, str).commit();
	}
}
