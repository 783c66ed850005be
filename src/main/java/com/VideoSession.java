package com;

/**
 * The clip being edited: its path and the selected range, start and end in milliseconds.
 */
public class VideoSession {
    private String path;
    private int startTime;
    private int endTime;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getDuration() {
        return endTime - startTime;
    }
}
