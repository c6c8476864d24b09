/*
 * Stand-in for an outside exit-advertising service that can't be had here. It shows nothing and
 * answers false, so the main menu's back key closes the menu.
 */
package unnamed;

import android.content.Context;

public class ExitPrompt {

	/** @return whether an exit prompt was shown: never, here */
	public static boolean show(Context context) {
		return false;
	}
}
