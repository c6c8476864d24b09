/*
 * Lists the file names under assets/wallpaper and wraps each in a WallpaperItem. The list goes to
 * a WallpaperPagerAdapter inside a ViewPager built in code, which becomes the fragment's whole
 * view. The starting page comes from the FRAGMENT_INDEX argument.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The wallpaper gallery: the bundled wallpapers in a pager, opened at the position its arguments
 * give.
 */
public class GalleryFragment extends Fragment {
	private static final String FRAGMENT_INDEX = "com.securesolution.app.lockscreen.gallery.FRAGMENT_INDEX";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<WallpaperItem> wallpapers = new ArrayList<WallpaperItem>();
		try {
			for (String name : getActivity().getAssets().list("wallpaper")) {
				WallpaperItem item = new WallpaperItem();
				item.setName(name);
				wallpapers.add(item);
			}
		} catch (IOException e) {
			// A listing failure is only printed, and the pager then opens empty.
			e.printStackTrace();
		}
		ViewPager pager = new ViewPager(getActivity());
		pager.setAdapter(new WallpaperPagerAdapter(getActivity(), wallpapers));
		// Without arguments, or without the key, the first wallpaper is shown.
		pager.setCurrentItem(getArguments() == null ? 0 : getArguments().getInt(FRAGMENT_INDEX, 0));
		return pager;
	}
}
