// Stand-in for com.wlf.mediapick, which no registry serves: one picked item, as a file path the app can read.
package com.wlf.mediapick.entity;

public class MediaEntity {
    private final String path;

    public MediaEntity(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
