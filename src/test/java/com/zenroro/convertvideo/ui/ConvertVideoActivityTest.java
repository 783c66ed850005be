/*
 * Drives ConvertVideoActivity through TestMedia. Each test opens a clip from the launcher and,
 * where needed, reports the player prepared at 3000 ms. It then drags the seek bar, clicks play
 * and the format and sound groups, recreates the screen or presses up and back. It checks the time
 * labels, the VideoSession, the preview player and the activity's fields. The last test builds a
 * VideoSliceSeekBar on its own and checks its clamping and blocking without any screen.
 */
package com.zenroro.convertvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.VideoSession;
import com.zenroro.convertvideo.R;
import com.zenroro.convertvideo.Views.VideoSliceSeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConvertVideoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConvertVideoActivity openClip() throws Exception {
        return TestMedia.open(TestMedia.clip(folder.getRoot(), "clip.mp4")).get();
    }

    private static String text(ConvertVideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends one motion event at x and half the view's height through dispatchTouchEvent, so the
     * view's own onTouchEvent handles it as a real touch; the seek bar reads only x.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    /**
     * Reads the resource id the background drawable was created from, so the play button's icon
     * can be compared with R.drawable ids.
     */
    private static int iconOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void opensTheClipAndSelectsAllOfItOncePrepared() throws Exception {
        ConvertVideoActivity activity = openClip();
        // Before preparation only the file name, the preview path and the hidden loading text are
        // known.
        assertEquals("clip.mp4", text(activity, R.id.textfilename));
        assertEquals(new File(folder.getRoot(), "clip.mp4").getPath(), shadowOf(activity.videoView).getVideoPath());
        assertEquals(View.GONE, activity.findViewById(R.id.txtLoading).getVisibility());

        // Once prepared at 3000 ms the whole clip is expected to be selected: labels at 00:00 and
        // 00:03, a duration and session length of 3000.
        TestMedia.prepare(activity, 3000);
        assertEquals("00:00", text(activity, R.id.left_pointer));
        assertEquals("00:03", text(activity, R.id.right_pointer));
        assertEquals("00:03", text(activity, R.id.dTotal));
        assertEquals(3000, activity.duration);
        assertEquals(3000, activity.videoSession.getDuration());
    }

    @Test
    public void draggingTheLeftThumbMovesTheStartAndTheTotal() throws Exception {
        ConvertVideoActivity activity = openClip();
        TestMedia.prepare(activity, 3000);
        VideoSliceSeekBar bar = activity.seekBar;
        // A press at x 0 is nearer the left thumb at 0 than the right at 3000, so the left is
        // taken; moving to half the width gives a share of exactly 0.5 after the inset, so toValue
        // returns 1500.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f);
        assertEquals(VideoSliceSeekBar.SELECT_THUMB_LEFT, bar.getSelectedThumb());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);

        assertEquals(1500, activity.startTime);
        assertEquals(1500, activity.videoSession.getStartTime());
        assertEquals(1500, activity.videoSession.getDuration());
        // 1500 ms shows as 00:01, so the labels are expected to cut off the fraction rather than
        // round it.
        assertEquals("00:01", text(activity, R.id.left_pointer));
        assertEquals("00:01", text(activity, R.id.dTotal));
        // The preview follows the dragged left thumb.
        assertEquals(1500, activity.videoView.getCurrentPosition());
    }

    @Test
    public void playTogglesAndStopsAtTheRightThumb() throws Exception {
        ConvertVideoActivity activity = openClip();
        TestMedia.prepare(activity, 3000);
        View play = activity.playButton;

        // The first click starts playback and swaps the icon to pause, and the second click undoes
        // both.
        play.performClick();
        assertTrue(ConvertVideoActivity.isPlaying);
        assertTrue(activity.videoView.isPlaying());
        assertEquals(R.drawable.ic_pause, iconOf(play));
        // Idling runs what the click posted, after which the current-time label is expected to
        // read 00:00.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00", text(activity, R.id.dCurrent));

        play.performClick();
        assertFalse(ConvertVideoActivity.isPlaying);
        assertFalse(activity.videoView.isPlaying());
        assertEquals(R.drawable.ic_play, iconOf(play));

        play.performClick();
        // Seeking to 3000 ms, where the right thumb sits, and advancing the clock 100 ms is
        // expected to stop the player and clear the static isPlaying flag.
        activity.videoView.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(activity.videoView.isPlaying());
        assertFalse(ConvertVideoActivity.isPlaying);
    }

    @Test
    public void formatAndSoundFollowTheChosenButtons() throws Exception {
        ConvertVideoActivity activity = openClip();
        ViewGroup format = activity.findViewById(R.id.segmentedConvertVideo);
        ViewGroup music = activity.findViewById(R.id.segmentedMusic);
        // The defaults are the first format button and the second sound button. Sound child 0
        // turns sound off and child 1 turns it back on, while format child 1 gives .mp4.
        assertTrue(((RadioButton) format.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) music.getChildAt(1)).isChecked());

        format.getChildAt(1).performClick();
        music.getChildAt(0).performClick();
        assertEquals(".mp4", activity.outputFormat);
        assertFalse(activity.withMusic);
        music.getChildAt(1).performClick();
        assertTrue(activity.withMusic);
    }

    @Test
    public void rotationKeepsTheSession() throws Exception {
        ActivityController<ConvertVideoActivity> controller = TestMedia.open(TestMedia.clip(folder.getRoot(), "clip.mp4"));
        TestMedia.prepare(controller.get(), 3000);
        controller.get().seekBar.setLeftProgress(1000);
        VideoSession session = controller.get().videoSession;

        // recreate destroys and rebuilds the activity; the same VideoSession object is expected
        // back, so the range survives: start 1000 and length 3000 - 1000 = 2000.
        controller.recreate();
        assertSame(session, controller.get().videoSession);
        assertEquals(1000, controller.get().videoSession.getStartTime());
        assertEquals(2000, controller.get().videoSession.getDuration());
    }

    @Test
    public void upAndBackCloseTheScreens() throws Exception {
        ConvertVideoActivity activity = openClip();
        // Up is expected to finish the convert screen, and back to finish the launcher.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        ChooseVideoActivity chooser = TestMedia.launch();
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void theBarKeepsTheMinimumDifferenceAndIgnoresDragsWhileBlocked() {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.layout(0, 0, 1000, 40);
        bar.setMaxValue(1000);
        bar.setRightProgress(1000);
        bar.setProgressMinDiff(200);

        // Laid out 1000 px wide with maxValue 1000, a press at 990 is far nearer the right thumb
        // at 1000 than the left at 0. Dragging it to x 0 maps to 0, which the 200 minimum gap
        // raises to 200.
        touch(bar, MotionEvent.ACTION_DOWN, 990);
        touch(bar, MotionEvent.ACTION_MOVE, 0);
        assertEquals(VideoSliceSeekBar.SELECT_THUMB_RIGHT, bar.getSelectedThumb());
        assertEquals(200, bar.getRightProgress());
        // ACTION_UP falls into the default branch, which clears the selection.
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertEquals(VideoSliceSeekBar.SELECT_THUMB_NONE, bar.getSelectedThumb());

        // While blocked, the press and move are refused, so both values stay at 0 and 200.
        bar.setSliceBlocked(true);
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 1000);
        assertEquals(0, bar.getLeftProgress());
        assertEquals(200, bar.getRightProgress());
    }
}
