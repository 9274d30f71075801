// Stand-in for the device maker's SDK, written for this project.
package com.dvr.net;

public class X6Info {
}
