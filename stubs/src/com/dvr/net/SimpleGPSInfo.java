// Stand-in for the device maker's SDK, written for this project.
package com.dvr.net;

/** A device position; time in milliseconds. */
public class SimpleGPSInfo {
    public String devId;
    public double latitude, longitude;
    public int speed;
    public long time;
}
