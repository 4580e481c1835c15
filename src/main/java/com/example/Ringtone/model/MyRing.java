package com.example.Ringtone.model;

import com.example.Ringtone.MyRingInfo;

import java.io.Serializable;

/**
 * One bundled clip: its name with ".mp3", its raw resource id and its duration text. It travels to
 * MyRingInfo in the intent's extras.
 */
public class MyRing implements Serializable {

    private String name;
    private int id;
    private String time;
    private boolean playing;

    public MyRing(String name, int id, String time) {
        this.name = name;
        this.id = id;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** The detail screen's background, an asset name. */
    public String getBg() {
        return MyRingInfo.bgAsset;
    }
}
