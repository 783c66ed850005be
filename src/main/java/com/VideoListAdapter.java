/*
 * Serves a list of VideoItems as two-line rows, the display name over a size formatted by
 * ChooseVideoActivity.formatFileSize with its true flag, and ties each row's click to the host's
 * startConvertActivity with that row's position. The adapter reads the given list in place, so
 * counts and rows follow whatever the list holds when the list view asks.
 */
package com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.convertvideo.ui.ChooseVideoActivity;

import java.util.ArrayList;

/**
 * The launcher screen's rows: a video's name over its size. Tapping a row opens that video on the
 * convert screen.
 */
public class VideoListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<VideoItem> videoItems;

    public VideoListAdapter(Context context, ArrayList<VideoItem> videoItems) {
        this.context = context;
        this.videoItems = videoItems;
    }

    @Override
    public int getCount() {
        return videoItems.size();
    }

    @Override
    public Object getItem(int i) {
        return videoItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names the same video only while the list's
        // order stays unchanged.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A recycled row skips inflation; its texts and click listener are set again below, so
            // a reused row never keeps an earlier item.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, viewGroup, false);
        }
        VideoItem item = videoItems.get(i);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(ChooseVideoActivity.formatFileSize(item.size, true));
        // The click casts the context, so the adapter must be built with a ChooseVideoActivity or
        // a tap throws ClassCastException.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChooseVideoActivity) context).startConvertActivity(i);
            }
        });
        return view;
    }
}
