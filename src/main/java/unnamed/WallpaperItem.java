/*
 * A plain holder of one name, filled by setName after construction; the name starts as null.
 */
package unnamed;

/**
 * A bundled wallpaper: its file name under assets/wallpaper.
 */
public class WallpaperItem {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
