package com.zenroro.convertvideo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;

import org.bytedeco.javacpp.Loader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: Robolectric has no media provider and decodes no video. Clips are made by the
 * bundled ffmpeg, served by a small media provider, and the preview player is told their length.
 */
public class TestMedia {

    public static class Provider extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "_size", "duration"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A 3 s clip with sound, in the format the name's extension gives. */
    static File clip(File dir, String name) throws Exception {
        File file = new File(dir, name);
        run(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class), "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=3", "-shortest", file.getPath());
        return file;
    }

    /** What ffprobe says of the entries asked for, e.g. "stream=codec_type". */
    static String probe(File file, String entries) throws Exception {
        return run(Loader.load(org.bytedeco.ffmpeg.ffprobe.class), "-v", "error", "-show_entries", entries,
                "-of", "csv=p=0", file.getPath());
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }

    /** The media store now holds these files, in this order. */
    static void register(File... files) {
        Provider.rows.clear();
        for (File file : files) {
            Provider.rows.add(new Object[]{Provider.rows.size() + 1, file.getPath(), file.getName(), file.length(), 3000});
        }
        Robolectric.setupContentProvider(Provider.class, "media");
    }

    /** Starts the manifest's launcher screen. */
    static ChooseVideoActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (ChooseVideoActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Opens the convert screen as a user does: the file is the only video, and its row is tapped. */
    static ActivityController<ConvertVideoActivity> open(File file) throws Exception {
        register(file);
        ChooseVideoActivity chooser = launch();
        chooser.videoListView.getAdapter().getView(0, null, chooser.videoListView).performClick();
        Intent intent = shadowOf(chooser).getNextStartedActivity();
        return Robolectric.buildActivity(ConvertVideoActivity.class, intent).setup();
    }

    /** The preview player finishes preparing a clip of this many milliseconds. */
    static void prepare(ConvertVideoActivity activity, int millis) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("clip");
        player.prepare();
        shadowOf(activity.videoView).getOnPreparedListener().onPrepared(player);
    }
}
