// Stand-in for the device maker's SDK, written for this project.
package com.dvr.common;

import android.content.Context;

import java.net.*;
import java.util.Collections;

public class NetWorkUtils {
    /** The first non-loopback IPv4 address of the machine's interfaces, "" if there is none. */
    public static String getLocalIpAddress(Context context) {
        try {
            for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(n.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return "";
        }
        return "";
    }
}
