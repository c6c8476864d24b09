/*
 * Robolectric tests of the wallpaper flows, each entered from the main menu: picking a theme
 * picture through the grid and viewer, picking and cropping a device picture, closing the chooser
 * empty, the gallery screen, and the application's image loader setup. The follow helper checks
 * that each step starts the expected activity and builds it from that same intent, so screens get
 * the extras the app sends. The tests rely on the two preference keys being exclusive: applying a
 * theme picture blanks deviceimagebackground and applying a device picture blanks imagebackground.
 */
package com.elrorio.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.elrorio.Crop;
import com.elrorio.background.ThemeActivity;
import com.elrorio.background.ViewerActivity;
import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.pattern.star.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.AppStorage;
import unnamed.GalleryFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE);

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the latest started intent; a different target class fails the test before
        // building.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static Wallpaper openWallpaperScreen() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.btn_background).performClick();
        return follow(menu, Wallpaper.class);
    }

    private static void click(Wallpaper screen, String key) {
        Preference preference = screen.findPreference(key);
        // Calls the listener directly; a key with no preference or no click listener fails with a
        // NullPointerException.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void aThemeWallpaperIsChosenFromTheGridAndApplied() throws Exception {
        // Seeds an old device picture so the test can see that applying a theme blanks it.
        prefs.edit().putString("deviceimagebackground", "/old/gallery.png").commit();
        Wallpaper screen = openWallpaperScreen();
        click(screen, "background");
        ThemeActivity theme = follow(screen, ThemeActivity.class);
        GridView grid = (GridView) theme.findViewById(R.id.gridview_theme);
        assertEquals(4, grid.getAdapter().getCount());
        // The image loader shows the thumbnails from its own threads.
        ImageView thumbnail = (ImageView) grid.getChildAt(0);
        // Polls up to 100 times at 20 ms, about two seconds, running posted work so the loader's
        // result reaches the view.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(thumbnail.getDrawable() != null);

        // Clicks the third thumbnail: position 2, id 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        ViewerActivity viewer = follow(theme, ViewerActivity.class);
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());
        viewer.findViewById(R.id.btn_viewer).performClick();
        // Position 2 maps to "a3.jpg"; the null default below proves the device key is written as
        // an empty string.
        assertEquals("a3.jpg", prefs.getString("imagebackground", ""));
        assertEquals("", prefs.getString("deviceimagebackground", null));
        assertEquals(app.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // A ThemeActivity built on its own also goes back to the main menu instead of only
        // closing.
        ThemeActivity again = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        again.onBackPressed();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDevicePictureIsCroppedToTheScreenAndApplied() throws Exception {
        // Seeds a theme picture so the test can see that applying a device picture blanks it.
        prefs.edit().putString("imagebackground", "a1.jpg").commit();
        Wallpaper screen = openWallpaperScreen();
        click(screen, "devicebackground");
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // 1002 is the request code for the device picture chooser.
        assertEquals(1002, chooser.requestCode);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Crop.picked(app, Color.BLUE));

        // Crop.run gets 10 and returns an Intent whose UCrop output must be the fixed gallery.png
        // path.
        Intent cropped = Crop.run(screen, 10);
        String gallery = new File(AppStorage.rootPath + "/samplepattern_lovewallaper/gallery.png").getPath();
        assertEquals(gallery, UCrop.getOutput(cropped).getPath());
        Crop.assertCenterColor(Color.BLUE, gallery);
        assertEquals(gallery, prefs.getString("deviceimagebackground", ""));
        assertEquals("", prefs.getString("imagebackground", null));
        assertEquals(app.getString(R.string.set_wallpaper), ShadowToast.getTextOfLatestToast());
        // The screen closes after applying the picture.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChooserClosedWithoutAPictureChangesNothing() {
        Wallpaper screen = openWallpaperScreen();
        click(screen, "devicebackground");
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1002, chooser.requestCode);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // Drains every activity still started for result; none may be the crop screen. A null
        // component becomes "null" through String.valueOf.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            assertFalse(String.valueOf(next.intent.getComponent()).contains("UCropActivity"));
        }
        // Nothing was seeded, so the key stays empty.
        assertEquals("", prefs.getString("deviceimagebackground", ""));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theGalleryOpensAtTheThirdWallpaperAndKeepsItsFragment() {
        // MainActivity starts ISActivity at once; that intent carries the start position.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<ISActivity> controller = Robolectric.buildActivity(ISActivity.class, open).setup();
        // The fragment is looked up by its simple class name, and its root view is the ViewPager.
        String tag = GalleryFragment.class.getSimpleName();
        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals(2, ((ViewPager) fragment.getView()).getCurrentItem());
        assertEquals(4, ((ViewPager) fragment.getView()).getAdapter().getCount());

        // Recreating rebuilds the activity as on a configuration change; one fragment afterwards
        // shows it is not added a second time, and the page stays at 2.
        controller.recreate();
        Fragment kept = controller.get().getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        assertEquals(2, ((ViewPager) kept.getView()).getCurrentItem());
    }

    @Test
    public void theApplicationConfiguresTheImageLoaderAtStart() {
        // The manifest's application class is UIA; Robolectric already ran its onCreate, so the
        // loader is destroyed first and onCreate called again to prove it configures it.
        assertSame(UIA.class, app.getClass());
        ImageLoader.getInstance().destroy();
        ((UIA) app).onCreate();
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
