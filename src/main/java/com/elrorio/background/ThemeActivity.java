/*
 * Builds a tappable grid of the wallpapers stored in the app's "wallpaper" asset folder and opens
 * the tapped one in ViewerActivity. onCreate turns each asset file name into a WallpaperItem,
 * initializes the image loader and binds the list to the grid through WallpaperGridAdapter. A tap
 * hands over the whole list through the static ViewerActivity.wallpapers field and the tapped
 * index through the "ITEM_POS" extra, then closes this screen. Back always leads to
 * MainMenuActivity.
 */
package com.elrorio.background;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.pattern.star.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.WallpaperGridAdapter;
import unnamed.WallpaperItem;

import com.elrorio.wallpaper.UIA;

public class ThemeActivity extends Activity {      

	GridView gridView;
	/**
	 * Rebuilt on every onCreate and shared by reference with ViewerActivity when an item is
	 * tapped.
	 */
	List<WallpaperItem> wallpapers;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.theme_background_layout);
                
                AssetManager manager =  getAssets();		
        		wallpapers = new ArrayList<WallpaperItem>();
        		
        		try {
        			
        			// Each asset name becomes one item with only its name set, in the order list()
        			// returns them; if listing fails, the catch leaves the list empty and the grid
        			// shows no items.
        			List<String> files = Arrays.asList(manager.list("wallpaper"));
        			for (int i = 0; i < files.size(); i++) {        				
        				 WallpaperItem wallpaperItem = new WallpaperItem();
        				 wallpaperItem.setName(files.get(i));        				 
        				 wallpapers.add(wallpaperItem);
        			}
        			
        			      
        		}catch(IOException e) {
        			e.printStackTrace();
        			Log.d("assets", "IO EXception");
        		}
        		
        		
        		// Initialize the image loader.
        		UIA.initImageLoader(this);
        		
        		
        		gridView = (GridView) findViewById(R.id.gridview_theme);        		
        		WallpaperGridAdapter adapter = new WallpaperGridAdapter(this, R.layout.theme_background_item, wallpapers);
        		gridView.setAdapter(adapter);        
        		
        // Set a click listener for the grid items.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                
        @Override
        public void onItemClick(AdapterView<?> parent, View v,
                       						int position, long id) {
        					
        			// Must be set before the viewer starts, because ViewerActivity builds its
        			// pager from this static field in its own onCreate.
        			ViewerActivity.wallpapers = wallpapers;
                           	
                    Intent viewer = new Intent(ThemeActivity.this, ViewerActivity.class);
                    // The grid position indexes the same list, so the viewer opens on the tapped
                    // wallpaper.
                    viewer.putExtra("ITEM_POS", position);
                    startActivity(viewer);
                    finish();
                }
        });        
    }
    	              

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int actionId = item.getItemId();
		if (actionId == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Opens the main menu explicitly, so back never returns to whatever came before this grid.
		Intent intent = new Intent(this,  MainMenuActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
}
