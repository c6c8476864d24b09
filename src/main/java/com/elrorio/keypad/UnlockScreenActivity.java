/*
 * Shows a PIN keypad as a full-screen window added through the WindowManager above other apps,
 * with a wallpaper, carrier name, Wi-Fi, battery and signal indicators. onCreate either finishes
 * at once when an unlock was recorded one second earlier, or lowers the system screen-off timeout,
 * builds the window from the activity_unlock layout and fills it in; initLayout then binds the
 * dots. Each digit press runs checkPassword, which compares the typed digits with the stored
 * "password" preference. A match records the unlock, restores the saved timeout and tears
 * everything down, while a wrong four-digit entry vibrates, shakes the dots and clears the input.
 * Broadcast receivers and a phone-state listener refresh the battery and signal icons, and
 * onDestroy removes the window and receivers.
 */
package com.elrorio.keypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrorio.pattern.star.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Calendar;

public class UnlockScreenActivity extends Activity {
    /**
     * Preferences file read for the password, both wallpaper choices and the user's saved
     * screen-off timeout.
     */
    public static String prefsName = "MY_PREFS";
    /**
     * Static, so the reference outlives this instance; onDestroy removes whatever view it points
     * to when it runs.
     */
    public static ViewGroup rootView;
    /**
     * appPrefs reads the prefsName file; statePrefs reads "elrorio.preferences", which keeps
     * unlock and resume times, the unlock count and the sound flag.
     */
    private SharedPreferences appPrefs, statePrefs;
    ImageView firstDot, secondDot, thirdDot, fourthDot;
    /**
     * Length at which a non-matching entry is treated as wrong and cleared.
     */
    private int pinLength = 4;
    TextView statusText;
    int privateMode = MODE_PRIVATE; // set the preference mode
    boolean dismissed = false;
    private int timeoutSeconds = 60, warningSeconds = 30;
    private WindowManager windowManager;
    /**
     * Digits typed since the last clear; created in initLayout, emptied by clearInputTask.
     */
    private StringBuilder inputBuffer;
    private int inputIndex;
    private int[] dotColors = {Color.BLUE , Color.RED , Color.GREEN ,Color.CYAN };
    private int pressCount = 0;
    private int pressTotal = 0;
    /**
     * Timeout in milliseconds forced while the keypad shows; it is also the default for the saved
     * value, so a user timeout equal to it is neither saved nor restored.
     */
    public static int screenOffTimeout = 15000;
    public int unlockCount = 0;
    /**
     * checkPassword stores unlockCount + 1 only while unlockCount <= 500, so the stored count
     * stops at 501: a loaded 500 writes 501, and a loaded 501 writes nothing.
     */
    public int maxUnlockCount = 500;
    public boolean soundOn = true;
    SignalStrengthListener signalListener;
    Context context;
    public ViewPager viewPager;
    String slot1 = "None",slot2 = "None",slot3 = "None",slot4 = "None",slot5 = "None",
            slot6 = "None",slot7 = "None",slot8 = "None",slot9 = "None",slot10 = "None",
            slot11 = "None",slot12 = "None",slot13 = "None",slot14 = "None",slot15 = "None",
            slot16 = "None",slot17 = "None",slot18 = "None",slot19 = "None",slot20 = "None";
    @SuppressLint("ResourceAsColor")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d("HANV", "VAO unlock pass code");
        super.onCreate(savedInstanceState);
        // Calendar.HOUR is the 12-hour field (0-11), so the seconds value below runs 0 to 43199
        // and repeats every twelve hours; 3:00:05 pm gives 3*3600 + 0 + 5 = 10805.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int timeToCheck = hour*3600 + minute*60+second;
        statePrefs = getSharedPreferences("elrorio.preferences", privateMode);
        int recentUnlock = statePrefs.getInt("recent_unlock", -1);
        soundOn = statePrefs.getBoolean("sound_on",true);
        // Skips the keypad only when the last unlock was exactly one second earlier, e.g. recent
        // 10805 and now 10806; the same second gives a difference of 0 and the keypad shows.
        if (recentUnlock!=-1 && timeToCheck > recentUnlock && timeToCheck -recentUnlock  < 2)
    		finish();
        else{
        unlockCount = statePrefs.getInt("count_unlock", 0);
        context = this;
        try {
            // Keeps the user's screen-off timeout for checkPassword to put back, then sets 15000 ms
            // while locked. Any failure, such as no permission to write system settings, is ignored.
            int userTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout);
            // Saving only a value other than 15000 keeps a second onCreate, made while the forced
            // value is in place, from overwriting the user's timeout with 15000.
            if (userTimeout != screenOffTimeout)
                getSharedPreferences(prefsName, privateMode).edit().putInt("current_setting_screen_off", userTimeout).commit();
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenOffTimeout);
        } catch (Exception e) {
        }
         // Inflated without a parent because the tree is shown through windowManager.addView below
         // rather than setContentView.
         rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_unlock, null);
         RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.main_parent);
         appPrefs = getSharedPreferences(prefsName, privateMode); 
         String imageBackground = appPrefs.getString("imagebackground","");
         // Each power change re-registers batteryReceiver, giving one battery refresh per plug or
         // unplug; onDestroy unregisters both receivers.
         IntentFilter filterPowerC = new IntentFilter(
	                Intent.ACTION_POWER_CONNECTED);
			registerReceiver(powerConnectedReceiver, filterPowerC);
			IntentFilter filterPowerD = new IntentFilter(
	                Intent.ACTION_POWER_DISCONNECTED);
			registerReceiver(powerDisconnectedReceiver, filterPowerD);
		((TextView) rootView.findViewById(R.id.txv_layout_lockscreen_network)).setText(getNetworkName());

		ImageView wifi_state = ((ImageView)rootView.findViewById(R.id.wifi_state));
		if (isWifiConnected())
			wifi_state.setVisibility(View.VISIBLE);
		else
			wifi_state.setVisibility(View.GONE);
        String deviceImageBackground = appPrefs.getString("deviceimagebackground","");

        
        // Asset wallpaper when only imagebackground is set, device file when only
        // deviceimagebackground is set; both set or neither set falls to app_bg_3.
        if (!imageBackground.equals("")&&deviceImageBackground.equalsIgnoreCase("")){
        	try {
        		InputStream wallpaperStream = getAssets().open("wallpaper/"+imageBackground);
        		layout.setBackgroundDrawable(Drawable.createFromStream(wallpaperStream, null));
        		wallpaperStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
       }
        else if (!deviceImageBackground.equalsIgnoreCase("")&&imageBackground.equals("")){
				// Screen size in pixels is the target used to choose a sample size, so a large
				// photo is not decoded at full resolution.
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        	int deviceHeight = metrics.heightPixels;
	        	int deviceWidth  = metrics.widthPixels;
	        	Uri myUri = Uri.fromFile(new File(deviceImageBackground));
	            // May return null if the URI cannot be read or decoded; then the built-in background shows.
	            Bitmap bmp = decodeScaledBitmap(this, myUri, deviceWidth, deviceHeight);
	            if (bmp != null)
	            	layout.setBackgroundDrawable(new BitmapDrawable(getResources(),bmp));
	            else
	            	layout.setBackgroundResource(R.drawable.app_bg_3);
        }
        else{
	    	layout.setBackgroundResource(R.drawable.app_bg_3);
        }
        
        
        // The same object is passed to the activity window at the next setAttributes call and
        // then, after the changes below, to addView for the keypad view.
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT ,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // The application context's WindowManager holds the keypad view; onDestroy removes it
        // through this same reference.
        windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        this.getWindow().setAttributes(mParams);
        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT ;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.format = PixelFormat.OPAQUE;
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mParams.flags = getWindowFlags(this, true);
        windowManager.addView(rootView, mParams);
        // Must follow the inflation above, since initLayout looks the dots up in rootView and
        // creates the inputBuffer that onDigit uses.
        initLayout();
    }
    }
    /**
     * Returns the operator name in upper case for the network label.
     */
    public String getNetworkName(){
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = manager.getNetworkOperatorName();
		carrierName = carrierName.toUpperCase();
		return carrierName;
	}
    public Boolean isWifiConnected(){
    	ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Uses the Wi-Fi NetworkInfo from the deprecated per-type lookup; the result only toggles
		// the Wi-Fi icon.
		return mWifi.isConnected();
    }
    /**
     * Bands are 0-15, 16-35, 36-55, 56-80, 81-95 and above 95, each with a charging variant ending
     * in z; level 50 while charging picks battery3z.
     */
    public void updateBatteryIcon(int batteryLevel, boolean isCharging)
    {
    	((TextView) rootView.findViewById(R.id.txv_layout_lockscreen_bettery)).setText(""+batteryLevel+"%");
    	ImageView batteryIcon = (ImageView)rootView.findViewById(R.id.img_layout_lockscreen_bettery);
	    	if (batteryLevel<=15){
				if (isCharging){
					batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery1z));}
				else{
					batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery1));
				}
			}
	   	else if (batteryLevel<=35){
				if (isCharging){
					batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery2z));}
				else{
					batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery2));
				}
			}
	   	else if (batteryLevel<=55){
				if (isCharging){
					batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery3z));}
				else{
					batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery3));
				}
			}
	   	else if (batteryLevel<=80){
				if (isCharging){
					batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery4z));}
				else{
					batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery4));
				}
			}
	   	else if (batteryLevel<=95){
				if (isCharging){
					batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery5z));}
				else{
					batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery5));
				}
			}
	   	else{
	   		if (isCharging){
				batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery6z));}
			else{
				batteryIcon.setImageDrawable(getResources().getDrawable(R.drawable.battery6));
			}
	   	}
    }
    /**
     * Reads the sticky battery broadcast, which arrives as soon as the receiver is registered; a
     * missing level reads as 0 and status full counts as charging.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("kunkun_fix", "mBatInfoReceiver");
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING)
					|| (status == BatteryManager.BATTERY_STATUS_FULL);
			// Errors from updating views, such as a missing rootView, are dropped so the receiver
			// still unregisters.
			try{
				updateBatteryIcon(level, isCharging);	
			}catch(Exception e){}
			// Unregistering after each delivery makes every registration a one-shot refresh;
			// onDestroy's later unregister then throws and is caught.
			UnlockScreenActivity.this.unregisterReceiver(batteryReceiver);
		}
	};
	@Override
	protected void onStop() {
		super.onStop();
	}
    /**
     * Binds the four dot images and the status label from rootView and starts an empty input.
     */
    public void initLayout() {
        firstDot = (ImageView) rootView.findViewById(R.id.dot1);
        secondDot = (ImageView) rootView.findViewById(R.id.dot2);
        thirdDot = (ImageView) rootView.findViewById(R.id.dot3);
        fourthDot = (ImageView) rootView.findViewById(R.id.dot4);
        statusText = (TextView) rootView.findViewById(R.id.txt_dots);
        inputBuffer = new StringBuilder();
    }
    /**
     * Each digit key of the keypad layout calls this.
     */
    public void onDigit(View key) {
        inputBuffer.append(((Button) key).getText());
        inputIndex = inputBuffer.length();
        updateDots(inputIndex);
        // run is called directly, so the check happens on the calling thread before onDigit
        // returns.
        checkPasswordTask.run();
    }
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d("menu", "menu");


        // Returning false keeps the options menu from showing.
        return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("menu", "menu");

        return false;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      // Handle presses on the action bar items

        switch (item.getItemId()) {
	        case R.id.action_next:
	            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
	            return true;
	        case R.id.action_previous:
	        	viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
	            return true;
	        case android.R.id.home:
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Two passes over the URI: read the bounds, then decode with a sample size; any exception
     * returns null so the caller falls back to app_bg_3.
     */
    private Bitmap decodeScaledBitmap(Context context, Uri uri,
			int deviceWidth, int deviceHeight) {
		try {
			BitmapFactory.Options options = readImageBounds(uri);
			int sampleSize = calculateSampleSize(context, options.outWidth,
					options.outHeight, deviceWidth, deviceHeight);
			return decodeSampledBitmap(uri, sampleSize);
		} catch (Exception ex) {

		}
		return null;
	}

	private BitmapFactory.Options readImageBounds(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();

		// Bounds-only mode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;

		InputStream stream = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(stream, null, options);
		stream.close();

		return options;
	}

	/**
	 * Takes the smaller of the rounded height and width ratios; 4000x3000 on 1080x1920 gives
	 * round(1.56) = 2 and round(3.70) = 4, so 2. A ratio that rounds to 0 is treated as 1 by
	 * BitmapFactory.
	 */
	private int calculateSampleSize(Context context, int srcWidth,
			int srcHeight, int dstWidth, int dstHeight) {
		int inSampleSize = 1;
		if (srcHeight > dstHeight || srcWidth > dstWidth) {
			inSampleSize = Math.round((float) srcHeight / (float) dstHeight);
			int widthSampleSize = Math.round((float) srcWidth
					/ (float) dstWidth);
			// use the smaller of the two ratios
			if (inSampleSize >= widthSampleSize) {
				inSampleSize = widthSampleSize;
			}
		}
		return inSampleSize;
	}

	private Bitmap decodeSampledBitmap(Uri uri, int sampleSize)
			throws IOException {
		Bitmap bitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// A sample size of 2 decodes every second pixel in each direction, a quarter of the
		// pixels.
		options.inSampleSize = sampleSize;

		InputStream stream = getContentResolver().openInputStream(uri);
		bitmap = BitmapFactory.decodeStream(stream, null, options);
		stream.close();
		return bitmap;
	}
	/**
	 * The password is read fresh on every call, so a change takes effect at the next key press.
	 */
	public void checkPassword() {
		Vibrator mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		appPrefs = getSharedPreferences(prefsName, privateMode); 
		String passwordNumber = appPrefs.getString("password","");
		if (inputBuffer.toString().equals(passwordNumber)) {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			// Same 12-hour seconds value as onCreate; stored as recent_unlock so an onCreate one
			// second later finishes at once.
			int timeToCheck = hour*3600 + minute*60+second;
			statePrefs = getSharedPreferences("elrorio.preferences", privateMode);
			Editor edit = statePrefs.edit();
			edit.putInt("recent_unlock", timeToCheck);
			edit.putString("current_state", "unlock");
			if (unlockCount<=maxUnlockCount)
				edit.putInt("count_unlock", 1+unlockCount);
			edit.commit();
			// Puts back the timeout saved in onCreate; if none was saved the default equals 15000
			// and nothing is written.
			int screen_off = appPrefs.getInt("current_setting_screen_off", screenOffTimeout);
			if (screen_off!=screenOffTimeout){
				try {
		            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screen_off);
		        } catch (Exception e) {
		        }
			}
			finish();
			// Calling onDestroy here removes the window at once; the framework's own onDestroy
			// after finish repeats the steps, where the try blocks absorb errors from
			// unregistering or removing twice.
			onDestroy();
		} 
		else{
			 // Shorter non-matching entries are left alone so the user can keep typing.
			 if (inputBuffer.length() == pinLength) {
						mVibrator.vibrate(200);
						Handler handler = new Handler();
						Animation shakeAnimation = AnimationUtils
								.loadAnimation(this, R.anim.shake);
						 
						 rootView.findViewById(R.id.lout_dot)
								.startAnimation(shakeAnimation);
						// The 220 ms delay lets the shake and vibration start before the dots
						// empty; digits pressed in that gap are cleared with the rest.
						handler.postDelayed(clearInputTask, 220);
					}
		}
	}
	/**
	 * Resets buffer, dots and index together so the next press starts at one digit.
	 */
	private Runnable clearInputTask = new Runnable() {
		@Override
		public void run() {
			inputBuffer.setLength(0);
			updateDots(0);
			inputIndex = 0;
		}
	};
	private Runnable checkPasswordTask = new Runnable() {
		@Override
		public void run() {
			checkPassword();
		}
	};

	/**
	 * Fills num dots from the left and shows the status text; 0 or any value outside 1-4 empties
	 * all four and hides it. num must not be null, as == 1 unboxes it.
	 */
	public void updateDots(Integer num) {
		if (num == 1) {
			firstDot.setImageResource(R.drawable.feelpass);
			secondDot.setImageResource(R.drawable.openpass);
			thirdDot.setImageResource(R.drawable.openpass);
			fourthDot.setImageResource(R.drawable.openpass);
			statusText.setVisibility(View.VISIBLE);

		} else if (num == 2) {
			firstDot.setImageResource(R.drawable.feelpass);
			secondDot.setImageResource(R.drawable.feelpass);
			thirdDot.setImageResource(R.drawable.openpass);
			fourthDot.setImageResource(R.drawable.openpass);
			statusText.setVisibility(View.VISIBLE);

		} else if (num == 3) {
			firstDot.setImageResource(R.drawable.feelpass);
			secondDot.setImageResource(R.drawable.feelpass);
			thirdDot.setImageResource(R.drawable.feelpass);
			fourthDot.setImageResource(R.drawable.openpass);
			statusText.setVisibility(View.VISIBLE);

		} else if (num == 4) {
			firstDot.setImageResource(R.drawable.feelpass);
			secondDot.setImageResource(R.drawable.feelpass);
			thirdDot.setImageResource(R.drawable.feelpass);
			fourthDot.setImageResource(R.drawable.feelpass);
			statusText.setVisibility(View.VISIBLE);

		} else {
			firstDot.setImageResource(R.drawable.openpass);
			secondDot.setImageResource(R.drawable.openpass);
			thirdDot.setImageResource(R.drawable.openpass);
			fourthDot.setImageResource(R.drawable.openpass);
			statusText.setVisibility(View.GONE);
		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The keypad view leaves the screen only when onDestroy runs after this finish.
		finish();
	}
	@Override
    protected void onPause() {
        super.onPause();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(signalListener, SignalStrengthListener.LISTEN_NONE);
    }
	@Override
    public void onDestroy(){
		try{
		 // Each unregister has its own try block because any receiver may already be unregistered,
		 // as batteryReceiver is after each delivery.
		 unregisterReceiver(batteryReceiver); 
		}catch(Exception e){}
		try{
			 unregisterReceiver(powerConnectedReceiver); 
			}catch(Exception e){}
		try{
			 unregisterReceiver(powerDisconnectedReceiver); 
			}catch(Exception e){}
        try {
			// On onCreate's early-finish path windowManager was never assigned, so this skips
			// removal even when the static rootView belongs to another instance.
			if (rootView != null && windowManager != null) {
				windowManager.removeView(rootView);
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
			if (rootView != null) {
				rootView.removeAllViews();
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
       
     
		super.onDestroy();
	}

	@Override
    protected void onResume() {
		super.onResume();
		Log.d("onResume", "onResume mss");
		IntentFilter filter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
		// Registering the one-shot receiver brings the current sticky battery state, refreshing
		// the icon on each resume.
		registerReceiver(batteryReceiver, filter);
		signalListener = new SignalStrengthListener(this);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(signalListener,SignalStrengthListener.LISTEN_SIGNAL_STRENGTHS);
		statePrefs = getSharedPreferences("elrorio.preferences", privateMode);
		Editor edit = statePrefs.edit();
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Same 12-hour seconds format as recent_unlock, stored as recent_resume.
		int timeToCheck = hour*3600 + minute*60+second;
		edit.putInt("recent_resume", timeToCheck);
		edit.commit();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // collapse the status bar when focus is lost
      Log.d("hanv9488","focus");
      // On losing focus, collapses the status bar through the StatusBarManager "collapse" method
      // found by reflection; any failure is ignored.
      if (!hasFocus) {
    	    try {       
    	        Object statusBarService = this.getSystemService("statusbar");   
    	        Method collapse = Class.forName("android.app.StatusBarManager").getMethod("collapse");
    	        collapse.setAccessible(true);   
    	        collapse.invoke(statusBarService);  
    	    } catch (Exception ex) {    
    	    }   
      }
    }
    
   @Override
   protected void onUserLeaveHint() {
       super.onUserLeaveHint();
   }
   @Override
   protected void onNewIntent(Intent intent) {
       super.onNewIntent(intent);
   }

	/**
	 * Maps the GSM signal value (0-31, with 99 for unknown) to six icons: 0 or 99 gives network0,
	 * 1-2 network1, 3-5 network2, 6-11 network3, 12-19 network4, 20 and above network5; 8 picks
	 * network3.
	 */
	public class SignalStrengthListener extends PhoneStateListener {
		Context appContext;

		public SignalStrengthListener(Context context) {
			appContext = context;
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			int level = signalStrength.getGsmSignalStrength();
			try {
				Log.d("ex", "set " + level);
				ImageView img_sig = ((ImageView) rootView.findViewById(R.id.img_layout_lockscreen_network));
				if (level == 99 || level == 0)
					img_sig.setImageDrawable(getResources().getDrawable(R.drawable.network0));
				else if (level < 3) {
					img_sig.setImageDrawable(getResources().getDrawable(R.drawable.network1));
				} else if (level < 6) {
					img_sig.setImageDrawable(getResources().getDrawable(R.drawable.network2));
				} else if (level < 12) {
					img_sig.setImageDrawable(getResources().getDrawable(R.drawable.network3));
				} else if (level < 20) {
					img_sig.setImageDrawable(getResources().getDrawable(R.drawable.network4));
				} else {
					img_sig.setImageDrawable(getResources().getDrawable(R.drawable.network5));
				}
			} catch (Exception ex) {
				Log.d("ex", "set img_network");
			}
		}
	};

    
    /**
     * From API 14, lightsOff gives fullscreen with no layout limits, otherwise a forced
     * non-fullscreen layout within the screen; earlier APIs get only the forced non-fullscreen
     * flag.
     */
    public static int getWindowFlags(Context context, boolean lightsOff) {
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            if (lightsOff)
                flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            else {
                flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            }
        else
            flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        return flags;
    }
    private BroadcastReceiver powerConnectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-registering after a plug change delivers the sticky battery state, so the
			// charging icon updates.
			registerReceiver(batteryReceiver, new IntentFilter(
			                Intent.ACTION_BATTERY_CHANGED));
		}
	};
	private BroadcastReceiver powerDisconnectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Same as on connect: one battery refresh after the charger is removed.
			registerReceiver(batteryReceiver, new IntentFilter(
			                Intent.ACTION_BATTERY_CHANGED));
		}
	};
	
}
