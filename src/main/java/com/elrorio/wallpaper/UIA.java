package com.elrorio.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import unnamed.CacheFileNamer;
import unnamed.ImageLoaderConfig;
import unnamed.ImageLoaderManager;
import unnamed.ProcessingOrder;

public class UIA extends MultiDexApplication {

	private static UIA instance;

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		// Set before super.onCreate so getInstance is non-null for code run during startup; it is
		// null until then.
		instance = this;
		super.onCreate();
		UIA.initImageLoader(getApplicationContext());
	}

	public static void initImageLoader(Context context) {
		CacheFileNamer flie = new CacheFileNamer();
		// Three loader threads; the disk cache size is 50 * 1024 * 1024 = 52,428,800 bytes.
		ImageLoaderConfig config = new ImageLoaderConfig.Builder(context)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().diskCache(flie)
				.diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(ProcessingOrder.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize the image loader with configuration.
		ImageLoaderManager.getInstance().init(config);
	}

	public static UIA getInstance() {
		return instance;
	}

}
