// Stand-in for the device maker's SDK, written for this project.
package com.mdvr.BlackBox;

public class BlackBoxGpsFrame {
}
