package com;

/**
 * One video of the media store: its file path, display name and size in bytes.
 */
public class VideoItem {
    public String path;
    public String name;
    public long size;

    public VideoItem(String path, String name, long size) {
        this.path = path;
        this.name = name;
        this.size = size;
    }
}
