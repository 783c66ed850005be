/*
 * Checks the launcher screen against media store rows that TestMedia registers: its up flag, the
 * hidden loading text, the rows' name and size, and the intent a row tap starts. It also checks
 * that VideoRepository gives an empty list for no rows, and the units formatFileSize picks.
 */
package com.zenroro.convertvideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.VideoRepository;
import com.zenroro.convertvideo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChooseVideoActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void launcherListsTheVideosAndOpensTheTappedOne() throws Exception {
        File first = TestMedia.clip(folder.getRoot(), "first.mp4");
        File second = TestMedia.clip(folder.getRoot(), "second.mkv");
        // The provider returns rows in registration order whatever sort is asked for, so position
        // 1 is expected to be second.mkv.
        TestMedia.register(first, second);
        ChooseVideoActivity activity = TestMedia.launch();

        // The launcher is expected to show the up affordance on its action bar.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The banner ad was asked for; the stand-in's "no fill" hides the loading text.
        assertEquals(View.GONE, activity.findViewById(R.id.txtLoading).getVisibility());
        ListAdapter adapter = activity.videoListView.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, activity.videoListView);
        assertEquals("second.mkv", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(ChooseVideoActivity.formatFileSize(second.length(), true),
                ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        row.performClick();
        // The tapped row's intent is expected to carry the file path under the extra "song".
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConvertVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(second.getPath(), started.getStringExtra("song"));
    }

    @Test
    public void noRowsGiveAnEmptyList() {
        // Registering no files clears the provider's rows, so the query returns a cursor with no
        // rows.
        TestMedia.register();
        assertTrue(VideoRepository.loadVideos(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void fileSizesBelowOneUnitStayInBytesAndLargerOnesScale() {
        // With false the unit is 1024 and the suffix carries an i, so 1536 / 1024 gives 1.5 KiB;
        // with true the unit is 1000, so 2000000 gives 2.0 MB; 512 stays under one unit and prints
        // in bytes.
        assertEquals("512 B", ChooseVideoActivity.formatFileSize(512, false));
        assertEquals("1.5 KiB", ChooseVideoActivity.formatFileSize(1536, false));
        assertEquals("2.0 MB", ChooseVideoActivity.formatFileSize(2000000, true));
    }
}
