/*
 * Holds one video search result as plain mutable fields: duration, width w, height h, a snapshot
 * string and a video path. Each field is read and written only through its own getter and setter,
 * with no checks or derived values.
 */
package com.jallalia.module.im.bean;

public class BeanFavoriteSearchVideo {
    private int duration;
    /**
     * Both h and w default to 0 until set, and nothing here ties them to the snapshot or the
     * video.
     */
    private  int h ;
    private  String snapshot;
    private String videoPath;
    private int w;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }
}
