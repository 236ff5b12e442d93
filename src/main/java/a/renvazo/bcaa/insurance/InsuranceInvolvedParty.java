/*
 * Edits one involved party of a claim. The contact number is typed here, and the license and
 * insurance-policy images are taken with the camera or picked from the gallery. The profile and
 * insurance buttons hand off to other screens through setScreen. All party data is kept in temp
 * fields of the shared ClaimTools singleton, so it lasts across those screens: onPause writes the
 * typed number and onResume redraws the number and both images. The isLicense flag and fileUri,
 * also kept in ClaimTools, carry which image is being set, and which camera file was used, across
 * the round trip to onActivityResult. Save adds or modifies the party, then calls saveClaimDTO.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.tools.ValidateTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InsuranceInvolvedParty extends ApplicationNavigationActivity{
	
	private Button btnPartyProfile;
	private Button btnPartyInsurance;
	private Button btnCaptureLicense;
	private Button btnCapturePolicy;

	private ImageView ivLicense;
	private ImageView ivPolicy;
	private TextView txtContactNumber;
	private TextView hintContact;
	
	private Button btnSave;
	private Button btnCancel;

	/**
	 * Cached ClaimTools singleton, fetched again in onResume before the views are redrawn.
	 */
	private ClaimTools instance;
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_involved_party);
		createCustomNavigationBar(4, getResources().getString(R.string.TXT_TITLE_INVOLVED_PARTY).toUpperCase());

		btnPartyProfile = (Button)findViewById(R.id.btnPartyProfile);
		btnPartyProfile.setOnClickListener(this);
		btnPartyInsurance = (Button)findViewById(R.id.btnPartyInsurance);
		btnPartyInsurance.setOnClickListener(this);
		
		txtContactNumber = (TextView)findViewById(R.id.txtContactNumber);
		txtContactNumber.setTypeface(null, Typeface.NORMAL);
		hintContact = (TextView)findViewById(R.id.hintContactNumber);
		// Strips dashes and reformats with PhoneNumberUtils. setText inside onTextChanged fires
		// this watcher again, and the length-12 test stops the repeat once the text has a
		// formatted shape such as "604-555-1234", which is 12 characters.
		txtContactNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phoneNumber = s.toString().trim();
				phoneNumber = phoneNumber.replace("-","");

				if(s.length() != 12 &&  ValidateTools.isPhoneNumberValidCheck(phoneNumber)){
					String str = s.toString().trim();
					str = str.replace("-", "");
					str = PhoneNumberUtils.formatNumber(str);
					txtContactNumber.setText(str);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

				// The separate hint view stands in for a hint and is shown only while the field is
				// empty.
				if (s.length() != 0) {
					hintContact.setVisibility(View.GONE);
				} else {
					hintContact.setVisibility(View.VISIBLE);
				}
			}

		});
		btnCaptureLicense = (Button)findViewById(R.id.btnPhotographOrAttachLicense);
		btnCaptureLicense.setOnClickListener(this);
		btnCapturePolicy = (Button)findViewById(R.id.btnPhotographOrAttachPolicy);
		btnCapturePolicy.setOnClickListener(this);

		ivLicense = (ImageView)findViewById(R.id.imageViewLicese);
		ivPolicy = (ImageView)findViewById(R.id.imageViewPolicy);
		
		btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		instance = ClaimTools.getInstance();
		instance.setMode(getIntent().getStringExtra("claimMode"));
		// In addClaim mode, the position "new" clears the saved party info. In editClaim mode, the
		// position is parsed as an index and the party info is reset from it; text that is not a
		// number makes Integer.parseInt throw NumberFormatException.
		String position = getIntent().getStringExtra("position");
		if(instance.getMode().equalsIgnoreCase("addClaim")) {
			if(position!= null && position.equalsIgnoreCase("new")) {
				instance.resetSavedPartyInfo();
			}
		}else if(instance.getMode().equalsIgnoreCase("editClaim")){
			if(position!= null) {
				instance.resetSavedPartyInfo(Integer.parseInt(position));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the typed number in ClaimTools, so it survives a trip to the profile or insurance
		// screen and is redrawn by onResume.
		instance.tempContactNumber = txtContactNumber.getText().toString();
	}

	@Override
	public void onResume() {
		super.onResume();
		instance = ClaimTools.getInstance();
		// Each resume redraws from ClaimTools, so values set by the other screens or by
		// onActivityResult show up here.
		String phone = PhoneNumberUtils.formatNumber(instance.tempContactNumber);
		txtContactNumber.setText(phone);
		setPic(instance.tempLicenseImage, true);
		setPic(instance.tempInsurancePolicyImage, false);
	}

	@Override
	public void onClick(View v) {
		if(v == btnPartyProfile){
			setScreen(414);
		}else if(v == btnPartyInsurance){
			setScreen(415);
		}else if(v == btnCaptureLicense){
			// Set before the dialog opens, because onActivityResult reads it to choose which image
			// view and which temp path get the result.
			instance.isLicense = true;
			showButtonDialog(this ,"Photograph or Attach License", "Photograph", "Attach", "Cancel");
		}else if(v == btnCapturePolicy){
			instance.isLicense = false;
			showButtonDialog(this ,"Photograph or Attach Policy", "Photograph", "Attach", "Cancel");
		}else if(v == btnSave){
			if(check()) {
				clickBackKey();
			}
		}else if(v == btnCancel){
			clickBackKey();
		}else{
			super.onClick(v);
		}
	}

	@SuppressLint("NewApi")
	public void showButtonDialog(Activity context, String header, String txtPhoto, String txtVideo, String txtCancel){
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);

		builder.setTitle(header);

		builder.setItems(new CharSequence[] {txtPhoto, txtVideo, txtCancel}, new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					dialog.cancel();
					Intent cameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The file's URI is stored in instance.fileUri before the camera starts, because
					// the camera result reads the file path from that field.
					Uri output = getOutputMediaFileUri(1);
					cameraImage.putExtra(MediaStore.EXTRA_OUTPUT, output);
					DevicePolicyManager dpm = (DevicePolicyManager)getSystemService(Activity.DEVICE_POLICY_SERVICE);
					// The camera starts only when there is a file for the photo, an app can handle
					// the intent and device policy has not disabled the camera. Otherwise a dialog
					// explains why.
					if(output != null && cameraImage.resolveActivity(getPackageManager()) != null && !dpm.getCameraDisabled(null)) {
						startActivityForResult(cameraImage, 0);
					}else{
						String[] lbs = {getString(R.string.MSG_BTN_DISMISS)};
						MessageDialog msgDlg = new MessageDialog(InsuranceInvolvedParty.this, "dismiss", MessageDialog.STYLE_HORIZONTAL_1,
								getString(R.string.TXT_TITLE_CAMERA_DISABLED), getString(R.string.TXT_LBL_CAMERA_DISABLED), lbs);
						msgDlg.show();
					}
					break;
				case 1:
					dialog.cancel();
					Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickPhoto, 1);
					break;
				case 2:
					dialog.cancel();
					break;
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
		// The camera result carries no data, so the photo is found through the fileUri stored
		// before launch. A non-OK result, such as the user backing out, leaves the earlier image
		// and path in place.
		case 0:
			if(resultCode == RESULT_OK){
				Log.e("CAMERA", "case 0");
				// Asks the media scanner to index the new photo so it shows up in gallery apps.
				scanFile(instance.fileUri.getPath());
				if(instance.isLicense){
					ivLicense.setImageURI(instance.fileUri);
					Log.e("CAMERA", "case license");
					instance.tempLicenseImage = instance.fileUri.getPath();
				}else{
					ivPolicy.setImageURI(instance.fileUri);
					instance.tempInsurancePolicyImage = instance.fileUri.getPath();
				}
			}
			break;
		case 1:
			// A picked image without a file on the device (a cloud app's) leaves the image as it was.
			String picPath = resultCode == RESULT_OK ? getPathPic(data) : null;
			if(picPath != null){
				Uri imgUri = data.getData();
				if(instance.isLicense) {
					ivLicense.setImageURI(imgUri);
					instance.tempLicenseImage = picPath;
				}else{
					ivPolicy.setImageURI(imgUri);
					instance.tempInsurancePolicyImage = picPath;
				}
			}
			break;
		}
	}
	
	/**
	 * No field is validated here, so this always returns true. Dashes are removed before storing,
	 * so "604-555-1234" becomes "6045551234". A tempPosition of -1 adds a new party; any other
	 * value replaces the party at that index. The whole claim is then saved through saveClaimDTO.
	 */
	private boolean check(){
		String phone = txtContactNumber.getText().toString().trim();

		if(instance.tempPosition == -1) {
			instance.addInvolvedParty(phone.replace("-", ""), instance.tempLastName, instance.tempFirstName, instance.tempLicense, instance.tempLicenseImage, instance.tempAddress, instance.tempInsuranceComp, instance.tempInsurancePolicyNum, instance.tempInsurancePolicyImage, instance.tempVehicleYear, instance.tempVehicleMake, instance.tempVehicleModel, instance.tempVehicleColor);
		}else{
			instance.modifyInvolvedParty(instance.tempPosition, phone.replace("-", ""), instance.tempLastName, instance.tempFirstName, instance.tempLicense, instance.tempLicenseImage, instance.tempAddress, instance.tempInsuranceComp, instance.tempInsurancePolicyNum, instance.tempInsurancePolicyImage, instance.tempVehicleYear, instance.tempVehicleMake, instance.tempVehicleModel, instance.tempVehicleColor);
		}

		instance.saveClaimDTO();
		return true;
	}

	private String getPathPic(Intent data) {
		Uri selectedImage = data.getData();
		// Resolves the picked content URI to a file path through the MediaStore DATA column. The
		// first row of the result is used; null when there is no such row or path.
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if(cursor == null) {
			return null;
		}
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		cursor.close();
		return picPath;
	}

	/**
	 * Decodes twice. The first pass sets inJustDecodeBounds and reads only the size. The sample
	 * size is the smaller of width/240 and height/240 in integer division: a 1920x1080 image gives
	 * min(8, 4) = 4 and decodes at 480x270. An image under 240 on either side gives 0, which the
	 * decoder treats as 1, meaning full size. If nothing can be decoded, decodeFile returns null
	 * and the view is cleared.
	 */
	private void setPic(String path, boolean isLicense) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bmOptions);
		int imageWidth = bmOptions.outWidth;
		int imageHeight = bmOptions.outHeight;

		int scaleFactor = Math.min(imageWidth/240, imageHeight/240);
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
		if(isLicense){
			ivLicense.setImageBitmap(bitmap);
		}else{
			ivPolicy.setImageBitmap(bitmap);
		}
	}

	/**
	 * The scan completion is only logged, and nothing waits for it.
	 */
	private void scanFile(String path) {
		MediaScannerConnection.scanFile(InsuranceInvolvedParty.this,
				new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("TAG", "Finished scanning " + path);
					}
				});
	}

	/**
	 * Returns the content URI the camera app writes the file to, or null when no file can be made.
	 * Also stores the file's URI in the ClaimTools singleton, so it can still be read when the
	 * camera result comes back.
	 */
	private Uri getOutputMediaFileUri(int type) {
		File file = getOutputMediaFile(type);
		instance.fileUri = file == null ? null : Uri.fromFile(file);
		// Two URIs are made for the same file. The file URI stays in ClaimTools so
		// onActivityResult can read its path. The FileProvider content URI, with authority package
		// name plus ".fileprovider", is the one handed to the camera app, because newer Android
		// versions reject plain file URIs shared with other apps.
		return file == null ? null : FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
	}

	// type 1 is an image, type 2 a video
	private File getOutputMediaFile(int type) {
		File mediaFile;
		String state = Environment.getExternalStorageState();
		if (state != null) {
			// Photos go to the public DCIM/Camera folder, which is created if it is missing. If it
			// cannot be created, null is returned, and showButtonDialog then shows the
			// camera-disabled dialog.
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
			if (!mediaStorageDir.exists()){
				if (!mediaStorageDir.mkdirs()){
					Log.d("AMA", "failed to create directory");
					return null;
				}
			}
			// Names are stamped only to the second, so two captures within the same second get the
			// same file name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			if (type == 1){
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
			}else if(type == 2) {
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
			}else {
				return null;
			}
		}else{
			return null;
		}
		return mediaFile;
	}
}
