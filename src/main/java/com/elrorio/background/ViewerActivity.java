/*
 * Shows the wallpapers full-screen in a ViewPager and stores the chosen one as the app's
 * background. The list arrives through the static wallpapers field, which ThemeActivity fills
 * before starting this activity, and the first page comes from the "ITEM_POS" extra. The apply
 * button saves the visible page's name under "imagebackground" in MY_PREFS, writes an empty
 * "deviceimagebackground", and returns to MainMenuActivity.
 */
package com.elrorio.background;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.pattern.star.R;

import java.util.List;

import unnamed.WallpaperItem;
import unnamed.WallpaperPagerAdapter;

public class ViewerActivity extends Activity {
	
	 /**
	  * Static so the list survives the hand-off between activities; in the shown code only
	  * ThemeActivity assigns it.
	  */
	 public static List<WallpaperItem> wallpapers;
	 public static String PREFS_NAME = "MY_PREFS";
	 public WallpaperPagerAdapter pagerAdapter = null;
	 ViewPager viewPager;
	 Button applyButton;
	 private SharedPreferences prefs;
	 int prefsMode = Activity.MODE_PRIVATE;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_background_viewer);
         
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        
        pagerAdapter = new WallpaperPagerAdapter(this, wallpapers);
        viewPager.setAdapter(pagerAdapter);        
        // Without the extra this falls back to index 1, the second page.
        viewPager.setCurrentItem(getIntent().getIntExtra("ITEM_POS", 1));
        
        applyButton = (Button) findViewById(R.id.btn_viewer);
        applyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currentItem = viewPager.getCurrentItem();
				// The current page index selects the matching entry of the adapter's items list,
				// so the saved name is that of the wallpaper on screen.
				String url = pagerAdapter.items.get(currentItem).getName();
									 
				prefs = getSharedPreferences(PREFS_NAME, prefsMode);		
				SharedPreferences.Editor editor = prefs.edit();		
				editor.putString("imagebackground", url);
				editor.commit();
				
				SharedPreferences.Editor editor2 = getSharedPreferences(PREFS_NAME, prefsMode).edit();
				// Overwrites any earlier "deviceimagebackground" with an empty string, so only the
				// asset choice saved above holds a non-empty value.
				editor2.putString("deviceimagebackground", "");
				editor2.commit();
				
				Toast toastView = Toast.makeText(getApplication(),  getResources().getString(R.string.set_wallpaper), Toast.LENGTH_SHORT);
				toastView.show();				
				
				// Next activity
				Intent intent = new Intent(ViewerActivity.this, MainMenuActivity.class);		
				// With NO_HISTORY, the main menu is not kept in the back stack once the user
				// leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				
				// Make sure this is the only copy of the activity in the stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent);
	    		finish();
			}
		});
    }
	
	@Override
	public void onBackPressed()
	{
		// Back returns to the main menu without saving anything.
		Intent intent = new Intent(this, MainMenuActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
}
