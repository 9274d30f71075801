// Stand-in for the device maker's SDK, written for this project.
package com.dvr.avstream;

/** Receives frames: RGB_565, two bytes a pixel, little-endian. */
public interface RealPlayInterface {
    void RealPlayRGBFrame(int nChannel, byte[] data, int width, int height);
}
