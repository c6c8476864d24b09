/*
 * Forwards to ISActivity on creation, passing the gallery FRAGMENT_INDEX extra as 2, and sets no
 * layout of its own.
 */
package com.elrorio.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class GB extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent(this, ISActivity.class);
		i.putExtra("com.securesolution.app.lockscreen.gallery.FRAGMENT_INDEX",
				2);
		startActivity(i);
	}

}
