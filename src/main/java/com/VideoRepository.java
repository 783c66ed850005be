package com;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import org.bytedeco.javacpp.Loader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's videos, read from the media store, and their conversion by the ffmpeg program that
 * org.bytedeco:ffmpeg bundles.
 */
public class VideoRepository {

    public interface ProgressListener {
        void onProgress(int i);
    }

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    /**
     * The media store's videos, newest first. No cursor or no rows gives an empty list.
     */
    public static ArrayList<VideoItem> loadVideos(Context context) {
        ArrayList<VideoItem> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_data", "_display_name", "_size", "duration"}, null, null, "date_added DESC");
        if (cursor == null) {
            return items;
        }
        while (cursor.moveToNext()) {
            items.add(new VideoItem(cursor.getString(cursor.getColumnIndexOrThrow("_data")),
                    cursor.getString(cursor.getColumnIndexOrThrow("_display_name")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("_size"))));
        }
        cursor.close();
        return items;
    }

    /**
     * Writes durationSeconds of in, from startSeconds on, to out in the format its extension
     * names, without the sound unless withMusic. The listener hears the percent done. The caller
     * tells success by the output file.
     */
    public static void convertVideo(Context context, int startSeconds, int durationSeconds, String in, String out,
                                    boolean withMusic, ProgressListener listener) {
        try {
            List<String> command = new ArrayList<>(Arrays.asList(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class),
                    "-y", "-ss", String.valueOf(startSeconds), "-t", String.valueOf(durationSeconds), "-i", in));
            if (!withMusic) {
                command.add("-an");
            }
            if (out.endsWith(".3gp")) {
                // 3gp's default codecs refuse most inputs.
                command.addAll(Arrays.asList("-c:v", "mpeg4", "-c:a", "aac"));
            }
            command.add(out);
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream output = process.getInputStream();
            StringBuilder line = new StringBuilder();
            for (int c = output.read(); c != -1; c = output.read()) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher time = TIME.matcher(line);
                if (time.find()) {
                    double seconds = Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                            + Double.parseDouble(time.group(3));
                    listener.onProgress((int) Math.min(100, seconds * 100 / durationSeconds));
                }
                line.setLength(0);
            }
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
