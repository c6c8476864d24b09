/*
 * Sets the first password from two text fields. On OK, when both entries are equal and non-empty,
 * it stores the value under "password" in MY_PREFS, turns on MainService through enableService and
 * opens MainMenuActivity with the "created_pwd" extra. Otherwise it shows a retry toast and leaves
 * the fields as typed.
 */
package com.elrorio.keypad;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.main.main.MainService;
import com.elrorio.pattern.star.R;

@SuppressWarnings("deprecation")
public class ActivityCreateKeypad extends Activity {
	
	EditText password;
	EditText passwordConfirm;
	Button okButton;
	private SharedPreferences prefs;
	 public static String PREFS_NAME = "MY_PREFS";
	 public static String SETTINGS_PREFS_NAME = "elrorio.preferences";
	 int prefsMode = Activity.MODE_PRIVATE;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pass);
        
        password = (EditText) findViewById(R.id.password);        
        passwordConfirm = (EditText) findViewById(R.id.passwordconfirm);
        
        okButton= (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				prefs = getSharedPreferences(PREFS_NAME, prefsMode);
				// The editor is opened on every click but committed only on success.
				SharedPreferences.Editor editor = prefs.edit();
				String password1 = password.getText().toString();
				String password2 = passwordConfirm.getText().toString();
				
				// Example: "abc" and "abc" saves the password; "abc" and "abd", or two empty
				// fields, only show the toast.
				if (password1.equals(password2) && !password1.equals("")) {
					
					editor.putString("password", password1);				
					editor.commit();
					
					enableService();
					
					
					Intent intent = new Intent(ActivityCreateKeypad.this, MainMenuActivity.class);
					intent.putExtra("created_pwd", "created_pwd");
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(ActivityCreateKeypad.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
	
	@Override
	public void onBackPressed() {
		// Back leads to the main menu without saving.
		finish();
		Intent intent = new Intent(this, MainMenuActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Restarts MainService and sets "service_enabled" to true both in elrorio.preferences and in
	 * the default shared preferences, so readers of either file see the service as enabled.
	 */
	private void enableService () {
		stopService(new Intent(this, MainService.class));
		startService(new Intent(this, MainService.class));
		
		prefs = getSharedPreferences(SETTINGS_PREFS_NAME, prefsMode);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("service_enabled", true);
		editor.commit();
		
		SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor2.putBoolean("service_enabled", true);
		editor2.commit();
	}
}
