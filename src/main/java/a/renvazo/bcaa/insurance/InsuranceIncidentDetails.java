/*
 * Runs the incident-details step of a claim: the user picks an incident type, date and time,
 * writes a description, sets a location on another screen, and attaches photos, videos and audio.
 * Form values live in the temp fields of the shared ClaimTools singleton. onPause copies the
 * widgets into those fields and onResume copies them back, so entries survive trips to other
 * screens and to the camera. check() validates the form before Next or Save stores it through
 * addIncidentDetails and saveClaimDTO. Camera results come back through onActivityResult, which
 * appends file paths to the temp photo and video lists.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.adapter.BasicSpinnerAdapter;
import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.ui.BaseActivity;
import a.renvazo.org.ui.MessageDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gun0912.tedpermission.PermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class InsuranceIncidentDetails extends ApplicationNavigationActivity {
    /**
     * mode is read from ClaimTools in onResume and forwarded as claimMode. isNewEdit holds the
     * intent's "editClaim" extra and is reset in onPause, so stored details are loaded only on the
     * first resume.
     */
    private String mode, isNewEdit;
    private Spinner spinnerIncidentTypes;
    private TextView txtDate, txtTime, txtIncidentDetails, tvAttachedPhotos, tvAttachedAudio;
    private Button btnEnterAddressManually, btnUseGPS, btnAttachedMedia, btnRecordAudio, btnSave, btnCancel, btnNext;
    private ClaimTools instance;
    /**
     * These request codes also tell onActivityResult which capture returned. REQUEST_IMAGE_CAPTURE
     * doubles as the media type passed to getOutputMediaFile, where 2 selects a video name.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_VIDEO_CAPTURE = 2;
    /**
     * Both flags are recomputed on every onResume from the attachment counts against a limit of
     * 10. They choose which dialog the camera and audio buttons show.
     */
    private boolean isPhotoFull = false;
    private boolean isAudioFull = false;
    /**
     * Each tap on the date or time field builds a new dialog, and these fields hold the latest
     * one.
     */
    private DatePickerDialog mDatePicker;
    private TimePickerDialog mTimePicker;

    /**
     * The lint suppression covers the toUpperCase() call on the title below, which uses no
     * explicit Locale.
     */
    @SuppressLint("DefaultLocale")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_incident_details);
        createCustomNavigationBar(4, getString(R.string.TXT_TITLE_INCIDENT_DETAILS).toUpperCase());
        //Adapter for incident type spinner
        final ArrayList<String> incidentTypes = new ArrayList<String>();
        // Index 0 is a prompt entry rather than a real type, and check() rejects position 0, so it
        // must stay first in the list.
        incidentTypes.add(getString(R.string.TXT_BTN_SELECT_INCIDENT_TYPE));
        incidentTypes.add(getString(R.string.TXT_BTN_COLLISION_HIT_AND_RUN));
        incidentTypes.add(getString(R.string.TXT_BTN_COLLISION_NO_OTHER_VEHICLE));
        incidentTypes.add(getString(R.string.TXT_BTN_COLLISION_OTHER_VEHICLE));
        incidentTypes.add(getString(R.string.TXT_BTN_ALL_OTHER));
        spinnerIncidentTypes = (Spinner) findViewById(R.id.spinnerIncidentTypes);
        spinnerIncidentTypes.setAdapter(new BasicSpinnerAdapter(this, incidentTypes));
        spinnerIncidentTypes.setOnItemSelectedListener(OnCatSpinnerCL);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtDate.setOnClickListener(this);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtTime.setOnClickListener(this);
        txtIncidentDetails = (TextView) findViewById(R.id.txtIncidentDetails);
        txtIncidentDetails.clearFocus();
        // Lets the multi-line details field scroll inside a scrolling parent. Each touch asks the
        // parent not to intercept, and ACTION_UP lifts that request. Returning false leaves normal
        // text handling (focus, cursor) to the view itself.
        txtIncidentDetails.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.txtIncidentDetails) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);break;
                    }
                }
                return false;
            }
        });
        btnEnterAddressManually = (Button) findViewById(R.id.btnEnterAddressManually);
        btnEnterAddressManually.setOnClickListener(this);
        btnUseGPS = (Button) findViewById(R.id.btnUseGPS);
        btnUseGPS.setOnClickListener(this);
        btnAttachedMedia = (Button) findViewById(R.id.btnCamera);
        btnAttachedMedia.setOnClickListener(this);
        btnRecordAudio = (Button) findViewById(R.id.btnAudio);
        btnRecordAudio.setOnClickListener(this);
        tvAttachedPhotos = (TextView) findViewById(R.id.btnPhotosTaken);
        tvAttachedAudio = (TextView) findViewById(R.id.btnAudioTaken);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // The mode is stored on the singleton here, before onResume reads it back through getMode.
        instance = ClaimTools.getInstance();
        instance.setMode(getIntent().getStringExtra("claimMode"));
        isNewEdit = getIntent().getStringExtra("editClaim");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving for the location, audio, media or camera screens pauses this activity, so the
        // form is copied into ClaimTools here and restored in onResume. getSelectedItem always has
        // a value because the adapter holds five entries.
        instance.tempIncidentType = spinnerIncidentTypes.getSelectedItem().toString();
        instance.tempDate = txtDate.getText().toString();
        instance.tempTime = txtTime.getText().toString();
        instance.tempIncidentDetails = txtIncidentDetails.getText().toString().trim();
        // After the first pause, later resumes skip loadIncidentDetails, so the temp values saved
        // just above are not replaced by stored ones.
        isNewEdit = "false";
    }

    @Override
    public void onResume() {
        super.onResume();
        mode = instance.getMode();
        //loadIncidentDetails
        if (instance.isIncidentSaved()){
            // When editing a saved incident, the Save/Cancel row replaces the Next button.
            if (mode.equalsIgnoreCase("editClaim")){
                // pressed edit
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayoutSaveCancel);
                linearLayout.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.GONE);
            }
            // This runs only on a resume launched with editClaim "true" that has not yet been
            // paused. It comes before the temp fields are copied into the widgets below.
            if (isNewEdit!=null&&isNewEdit.equalsIgnoreCase("true")){
                instance.loadIncidentDetails();
            }
        }

        // An empty type leaves the spinner on its current position. An unknown text falls back to
        // index 0 through getIndex.
        if (!instance.tempIncidentType.equalsIgnoreCase("")){
            spinnerIncidentTypes.setSelection(getIndex(spinnerIncidentTypes, instance.tempIncidentType));
        }
        txtDate.setText(instance.tempDate);
        txtTime.setText(instance.tempTime);
        txtIncidentDetails.setText(instance.tempIncidentDetails);
        // Photos and videos share one count: the two sizes are added as ints before the string is
        // appended. For example, 6 photos and 4 videos show "10 of 10 Added" and set isPhotoFull.
        tvAttachedPhotos.setText(instance.tempAccidentPhoto.size() + instance.tempAccidentVideo.size() + " of 10 Added");
        tvAttachedAudio.setText(instance.tempAccidentAudio.size()+" of 10 Added");

        if (instance.tempAccidentPhoto.size() + instance.tempAccidentVideo.size() >=10) {
            isPhotoFull = true;
        }
        else{
            isPhotoFull = false;
        }

        if (instance.tempAccidentAudio.size() >=10) {
            isAudioFull = true;
        }
        else{
            isAudioFull = false;
        }
    }

    public void onClick(View v) {
        if (v == txtDate) {

            int year = 0,month = 0,day = 0;
            //get the current year, month, and day
            if(ClaimTools.getInstance().year.equalsIgnoreCase("")) {
                Calendar mCalendar = Calendar.getInstance();
                year = mCalendar.get(Calendar.YEAR);
                month = mCalendar.get(Calendar.MONTH);
                day = mCalendar.get(Calendar.DAY_OF_MONTH);
            }
            else{
                year =Integer.parseInt(ClaimTools.getInstance().year);
                month =Integer.parseInt(ClaimTools.getInstance().month);
                day =Integer.parseInt(ClaimTools.getInstance().day);
            }

            // Indexed by the picker's 0-based month. For example, selectedMonth 2 and selectedDay
            // 5 give "March 5, " followed by the year.
            final String[] MONTH = {"January", "February", "March", "April", "May", "June", "July", "August",
                    "September", "October", "November", "December"};

            mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {

                    // The raw values are stored so the next tap reopens the picker on this choice.
                    ClaimTools.getInstance().year=""+selectedYear;
                    ClaimTools.getInstance().month=""+selectedMonth;
                    ClaimTools.getInstance().day=""+selectedDay;

                    txtDate.setText(MONTH[selectedMonth] + " " + (selectedDay) + ", " + selectedYear);
                }
            }, year, month, day);
            //set dialog title
            mDatePicker.setTitle("Select Date");

            // keep the picker from moving past today
            mDatePicker.getDatePicker().init(year,month,day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Compares year, then month, then day with the current date. Any later date
                    // snaps the picker back to today, while earlier dates pass through unchanged.
                    Calendar c=Calendar.getInstance();
                    if(year>c.get(Calendar.YEAR)) {
                        view.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    }
                    else if(year==c.get(Calendar.YEAR)) {
                        if(monthOfYear>c.get(Calendar.MONTH)){
                            view.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        }
                        else if(monthOfYear==c.get(Calendar.MONTH)) {
                            if(dayOfMonth>c.get(Calendar.DAY_OF_MONTH)){
                                view.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                            }
                        }
                    }
                }
            });

            mDatePicker.show();
        }else if (v == txtTime) {

            int hour = 0,minute = 0;
            //get the current hour and minute
            if (ClaimTools.getInstance().hour.equalsIgnoreCase("")) {
                Calendar mCalendar = Calendar.getInstance();
                hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                minute = mCalendar.get(Calendar.MINUTE);
            }
            else {
                hour =Integer.parseInt(ClaimTools.getInstance().hour);
                minute =Integer.parseInt(ClaimTools.getInstance().minute);
            }
            mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                    ClaimTools.getInstance().hour=""+selectedHour;
                    ClaimTools.getInstance().minute=""+selectedMinute;

                    String hour;
                    String min;
                    String amPm = "a.m.";
                    // Converts the 24-hour selection to a zero-padded 12-hour label. Traced cases:
                    // 15 gives "03" p.m., 22 gives "10" p.m., 0 gives "12" a.m., 12 gives "12"
                    // p.m., 9 gives "09" a.m., and 11 gives "11" a.m.
                    if (selectedHour > 12 && selectedHour < 22) {
                        hour = "0"+(selectedHour -12);
                        amPm="p.m.";
                    }
                    else{
                        if (selectedHour == 22 || selectedHour == 23) {
                            hour = "" + (selectedHour-12);
                            amPm="p.m.";
                        }
                        else {
                            if (selectedHour == 0)
                                hour = "12";
                            else {
                                if (selectedHour == 12) {
                                    hour = "" +selectedHour;
                                    amPm="p.m.";
                                }
                                else{
                                    if (selectedHour<10)
                                        hour = "0" + selectedHour;
                                    else
                                        hour = "" + selectedHour;
                                }

                            }
                        }

                    }

                    // The minute is padded to two digits, so 15:07 becomes "03:07 p.m.".
                    if (selectedMinute < 10)
                        min = "0" + selectedMinute;
                    else
                        min = String.valueOf(selectedMinute);
                    txtTime.setText(hour + ":" + min+" "+amPm);
                }
            }, hour, minute, false);
            mTimePicker.setTitle("Select Time");
            mTimePicker.show();
        } else if (v == btnEnterAddressManually) {
            // Both address buttons open the same screen with the current claimMode. They differ
            // only in the isManually flag.
            final Hashtable<String, String> customArgs = new Hashtable<String, String>();
            customArgs.put("claimMode",mode);
            customArgs.put("isManually", "true");
            setScreen(409, customArgs);

        } else if (v == btnUseGPS) {
            final Hashtable<String, String> customArgs = new Hashtable<String, String>();
            customArgs.put("claimMode",mode);
            customArgs.put("isManually", "false");
            setScreen(409, customArgs);

        } else if (v == btnAttachedMedia) {
           // When the media list is full, the three-argument dialog offers only viewing. Otherwise
           // the four-argument dialog also offers photo and video capture.
           if (isPhotoFull)
               showButtonDialog(InsuranceIncidentDetails.this, "10 of 10 Photos and Videos Added", "View Attached Media", "Cancel");
           else
                showButtonDialog(InsuranceIncidentDetails.this, "Take Photo", "Record Video", "View Attached Media", "Cancel");
        } else if (v == btnRecordAudio) {
            // With 10 recordings, only the view dialog is offered. Otherwise the recording screen
            // opens, tagged with from=incidentDetails.
            if (isAudioFull)
                showButtonDialog(InsuranceIncidentDetails.this, "10 of 10 Audios Added", "View Attached Media", "Cancel");
            else {
                 final Hashtable<String, String> customArgs = new Hashtable<String, String>();
                customArgs.put("from", "incidentDetails");
                setScreen(411, customArgs);
            }
        } else if (v == btnNext) {
            // check() has already written the incident into ClaimTools when it returns true, so
            // saveClaimDTO runs on the validated values.
            if (check()) {
                ClaimTools.getInstance().saveClaimDTO();
                setScreen(412);
            }
        } else if (v == btnSave) {
            // Save is shown only in edit mode and goes back through clickBackKey instead of moving
            // on to the next screen.
            if (check()){
                ClaimTools.getInstance().saveClaimDTO();
                // call custom back to manage steps
                clickBackKey();
            }
        } else if (v == btnCancel) {
            clickBackKey();
        }
        else {
            super.onClick(v);
        }
    }

    /**
     * Checks run in a fixed order: incident type, then date and time, then whether a location was
     * saved. The first failure shows a dismiss-only dialog and returns false. Success stores the
     * form together with the temp street, city and province fields.
     */
    private boolean check(){
        final String incidentType = spinnerIncidentTypes.getSelectedItem().toString();
        String date = txtDate.getText().toString();
        String time = txtTime.getText().toString();
        // The trimmed text is written back into the field, so the value saved below is the trimmed
        // one.
        txtIncidentDetails.setText(txtIncidentDetails.getText().toString().trim());
        if (spinnerIncidentTypes.getSelectedItemPosition()==0){
            String[] buttons = new String[1];
            buttons[0] = getString(R.string.MSG_BTN_DISMISS);
            MessageDialog md = new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_EMPTY_INCIDENT_TYPE), getString(R.string.MSG_TXT_EMPTY_INCIDENT_TYPE), buttons);
            md.show();
            return false;
        }else if (date.equalsIgnoreCase("")||time.equalsIgnoreCase("")){
            String[] buttons = new String[1];
            buttons[0] = getString(R.string.MSG_BTN_DISMISS);
            MessageDialog md = new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_EMPTY_DATE_TIME), getString(R.string.MSG_TXT_EMPTY_DATE_TIME), buttons);
            md.show();
            return false;
        }else if (!instance.locationSaved){
            String[] buttons = new String[1];
            buttons[0] = getString(R.string.MSG_BTN_DISMISS);
            MessageDialog md = new MessageDialog(this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.MSG_TTL_EMPTY_LOCATION_INFO), getString(R.string.MSG_TXT_EMPTY_LOCATION_INFO), buttons);
            md.show();
            return false;
        }
        else{
            instance.addIncidentDetails(incidentType,date,time,txtIncidentDetails.getText().toString(), instance.tempStreetAddress,instance.tempCity,instance.tempProvince);
            return true;
        }
    }

    //spinner listener
    private AdapterView.OnItemSelectedListener OnCatSpinnerCL = new AdapterView.OnItemSelectedListener() {
        // Paints the spinner's displayed item (its child 0) white each time a selection is made.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    //get index of the spinner item matching the string
    private int getIndex(Spinner spinner, String myString){
        // Scans every entry and keeps the last match. If nothing matches it returns 0, which
        // selects the prompt entry.
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).equals(myString)){
                index = i;
            }
        }
        return index;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // With EXTRA_OUTPUT set, the photo goes to the file whose Uri was stored in ClaimTools
            // before launch, so the returned intent is not read. The file is scanned so it shows
            // in the media store. The size guard stops the photo list at 10.
            if(resultCode == RESULT_OK&&instance.fileUri!=null) {
                scanFile(instance.fileUri.getPath());
                if (instance.tempAccidentPhoto.size()!=10)
                instance.tempAccidentPhoto.add(instance.fileUri.getPath());
            }
        }else if (requestCode == REQUEST_VIDEO_CAPTURE) {
            // For video, no output file was given, so the path is resolved from the Uri the camera
            // app returns. A null path adds nothing.
            if(resultCode == RESULT_OK) {
                if (instance.tempAccidentVideo.size()!=10) {
                    String videoPath=getPathPic(data);
                    if (videoPath!=null)
                        instance.tempAccidentVideo.add(videoPath);
                }}
        }
    }

    /**
     * The scan completes asynchronously, and its callback only logs the path.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(this,
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                    }
                });
    }

    /**
     * Queries the DATA column of the returned Uri and returns null if there is no row or the
     * column is absent. The cursor is closed in finally even when reading fails.
     */
    private String getPathPic(Intent data){
        Uri selectedImage=data.getData();
        String[] filePathColumn=new String[]{MediaStore.Images.Media.DATA};
        Cursor cursor=getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String picturePath=null;
        try {
            int columnIndex=cursor.getColumnIndex(filePathColumn[0]);
            if (cursor.moveToFirst() && columnIndex>=0)
                picturePath=cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
        return picturePath;
    }


    /**
     * Runs after the CAMERA permission is granted through the BaseActivity helper.
     * onPermissionDenied does nothing, so a refusal just leaves the screen as it was.
     */
    PermissionListener photoPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
            // camera intent
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file's URI is stored in ClaimTools.fileUri before the camera starts, because
            // onActivityResult reads it from there after the camera returns.
            Uri output = getOutputMediaFileUri(1);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // The camera action is offered only when there is a file for the photo, some app can
            // handle the intent and device policy has not disabled the camera. Otherwise a
            // camera-disabled message is shown.
            if (output != null && cameraIntent.resolveActivity(getPackageManager()) != null && !dpm.getCameraDisabled(null)) {
                startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                String[] buttons = new String[1];
                buttons[0] = getString(R.string.MSG_BTN_DISMISS);
                MessageDialog md = new MessageDialog(InsuranceIncidentDetails.this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.TXT_TITLE_CAMERA_DISABLED), getString(R.string.TXT_LBL_CAMERA_DISABLED), buttons);
                md.show();
            }
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };
    /**
     * Unlike the photo path, no output file is created here, and the capture app chooses where the
     * video goes. The same camera-disabled dialog is shown when no app handles the intent or
     * policy disables the camera.
     */
    PermissionListener videoPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (videoIntent.resolveActivity(getPackageManager()) != null && !dpm.getCameraDisabled(null)) {
                startActivityForResult(videoIntent, REQUEST_VIDEO_CAPTURE);
            } else {
                String[] buttons = new String[1];
                buttons[0] = getString(R.string.MSG_BTN_DISMISS);
                MessageDialog md = new MessageDialog(InsuranceIncidentDetails.this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1, getString(R.string.TXT_TITLE_CAMERA_DISABLED), getString(R.string.TXT_LBL_CAMERA_DISABLED), buttons);
                md.show();
            }
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * The title is msg1 and the two items are msg2 and msg3. Item 0 opens the attached-media
     * screen tagged from=incidentDetails, and item 1 only closes the dialog.
     */
    public void showButtonDialog(Activity activity, String msg1, String msg2, String msg3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_TRADITIONAL);
        builder.setTitle(msg1);
        final CharSequence[] options = {msg2, msg3};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {


                    case 0: {
                        dialog.cancel();

                        final Hashtable<String, String> customArgs = new Hashtable<String, String>();
                        customArgs.put("from", "incidentDetails");
                        setScreen(410, customArgs);
                    }
                    break;
                    case 1:

                    {
                        dialog.cancel();

                    }
                    break;
                }
            }
        });;
        AlertDialog alert = builder.create();
        alert.show();
    }

        /**
         * The four items are msg1 to msg4. Items 0 and 1 request the CAMERA permission and then
         * start the photo or video listener. Item 2 opens the attached-media screen, and item 3
         * closes the dialog.
         */
        public void showButtonDialog(Activity activity, String msg1, String msg2, String msg3, String msg4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_TRADITIONAL);
            final CharSequence[] options = {msg1,msg2, msg3, msg4};
            builder.setItems(options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    final DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                    switch (which) {

                        case 0: {
                            dialog.cancel();
                            BaseActivity.setAndroidPermissionListener(InsuranceIncidentDetails.this, photoPermissionListener,
                                new String[] {Manifest.permission.CAMERA},
                            getResources().getString(R.string.ALERT_CAMERA_PERMISSION));
                        }
                        break;
                        case 1: {
                            dialog.cancel();

                            BaseActivity.setAndroidPermissionListener(InsuranceIncidentDetails.this, videoPermissionListener,
                                    new String[]{Manifest.permission.CAMERA},
                                    getResources().getString(R.string.ALERT_CAMERA_PERMISSION));
                        }
                        break;

                        case 2:

                        {
                            dialog.cancel();

                            final Hashtable<String, String> customArgs = new Hashtable<String, String>();
                            customArgs.put("from", "incidentDetails");
                            setScreen(410, customArgs);

                        }
                        break;
                        case 3:

                        {
                            dialog.cancel();
                        }break;

                    }
                }
            });
            ;
            AlertDialog alert = builder.create();
            alert.show();


    }

    //create a file for saving photos and videos: its file Uri is kept, the camera gets a content Uri (null: no file)
    private Uri getOutputMediaFileUri(int type){
        File file = getOutputMediaFile(type);
        instance.fileUri = file == null ? null : Uri.fromFile(file);
        return file == null ? null : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    //create a file for to save photos and videos
    private File getOutputMediaFile(int type){
        File mediaStorageDir = null;

        // Files go into the public DCIM/Camera folder. If the folder is missing and mkdirs fails,
        // the method returns null and the photo listener shows the camera-disabled dialog.
        if(Environment.getExternalStorageState() != null) {
            //get the public DCIM/Camera directory
            mediaStorageDir = new File (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),"Camera");
            if (!mediaStorageDir.exists())
            {
                if (!mediaStorageDir.mkdirs()){
                    return null;
                }
            }
        }else{
            return null;
        }

        //create a media file name
        String timeStamp=new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // Type 1 yields IMG_<timestamp>.jpg and type 2 yields VID_<timestamp>.mp4. Any other type
        // returns null.
        if(type==REQUEST_IMAGE_CAPTURE){
            mediaFile = new File(mediaStorageDir.getPath()+File.separator
                    +"IMG_"+timeStamp+".jpg");
        }else if(type==2){
            mediaFile = new File(mediaStorageDir.getPath()+File.separator
                    +"VID_"+timeStamp+".mp4");
        }else{
            return null;
        }
        return mediaFile;

    }

}
