/*
 * Wraps a SharedPreferences file with one shared Gson that turns objects into JSON strings and
 * back. getInstance makes a new wrapper on every call. The state lives in the preferences file, so
 * wrappers for the same name see each other's writes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps objects as JSON in a named SharedPreferences file.
 */
public class ObjectPrefs {

	private static final Gson gson = new Gson();
	private final SharedPreferences prefs;

	private ObjectPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static ObjectPrefs getInstance(Context context, String name, int mode) {
		return new ObjectPrefs(context.getSharedPreferences(name, mode));
	}

	/**
	 * @return the stored object, or null when nothing is stored under the key
	 */
	public <T> T getObject(String key, Class<T> type) {
		String json = prefs.getString(key, null);
		// Gson rebuilds the object into the given type from its fields.
		return json == null ? null : gson.fromJson(json, type);
	}

	public void putObject(String key, Object value) {
		// commit writes synchronously, so a following getObject from any wrapper reads the new
		// value.
		prefs.edit().putString(key, gson.toJson(value)).commit();
	}
}
