/*
 * Shows the videos returned by VideoRepository.loadVideos in a ListView, with a native banner ad
 * rendered into native_ad_container below a loading label. onCreate builds the list and requests
 * the ad, and onDestroy releases it. startConvertActivity hands the chosen item's path to
 * ConvertVideoActivity under the extra key "song".
 */
package com.zenroro.convertvideo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.VideoItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.VideoRepository;
import com.zenroro.convertvideo.R;
import com.BaseActivity;
import com.VideoListAdapter;

import java.util.ArrayList;

public class ChooseVideoActivity extends BaseActivity {

    public ListView videoListView;
    public ArrayList<VideoItem> videoItems;

    /**
     * Finds the largest unit power not above bytes as floor(log(bytes)/log(unit)) and indexes the
     * prefix string with log - 1. For 1500 with si true: unit 1000, log 1, prefix k, giving "1.5
     * kB". With si false: unit 1024, log 1, prefix Ki, and 1500/1024 rounds to "1.5 KiB". Values
     * below the unit, such as 999, return "999 B" before the index is used, so log is at least 1
     * there.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int log = (int) (Math.log(bytes) / Math.log(unit));
        StringBuilder sb = new StringBuilder();
        sb.append((si ? "kMGTPE" : "KMGTPE").charAt(log - 1));
        sb.append(si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, log), sb.toString());
    }

    public NativeBannerAd nativeBannerAd;
    /**
     * Creates a new ad object and listener on each call and keeps the ad in nativeBannerAd so
     * onDestroy can release it.
     */
    public final void loadBannerAd() {
        nativeBannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // findViewById returns null when the layout lacks these ids, so the resulting
                // NullPointerException is caught and printed instead of ending the callback.
                try {
                    findViewById(R.id.txtLoading).setVisibility(View.GONE);
                    findViewById(R.id.loadFailed).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // An invalidated ad is dropped without touching the views, so the loading label
                // stays visible.
                if (ad.isAdInvalidated()) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                try {
                    findViewById(R.id.txtLoading).setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                View adView = NativeBannerAdView.render(ChooseVideoActivity.this, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100);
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

    /**
     * The path is sent under "song", the key ConvertVideoActivity.onCreate reads; i must be a
     * valid index into videoItems or get throws.
     */
    public void startConvertActivity(int i) {
        Log.e("", "==video path " + this.videoItems.get(i).path);
        Intent intent = new Intent(this, ConvertVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("song", this.videoItems.get(i).path);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_choosevideo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0f);
        this.videoListView = (ListView) findViewById(R.id.listview);
        this.videoItems = new ArrayList<>();
        this.videoItems = VideoRepository.loadVideos(ChooseVideoActivity.this);
        this.videoListView.setAdapter(new VideoListAdapter(this, this.videoItems));

        loadBannerAd();
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.nativeBannerAd != null) {
            this.nativeBannerAd.destroy();
        }
    }

    /**
     * Every item is reported as handled, so no selection reaches the superclass; only the home
     * arrow acts.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    public void onResume() {
        super.onResume();
    }
}
