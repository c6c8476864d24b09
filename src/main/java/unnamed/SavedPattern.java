/*
 * Stored through ObjectPrefs as JSON. The constructor copies the given list, but getPoints returns
 * the held list itself.
 */
package unnamed;

import com.elrorio.widget.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved lock pattern: its grid cells in drawing order.
 */
public class SavedPattern {
	private List<Point> points;

	public SavedPattern(List<Point> points) {
		this.points = new ArrayList<Point>(points);
	}

	public List<Point> getPoints() {
		return points;
	}
}
