/*
 * Shared constants naming the preferences file and key under which ObjectPrefs keeps the pattern;
 * every reader and writer must use both.
 */
package unnamed;

/**
 * Where the saved lock pattern is kept.
 */
public class PatternPrefs {
	public static final String prefsName = "elrorio.pattern";
	public static final String patternKey = "pattern";
}
