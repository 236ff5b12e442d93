/*
 * Records one voice note from the microphone into a timestamped .3gpp file and lets the user play
 * it back. On Save, the file's path is added to one of two ClaimTools audio lists, chosen by the
 * from extra. Record first requests the audio permission, and the granted callback then sets up
 * MediaRecorder and starts TimeCounterTask to show the elapsed time. Stop ends either the
 * recording or the playback, depending on isRecording. During playback, mRunnable reposts itself
 * on mHandler every 100 ms to move the seek bar, so leaving the screen removes it. Buttons are
 * enabled or dimmed to half alpha to steer the user to the valid next step.
 */
package a.renvazo.bcaa.insurance;

import a.renvazo.bcaa.ApplicationNavigationActivity;
import a.renvazo.bcaa.R;
import a.renvazo.org.tools.ClaimTools;
import a.renvazo.org.ui.BaseActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class InsuranceRecordAudio extends ApplicationNavigationActivity {

    private ImageButton btnRecord;
    private ImageButton btnStop;
    private ImageButton btnPlay;
    private Button btnSave;
    private Button btnCancel;

    private TextView timer;

    // private
    private String min;
    /**
     * The last formatted minutes and seconds are kept as fields so that onCancelled can show the
     * final total.
     */
    private String sec;

    private MediaRecorder myRecorder;
    /**
     * Decides whether the Stop button ends a recording or a playback.
     */
    private boolean isRecording = false;


    private MediaPlayer myPlayer;

    private AsyncTask myTask;

    private SeekBar seekBar;

    private String from;

    /**
     * Path of the latest recording, set by createAudioFile and used by playback and Save. Each new
     * recording replaces it.
     */
    private String mCurrentAudioPath;

    @SuppressLint("DefaultLocale")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insurance_record_audio);

        createCustomNavigationBar(4, getString(R.string.TXT_TITLE_INCIDENT_DETAILS).toUpperCase());

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setVisibility(View.INVISIBLE);

        btnRecord = (ImageButton) findViewById(R.id.btnRecord);
        btnRecord.setOnClickListener(this);

        btnStop = (ImageButton) findViewById(R.id.btnStop);
        // Until a recording exists, only Record and Cancel are usable.
        btnStop.setEnabled(false);
        btnStop.setAlpha(0.5f);
        btnStop.setOnClickListener(this);

        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnPlay.setEnabled(false);
        btnPlay.setAlpha(0.5f);
        btnPlay.setOnClickListener(this);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setEnabled(false);
        btnSave.setAlpha(0.5f);
        btnSave.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        timer = (TextView) findViewById(R.id.TextViewRecordTime);
        timer.setVisibility(View.INVISIBLE);

        from = getIntent().getStringExtra("from");
    }

    @Override
    public void onClick(View v) {
        // Special button handlers
        if (v == btnRecord) {
            startRecord();
        } else if (v == btnStop) {
            if (isRecording)
                stopRecord();
            else {
                stopPlay();
            }
        } else if (v == btnPlay) {
            startPlay();
        } else if (v == btnSave) {
            // Save is enabled only after stopRecord succeeds, so this path names a finished
            // recording. When from is attachedMedia, the path goes to the attached list; a null or
            // any other value uses tempAccidentAudio.
            if (from != null && from.equalsIgnoreCase("attachedMedia"))
                ClaimTools.getInstance().tempAttachedAccidentAudio.add(mCurrentAudioPath);
            else
                ClaimTools.getInstance().tempAccidentAudio.add(mCurrentAudioPath);
            // The playback poller reposts itself indefinitely, so it is removed before leaving the
            // screen.
            mHandler.removeCallbacks(mRunnable);
            clickBackKey();
        } else if (v == btnCancel) {
            mHandler.removeCallbacks(mRunnable);
            clickBackKey();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Builds the name from the local time to the second, as 3GPP_yyyyMMdd_HHmmss_.3gpp, inside a
     * CAAAudio folder under external storage. The folder is created on first use. The path is also
     * stored in mCurrentAudioPath as a side effect.
     */
    private File createAudioFile() throws IOException {
        // Create an audio file name
        String audioFileName = "3GPP_"  + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        String dir = Environment.getExternalStorageDirectory() + "/CAAAudio";
        File newdir = new File(dir);
        if (!newdir.exists()) {
            newdir.mkdir();
        }
        File imgFile = new File(dir + "/" + audioFileName + ".3gpp");
        mCurrentAudioPath = imgFile.getAbsolutePath();
        return imgFile;
    }

    /**
     * Captures its creation time. countTime returns the milliseconds elapsed since then.
     */
    public static class TimeCounter {
        private long startTime = new Date().getTime();

        public long countTime() {
            return new Date().getTime() - startTime;
        }
    }

    /**
     * Loops off the UI thread, publishing the elapsed time every 500 ms. cancel(true) interrupts
     * the sleep, and the loop then returns.
     */
    public class TimeCounterTask extends AsyncTask<TimeCounter, Long, Void> {

        @Override
        protected Void doInBackground(TimeCounter... params) {
            TimeCounter tc = params[0];

            while (true) {
                publishProgress(new Long[]{new Long(tc.countTime())});

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return null;
                }
            }

        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
            // Example: 75300 ms gives 75 s, which is 1 min 15 s, shown as 01:15. Minutes are not
            // capped, so 100 minutes shows as 100:xx.
            long totalSeconds = progress[0] / 1000;
            int mins = (int) (totalSeconds / 60);
            int secs = (int) (totalSeconds % 60);

            min = "";
            sec = "";

            if (mins < 10)
                min = "0" + mins;
            else
                min = mins + "";
            if (secs < 10)
                sec = "0" + secs;
            else
                sec = secs + "";

            String Time = String.format("%s:%s", min, sec);

            timer.setText(Time);
        }

        @Override
        protected void onCancelled(Void result) {
            // Runs on the UI thread after cancel and replaces the running clock with the last
            // values from onProgressUpdate.
            timer.setText(String.format("Total time recorded: %s min, %s sec.", min, sec));
        }

    }


    /**
     * Recorder setup happens only after the permission is granted. On denial, nothing changes.
     */
    PermissionListener audioPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            try {
                // MediaRecorder needs this order: source, output format, encoder, output file,
                // prepare, start. Calls made out of order throw IllegalStateException.
                myRecorder = new MediaRecorder();
                myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                myRecorder.setOutputFile(createAudioFile()
                        .getAbsolutePath());
                myRecorder.prepare();
                myRecorder.start();
                // The timer starts only once start() has succeeded.
                myTask = new TimeCounterTask().execute(new TimeCounter());
                timer.setVisibility(View.VISIBLE);
                isRecording = true;
                seekBar.setVisibility(View.INVISIBLE);
                btnPlay.setEnabled(false);
                btnPlay.setAlpha(0.5f);
                btnStop.setEnabled(true);
                btnStop.setAlpha(1f);
                btnSave.setEnabled(false);
                btnSave.setAlpha(0.5f);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even when setup threw, so Record is disabled and Stop enabled in either case.
            btnRecord.setEnabled(false);
            btnRecord.setAlpha(0.5f);
            btnStop.setEnabled(true);
            btnStop.setAlpha(1f);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

    public void startRecord() {
        BaseActivity.setAndroidPermissionListener(this, audioPermissionListener, new String[]{Manifest.permission.RECORD_AUDIO},
                getResources().getString(R.string.ALERT_MICROPHONE_PERMISSION));
    }

    public void stopRecord() {
        try {
            // stop() throws a RuntimeException if no valid audio was captured, e.g. when it is
            // called right after start. The catch then skips enabling Play and Save, while the
            // finally block still frees the recorder, stops the timer and restores the Record
            // state.
            myRecorder.stop();
            myRecorder.release();
            myRecorder = null;

            // Cancelling the task triggers onCancelled, which shows the total recorded time.
            myTask.cancel(true);

            btnRecord.setEnabled(true);
            btnRecord.setAlpha(1f);
            btnStop.setEnabled(false);
            btnStop.setAlpha(0.5f);
            btnPlay.setEnabled(true);
            btnPlay.setAlpha(1f);

            seekBar.setVisibility(View.INVISIBLE);

            btnSave.setEnabled(true);
            btnSave.setAlpha(1f);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (myRecorder != null) {
                myRecorder.release();
                myRecorder = null;
            }
            myTask.cancel(true);
            isRecording = false;
            btnRecord.setEnabled(true);
            btnRecord.setAlpha(1f);
            btnStop.setEnabled(false);
            btnStop.setAlpha(0.5f);
        }

    }

    /**
     * Releases any earlier player, then plays mCurrentAudioPath from the start. Any failure, such
     * as a missing file, is printed and leaves the buttons unchanged.
     */
    public void startPlay() {

        try {
            if (myPlayer != null) {
                myPlayer.release();
            }
            myPlayer = new MediaPlayer();
            myPlayer.setDataSource(mCurrentAudioPath);
            myPlayer.prepare();

            seekBar.setVisibility(View.VISIBLE);
            seekBar.setMax(myPlayer.getDuration());

            // On completion, the seek bar is hidden and Record is enabled again. Play stays
            // enabled, and the poller keeps running.
            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    seekBar.setProgress(myPlayer.getDuration());
                    seekBar.setVisibility(View.INVISIBLE);
                    btnRecord.setEnabled(true);
                    btnRecord.setAlpha(1f);
                    btnStop.setEnabled(false);
                    btnStop.setAlpha(0.5f);
                }
            });

            myPlayer.start();
            // Cleared so that Stop ends playback rather than a recording.
            isRecording = false;

            // Calls run once immediately; run then reposts itself every 100 ms.
            mRunnable.run();

            btnRecord.setEnabled(false);
            btnRecord.setAlpha(0.5f);
            btnStop.setEnabled(true);
            btnStop.setAlpha(1f);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no player exists, e.g. after playback failed to start.
     */
    public void stopPlay() {
        try {
            if (myPlayer != null) {
                myPlayer.stop();
                myPlayer.release();
                myPlayer = null;

                btnRecord.setEnabled(true);
                btnRecord.setAlpha(1f);
                btnPlay.setEnabled(true);
                btnPlay.setAlpha(1f);
                btnStop.setEnabled(false);
                btnStop.setAlpha(0.5f);

                mHandler.removeCallbacks(mRunnable);

                seekBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The seek bar moves only while the player is playing, but the repost below happens on
            // every run, so only removeCallbacks ends the loop.
            if (myPlayer != null) {
                if (myPlayer.isPlaying()){
                    int mCurrentPosition = myPlayer.getCurrentPosition();
                    int duration = myPlayer.getDuration();
                    seekBar.setProgress(mCurrentPosition);
                    seekBar.setMax(duration);
                }
            }
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer and stops any player or recorder still running when the screen closes.
        if (myTask != null) {
            myTask.cancel(true);
        }
        try {
            if (myPlayer != null) {
                myPlayer.stop();
                myPlayer.release();
                myPlayer = null;
            }
            if (myRecorder != null) {
                myRecorder.stop();
                myRecorder.release();
                myRecorder = null;
            }
            mHandler.removeCallbacks(mRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
