/*
 * Binds each WallpaperItem name to an ImageView cell, reusing recycled cells. Loading is left to
 * Universal Image Loader, which must be initialised before the grid is shown.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The theme grid: each cell shows its bundled wallpaper through the image loader.
 */
public class WallpaperGridAdapter extends ArrayAdapter<WallpaperItem> {
	private final int layoutId;

	public WallpaperGridAdapter(Context context, int layoutId, List<WallpaperItem> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The layout given to the constructor must have an ImageView as its root, since the cell
		// is cast to one.
		ImageView imageView = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layoutId, parent, false));
		ImageLoader.getInstance().displayImage("assets://wallpaper/" + getItem(position).getName(), imageView);
		return imageView;
	}
}
