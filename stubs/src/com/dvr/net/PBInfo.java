// Stand-in for the device maker's SDK, written for this project.
package com.dvr.net;

/** A recording of one channel; times in milliseconds. */
public class PBInfo {
    public int channel;
    public long startTime, endTime;
    public String fileName;
}
