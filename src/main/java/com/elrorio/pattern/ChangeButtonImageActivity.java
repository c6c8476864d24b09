/*
 * Lets the user pick, crop and save a picture for each of ten numbered unlock buttons, shown over
 * a lock-screen preview with a wallpaper, date, clock and custom text. onCreate restores the ten
 * slot paths from one colon-joined preference string, applies any crop result passed in the
 * launching intent, and wires up the slot, shape, text and reset controls. Tapping a slot opens an
 * image chooser; its result starts a square uCrop, and the crop result is written into the
 * matching slot, saved back to preferences and redrawn. The ten slot fields, the shared editor and
 * the preference string must stay in step, so every change rebuilds and commits the whole list.
 */
package com.elrorio.pattern;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.pattern.star.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.BitmapLoader;
import unnamed.ConfirmDialog;
import unnamed.TextSettingDialog;

/**
 * Preview screen for choosing unlock button images. It holds the ten slot paths in fields and
 * mirrors them into the "list_image_btns" preference after every change.
 */
public class ChangeButtonImageActivity extends Activity{

    private int defaultSlots = 4;

    /**
     * Shape-masked previews for the ten slots; refreshSlotImages fills them from the slot paths.
     */
    private PorterShapeImageView oneImage, twoImage, threeImage, fourImage, fiveImage,
            sixImage, sevenImage, eightImage, nineImage, zeroImage;

    /**
     * Private mode keeps the settings file to this app; both onCreate and the reset action open
     * the same file name from MainMenuActivity.
     */
    int prefsMode = MODE_PRIVATE;
    /**
     * One preference handle and one editor are shared by onCreate, loadCropResult and
     * setSlotImage. The reset action replaces both with fresh ones before writing.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    //image button listener
    RelativeLayout oneBtnLayout, twoBtnLayout, threeBtnLayout, fourBtnLayout, fiveBtnLayout,
            sixBtnLayout, sevenBtnLayout, eightBtnLayout, nineBtnLayout, zeroBtnLayout;

    // text and clock
    TextView dateText, customText;
    DigitalClock clockView;

    /**
     * Slot paths in order one to nine then zero, joined with ':'. "None" marks a slot with no
     * chosen image, and refreshSlotImages leaves that slot's layout image as it is.
     */
    String imageButtonList;

    //Save unlock image ButtonList

    String slotOne = "None", slotTwo = "None", slotThree = "None", slotFour = "None", slotFive = "None",
            slotSix = "None", slotSeven = "None", slotEight = "None", slotNine = "None", slotZero = "None";

    //unlock button shape
    Button roundButton, heartButton, starButton, hexButton;

    /**
     * Key buffer and count that resetTask clears together, so the two never disagree after a
     * reset.
     */
    private StringBuilder inputBuffer;
    private int inputCount = 0;
    private ActivityManager manager;

    /**
     * Empties the buffer in place and zeroes the count. inputBuffer must already be built in
     * onCreate before this runs.
     */
    private final Runnable resetTask = new Runnable() {
        public void run() {
            inputBuffer.setLength(0);
            inputCount = 0;
        }
    };

    /**
     * On create method of change button image activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen in a fixed order: find views, open preferences, load the wallpaper and
        // text styles, restore slots, apply any crop passed in, then attach listeners.
        // loadCropResult needs the editor created below, and it must run after the slots are
        // parsed, or the stored list would overwrite the new crop.
        Log.d("DEVTAG", "VAO unlock pass code");
        super.onCreate(savedInstanceState);


        manager = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));

        setContentView(R.layout.activity_change_button_image);

        //set title
        getActionBar().setTitle(getString(R.string.change_button_image_head));

        //other button view
        roundButton = (Button) findViewById(R.id.round_btn);
        heartButton = (Button) findViewById(R.id.heart_btn);
        starButton = (Button) findViewById(R.id.star_btn);
        hexButton = (Button) findViewById(R.id.hex_btn);

        //zero image slot
        zeroImage = (PorterShapeImageView) findViewById(R.id.zero_image);

        // Asks for confirmation before restoring the default slot and text settings. See
        // createResetAction.
        Button makeDefaultBtn = (Button) findViewById(R.id.make_default);
        makeDefaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMakeDefaultDialog();
            }
        });

        //nine-six image slot
        nineImage = (PorterShapeImageView) findViewById(R.id.nine_image);
        eightImage = (PorterShapeImageView) findViewById(R.id.eight_image);
        sevenImage = (PorterShapeImageView) findViewById(R.id.seven_image);
        sixImage = (PorterShapeImageView) findViewById(R.id.six_image);

        //five-one image slot
        fiveImage = (PorterShapeImageView) findViewById(R.id.five_image);
        fourImage = (PorterShapeImageView) findViewById(R.id.four_image);
        threeImage = (PorterShapeImageView) findViewById(R.id.three_image);
        twoImage = (PorterShapeImageView) findViewById(R.id.two_image);
        oneImage = (PorterShapeImageView) findViewById(R.id.one_image);

        //create Shared preferences
        prefs = getSharedPreferences(MainMenuActivity.prefsName, prefsMode);
        // This editor is used by loadCropResult and setSlotImage for every slot save.
        editor = prefs.edit();

        //load background image
        ImageView bgr = (ImageView) findViewById(R.id.img_unlock);

        // Wallpaper choice, in priority order: a named asset under wallpaper/, then a device file
        // path, then the bundled a1.jpg. Each is decoded at the display's width and height.
        String backgroundWallpaper = prefs.getString("imagebackground", "");
        String deviceBackgroundWallpaper = prefs.getString("deviceimagebackground", "");
        // Frees a bitmap left over from an earlier onCreate on this instance before decoding a new
        // one. On a first creation the field is still null, so this is skipped.
        if (background != null){
            background.recycle();
            background = null;
        }

        // Both keys empty means nothing was chosen, so the bundled asset is used.
        if (backgroundWallpaper.equals("")){
            if (deviceBackgroundWallpaper.equals("")){
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                background = BitmapLoader.loadAssetBitmap(this,  "wallpaper/a1.jpg", width, height);
            }else{
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                try {
                    // A missing or unreadable device file throws here, and the catch falls back to
                    // the same bundled asset.
                    background = BitmapLoader.loadUriBitmap(this, Uri.fromFile(new File(deviceBackgroundWallpaper)), width, height);
                }catch (Exception e){
                    background = BitmapLoader.loadAssetBitmap(this,  "wallpaper/a1.jpg", width, height);
                }
            }
        }else{
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            background = BitmapLoader.loadAssetBitmap(this,  "wallpaper/" + backgroundWallpaper, width, height);
        }
        // If the loader returns null, the layout's own image stays in place.
        if(background != null){
            bgr.setImageBitmap(background);
        }

        // DigitalClock
        dateText = (TextView) findViewById(R.id.datetime);
        clockView = (DigitalClock) findViewById(R.id.digitalClock);
        customText = (TextView) findViewById(R.id.custom_text);

        //custom text content
        customText.setText(prefs.getString("KEY_CUSTOM_TEXT_CONTENT", getString(R.string.default_text)));
        customText.setTextSize(prefs.getInt("KEY_CUSTOM_TEXT_SIZE", 25));
        customText.setTextColor(prefs.getInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE));

        // The date text is formatted once from the stored pattern, default "EEE, yyyy MMM dd". It
        // is not refreshed while the screen stays open.
        Calendar calendar = Calendar.getInstance();
        String datePattern = prefs.getString("KEY_DATE_FORMAT_TEXT", "EEE, yyyy MMM dd");
        SimpleDateFormat format = new SimpleDateFormat(datePattern);
        String datetime = format.format(calendar.getTime());
        dateText.setText(datetime);

        dateText.setTextColor(prefs.getInt("KEY_DATE_TEXT_COLOR", Color.WHITE));
        dateText.setTextSize(prefs.getInt("KEY_DATE_TEXT_SIZE", 20));

        clockView.setTextColor(prefs.getInt("KEY_CLOCK_TEXT_COLOR", Color.WHITE));
        clockView.setTextSize(prefs.getInt("KEY_CLOCK_TEXT_SIZE", 35));

        final Activity activity = this;
        // The three text listeners capture this editor. They pass it to TextSettingDialog along
        // with all three views, so the dialog can restyle them and save the change.
        final SharedPreferences.Editor finalEditor = editor;

        //set on click listener for date

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each text view opens the same dialog with its own mode number: 2 for the date, 1
                // for the clock, 3 for the custom text.
                new TextSettingDialog(activity, 2, prefs, finalEditor, dateText, clockView, customText);
            }
        });

        clockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TextSettingDialog(activity, 1, prefs, finalEditor, dateText, clockView, customText);
            }
        });

        // A saved false hides the custom text entirely with GONE; it can be shown again through
        // the reset action.
        if (prefs.getBoolean("KEY_CUSTOM_TEXT_VISIBLE", true)){
            customText.setVisibility(View.VISIBLE);
        }else{
            customText.setVisibility(View.GONE);
        }

        customText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TextSettingDialog(activity, 3, prefs, finalEditor, dateText, clockView, customText);
            }
        });

        //load slot
        imageButtonList = prefs.getString("list_image_btns", "");
        Log.d("devtag01", "list_image_bts: " + imageButtonList);
        // With no saved list, the list is built from the ten "None" defaults, giving
        // "None:None:…:None" with ten fields.
        if (imageButtonList.equals("")){
            imageButtonList = slotOne + ":" + slotTwo + ":" + slotThree + ":" +
                    slotFour + ":" + slotFive + ":" + slotSix + ":" + slotSeven + ":" +
                    slotEight + ":" + slotNine + ":" + slotZero;

        }
        String[] lstImgButton = imageButtonList.split(":");

        // Slots are only taken from the list when it splits into at least ten fields. A shorter
        // value leaves every slot at "None".
        if (lstImgButton.length > 9){
            slotOne = lstImgButton[0];
            slotTwo = lstImgButton[1];
            slotThree = lstImgButton[2];
            slotFour = lstImgButton[3];
            slotFive = lstImgButton[4];
            slotSix = lstImgButton[5];
            slotSeven = lstImgButton[6];
            slotEight = lstImgButton[7];
            slotNine = lstImgButton[8];
            slotZero = lstImgButton[9];

        }

        //get and process crop result
        loadCropResult();
        // Draws the slots after loadCropResult so that a crop passed in the intent appears
        // immediately.
        refreshSlotImages();

        //get default shape
        int shapeCode = prefs.getInt("KEY_SHAPE_TYPE", 1);
        // Shape codes used here are 1 round, 3 heart, 4 star and 5 hex. The default is 1.
        applyShape(shapeCode);

        roundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each shape button commits its code before updating the selection, so the choice
                // survives a restart.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("KEY_SHAPE_TYPE", 1);
                editor.commit();
                applyShape(1);
            }
        });

        heartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("KEY_SHAPE_TYPE", 3);
                editor.commit();
                applyShape(3);
            }
        });

        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("KEY_SHAPE_TYPE", 4);
                editor.commit();
                applyShape(4);

            }
        });

        hexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("KEY_SHAPE_TYPE", 5);
                editor.commit();
                applyShape(5);

            }
        });

        // Created before any slot listener is attached, so resetTask always finds a buffer.
        inputBuffer = new StringBuilder();

        //Image button slot One
        oneBtnLayout = (RelativeLayout) findViewById(R.id.one_btn);
        // Every slot opens the system image chooser, using the slot's digit as the request code.
        // onActivityResult turns that code into a crop for the same slot.
        oneBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT, "some data");
                // Slot one uses request code 1. Its crop later returns as 11 and is stored in
                // slotOne.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
            }
        });

        //Image button slot TWO
        twoBtnLayout = (RelativeLayout) findViewById(R.id.two_btn);
        twoBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT, "some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
            }
        });

        //Image button slot THREE
        threeBtnLayout = (RelativeLayout) findViewById(R.id.three_btn);
        threeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT, "some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 3);

            }
        });

        //Image button slot FOUR
        fourBtnLayout = (RelativeLayout) findViewById(R.id.four_btn);
        fourBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT, "some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 4);

            }
        });

        //Image button slot FIVE
        fiveBtnLayout = (RelativeLayout) findViewById(R.id.five_btn);
        fiveBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT, "some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 5);

            }
        });

        //Image button slot SIX
        sixBtnLayout = (RelativeLayout) findViewById(R.id.six_btn);
        sixBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT, "some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 6);

            }
        });

        //Image button slot SEVEN
        sevenBtnLayout = (RelativeLayout) findViewById(R.id.seven_btn);
        sevenBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT, "some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 7);

            }
        });

        //Image button slot EIGHT
        eightBtnLayout = (RelativeLayout) findViewById(R.id.eight_btn);
        eightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT, "some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 8);

            }
        });

        //Image button slot NINE
        nineBtnLayout = (RelativeLayout) findViewById(R.id.nine_btn);
        nineBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT, "some data");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 9);

            }
        });

        //Image button slot ZERO
        zeroBtnLayout = (RelativeLayout) findViewById(R.id.zero_btn);
        zeroBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra(Intent.EXTRA_TEXT, "some data");
                // Slot zero uses request code 0. Its crop returns as 10, and 10 - 10 = 0 selects
                // slotZero in setSlotImage.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);

            }
        });


    }

    /**
     * Decoded wallpaper shown behind the preview; onCreate recycles any previous one before
     * replacing it.
     */
    Bitmap background = null;

    /**
     * Codes other than 1, 3, 4 and 5 leave every shape button unselected.
     */
    private void applyShape(int type){
        // The slots' mask comes from the layout, so the chosen shape shows as the selected button.
        roundButton.setSelected(type == 1);
        heartButton.setSelected(type == 3);
        starButton.setSelected(type == 4);
        hexButton.setSelected(type == 5);
    }

    /**
     * The reset runs only on OK; cancel runs the empty action from createCancelAction.
     */
    public void showMakeDefaultDialog() {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.show(this, getResources().getString(R.string.make_default_header),
                getResources().getString(R.string.make_default_content),
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok),
                createResetAction(),
                createCancelAction());
    }

    /**
     * Restores slot and text settings to the same defaults onCreate falls back to. Shape, date
     * pattern and wallpaper keys are left as they are.
     */
    public Runnable createResetAction() {
        return new Runnable() {
            public void run() {

                // Reopens the preference file and starts a new editor, so the writes below do not
                // depend on the fields set in onCreate.
                prefs = getSharedPreferences(MainMenuActivity.prefsName, prefsMode);
                editor = prefs.edit();

                //reset image button
                editor.putString("list_image_btns", "");

                editor.putString("KEY_CUSTOM_TEXT_CONTENT", getString(R.string.default_text));
                editor.putInt("KEY_CUSTOM_TEXT_COLOR", Color.WHITE);
                editor.putInt("KEY_CUSTOM_TEXT_SIZE", 25);
                editor.putInt("KEY_CLOCK_TEXT_COLOR", Color.WHITE);
                editor.putInt("KEY_DATE_TEXT_COLOR", Color.WHITE);
                editor.putInt("KEY_CLOCK_TEXT_SIZE", 35);
                editor.putInt("KEY_DATE_TEXT_SIZE", 20);

                editor.putBoolean("KEY_CUSTOM_TEXT_VISIBLE", true);

                // The commit must finish before the screen is recreated, because the new instance
                // reads the defaults back from preferences in its onCreate.
                editor.commit();
                // reopen this screen with the reset values
                Intent homeIntent = new Intent(getBaseContext(), ChangeButtonImageActivity.class);
                startActivity(homeIntent);
                finish();

            }
        };

    }

    /**
     * Cancel action for the confirm dialog; it does nothing beyond closing the dialog.
     */
    public Runnable createCancelAction() {
        return new Runnable() {
            public void run() {

            }
        };

    }

    /**
     * For each slot holding a path, the image is decoded from that file if it exists; otherwise
     * the slot's numbered logo drawable is shown. Slots still "None" keep the layout's image.
     */
    private void  refreshSlotImages(){
        // The "None" test comes first, and a file that has since been deleted falls back to the
        // logo rather than showing nothing.
        if (!slotOne.equals("None") && slotOne != null){
            File imgFile = new File(slotOne);
            if(imgFile.exists()){
                oneImage.setImageDrawable(BitmapDrawable.createFromPath(slotOne));
            }else{
                oneImage.setImageResource(R.drawable.logo_1);
            }
        }

        if (!slotTwo.equals("None") && slotTwo != null){
            File imgFile = new File(slotTwo);
            if(imgFile.exists()){
                twoImage.setImageDrawable(BitmapDrawable.createFromPath(slotTwo));
            }else{
                twoImage.setImageResource(R.drawable.logo_2);
            }
        }

        if (!slotThree.equals("None") && slotThree != null){
            File imgFile = new File(slotThree);
            if(imgFile.exists()){
                threeImage.setImageDrawable(BitmapDrawable.createFromPath(slotThree));
            }else{
                threeImage.setImageResource(R.drawable.logo_3);
            }
        }

        if (!slotFour.equals("None") && slotFour != null){
            File imgFile = new File(slotFour);
            if(imgFile.exists()){
                fourImage.setImageDrawable(BitmapDrawable.createFromPath(slotFour));
            }else{
                fourImage.setImageResource(R.drawable.logo_4);
            }
        }

        if (!slotFive.equals("None") && slotFive != null){
            File imgFile = new File(slotFive);
            if(imgFile.exists()){
                fiveImage.setImageDrawable(BitmapDrawable.createFromPath(slotFive));
            }else{
                fiveImage.setImageResource(R.drawable.logo_5);
            }
        }

        if (!slotSix.equals("None") && slotSix != null){
            File imgFile = new File(slotSix);
            if(imgFile.exists()){
                sixImage.setImageDrawable(BitmapDrawable.createFromPath(slotSix));
            }else{
                sixImage.setImageResource(R.drawable.logo_6);
            }
        }

        if (!slotSeven.equals("None") && slotSeven != null){
            File imgFile = new File(slotSeven);
            if(imgFile.exists()){
                sevenImage.setImageDrawable(BitmapDrawable.createFromPath(slotSeven));
            }else{
                sevenImage.setImageResource(R.drawable.logo_7);
            }
        }

        if (!slotEight.equals("None") && slotEight != null){
            File imgFile = new File(slotEight);
            if(imgFile.exists()){
                eightImage.setImageDrawable(BitmapDrawable.createFromPath(slotEight));
            }else{
                eightImage.setImageResource(R.drawable.logo_8);
            }
        }

        if (!slotNine.equals("None") && slotNine != null){
            File imgFile = new File(slotNine);
            if(imgFile.exists()){
                nineImage.setImageDrawable(BitmapDrawable.createFromPath(slotNine));
            }else{
                nineImage.setImageResource(R.drawable.logo_9);
            }
        }

        if (!slotZero.equals("None") && slotZero != null){
            File imgFile = new File(slotZero);
            if(imgFile.exists()){
                zeroImage.setImageDrawable(BitmapDrawable.createFromPath(slotZero));
            }else{
                // Slot zero falls back to the logo_1 drawable, the same one slot one uses.
                zeroImage.setImageResource(R.drawable.logo_1);
            }
        }
    }

    /**
     * Applies a crop handed over through the launching intent, then saves the full list. It runs
     * on every onCreate, so the list is rewritten even when no crop is present.
     */
    private void loadCropResult(){
        //get crop result
        Intent intent = getIntent();
        // Without the extra, the index is 99. That fails the check below, and no slot changes.
        int index = intent.getIntExtra("number_btn_crop", 99);
        String cropPath = intent.getStringExtra("img_direction_after_crop");

        // Only indexes 0 to 9 match a case. Any other value under 11, such as 10 or a negative
        // number, falls to the empty default.
        if (cropPath != null && index < 11){
            switch (index){
                case 1:
                    slotOne = cropPath;
                    break;
                case 2:
                    slotTwo = cropPath;
                    break;
                case 3:
                    slotThree = cropPath;
                    break;
                case 4:
                    slotFour = cropPath;
                    break;
                case 5:
                    slotFive = cropPath;
                    break;
                case 6:
                    slotSix = cropPath;
                    break;
                case 7:
                    slotSeven = cropPath;
                    break;
                case 8:
                    slotEight = cropPath;
                    break;
                case 9:
                    slotNine = cropPath;
                    break;
                case 0:
                    slotZero = cropPath;
                    break;
                default:
            }
        }

        // Rebuilds the list from all ten fields in slot order, so the stored string always mirrors
        // the current fields.
        imageButtonList = slotOne + ":" + slotTwo + ":" + slotThree + ":" +
                slotFour + ":" + slotFive + ":" + slotSix + ":" + slotSeven + ":" +
                slotEight + ":" + slotNine + ":" + slotZero;

        // A synchronous commit, so the list is on disk before the slots are drawn.
        editor.putString("list_image_btns", imageButtonList);
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ucrop", "onActivityResult");
        // request codes below 10 come from the picture chooser, 10 and above from the crop screen
        if (data != null && data.getData() != null) {
            if (resultCode == RESULT_OK && requestCode < 10) {
                Log.d("ucrop", "resultUriL: start crop");
                final Uri resultUri = data.getData();
                if (data.getData() != null){
                    startCrop(resultUri, requestCode);
                }

            }
        }
        // For a crop result, the request code minus 10 gives the slot: request 17 writes
        // slotSeven. A successful chooser result never reaches this branch, because its code is
        // below 10.
        if(resultCode == RESULT_OK && requestCode >= 10){
            setSlotImage(requestCode - 10, UCrop.getOutput(data).getPath());

        }else if(resultCode == UCrop.RESULT_ERROR){
            Throwable cropError = UCrop.getError(data);
            Toast.makeText(this, String.valueOf(cropError), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores a cropped file path in one slot, saves the whole list and redraws every slot. Indexes
     * 0 to 9 map to slots zero to nine.
     */
    private void setSlotImage(int index, String cropPath){
        if(cropPath != null && index < 11) {
            switch (index) {

                case 1:
                    slotOne = cropPath;
                    break;
                case 2:
                    slotTwo = cropPath;
                    break;
                case 3:
                    slotThree = cropPath;
                    break;
                case 4:
                    slotFour = cropPath;
                    break;
                case 5:
                    slotFive = cropPath;
                    break;
                case 6:
                    slotSix = cropPath;
                    break;
                case 7:
                    slotSeven = cropPath;
                    break;
                case 8:
                    slotEight = cropPath;
                    break;
                case 9:
                    slotNine = cropPath;
                    break;
                case 0:
                    slotZero = cropPath;
                    break;
                default:
            }
        }

        // The list is rebuilt from all ten fields, keeping the order one to nine, then zero, that
        // onCreate expects when it splits it.
        imageButtonList = slotOne + ":" + slotTwo + ":" + slotThree + ":" +
                slotFour + ":" + slotFive + ":" + slotSix + ":" + slotSeven + ":" +
                slotEight + ":" + slotNine + ":" + slotZero;

        editor.putString("list_image_btns", imageButtonList);
        editor.commit();

        // The redraw happens after the commit, so the screen and the stored list match.
        refreshSlotImages();
    }

    /**
     * Crops the chosen picture into a square file on external storage, then returns to
     * onActivityResult with request code slot + 10.
     */
    private void startCrop(Uri uri, int slot) {
        // Creates the output folder, including any missing parent folders, before uCrop writes
        // into it.
        new File(Environment.getExternalStorageDirectory() + "/samplesoft_love").mkdirs();
        // One file name per slot, so cropping a slot again overwrites its earlier image, for
        // example lockscreen_4.png for slot four.
        String destinationFileName = "lockscreen_" + slot + ".png";

        // A 1:1 aspect ratio and a 100 by 100 size limit give every button image the same small
        // square size.
        UCrop.of(uri, Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                + "/samplesoft_love/" + destinationFileName)))
                .withAspectRatio(1, 1)
                .withMaxResultSize(100, 100)
                .start(this, slot + 10);
    }

    /**
     * Opens the main menu before the default back handling finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * This and the lifecycle overrides below only call through to the superclass.
     */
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
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
