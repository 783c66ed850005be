/*
 * Lists the names of the files in the folder named by R.string.folder_name under external storage,
 * newest first by last-modified time, in a single-line list view whose up button closes the
 * screen.
 */
package com.zenroro.convertvideo.ui;

import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.BaseActivity;
import com.zenroro.convertvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The converted videos: the files of the output folder by name, newest first.
 */
public class MyVideoActivity extends BaseActivity {

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        File[] files = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.folder_name)).listFiles();
        ArrayList<String> names = new ArrayList<>();
        // listFiles gives null when the folder is absent or unreadable, which leaves the list
        // empty instead of throwing.
        if (files != null) {
            // Reversing the lastModified comparator puts newer files first; the sort is stable, so
            // files with equal times keep listFiles' order.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
            for (File file : files) {
                names.add(file.getName());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item counts as handled, not just up.
        return true;
    }
}
