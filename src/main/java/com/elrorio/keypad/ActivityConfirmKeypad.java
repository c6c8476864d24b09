/*
 * Second step of PIN setup: the user re-enters the 4-digit PIN that ActivityCreateKeypad2 passes
 * as the "new_password" extra. onDigit appends each key's label to input, redraws the dots through
 * updateDots and reschedules checkPassword on the shared handler. A match saves the PIN under
 * "password" in MY_PREFS, restarts MainService, sets "service_enabled" in elrorio.preferences and
 * returns to MainMenuActivity. A full wrong entry vibrates, shakes the dot row and clears the
 * entry shortly after. lockIfIdle reads the recent unlock and resume stamps and locks the device
 * through DevicePolicyManager when neither is recent.
 */
package com.elrorio.keypad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorio.main.main.DeviceReceiver;
import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.main.main.MainService;
import com.elrorio.pattern.star.R;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class ActivityConfirmKeypad extends Activity {
	
	/**
	 * Digits entered so far; onDigit keeps its length at most pinLength.
	 */
	private StringBuilder input;
	private int dotCount;	
	private SharedPreferences prefs;
	 public static String PREFS_NAME = "MY_PREFS";
	 public static String SETTINGS_PREFS_NAME = "elrorio.preferences";
	private SharedPreferences recentPrefs;
	TextView dotsText;
	private TextView hintText;	
	ImageView dot1;
	ImageView dot2;
	ImageView dot3;
	ImageView dot4;
	/**
	 * The entry length that counts as complete; updateDots draws exactly four dots, so the two
	 * must agree.
	 */
	private int pinLength = 4;
	/**
	 * Created along with the activity on the main thread, so all three runnables run on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler();
	DevicePolicyManager devicePolicyManager;
	ComponentName adminComponent;
	int privateMode = Activity.MODE_PRIVATE;
	/**
	 * The PIN to match. It is null when the extra is missing; then no entry equals it and every
	 * full entry is treated as wrong.
	 */
	String password;
	boolean adminActive = false;
	/**
	 * Seconds after a recorded unlock during which lockIfIdle does nothing; the check compares
	 * against this value plus 2, that is 62.
	 */
	private int unlockGraceSeconds = 60;
	private int resumeGraceSeconds = 30;
	private int[] dotColors = new int[] {
			Color.BLUE, 
			Color.RED, 
			Color.GREEN, 
			Color.CYAN
	};
	
	public boolean keypadEnabled = true;
	 
	 String placeholder1 = "None";
	 String placeholder2 = "None";
	 String placeholder3 = "None";
	 String placeholder4 = "None";
	 String placeholder5 = "None";
	 String placeholder6 = "None";
	 
	 String placeholder7 = "None";
	 String placeholder8 = "None";
	 String placeholder9 = "None";
	 String placeholder10 = "None";
	 String placeholder11 = "None";
	 String placeholder12 = "None";
	 String placeholder13 = "None";
	 String placeholder14 = "None";
	
	 String placeholder15 = "None";
	 String placeholder16 = "None";
	 String placeholder17 = "None";
	 String placeholder18 = "None";
	 String placeholder19 = "None";
	 String placeholder20 = "None";
	 
	 Runnable lockRunnable = new Runnable() {
		 @Override
		 public void run() {
			 lockIfIdle();
		 }
	 };
	 
	 /**
	  * Posted after a wrong full entry; the delay lets the shake play before the dots and input
	  * are cleared.
	  */
	 private Runnable resetRunnable = new Runnable() {
	        @Override
	        public void run() {
	            input.setLength(0);
	            updateDots(0);
	            dotCount = 0;
	        }
	    };
	    
	    private Runnable confirmRunnable = new Runnable() {
	        @Override
	        public void run() {
	        	checkPassword();
	        }
	    };

	
	@SuppressLint("ResourceAsColor")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       password = getIntent().getStringExtra("new_password");
       setContentView(R.layout.activity_keypad);
       dot1 = (ImageView) findViewById(R.id.dot1);
       dot2 = (ImageView) findViewById(R.id.dot2);
       dot3 = (ImageView) findViewById(R.id.dot3);
       dot4 = (ImageView) findViewById(R.id.dot4);
       dotsText = (TextView) findViewById(R.id.txt_dots);
       hintText = (TextView) findViewById(R.id.txt_hint);
       input = new StringBuilder();
    }

	/**
	 * Each digit key of the keypad layout calls this; the entry is checked just after its dot shows.
	 */
	public void onDigit(View key) {
		// Once four digits are in, further keys are ignored until a match leaves the screen or
		// resetRunnable empties the input.
		if (input.length() == pinLength) {
			return;
		}
		// The button's text is the digit, so the keypad layout's labels decide what is compared.
		input.append(((Button) key).getText());
		dotCount = input.length();
		updateDots(dotCount);
		// Only the last key's check runs, so a quick entry is checked once.
		handler.removeCallbacks(confirmRunnable);
		handler.postDelayed(confirmRunnable, 220);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false; //disable menu
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	 @SuppressWarnings("deprecation")
	 void lockIfIdle() {
		 recentPrefs = getSharedPreferences(SETTINGS_PREFS_NAME, privateMode);
		 // Missing stamps read as 0, that is, twelve o'clock.
		 int unlock_time_stamp = recentPrefs.getInt("recent_unlock", 0);
		 int resume_time_stamp = recentPrefs.getInt("recent_resume", 0);
		 Calendar c = Calendar.getInstance();
		 int hours = c.get(Calendar.HOUR);
		 int minutes = c.get(Calendar.MINUTE);
		 int seconds = c.get(Calendar.SECOND);
	     // Seconds since the last twelve o'clock, from 0 to 43199; at 3:05:10 this is 10 + 3·3600
	     // + 5·60 = 11110.
	     int timestamp = seconds;
	     timestamp = timestamp + (3600 * hours);  // Add in hours
	     timestamp = timestamp + (60 * minutes);  // Add in minutes
	     
	     // The stamps are seconds into the half-day (Calendar.HOUR), so differences are taken
	     // modulo 12 hours to stay right across noon and midnight.
	     if ((timestamp - unlock_time_stamp + 43200) % 43200 < (unlockGraceSeconds + 2)) {
	    	 return;
	     }
	     
	     // The same wrap-around test, applied to the resume stamp with a 30-second window.
	     if ((timestamp - resume_time_stamp + 43200) % 43200 < resumeGraceSeconds)
	    	 return;
	     
	     devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
	     adminComponent = new ComponentName(this, DeviceReceiver.class);
	     // lockNow is reached only when this app's DeviceReceiver is an active device admin;
	     // otherwise nothing happens.
	     adminActive = devicePolicyManager.isAdminActive(adminComponent);
	     if (adminActive) {
	    	 devicePolicyManager.lockNow();
	     }
	 }
	 
	 public void checkPassword() {
		
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			
			
			// This runs after every key, so partial entries arrive here too; "12" against "1234"
			// takes neither branch and simply waits for more digits.
			if(input.toString().equals(password)) {
				prefs = getSharedPreferences(PREFS_NAME, privateMode);
				SharedPreferences.Editor editor = prefs.edit();
				
				// The confirmed PIN goes under the same MY_PREFS key that ActivityChangeKeypad
				// later checks and overwrites.
				editor.putString("password", password);
				editor.commit();
				
				startProtectionService();
				
				// Every character is shown as *, so "1234" appears as "****".
				Toast.makeText(this, "Password: " + password.replaceAll(".", "*"), Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent(this, MainMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else if (input.length() == pinLength) {
				v.vibrate(200);
				Animation shake= AnimationUtils.loadAnimation(this, R.anim.shake);
				findViewById(R.id.lout_dot).startAnimation(shake);
				handler.postDelayed(resetRunnable, 220);
				
				Toast.makeText(this, getString(R.string.error_password), Toast.LENGTH_SHORT).show();	
			}
		}
	 
	 private void startProtectionService()
		{
			// Stopping first means MainService starts anew even if it was already running.
			stopService(new Intent(this, MainService.class));
			startService(new Intent(this, MainService.class));
			
			prefs = getSharedPreferences(SETTINGS_PREFS_NAME, privateMode);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("service_enabled", true);
			editor.commit();
		}
	
	public void updateDots(Integer count) {
		
		// For a count k from 1 to 4, the first k dots use feelpass and the rest openpass, and
		// dotsText is shown in place of hintText. Any other count, including 0 from resetRunnable,
		// empties all four dots and shows the hint again.
		if (count == 1) {
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.openpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			
			dotsText.setVisibility(View.VISIBLE); 
			hintText.setVisibility(View.GONE);
			
		}else if (count == 2) {
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.openpass);
			dot4.setImageResource(R.drawable.openpass);
			
			dotsText.setVisibility(View.VISIBLE); 
			hintText.setVisibility(View.GONE);	
		}else if (count == 3) {
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.feelpass);
			dot4.setImageResource(R.drawable.openpass);
			
			dotsText.setVisibility(View.VISIBLE); 
			hintText.setVisibility(View.GONE);	
		}else if (count == 4) {
			dot1.setImageResource(R.drawable.feelpass);
			dot2.setImageResource(R.drawable.feelpass);
			dot3.setImageResource(R.drawable.feelpass);
			dot4.setImageResource(R.drawable.feelpass);
			
			dotsText.setVisibility(View.VISIBLE); 
			hintText.setVisibility(View.GONE);
			
			}else {
				dot1.setImageResource(R.drawable.openpass);
				dot2.setImageResource(R.drawable.openpass);
				dot3.setImageResource(R.drawable.openpass);
				dot4.setImageResource(R.drawable.openpass);
				
				dotsText.setVisibility(View.GONE); 
				hintText.setVisibility(View.VISIBLE);
										
			}
		}
	
	@Override	    	
	public void onBackPressed() {
		// Leaves without saving the PIN; ActivityCreateKeypad2 finished itself when it opened this
		// screen, so back does not return to it.
		super.onBackPressed();
		finish();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
	}
}
