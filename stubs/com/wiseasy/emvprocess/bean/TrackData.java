// Stand-in for the WiseEasy terminal SDK (com.wiseasy.emvprocess): stripe tracks decoded from a readCard buffer.
package com.wiseasy.emvprocess.bean;

public class TrackData {
    private final String track1, track2;

    public TrackData(String track1, String track2) { this.track1 = track1; this.track2 = track2; }

    public String getTrack1() { return track1; }
    public String getTrack2() { return track2; }
}
