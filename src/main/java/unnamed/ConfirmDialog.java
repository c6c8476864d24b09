/*
 * Builds and shows an AlertDialog in one call. The instance keeps nothing, so one can serve any
 * number of questions.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks a question with two answers: OK runs okAction, cancel runs cancelAction.
 */
public class ConfirmDialog {

	public void show(Activity activity, String title, String message, String cancelLabel, String okLabel,
			final Runnable okAction, final Runnable cancelAction) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both actions must be non-null, since each is run directly. Either button
						// closes the dialog, and dismissing it with back runs neither action.
						cancelAction.run();
					}
				})
				.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						okAction.run();
					}
				})
				.show();
	}
}
