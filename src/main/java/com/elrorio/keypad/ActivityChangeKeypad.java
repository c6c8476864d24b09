/*
 * Replaces the password stored under "password" in MY_PREFS. On OK it reads the stored value,
 * which is an empty string when none exists, and requires the old-password field to equal it. It
 * then requires the new and confirm fields to match and be non-empty before saving and closing.
 * Every failure shows the same retry toast.
 */
package com.elrorio.keypad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrorio.pattern.star.R;

public class ActivityChangeKeypad extends Activity {
	
	EditText oldPassword;
	EditText newPassword;
	EditText confirmPassword;
	Button okButton;
	private SharedPreferences prefs;
	 public static String PREFS_NAME = "MY_PREFS";
	 int prefsMode = Activity.MODE_PRIVATE;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        
        oldPassword = (EditText) findViewById(R.id.passwordold);        
        newPassword = (EditText) findViewById(R.id.passwordnew);        
        confirmPassword = (EditText) findViewById(R.id.passwordnewconfirm);
        
        okButton= (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				prefs = getSharedPreferences(PREFS_NAME, prefsMode);
				String password = prefs.getString("password", ""); 
				String oldPasswordText = oldPassword.getText().toString();
				String confirm = confirmPassword.getText().toString();
				String newPasswordText = newPassword.getText().toString();	
				
				// A wrong old password only shows the toast; the typed fields are left as they
				// are.
				if (!password.equals(oldPasswordText)) {
					Toast.makeText(ActivityChangeKeypad.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
				}
				else if (newPasswordText.equals(confirm) && password.equals(oldPasswordText) && !newPasswordText.matches("")) {
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("password", newPasswordText);				
					editor.commit();
					
					finish();
					
				} else {
					// Reached when the new entries differ or are empty; all three fields are
					// cleared for a fresh attempt.
					Toast.makeText(ActivityChangeKeypad.this, getString(R.string.password_try_again), Toast.LENGTH_SHORT).show();
					oldPassword.setText("");
					newPassword.setText("");
					confirmPassword.setText("");
				}
			}
		});
    }
	
	@Override
	public void onBackPressed() {
		// Closes without saving.
		finish();		
		super.onBackPressed();
	}
}
