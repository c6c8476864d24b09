/*
 * Has no state and only writes a warning to the log; the caller decides when a load counts as
 * slow.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Told by LockPatternView when building its cells takes a second or more.
 */
public class CellLoadWatcher {

	public static void onSlowLoad(Context context) {
		Log.w("CellLoadWatcher", "building the pattern cells took a second or more");
	}
}
