/*
 * Preference screen for choosing a background: one entry opens ThemeActivity and closes this
 * screen, the other lets the user pick a device image, crops it to the screen's aspect ratio with
 * uCrop, and stores the cropped file's path. Results arrive in onActivityResult in two steps:
 * request 1002 returns the picked image and launches the crop, then request 10 returns the cropped
 * file, whose path is saved under deviceimagebackground in the MY_PREFS file while imagebackground
 * is set to an empty string.
 */
package com.elrorio.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.elrorio.background.ThemeActivity;
import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.pattern.star.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import unnamed.AppStorage;

public class Wallpaper extends PreferenceActivity {

	Context wallpaperContext;
	public static String preferencesFileName = "elrorio.preferences";
	public static String legacyPrefsName = "MY_PREFS";
	String imgDirectionAfterCrop;
	private SharedPreferences prefs;
	int prefsMode = Context.MODE_PRIVATE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper);
		addPreferencesFromResource(R.xml.wallpaper_preference);
		wallpaperContext = this;

		Preference background = findPreference("background");
		Preference deviceBackground = findPreference("devicebackground");

		PreferenceCategory mCategory = (PreferenceCategory) findPreference("category");

		deviceBackground
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// Request code 1002 routes the chosen image into cropImage from
						// onActivityResult; returning false leaves the click unconsumed.
						startActivityForResult(
								Intent.createChooser(intent, "Select Picture"),
								1002);
						return false;
					}
				});

		background
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent browseIntent = new Intent(Wallpaper.this,
								ThemeActivity.class);
						startActivity(browseIntent);
						// Finishing here means returning from ThemeActivity does not land back on
						// this screen.
						finish();
						return false;
					}
				});

		imgDirectionAfterCrop = getIntent().getStringExtra(
				"img_direction_after_crop");
		if (imgDirectionAfterCrop != null) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The two request codes differ, so at most one of these independent blocks runs per
		// result.
		if (requestCode == 1002) {
			if (data != null && data.getData() != null) {
				if (resultCode == RESULT_OK) {
					// The same request code is passed along, but the crop itself reports back
					// under request code 10.
					cropImage(data.getData(), requestCode);
				}
			}
		}
		if (requestCode == 10) {
			if (data != null && resultCode == RESULT_OK) {
				Uri resultUri = UCrop.getOutput(data);
				String pathGallery = resultUri.getPath();
				// The background choice is written to the legacy MY_PREFS file; commit() writes
				// synchronously, so the values are stored before finish() closes the screen.
				prefs = getSharedPreferences(legacyPrefsName, prefsMode);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("imagebackground", "");
				editor.putString("deviceimagebackground", pathGallery);
				editor.commit();

				Toast.makeText(this, getString(R.string.set_wallpaper),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	// perform the image cropping here
	private void cropImage(Uri contentUri, int requestCode) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The display size becomes both the crop aspect ratio and the maximum output size, e.g. a
		// 1080x1920 display yields at most 1080x1920 pixels.
		int width = display.getWidth();
		int height = display.getHeight();
		File imgHome = new File(AppStorage.rootPath + "/"
				+ MainMenuActivity.wallpaperDirName);
		// mkdirs creates the wallpaper folder before uCrop writes gallery.png into it; every crop
		// uses that same file name.
		imgHome.mkdirs();

		// start(this, 10) makes the cropped result come back to onActivityResult with request code
		// 10.
		UCrop
				.of(contentUri,
						Uri.fromFile(new File(AppStorage.rootPath + "/"
								+ MainMenuActivity.wallpaperDirName
								+ "/gallery.png"))).withAspectRatio(width,
						height).withMaxResultSize(width, height).start(this, 10);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
