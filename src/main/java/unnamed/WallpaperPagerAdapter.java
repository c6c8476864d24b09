/*
 * Creates an ImageView for each page on demand and removes it when the pager releases the page.
 * The view itself is the page key, so isViewFromObject is a plain identity check.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One page per bundled wallpaper, shown through the image loader.
 */
public class WallpaperPagerAdapter extends PagerAdapter {
	private final Context context;
	/**
	 * Public and shared with the caller; the pager notices a change only after
	 * notifyDataSetChanged is called.
	 */
	public List<WallpaperItem> items;

	public WallpaperPagerAdapter(Context context, List<WallpaperItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// CENTER_CROP fills the page and trims the excess instead of letterboxing.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage("assets://wallpaper/" + items.get(position).getName(), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the ImageView that instantiateItem returned for this page.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
