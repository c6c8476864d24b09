/*
 * The constructor does all the work. It picks the key prefix from which, fills a form with the
 * saved or default values, shows only the fields that apply, and on OK checks every field before
 * writing. applySaved is the reader: it puts the saved values on the three text views, both after
 * a save and when the pattern lock builds its screen. The editor must belong to prefs, since
 * values are written through one and read back through the other.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrorio.pattern.star.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Edits one text of the unlock screen: 1 the clock, 2 the date, 3 the custom text. OK saves it
 * under the keys the picture editor reads and shows it at once; cancel changes nothing.
 */
public class TextSettingDialog {

	public TextSettingDialog(final Activity activity, final int which, final SharedPreferences prefs,
			final SharedPreferences.Editor editor, final TextView dateText, final TextView clockView,
			final TextView customText) {
		// Any which other than 1 or 2 is treated as the custom text.
		final String key = which == 1 ? "KEY_CLOCK_TEXT" : which == 2 ? "KEY_DATE_TEXT" : "KEY_CUSTOM_TEXT";
		final View form = activity.getLayoutInflater().inflate(R.layout.dialog_text_setting, null);
		final EditText size = (EditText) form.findViewById(R.id.setting_size);
		final EditText color = (EditText) form.findViewById(R.id.setting_color);
		final EditText dateFormat = (EditText) form.findViewById(R.id.setting_date_format);
		final EditText content = (EditText) form.findViewById(R.id.setting_content);
		final CheckBox visible = (CheckBox) form.findViewById(R.id.setting_visible);
		// These defaults match the ones applySaved uses, so an untouched form shows what the lock
		// shows.
		int defaultSize = which == 1 ? 35 : which == 2 ? 20 : 25;
		size.setText(String.valueOf(prefs.getInt(key + "_SIZE", defaultSize)));
		// Only RGB is shown: white (0xFFFFFFFF) becomes #FFFFFF, and a saved alpha is dropped from
		// the form.
		color.setText(String.format("#%06X", 0xFFFFFF & prefs.getInt(key + "_COLOR", Color.WHITE)));
		// Every field is filled for every kind. The visibility lines below hide the fields that
		// don't apply, and only those that apply are saved.
		dateFormat.setText(prefs.getString("KEY_DATE_FORMAT_TEXT", "EEE, yyyy MMM dd"));
		content.setText(prefs.getString("KEY_CUSTOM_TEXT_CONTENT", activity.getString(R.string.default_text)));
		visible.setChecked(prefs.getBoolean("KEY_CUSTOM_TEXT_VISIBLE", true));
		dateFormat.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
		content.setVisibility(which == 3 ? View.VISIBLE : View.GONE);
		visible.setVisibility(which == 3 ? View.VISIBLE : View.GONE);

		new AlertDialog.Builder(activity)
				.setView(form)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						try {
							// Each parse throws IllegalArgumentException on a value it rejects.
							int newSize = Integer.parseInt(size.getText().toString().trim());
							int newColor = Color.parseColor(color.getText().toString().trim());
							if (which == 2) {
								String pattern = dateFormat.getText().toString();
								// Built only to test the pattern; the object is discarded, and the
								// pattern string is what gets saved.
								new SimpleDateFormat(pattern);
								editor.putString("KEY_DATE_FORMAT_TEXT", pattern);
							}
							if (which == 3) {
								editor.putString("KEY_CUSTOM_TEXT_CONTENT", content.getText().toString());
								editor.putBoolean("KEY_CUSTOM_TEXT_VISIBLE", visible.isChecked());
							}
							// Every parse above runs before any put, so a rejected value leaves
							// nothing staged in the editor and nothing committed.
							editor.putInt(key + "_SIZE", newSize);
							editor.putInt(key + "_COLOR", newColor);
							editor.commit();
							// Refreshes the views at once from prefs, which the commit has just
							// updated.
							applySaved(activity, prefs, dateText, clockView, customText);
						} catch (IllegalArgumentException e) {
							// The dialog still closes, so the user must reopen it to try again.
							Toast.makeText(activity, R.string.invalid_text_setting, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.show();
	}

	/**
	 * Shows the saved clock, date and custom text settings, with the picture editor's defaults.
	 */
	public static void applySaved(Context context, SharedPreferences prefs, TextView dateText,
			TextView clockView, TextView customText) {
		// Only the clock's colour and size are set; its text is not touched here.
		clockView.setTextColor(prefs.getInt("KEY_CLOCK_TEXT_COLOR", Color.WHITE));
		clockView.setTextSize(prefs.getInt("KEY_CLOCK_TEXT_SIZE", 35));
		// The date is formatted once, at call time, so it does not change on its own afterwards.
		SimpleDateFormat format = new SimpleDateFormat(prefs.getString("KEY_DATE_FORMAT_TEXT", "EEE, yyyy MMM dd"));
		dateText.setText(format.format(Calendar.getInstance().getTime()));
		dateText.setTextColor(prefs.getInt("KEY_DATE_TEXT_COLOR", Color.WHITE));
		dateText.setTextSize(prefs.getInt("KEY_DATE_TEXT_SIZE", 20));
		customText.setText(prefs.getString("KEY_CUSTOM_TEXT_CONTENT", context.getString(R.string.default_text)));
		customText.setTextColor(prefs.getInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE));
		customText.setTextSize(prefs.getInt("KEY_CUSTOM_TEXT_SIZE", 25));
		// GONE means the hidden custom text takes no space in the layout.
		customText.setVisibility(prefs.getBoolean("KEY_CUSTOM_TEXT_VISIBLE", true) ? View.VISIBLE : View.GONE);
	}
}
