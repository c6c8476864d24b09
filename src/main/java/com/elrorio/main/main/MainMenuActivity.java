/*
 * Runs the main settings screen of the lock app. It reads two private preference files, keeps the
 * lock switch in line with whether a pattern or keypad password is saved, and starts or stops
 * MainService after writing service_enabled to the settings file that the service reads. The other
 * buttons open the password, button-image and wallpaper screens, and most of them close this menu.
 * Launch extras add or remove a home-screen shortcut, and a crop flow stores a device image path
 * for the background.
 */
package com.elrorio.main.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.elrorio.pattern.ChangeButtonImageActivity;
import com.elrorio.pattern.LockOldPasswordActivity;
import com.elrorio.pattern.LockScreenEditActivity;
import com.elrorio.pattern.star.R;
import com.elrorio.wallpaper.Wallpaper;
import com.elrorio.widget.Point;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import unnamed.ExitPrompt;
import unnamed.AppStorage;
import unnamed.PatternPrefs;
import unnamed.ObjectPrefs;
import unnamed.SavedPattern;
import unnamed.LockManager;

public class MainMenuActivity extends Activity {
    public static String prefsName = "MY_PREFS";
    public static String settingsPrefsName = "elrorio.preferences";
    public static int prefsMode = Activity.MODE_PRIVATE;
    /**
     * Folder under AppStorage.rootPath where the cropped gallery image is written as gallery.png.
     */
    public static String wallpaperDirName = "samplepattern_lovewallaper";
    /**
     * Settings file shared with MainService through the same name, holding service_enabled and
     * incomming_state.
     */
    private SharedPreferences servicePrefs;
    /**
     * Holds the keypad password and the background image keys.
     */
    private SharedPreferences appPrefs;
    CheckedTextView lockScreenToggle;
    Button passwordButton;
    Button photoButton;
    Button backgroundButton;
    /**
     * In-memory copy of service_enabled. The click handler flips it only after the preference and
     * the service have been updated.
     */
    Boolean serviceEnabled;
    String shortcutExtra;
    String disablePolicyExtra;
    Context context;
    Toast toast;
    boolean exitPending = false;
    LockManager lockManager;
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_4_button);
        context = this;
        appPrefs = context.getSharedPreferences(prefsName, prefsMode);
        servicePrefs = context.getSharedPreferences(settingsPrefsName, prefsMode);
        lockScreenToggle = (CheckedTextView) findViewById(R.id.btn_lockscreen);
        passwordButton = (Button) findViewById(R.id.btn_password);
        photoButton = (Button) findViewById(R.id.btn_photo);
        backgroundButton = (Button) findViewById(R.id.btn_background);
        // A missing key reads as false, so on first launch the switch starts off.
        serviceEnabled = servicePrefs.getBoolean("service_enabled", false);

        //Check the state of the switch: a saved pattern or keypad password counts as a saved lock
        if (lockSaved()) {
            if (serviceEnabled) {
                lockScreenToggle.setChecked(true);
                startLockService();
            } else {
                lockScreenToggle.setChecked(false);
            }
        } else {
            // With no saved lock, the service is stopped and the flag is cleared even if it was
            // stored as true, so the switch can never show on without a lock behind it.
            stopLockService();
            serviceEnabled = false;

            lockScreenToggle.setChecked(false);


        }

        // incomming_state is reset to false on every creation. MainService's receiver ignores
        // screen events while this flag is true.
        SharedPreferences.Editor editor = servicePrefs.edit();
        editor.putBoolean("incomming_state", false);
        editor.commit();

        //--------------------------------btn lockscreen-------------------------------
        lockScreenToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the lock on needs a saved pattern or keypad password. Without either the
                // user is sent to create a pattern and this menu closes, so the switch stays off.
                if (!serviceEnabled) {
                    if (lockSaved()) {
                        startLockService();
                        SharedPreferences.Editor editor = servicePrefs.edit();
                        editor.putBoolean("service_enabled", true);
                        editor.commit();
                        lockScreenToggle.setChecked(true);
                        //Toggle the service state
                        serviceEnabled = !serviceEnabled;

                    } else {
                        Intent intent = new Intent(context, LockScreenEditActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    SharedPreferences.Editor editor = servicePrefs.edit();
                    editor.putBoolean("service_enabled", false);
                    editor.commit();

                    stopLockService();

                    lockScreenToggle.setChecked(false);
                    //Toggle the service state
                    serviceEnabled = !serviceEnabled;
                }
            }
        });
        //-------------------------------------btn Password----------------------------------------
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the pattern is checked here, not the keypad password. A stored pattern
                // opens LockOldPasswordActivity, and anything else opens LockScreenEditActivity.
                if (loadPattern(getApplicationContext()) != null) {
                    Intent intent = new Intent(context, LockOldPasswordActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(context, LockScreenEditActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

        });
        //-------------------------------btn background-----------------------------------------------
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons this one does not finish, so going back from Wallpaper
                // returns to this menu.
                Intent intent = new Intent(context, Wallpaper.class);
                startActivity(intent);
            }

        });
        //--------------------------------btn picture password--------------------------------------
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainMenuActivity.this, ChangeButtonImageActivity.class);
                startActivity(intent);
                finish();
            }

        });
        Intent intent = getIntent();

        // The key is matched exactly as spelled, so any sender must use "created_shorcut".
        shortcutExtra = intent.getStringExtra("created_shorcut");
        if (shortcutExtra != null) {

            createShortcut();
        }


        disablePolicyExtra = intent.getStringExtra("disable_policy");


        if (disablePolicyExtra != null) {
            removeShortcut();
            toast = Toast.makeText(this, context.getString(R.string.disableAdmin_sucess), Toast.LENGTH_SHORT);
            toast.show();
        }


    }

    void refresh() {
        lockManager.update();

    }

    /**
     * Sends the legacy launcher install broadcast for a shortcut named "Screen Off" with the
     * lockscreen_128 icon. Its target is HomeActivity with ACTION_MAIN and a turn_off extra.
     */
    public void createShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), HomeActivity.class);
        shortcutIntent.putExtra("turn_off", "turn_off");
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Screen Off");
        // The duplicate extra set to true lets the launcher add another copy even when one with
        // this name already exists.
        addIntent.putExtra("duplicate", true);

        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.lockscreen_128);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * Repeats the name and target intent of createShortcut so the uninstall broadcast describes
     * the same shortcut. A change to one must be made in the other.
     */
    public void removeShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), HomeActivity.class);
        shortcutIntent.putExtra("turn_off", "turn_off");
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Screen Off");
        addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is a two-step flow. A request-code 1 result that carries a URI is passed to
        // cropImage, which starts UCrop with request code 10. The code 10 result then carries the
        // cropped file.
        if (requestCode == 1 && data != null && data.getData() != null && resultCode == RESULT_OK) {
            cropImage(data.getData(), requestCode);
        }
        if (requestCode == 10 && data != null && resultCode == RESULT_OK) {
            Uri imageUri = UCrop.getOutput(data);
            String path = imageUri.getPath();

            appPrefs = getSharedPreferences(prefsName, prefsMode);
            SharedPreferences.Editor editor = appPrefs.edit();

            // imagebackground is cleared so that the stored file path in deviceimagebackground is
            // the background that applies.
            editor.putString("imagebackground", "");
            editor.putString("deviceimagebackground", path);
            editor.commit();
            Toast.makeText(this, getString(R.string.set_wallpaper), Toast.LENGTH_SHORT).show();

        }
    }

    private void cropImage(Uri source, int requestCode) {
        // On a 1080×1920 display this sets the crop aspect to 1080:1920 and caps the output at
        // 1080×1920 pixels. The result goes to rootPath/samplepattern_lovewallaper/gallery.png and
        // overwrites the previous crop. mkdirs makes sure the folder exists, and its result is
        // ignored when the folder is already there.
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        final int w = display.getWidth();
        final int h = display.getHeight();
        File f = new File(AppStorage.rootPath + "/" + wallpaperDirName);
        f.mkdirs();
        UCrop.of(source, Uri.fromFile(new File(AppStorage.rootPath + "/" + wallpaperDirName + "/gallery.png")))
                .withAspectRatio(w, h)
                .withMaxResultSize(w, h)
                .start(this, 10);
    }

    /**
     * The false flag is written before the service is stopped, so any later creation of
     * MainService sees the lock as off.
     */
    private void stopLockService() {
        servicePrefs = getSharedPreferences(settingsPrefsName, prefsMode);
        SharedPreferences.Editor editor = servicePrefs.edit();
        editor.putBoolean("service_enabled", false);
        editor.commit();
        stopService(new Intent(MainMenuActivity.this, MainService.class));
    }

    /**
     * The flag must be committed before startService, because MainService.onCreate reads
     * service_enabled to decide whether to register its screen receiver.
     */
    private void startLockService() {
        servicePrefs = getSharedPreferences(settingsPrefsName, prefsMode);
        SharedPreferences.Editor editor = servicePrefs.edit();
        editor.putBoolean("service_enabled", true);
        editor.commit();
        startService(new Intent(MainMenuActivity.this, MainService.class));
    }

    @Override
    public void onBackPressed() {
        // when the exit prompt was shown, the activity finishes on the next resume
        if (!ExitPrompt.show(context)) {
            finish();
        } else {
            exitPending = true;
        }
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
        Log.d("onResume", "main onResume");

        super.onResume();

        // Set by onBackPressed when the exit prompt was shown, so the menu closes as soon as it
        // comes back to the front.
        if (exitPending) {
            finish();
        }
    }

    /** A saved pattern or keypad password counts as a saved lock. */
    private boolean lockSaved() {
        // A stored password equal to the empty default counts as no password.
        return loadPattern(getApplicationContext()) != null || !appPrefs.getString("password", "").equals("");
    }

    /**
     * Reads the SavedPattern object stored under PatternPrefs.patternKey. It returns null when
     * none is stored and otherwise returns its point list.
     */
    private List<Point> loadPattern(Context context) {
        SavedPattern patternData = ObjectPrefs.getInstance(context, PatternPrefs.prefsName, Context.MODE_PRIVATE).getObject(PatternPrefs.patternKey, SavedPattern.class);
        return (patternData == null) ? null : patternData.getPoints();
    }
}
