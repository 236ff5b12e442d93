/*
 * Lets the user attach photos, videos and audio recordings to an incident and remove them again,
 * with photos and videos sharing a cap of ten and audio capped at ten on its own. Edits go to the
 * working lists tempAttachedAccident* on the shared ClaimTools instance. convertToTemp copies the
 * committed tempAccident* lists into them on entry from the incident details screen. Save copies
 * them back through saveAndClearTemp, while cancel leaves the committed lists as they were. Each
 * onResume rebuilds the photo and video grids and the audio list, then resets counters and add
 * buttons through checkbtn. Removal goes through a confirmation dialog whose tag carries the
 * item's position, which onDialogClick parses to delete the entry.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.ui.MessageDialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class InsuranceAttachedMedia extends ApplicationNavigationActivity
{
	private final static int RESULT_LOAD_IMAGE = 1;
	private final static int RESULT_LOAD_VIDEO = 2;
	private final static int IMAGE_PICKER_SELECT = 3;
	
	private TextView tvPhotos, tvAudio;
	private Button btnCancel, btnSave;
	private ImageButton btnAddPhoto, btnAddAudio;
	private LinearLayout llAudios;
	/**
	 * Shared claim state from ClaimTools.getInstance(); every media list read or written in this
	 * class is a field of it.
	 */
	private ClaimTools instance;
	
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_attached_media);
		createCustomNavigationBar(4, getString(R.string.TXT_TITLE_INCIDENT_DETAILS).toUpperCase());
		
		tvPhotos = (TextView) findViewById(R.id.textViewPhotos);
		btnAddPhoto = (ImageButton) findViewById(R.id.btnAddPhoto);
		btnAddPhoto.setOnClickListener(this);
		tvAudio = (TextView) findViewById(R.id.textViewAudio);
		btnAddAudio = (ImageButton) findViewById(R.id.btnAddAudio);
		btnAddAudio.setOnClickListener(this);
		llAudios = (LinearLayout) findViewById(R.id.linearLayoutAudios);
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		
		instance = ClaimTools.getInstance();
		
		// Only an entry from the incident details screen seeds the working lists. Any other entry
		// keeps whatever they already hold, so they must already be non-null before onResume reads
		// their sizes.
		String from = this.getIntent().getStringExtra("from");
		if (from != null && from.equalsIgnoreCase("incidentDetails"))
			convertToTemp();
    }
	
	public void onResume()
	{
		super.onResume();
		// The refresh methods and checkbtn all read the working lists. Rebuilding on every resume
		// picks up entries added by the picker result, which Android delivers before onResume.
		showProcessBar();
		refreshPhoto();
		refreshVideo();
		refreshAudio();
		checkbtn();
		closeProcessBar();
	}
	
	public void onClick(View v)
	{
		if (v == btnSave)
		{
			// Save commits the working lists before leaving, while cancel just leaves, so the
			// committed lists keep their earlier content.
			saveAndClearTemp();
			clickBackKey();
		}
		else if (v == btnCancel)
			clickBackKey();
		else if (v == btnAddPhoto)
		{
			Intent pickIntent = new Intent(Intent.ACTION_PICK);
			// Photos and videos share this one picker; onActivityResult sorts each result into the
			// right list.
			pickIntent.setType("image/*,video/*");
			startActivityForResult(pickIntent, IMAGE_PICKER_SELECT);
		}
		else if (v == btnAddAudio)
		{
			Hashtable<String, String> ht = new Hashtable<String, String>();
			ht.put("from", "attachedMedia");
			// The extra tells screen 411 that it was opened from here.
			setScreen(411, ht);
		}
		else
			super.onClick(v);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        switch (requestCode)
        {
        	case IMAGE_PICKER_SELECT:
                if (resultCode == RESULT_OK && null != data)
                {
                	// The picker result is sorted by whether its URI text contains "images" or
                	// "video". A URI with neither, or without a file on the device (a cloud app's),
                	// is dropped without notice.
                	String path = getPath(data);
                	if(path != null && data.getData().toString().contains("images"))
                		instance.tempAttachedAccidentPhoto.add(path);
                	else if(path != null && data.getData().toString().contains("video"))
                		instance.tempAttachedAccidentVideo.add(path);
                }
                break;
        }
    }
	
	public void onDialogClick(String tag, int result, String value)
	{
    	// For "deletePhoto:4" the title is "deletePhoto" and pos is 4, the index into the list the
    	// dialog was raised for.
    	String title = tag.split(":")[0];
    	// tags of dialogs handled by the superclass carry no position
    	final int pos = tag.contains(":") ? Integer.parseInt(tag.split(":")[1]) : -1;
    	
    	if(title.equals("deleteAudio"))
    	{
    		// A result of 1 removes the entry, and any other result leaves the list unchanged.
    		// After a removal the rows are rebuilt, so the remaining cells get positions that
    		// match the shortened list.
    		if(result == 1)
        	{
        		instance.tempAttachedAccidentAudio.remove(pos);
    			refreshAudio();
    			checkbtn();
        	}
    	}
    	else if(title.equals("deletePhoto"))
    	{
    		if(result == 1)
        	{
        		instance.tempAttachedAccidentPhoto.remove(pos);
    			refreshPhoto();
    			checkbtn();
        	}
    	}
    	else if(title.equals("deleteVideo"))
    	{
    		if(result == 1)
        	{
        		instance.tempAttachedAccidentVideo.remove(pos);
    			refreshVideo();
    			checkbtn();
        	}
    	}
    	else
			super.onDialogClick(tag, result, value);
	}
	
	public void convertToTemp()
	{
		// The working lists are new lists built from the committed ones, so adding or removing
		// here doesn't change the committed lists until saveAndClearTemp.
		instance.tempAttachedAccidentPhoto = new ArrayList<String>(instance.tempAccidentPhoto);
		instance.tempAttachedAccidentVideo = new ArrayList<String>(instance.tempAccidentVideo);
		instance.tempAttachedAccidentAudio = new ArrayList<String>(instance.tempAccidentAudio);
	}
	
	public void saveAndClearTemp()
	{
		// Each new committed list is built before its working field is nulled. After this call the
		// working lists stay null until convertToTemp runs again, so the refresh methods must not
		// run in between.
		instance.tempAccidentPhoto = new ArrayList<String>(instance.tempAttachedAccidentPhoto);
		instance.tempAttachedAccidentPhoto = null;
		instance.tempAccidentVideo = new ArrayList<String>(instance.tempAttachedAccidentVideo);
		instance.tempAttachedAccidentVideo = null;
		instance.tempAccidentAudio = new ArrayList<String>(instance.tempAttachedAccidentAudio);
		instance.tempAttachedAccidentAudio = null;
	}

	public void checkbtn()
	{
		// Photos and videos count toward one cap. For example, 4 photos and 6 videos show "10 of
		// 10 Added" and hide the add button.
		int totalPhotoTaken = instance.tempAttachedAccidentPhoto.size() + instance.tempAttachedAccidentVideo.size();
		tvPhotos.setText(totalPhotoTaken + " of 10" + " Added");
		
		if(totalPhotoTaken < 10)
			btnAddPhoto.setVisibility(View.VISIBLE);
		else
			btnAddPhoto.setVisibility(View.INVISIBLE);
		
		if(instance.tempAttachedAccidentAudio.size() < 10)
			btnAddAudio.setVisibility(View.VISIBLE);
		else
			btnAddAudio.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Lays photos out three per row in at most four rows and pads the last row with blank cells.
	 * With 5 photos, row 0 holds 0 to 2 and row 1 holds 3, 4 and a blank at 5, then end stops the
	 * loop. With 3 photos, row 0 ends at i == 2, so no blank is added when the count is a multiple
	 * of three.
	 */
	private void refreshPhoto()
	{
		int cNumberOfImages = instance.tempAttachedAccidentPhoto.size();
		TableLayout cTableLayout = (TableLayout) findViewById(R.id.tableLayoutPhotos);
		// The grid is cleared first so a repeated refresh or a removal leaves no old cells; with
		// no photos it stays empty.
		cTableLayout.removeAllViews();
		
		TableRow tableRow = new TableRow(this);
		
		if (cNumberOfImages == 0)
			return;
		
		int i = 0;
		int j = 0;
		int end = 0;
		
		for (j = 0; j < 4; j++)
		{
			tableRow = new TableRow(this);
			
			for (int k = 0; k < 3; k++)
			{
				i = j * 3 + k;
				if (i < cNumberOfImages)
				{
					tableRow.addView(addPic(i, instance.tempAttachedAccidentPhoto.get(i), true));
					if(i == cNumberOfImages - 1)
						end = 1;
				}
				else
				{
					// The padding cell gets a null path. createMediaCell hides the remove button
					// of any cell that ends up without a bitmap.
					tableRow.addView(addPic(i, null, true));
					end = 1;
				}
			}
			TableLayout.LayoutParams tp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			cTableLayout.addView(tableRow, tp);
			
			if(end == 1)
				break;
		}
	}
	
	/**
	 * Same three-per-row layout as refreshPhoto, but over the video list; filled cells show video
	 * thumbnails and confirm removal under the "deleteVideo" tag.
	 */
	private void refreshVideo()
	{
		int cNumberOfImages = instance.tempAttachedAccidentVideo.size();
		TableLayout cTableLayout = (TableLayout) findViewById(R.id.tableLayoutVideos);
		cTableLayout.removeAllViews();
		
		TableRow tableRow = new TableRow(this);
		
		if(cNumberOfImages == 0)
			return;
		
		int i = 0;
		int j = 0;
		int end = 0;
		
		for (j = 0; j < 4; j++)
		{
			tableRow = new TableRow(this);
			
			for (int k = 0; k < 3; k++)
			{
				i = j * 3 + k;
				if (i < cNumberOfImages)
				{
					tableRow.addView(addPic(i, instance.tempAttachedAccidentVideo.get(i), false));
					if(i == cNumberOfImages - 1)
						end = 1;
				}
				else
				{
					// Padding passes true, so it takes the photo branch of addPic with a null
					// path, like the photo grid's blank cells.
					tableRow.addView(addPic(i, null, true));
					end = 1;
				}
			}
			TableLayout.LayoutParams tp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			cTableLayout.addView(tableRow, tp);
			
			if(end == 1)
				break;
		}
	}
	
	/**
	 * A photo is decoded in full, then cropped and scaled to 500 by 500. A video gets a MINI_KIND
	 * frame thumbnail from its file. The flag also picks which delete dialog the cell raises.
	 */
	private RelativeLayout addPic(final int pos, String imagePath, boolean isPhoto)
	{
		Bitmap bmp;
		if(isPhoto)
			bmp = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(imagePath), 500, 500);
		else
			bmp = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Images.Thumbnails.MINI_KIND);
		final RelativeLayout cLayout = createMediaCell(pos, bmp, isPhoto);
		return cLayout;
	}
	
	public RelativeLayout createMediaCell(final int pos, Bitmap bmp, final boolean isPhoto)
	{
		final RelativeLayout cLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.insurance_media_cell, null);
		
		cLayout.setFocusable(false);
		// Height is 100 dp converted to pixels, for example 200 px at density 2. Width 0 with
		// weight 1 splits the row equally among its three cells.
		int intPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		TableRow.LayoutParams p = new TableRow.LayoutParams(0, intPixel, 1);
		p.setMargins(10, 10, 10, 10);
		cLayout.setLayoutParams(p);
		
		ImageView imageView = (ImageView) cLayout.findViewById(R.id.imageView);
		if(imageView != null && bmp != null)
			imageView.setImageBitmap(bmp);

    	// A cell without a bitmap can't be removed: this covers grid padding and any file that
    	// fails to decode.
    	ImageButton btnRemove = (ImageButton) cLayout.findViewById(R.id.btnRemoveImage);
    	if(bmp == null)
    		btnRemove.setVisibility(View.INVISIBLE);
    	btnRemove.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v)
			{
				if(isPhoto)
				{
					String[] buttons = { getString(R.string.MSG_BTN_YES), getString(R.string.MSG_BTN_NO) };
					// The position travels in the tag so onDialogClick knows which entry to
					// remove; the confirmation text is fixed English.
					MessageDialog aboutUs = new MessageDialog(InsuranceAttachedMedia.this, "deletePhoto:" + pos, MessageDialog.STYLE_HORIZONTAL_2, "Remove Confirmation", "Please confirm you want to remove this photo now.", buttons);
					aboutUs.setOnDialogListener(InsuranceAttachedMedia.this);
					aboutUs.show();
				}
				else
				{
					String[] buttons = { getString(R.string.MSG_BTN_YES), getString(R.string.MSG_BTN_NO) };
					MessageDialog aboutUs = new MessageDialog(InsuranceAttachedMedia.this, "deleteVideo:" + pos, MessageDialog.STYLE_HORIZONTAL_2, "Remove Confirmation", "Please confirm you want to remove this video now.", buttons);
					aboutUs.setOnDialogListener(InsuranceAttachedMedia.this);
					aboutUs.show();
				}
			}
		});
		
		return cLayout;
	}
	
	/**
	 * Rebuilds the audio rows and sums their durations in milliseconds, shown as minutes with two
	 * decimals. For example, 90000 ms gives 90000 / 1000 / 60 = 1.5, shown as "1.50".
	 */
	private void refreshAudio()
	{
		int numberofItems = instance.tempAttachedAccidentAudio.size();
		llAudios.removeAllViews();
		
		double totalLength = 0;
		for (int i = 0; i < numberofItems; i++)
		{
			totalLength = totalLength + addAudio(i, instance.tempAttachedAccidentAudio.get(i));
		}
		
		double totalLengthInMin = totalLength / 1000 / 60;
		// Formats with the default locale, so the decimal separator follows the device settings.
		tvAudio.setText(String.format("%.2f", totalLengthInMin));
	}
	
	/**
	 * Returns the duration in ms from a prepared MediaPlayer, or 0 if the source can't be set or
	 * prepared; the player is released in every case. A row is added only when the file has a
	 * modification time. File.lastModified returns 0 for a missing file, so a missing file adds no
	 * row while its returned duration still goes into the total.
	 */
	private int addAudio(final int pos, String audioPath)
	{
		int timeElapsed = 0;
		
		MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(audioPath);
			mp.prepare();
			timeElapsed = mp.getDuration();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mp.release();
		}
		
		File file = new File(audioPath);
		
		if (file.lastModified() != 0)
		{
			Date date = new Date(file.lastModified());
			// Date's deprecated getters give the year minus 1900 and a zero-based month, which
			// indexes MONTHS directly, so 0 is January.
			int year = date.getYear() + 1900;
			int month = date.getMonth();
			int day = date.getDate();
			int hour = date.getHours();
			int min = date.getMinutes();
			final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
			
			llAudios.addView(createAudioCell(pos, "Recorded " + MONTHS[month] + " " + day + ", " + year + " - " + getTime(hour, min)));
			// Runs once per added row; its result depends only on list sizes.
			checkbtn();
		}
		
		return timeElapsed;
	}
	
	/**
	 * pos is the list index, not the row index, so it stays correct even when rows for missing
	 * files were skipped.
	 */
	public RelativeLayout createAudioCell(final int pos, String audio)
	{
		RelativeLayout cLayout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.insurance_audio_cell, null);
		
		cLayout.setFocusable(false);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.setMargins(10, 10, 10, 10);
		cLayout.setLayoutParams(p);

		TextView tvEventTitle = (TextView) cLayout.findViewById(R.id.textViewAudio);
		if (tvEventTitle != null)
		{
			tvEventTitle.setText(audio.trim());
			tvEventTitle.setTextColor(cLayout.getContext().getResources().getColor(R.color.black));
		}

		ImageButton button = (ImageButton) cLayout.findViewById(R.id.btnRemoveAudio);
    	button.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v)
			{
				String[] buttons = { getString(R.string.MSG_BTN_YES), getString(R.string.MSG_BTN_NO) };
				MessageDialog aboutUs = new MessageDialog(InsuranceAttachedMedia.this, "deleteAudio:" + pos, MessageDialog.STYLE_HORIZONTAL_2, "Remove Confirmation", "Please confirm you want to remove this audio now.", buttons);
				aboutUs.setOnDialogListener(InsuranceAttachedMedia.this);
				aboutUs.show();
			}
		});
		return cLayout;
	}
	
	/**
	 * Formats a 24-hour time with am or pm. Hour 13 gives "01", 22 gives "10", 0 gives "12am", 12
	 * gives "12pm" and 9 gives "09am", while 10 and 11 have no leading zero. Minutes below ten get
	 * a leading zero, so 14:05 becomes "02:05pm".
	 */
	public String getTime(int hour, int min)
	{
		String h, m, ampm;
		if (hour > 12 && hour < 22)
		{
			h = "0" + (hour - 12);
			ampm = "pm";
		}
		else if (hour == 22 || hour == 23)
		{
			h = "" + (hour - 12);
			ampm = "pm";
		}
		else if (hour == 0)
		{
			h = "12";
			ampm = "am";
		}
		else if (hour == 12)
		{
			h = "" + hour;
			ampm = "pm";
		}
		else if (hour < 10)
		{
			h = "0" + hour;
			ampm = "am";
		}
		else
		{
			h = "" + hour;
			ampm = "am";
		}
		m = min < 10 ? "0" + min : "" + min;
		return h + ":" + m + ampm;
	}
	
	/**
	 * Resolves the picked URI to a file path through the MediaStore DATA column. Only the first
	 * row is read; null when there is no such row or path.
	 */
	private String getPath(Intent data)
	{
		Uri selectedImageUri = data.getData();
		String[] projection = {MediaStore.MediaColumns.DATA};
		Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndex(projection[0]);
		String picturePath = cursor.moveToFirst() && column_index >= 0 ? cursor.getString(column_index) : null;
		cursor.close();
		
		return picturePath;
	}
}
