/*
 * Application subclass that keeps a static reference to itself and configures the global Universal
 * Image Loader singleton each time the process starts. getInstance returns null until onCreate has
 * run.
 */
package com.elrorio.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class UIA extends MultiDexApplication {

	private static UIA instance;

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		instance = this;
		super.onCreate();
		UIA.initImageLoader(getApplicationContext());
	}

	public static void initImageLoader(Context context) {
		Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
		// Three loader threads, newest requests first (LIFO), one cached size per image in memory,
		// and disk files named by the MD5 hash of the image URI, capped at 50 MiB (50 * 1024 *
		// 1024 bytes).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(fileNameGenerator)
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize the image loader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public static UIA getInstance() {
		return instance;
	}

}
