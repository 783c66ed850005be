/*
 * Lets the user preview one video, pick a time range on a VideoSliceSeekBar, choose an output
 * extension and a music setting, and run the conversion through VideoRepository.convertVideo on a
 * background task. onCreate restores or builds a VideoSession from the "song" extra. setupPlayer
 * then wires the preview and range callbacks, which write startTime, duration and the session's
 * start and end. The Done menu item starts ConvertTask, which fixes the output path and converts
 * the range to seconds; when the output file exists, a dialog leads, through an optional
 * interstitial, to MyVideoActivity. PlaybackHandler polls the player every 50 ms during preview
 * and stops it at the right thumb.
 */
package com.zenroro.convertvideo.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.VideoRepository;
import com.VideoSession;
import com.zenroro.convertvideo.R;
import com.zenroro.convertvideo.Views.VideoSliceSeekBar;
import com.zenroro.convertvideo.radiobutton.RadioRealButton;
import com.zenroro.convertvideo.radiobutton.RadioRealButtonGroup;
import com.zenroro.convertvideo.widget.Button;
import com.BaseActivity;
import com.CursorHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ConvertVideoActivity extends BaseActivity {
    /**
     * isPlaying is static, shared by every instance and read through the class by
     * PlaybackHandler. onCreate resets it because the static value outlives an earlier instance.
     */
    public static Boolean isPlaying = Boolean.FALSE;
    public TextView leftPointer;
    public TextView rightPointer;
    public View playButton;
    public VideoSliceSeekBar seekBar;
    public TextView totalDurationView;
    public MediaPlayer mediaPlayer;
    public PlaybackHandler playbackHandler;

    public VideoSession videoSession;
    public Context context;
    public TextView fileNameView;
    public InterstitialAd interstitialAd;
    public ImageView thumbnailView;
    public Menu menu;
    /**
     * The default matches position 0 of the format group; setupRadioGroups replaces it.
     */
    public String outputFormat = ".avi";
    /**
     * ConvertTask.onPreExecute sets this to the full output file path, and onPostExecute and
     * openMyVideos read it afterwards, so it is null before the first conversion.
     */
    public String outputPath;
    public boolean withMusic = true;
    /**
     * These hold milliseconds after onRangeChanged but seconds after ConvertTask.onPreExecute
     * rewrites them from the session. duration stays 0 until one of them writes it, and a 0 value
     * makes Done show a toast instead of converting.
     */
    public int startTime;
    public int duration;

    public VideoView videoView;

    /**
     * Handler's no-argument constructor binds playbackHandler to the looper of the constructing
     * thread. The framework creates activities on the main thread, so its messages run there
     * alongside the view calls.
     */
    public ConvertVideoActivity() {
        // a player is created here but not kept; the prepared one is stored later
        new MediaPlayer();
        playbackHandler = new PlaybackHandler();
        videoSession = new VideoSession();
    }

    @SuppressLint("NewApi")
    public static String formatTime(long millis, boolean ignored) {
        return String.format("%02d:%02d", Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(millis)),
                Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
    }

    /**
     * Runs only while interstitialAd is null, so repeated conversions reuse the first ad object.
     * The ad is requested when conversion starts so it can be ready when the result dialog
     * appears. Dismissing it is what opens MyVideoActivity.
     */
    public void loadInterstitialAd(final Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fb_interestial_id));
            // Create listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openMyVideos();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };

            interstitialAd.setAdListener(interstitialAdListener);
            interstitialAd.loadAd();
        }
    }

    public final void bindViews() {
        leftPointer = findViewById(R.id.left_pointer);
        rightPointer = findViewById(R.id.right_pointer);
        totalDurationView = findViewById(R.id.dTotal);
        seekBar = findViewById(R.id.seekBar1);
        videoView = findViewById(R.id.videoView1);
        thumbnailView = findViewById(R.id.ivScreen);
        playButton = findViewById(R.id.btnPlayVideo);
    }

    public void loadThumbnail(Context context, String str) {
        // The LIKE pattern matches any MediaStore row whose _data contains the path, and _id DESC
        // puts the newest match first. With no match, the thumbnail view keeps its current image.
        // The context parameter is not read; the query goes through this activity.
        Cursor managedQuery = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "_size", "duration", "date_added", "album"}, "_data  like ?", new String[]{"%" + str + "%"}, " _id DESC");
        if (managedQuery.moveToFirst()) {
            Uri withAppendedPath = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, CursorHelper.getUri(managedQuery));
            String string = managedQuery.getString(managedQuery.getColumnIndex("_data"));
            // MINI_KIND asks the platform for the small thumbnail of the matched row's _id.
            Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), managedQuery.getLong(managedQuery.getColumnIndexOrThrow("_id")), MediaStore.Video.Thumbnails.MINI_KIND, null);
            this.thumbnailView.setImageBitmap(thumbnail);
        }
    }

    /**
     * Follows the same flow as the banner in the video list but renders at HEIGHT_50. The listener
     * catches missing-view errors and skips invalidated ads, which leaves the loading label shown.
     */
    public final void loadNativeBannerAd() {
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    findViewById(R.id.txtLoading).setVisibility(View.GONE);
                    findViewById(R.id.loadFailed).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (ad.isAdInvalidated()) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                try {
                    findViewById(R.id.txtLoading).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                View adView = NativeBannerAdView.render(ConvertVideoActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_50);
                LinearLayout nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                nativeAdContainer.addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        // Request an ad
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    public void setupRadioGroups() {
        RadioRealButtonGroup convertGroup = (RadioRealButtonGroup) findViewById(R.id.segmentedConvertVideo);
        RadioRealButtonGroup musicGroup = (RadioRealButtonGroup) findViewById(R.id.segmentedMusic);
        convertGroup.setOnPositionChangedListener(new RadioRealButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(RadioRealButton button, int position, int previousPosition) {
                // Positions 0 to 4 map to .avi, .mp4, .3gp, .vob and .mkv; any other position
                // leaves outputFormat as it was.
                switch (position) {
                    case 0:
                        ConvertVideoActivity.this.outputFormat = ".avi";
                        return;
                    case 1:
                        ConvertVideoActivity.this.outputFormat = ".mp4";
                        return;
                    case 2:
                        ConvertVideoActivity.this.outputFormat = ".3gp";
                        return;
                    case 3:
                        ConvertVideoActivity.this.outputFormat = ".vob";
                        return;
                    case 4:
                        ConvertVideoActivity.this.outputFormat = ".mkv";
                        return;
                    default:
                        return;
                }
            }
        });
        musicGroup.setOnPositionChangedListener(new RadioRealButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(RadioRealButton button, int position, int previousPosition) {
                // Position 0 turns music off and 1 turns it on; other positions change nothing.
                // The value is later passed to convertVideo.
                if (position == 0) {
                    ConvertVideoActivity.this.withMusic = false;
                } else if (position == 1) {
                    ConvertVideoActivity.this.withMusic = true;
                }
            }
        });
    }

    /**
     * Closing the dialog by touching outside it skips the OK handler, so in that case neither the
     * ad nor MyVideoActivity opens.
     */
    public void showResultDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        ((Button) dialog.findViewById(R.id.delete_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A loaded interstitial is shown, and its dismissal listener opens
                // MyVideoActivity; otherwise that screen opens at once.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    openMyVideos();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public final void setupPlayer() {
        // VideoView keeps a single completion listener, so the one set at the end of this method
        // replaces this one before playback can finish.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                thumbnailView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.drawable.ic_play);
                isPlaying = Boolean.FALSE;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The range listener is attached before the range setters below, so any callback
                // they raise already updates the labels and session.
                seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                    @Override
                    public void onRangeChanged(int leftThumb, int rightThumb) {
                        // With the left thumb selected, the preview jumps to the left progress so
                        // the frame follows the drag.
                        if (seekBar.getSelectedThumb() == VideoSliceSeekBar.SELECT_THUMB_LEFT) {
                            videoView.seekTo(seekBar.getLeftProgress());
                        }
                        leftPointer.setText(formatTime(leftThumb, true));
                        rightPointer.setText(formatTime(rightThumb, true));
                        videoSession.setStartTime(leftThumb);
                        videoSession.setEndTime(rightThumb);
                        // Example: thumbs at 5000 and 65000 ms show "00:05" and "01:05" and a
                        // total of "01:00", and store startTime 5000 and duration 60000.
                        int i = rightThumb - leftThumb;
                        totalDurationView.setText(formatTime(i, true));
                        startTime = leftThumb;
                        duration = i;
                    }
                });
                // The slider spans the whole clip, 0 to getDuration() ms, with no minimum gap
                // between thumbs; the prepared player is kept only from here on.
                seekBar.setMaxValue(mp.getDuration());
                seekBar.setLeftProgress(0);
                seekBar.setRightProgress(mp.getDuration());
                seekBar.setProgressMinDiff(0);
                mediaPlayer = mp;
            }
        });
        videoView.setVideoPath(videoSession.getPath());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Boolean bool;
                // The static flag and the icon flip first. togglePlayback then acts on the
                // VideoView's own playing state, not on this flag.
                if (isPlaying) {
                    thumbnailView.setVisibility(View.VISIBLE);
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    bool = Boolean.FALSE;
                } else {
                    thumbnailView.setVisibility(View.GONE);
                    playButton.setBackgroundResource(R.drawable.ic_pause);
                    bool = Boolean.TRUE;
                }
                isPlaying = bool;
                togglePlayback();
            }
        });
        // When the video ends, the icon and flag reset; the thumbnail view is left as it is.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setBackgroundResource(R.drawable.ic_play);
                isPlaying = Boolean.FALSE;
            }
        });
    }

    /**
     * Passes the output file under "song" with state "1". CLEAR_TOP closes activities above an
     * existing MyVideoActivity in the task.
     */
    public void openMyVideos() {
        Intent intent = new Intent(this, MyVideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("song", this.outputPath);
        intent.putExtra("state", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public final void togglePlayback() {
        // Pausing unblocks slice edits and clears the playback marker; playing blocks them.
        if (videoView.isPlaying()) {
            videoView.pause();
            seekBar.setSliceBlocked(false);
            seekBar.clearPlaybackProgress();
            return;
        }
        // Preview restarts at the left thumb on each play. scheduleUpdate starts the
        // PlaybackHandler loop that stops it at the right thumb.
        videoView.seekTo(seekBar.getLeftProgress());
        videoView.start();
        seekBar.setSliceBlocked(true);
        seekBar.setPlaybackProgress(seekBar.getLeftProgress());
        playbackHandler.scheduleUpdate();
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Views are bound before setupPlayer and setupRadioGroups because both read the bound fields.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_convertvideo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isPlaying = Boolean.FALSE;
        context = this;
        this.fileNameView = (TextView) findViewById(R.id.textfilename);
        bindViews();
        // After a configuration change, the retained VideoSession comes back with its path and
        // range. Only on a first start is the path read from the "song" extra, and the displayed
        // name is its last path segment, e.g. "/sdcard/DCIM/a.mp4" gives "a.mp4".
        Object lastNonConfigurationInstance = getLastNonConfigurationInstance();
        if (lastNonConfigurationInstance != null) {
            this.videoSession = (VideoSession) lastNonConfigurationInstance;
        } else {
            Bundle extras = getIntent().getExtras();
            this.videoSession.setPath(extras.getString("song"));
            String[] split = extras.getString("song").split("/");
            this.fileNameView.setText(split[split.length - 1]);
        }
        setupPlayer();
        setupRadioGroups();
        // The media query can throw; here a failure is printed and only leaves the thumbnail
        // empty.
        try {
            loadThumbnail(getApplicationContext(), this.videoSession.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadNativeBannerAd();
    }

    /**
     * Returns the session so the next instance's onCreate can pick it up through
     * getLastNonConfigurationInstance.
     */
    public Object onRetainNonConfigurationInstance() {
        return this.videoSession;
    }

    /**
     * The menu is kept so onResume can re-show the Done item.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();

        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    public NativeBannerAd nativeBannerAd;

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId != R.id.menu_videodone) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            // Done pauses the preview, then refuses when the intent's original path already ends
            // with the chosen extension, e.g. "clip.mp4" with ".mp4". Otherwise the task runs only
            // if duration is positive.
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
            System.out.println("DD-" + getIntent().getExtras().getString("song"));
            System.out.println("DD-" + this.outputFormat);
            if (getIntent().getExtras().getString("song").endsWith(this.outputFormat)) {
                Toast.makeText(this.context, "Video format already in " + this.outputFormat, Toast.LENGTH_SHORT).show();
            } else if (this.duration > 0) {
                new ConvertTask().execute(new Void[0]);
            } else {
                Toast.makeText(this.context, "Select Duration Wrong..", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    public void onResume() {
        super.onResume();
        // Resets the play icon and flag. menu can still be null here if the options menu has not
        // been created, and that exception is caught and ignored.
        try {
            playButton.setBackgroundResource(R.drawable.ic_play);
            isPlaying = Boolean.FALSE;
            this.menu.findItem(R.id.menu_videodone).setVisible(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs one conversion. onPreExecute, on the UI thread, fixes the paths and the range in
     * seconds and shows a non-cancelable dialog. doInBackground runs convertVideo and forwards its
     * percentages. onPostExecute judges success only by whether the output file exists.
     */
    public class ConvertTask extends AsyncTask<Void, Integer, Boolean> {
        public ProgressDialog dialog;
        public String inputPath;

        @Override
        public Boolean doInBackground(Void... params) {
            // The task returns true whatever the call does. Progress goes through publishProgress
            // so the dialog is updated on the UI thread.
            VideoRepository.convertVideo(ConvertVideoActivity.this, startTime, duration, inputPath, outputPath, withMusic, new VideoRepository.ProgressListener() {
                @Override
                public void onProgress(int i) {
                    System.out.println("DD->>" + i);
                    ConvertTask.this.publishProgress(i);
                }
            });
            return true;
        }

        public void onPostExecute(Boolean aBoolean) {
            dialog.dismiss();
            if (new File(outputPath).exists()) {
                showResultDialog();
            } else {
                Toast.makeText(context, "Something Wrong try again !.", Toast.LENGTH_SHORT).show();
            }
        }

        public void onProgressUpdate(Integer... values) {
            System.out.println("DDD-->" + values[0]);
            // A reported value of 42 shows "Convert Video 42%".
            dialog.setMessage("Convert Video " + values[0] + "%");
        }

        public void onPreExecute() {
            loadInterstitialAd(ConvertVideoActivity.this);
            // The output folder under external storage is created when absent before the file name
            // is appended.
            outputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + getResources().getString(R.string.folder_name);
            File file = new File(outputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            inputPath = videoSession.getPath();
            String name = "Vid";
            try {
                // Strips each known extension from the file name, e.g. "clip.mp4" becomes "clip"
                // and the output becomes ".../Convert_clip_<current millis>.avi" for the default
                // format. The millisecond stamp keeps repeated runs from reusing a name.
                name = new File(inputPath).getName().replace(".mp4", "").replace(".mkv", "").replace(".3gp", "").replace(".avi", "").replace(".vob", "");
            } catch (Exception ignored) {
            }
            outputPath = file.getAbsolutePath() + "/Convert_" + name + "_" + System.currentTimeMillis() + outputFormat;
            // Integer division turns the session's millisecond values into whole seconds for
            // convertVideo, e.g. 12345 becomes 12.
            startTime = videoSession.getStartTime() / 1000;
            duration = videoSession.getDuration() / 1000;
            System.out.println("DD-" + startTime);
            System.out.println("Dd-" + duration);
            dialog = new ProgressDialog(ConvertVideoActivity.this);
            dialog.setMessage("Convert Video");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Drives preview progress on the looper it was built on. tickRunnable re-enters through
     * scheduleUpdate, so at most one message is queued at a time.
     */
    public class PlaybackHandler extends Handler {
        public boolean pending = false;
        public Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                PlaybackHandler.this.scheduleUpdate();
            }
        };

        public PlaybackHandler() {
        }

        public final void scheduleUpdate() {
            // pending stays true from sending until handleMessage runs, so repeated calls in
            // between add no extra message.
            if (!this.pending) {
                this.pending = true;
                sendEmptyMessage(0);
            }
        }

        public void handleMessage(Message message) {
            this.pending = false;
            ConvertVideoActivity.this.seekBar.setPlaybackProgress(ConvertVideoActivity.this.videoView.getCurrentPosition());
            // While the video plays and is short of the right thumb, the current-time label is
            // refreshed and the next tick is posted 50 ms later, about 20 per second.
            if (ConvertVideoActivity.this.videoView.isPlaying() && ConvertVideoActivity.this.videoView.getCurrentPosition() < ConvertVideoActivity.this.seekBar.getRightProgress()) {
                try {
                    ((TextView) findViewById(R.id.dCurrent)).setText("" + ConvertVideoActivity.formatTime(ConvertVideoActivity.this.videoView.getCurrentPosition(), true));
                } catch (Exception ignored) {
                }
                postDelayed(this.tickRunnable, 50);
                return;
            }
            // Reaching the right thumb pauses the video and resets the button. In either exit
            // case, slicing is unblocked, the marker is cleared and no further tick is posted.
            if (ConvertVideoActivity.this.videoView.isPlaying()) {
                ConvertVideoActivity.this.videoView.pause();
                ConvertVideoActivity.this.playButton.setVisibility(View.VISIBLE);
                ConvertVideoActivity.this.playButton.setBackgroundResource(R.drawable.ic_play);
                ConvertVideoActivity.isPlaying = Boolean.FALSE;
            }
            ConvertVideoActivity.this.seekBar.setSliceBlocked(false);
            ConvertVideoActivity.this.seekBar.clearPlaybackProgress();
        }
    }
}
