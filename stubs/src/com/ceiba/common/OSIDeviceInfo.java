// Stand-in for the device maker's SDK, written for this project.
package com.ceiba.common;

/** What connecting to a device needs. */
public class OSIDeviceInfo {
    public String carLicence, deviceId, deviceUserName, devicePassWord, linkType, registerIp, transmitIp;
    public int channelCount, deviceType, groupId, registerPort, transmitPort;
}
