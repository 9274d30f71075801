// Stand-in for the device maker's SDK, written for this project.
package com.dvr.net;

import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;

/** What a device session reports. */
public interface IRegisterIOTCListener {
    int receiveSessionInfo(int nChannel, int errorCode, String errorCause);

    int receiveFrameData(int sessionChannel, int frameType, int buflen, int framecount, int bufsize, long bufaddr);

    int receiveIOStatusInfo(IOInfo[] ioinfo, AccInfo accinfo, PluseInfo pluseInfo);

    int receiveOBDInfo(OBDInfo obdinfo);

    int receiveX6Info(X6Info x6info);

    int receiveGPSInfo(SimpleGPSInfo gpsinfo);

    int receiveAccelerateInfo(AccelInfo accelerateinfo);

    int receiveStateInfo(StateInfo stateinfo);

    int receiveSensorInfo(SensorInfo sensorInfo);

    int receivePunchCardInfo(PunchCardInfo info);

    int receiveEventStatusInfo(int taskid, int pro, int error);

    int receivePBInfo(PBInfo info);

    int receiveBlackBoxGpsFrame(int bbFrameLen, BlackBoxGpsFrame[] bbFrameList);

    int receiveBlackBoxAlarmFrame(int bbFrameLen, BlackBoxAlarmFrame[] bbFrameList);

    int receiveBlackBoxAccelFrame(int bbFrameLen, BlackBoxAccelFrame[] bbFrameList);

    int receiveBlackBoxStateFrame(int bbFrameLen, BlackBoxStateFrame[] bbFrameList);

    int receivePlaybackInfo(String deviceId, int operate, String sParam);

    int receiveHearbeatInfo(int state);

    int receiveParameter(String id, String rTunnelId);

    int receiveTransData(byte[] transBuf, int transLen);
}
