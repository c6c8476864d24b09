/*
 * Reads the external storage path once, when the class is first loaded, and shares it as a
 * constant.
 */
package unnamed;

import android.os.Environment;

/**
 * The folder under which the app writes its cropped pictures.
 */
public class AppStorage {
	public static final String rootPath = Environment.getExternalStorageDirectory().getPath();
}
