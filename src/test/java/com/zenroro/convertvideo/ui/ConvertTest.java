/*
 * Runs real conversions, both through the convert screen's done menu item and directly through
 * VideoRepository.convertVideo, using clips that the bundled ffmpeg makes and ffprobe measures.
 * Each screen test opens a clip through TestMedia and reports a 3000 ms preparation, matching the
 * 3 s clips. It then clicks the menu item and idles the main looper so the task's posted results,
 * dialogs and toasts exist before the checks read them.
 */
package com.zenroro.convertvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.VideoRepository;
import com.zenroro.convertvideo.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void runTasksInPlace() {
        // ConvertTask's background step runs when it is started; its results wait on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * A 3000 ms preparation matches the length of the clips TestMedia makes, so the seek bar spans
     * the whole file.
     */
    private static ConvertVideoActivity openPrepared(File file) throws Exception {
        ConvertVideoActivity activity = TestMedia.open(file).get();
        TestMedia.prepare(activity, 3000);
        return activity;
    }

    private static void convert(ConvertVideoActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_videodone);
        // Idling the main looper runs what the conversion posted back, which the dialog and toast
        // checks depend on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void convertsTheTrimmedRangeAndListsTheResult() throws Exception {
        ConvertVideoActivity activity = openPrepared(TestMedia.clip(folder.getRoot(), "clip.mkv"));
        // With the left thumb at 1000 ms of 3000, the range is 2000 ms, so the probed output
        // duration is expected near 2.0 s, within 0.3.
        activity.seekBar.setLeftProgress(1000);
        ((ViewGroup) activity.findViewById(R.id.segmentedConvertVideo)).getChildAt(1).performClick();
        convert(activity);

        File output = new File(activity.outputPath);
        assertTrue(output.getName().matches("Convert_clip_\\d+\\.mp4"));
        assertTrue(output.exists());
        assertEquals(2.0, Double.parseDouble(TestMedia.probe(output, "format=duration").trim()), 0.3);
        // The first dialog shown is the progress one, whose message is expected to carry a whole
        // percent.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(shadowOf(progress).getMessage().toString().matches("Convert Video \\d+%"));

        // The latest dialog is the result one; its delete_ok button is expected to open the
        // converted-videos screen, whose newest-first list starts with the new file.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        result.findViewById(R.id.delete_ok).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyVideoActivity.class.getName(), started.getComponent().getClassName());
        MyVideoActivity videos = Robolectric.buildActivity(MyVideoActivity.class, started).setup().get();
        ListView list = (ListView) ((ViewGroup) videos.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(output.getName(), list.getAdapter().getItem(0));
    }

    @Test
    public void refusesTheSameFormatAnEmptyRangeAndANonVideo() throws Exception {
        // An unprepared .avi clip with the default format choice is expected to be refused by a
        // toast naming that format.
        convert(TestMedia.open(TestMedia.clip(folder.getRoot(), "clip.avi")).get());
        assertEquals("Video format already in .avi", ShadowToast.getTextOfLatestToast());

        ConvertVideoActivity activity = openPrepared(TestMedia.clip(folder.getRoot(), "clip.mp4"));
        // A left value of 3000 meets the right end and leaves an empty range; setLeftProgress
        // applies no gap, so the screen's own check must refuse it.
        activity.seekBar.setLeftProgress(3000);
        convert(activity);
        assertEquals("Select Duration Wrong..", ShadowToast.getTextOfLatestToast());

        // A text file named .mp4 passes the format check, and the conversion is expected to fail
        // and say so by toast.
        File text = folder.newFile("notes.mp4");
        Files.writeString(text.toPath(), "not a video");
        convert(openPrepared(text));
        assertEquals("Something Wrong try again !.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeGpConvertsAndWithoutSoundHasNoAudio() throws Exception {
        File output = new File(folder.getRoot(), "out.3gp");
        List<Integer> percents = new ArrayList<>();
        // Converts 2 s from the start without sound: -an drops the audio, so probing stream types
        // gives only "video", and the 3gp branch's codecs let the mkv input encode.
        VideoRepository.convertVideo(RuntimeEnvironment.getApplication(), 0, 2,
                TestMedia.clip(folder.getRoot(), "clip.mkv").getPath(), output.getPath(), false, percents::add);
        assertEquals("video", TestMedia.probe(output, "stream=codec_type").trim());
        // A last percent above 50 shows that the time= lines in ffmpeg's output were parsed
        // against the 2 s duration.
        assertTrue(percents.get(percents.size() - 1) > 50);
    }
}
