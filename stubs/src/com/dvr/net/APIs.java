// Stand-in for the device maker's SDK, written for this project: the fleet server and recorders in-process.
package com.dvr.net;

import com.dvr.avstream.RealPlayInterface;

import org.json.*;

import java.io.IOException;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.file.StandardOpenOption.*;

/** Users, tree, status, GPS and recordings from the data file; video frames drawn here. */
public class APIs {
    /** The small listener the stand-in defines; set once by CeibaiiLocalService. */
    public interface Callback {
        void onOLStatus(Map<String, Integer> status);
        void onAlarmStatus(Set<String> alarmed);
        void onGPS(SimpleGPSInfo info);
    }

    private static final APIs INSTANCE = new APIs();
    private static final String[] TREE_KEYS = {"id", "name", "licence", "group", "channels", "user", "password",
            "linkType", "deviceType", "registerPort", "transmitPort", "online", "alarm", "alarmTime"};
    private final Map<Integer, Session> mSessions = new ConcurrentHashMap<>();
    private final Map<Integer, Thread> mLive = new ConcurrentHashMap<>();
    private final Map<Integer, String> mRecords = new ConcurrentHashMap<>();
    private Callback mCallback;
    private JSONObject mDevice;
    private Thread mPlayback;
    private boolean mMute;
    private int mLastHandle;

    private static class Session {
        String tree;
        final Map<String, JSONObject> devices = new LinkedHashMap<>();
    }

    public static APIs getInstance() {
        return INSTANCE;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** A new handle for a user whose password matches (the data lists parent groups first). */
    public synchronized int Login(String ip, int port, String user, String password) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("stubs.server", "stubs/server.json")))));
            JSONObject u = data.getJSONObject("users").optJSONObject(user);
            if (u == null || !u.getString("password").equals(password)) return -2;
            Set<Integer> ids = new HashSet<>();
            JSONArray all = u.getJSONArray("groups"), groups = new JSONArray(), tree = new JSONArray();
            for (int i = 0; i < all.length(); i++) ids.add(all.getInt(i));
            all = data.getJSONArray("groups");
            for (int i = 0; i < all.length(); i++) {
                JSONObject g = all.getJSONObject(i);
                if (ids.contains(g.getInt("parent")) || ids.contains(g.getInt("id"))) {
                    ids.add(g.getInt("id"));
                    groups.put(g);
                }
            }
            Session s = new Session();
            all = data.getJSONArray("devices");
            for (int i = 0; i < all.length(); i++) {
                JSONObject d = all.getJSONObject(i);
                if (!ids.contains(d.getInt("group"))) continue;
                s.devices.put(d.getString("id"), d);
                tree.put(new JSONObject(d, TREE_KEYS).put("registerIp", ip).put("transmitIp", ip));
            }
            s.tree = new JSONObject().put("groups", groups).put("devices", tree).toString();
            mSessions.put(++mLastHandle, s);
            return mLastHandle;
        } catch (IOException | JSONException e) {
            return -1;
        }
    }

    public int Logout(int handle) {
        return mSessions.remove(handle) == null ? -1 : 0;
    }

    public String GetDeviceTree(int handle) {
        Session s = mSessions.get(handle);
        return s == null ? null : s.tree;
    }

    public int SubscribeOLStatus(int handle) {
        Session s = mSessions.get(handle);
        if (s == null) return -1;
        Map<String, Integer> status = new HashMap<>();
        for (JSONObject d : s.devices.values()) status.put(d.optString("id"), d.optInt("online"));
        mCallback.onOLStatus(status);
        return 0;
    }

    public int UnSubscribeOLStatus(int handle) {
        return mSessions.containsKey(handle) ? 0 : -1;
    }

    public int SubscribeAlarm(int handle) {
        Session s = mSessions.get(handle);
        if (s == null) return -1;
        Set<String> alarmed = new HashSet<>();
        for (JSONObject d : s.devices.values()) if (d.optInt("alarm") == 1) alarmed.add(d.optString("id"));
        mCallback.onAlarmStatus(alarmed);
        return 0;
    }

    public int UnSubscribeAlarm(int handle) {
        return mSessions.containsKey(handle) ? 0 : -1;
    }

    public int SubscribeGPS(int handle, Object[] devIds) {
        return mSessions.containsKey(handle) ? 0 : -1;
    }

    public int UnSubscribeGPS(int handle, Object[] devIds) {
        return mSessions.containsKey(handle) ? 0 : -1;
    }

    public int GetLastGPS(int handle, Object[] devIds) {
        Session s = mSessions.get(handle);
        if (s == null) return -1;
        for (Object id : devIds) {
            JSONObject d = s.devices.get(id), p = d == null ? null : d.optJSONObject("gps");
            if (p != null) mCallback.onGPS(gps(d, p, millis(p.optString("time"))));
        }
        return 0;
    }

    public synchronized int ConnectDevice(String registerIp, int registerPort, String transmitIp, int transmitPort,
                                          String linkType, String devId, String user, String password) {
        for (Session s : mSessions.values()) {
            JSONObject d = s.devices.get(devId);
            if (d != null && d.optInt("online") == 1 && d.optString("user").equals(user)
                    && d.optString("password").equals(password)) {
                mDevice = d;
                return 0;
            }
        }
        return -3;
    }

    public synchronized int DisconnectDevice() {
        for (int channel : mLive.keySet()) StopRealPlay(channel);
        mRecords.clear();
        mDevice = null;
        return 0;
    }

    /** Plays a channel of the connected device, or reports 0x52 (no camera) or 0x1c (unavailable). */
    public synchronized int StartRealPlay(int channel, int streamType, RealPlayInterface frames,
                                          IRegisterIOTCListener session) {
        if (mDevice == null) return -3;
        String why = mDevice.optString("off" + channel);
        if (!why.isEmpty()) {
            session.receiveSessionInfo(channel, why.equals("no camera") ? 0x52 : 0x1c, why);
        } else {
            StopRealPlay(channel);
            mLive.put(channel, play(channel, mDevice.optString("id") + "/" + channel,
                    System.currentTimeMillis(), Long.MAX_VALUE, frames));
        }
        return 0;
    }

    public int StopRealPlay(int channel) {
        stop(mLive.remove(channel));
        return 0;
    }

    public int StartRecord(int channel, String filePath) {
        if (mDevice == null) return -3;
        mRecords.put(channel, filePath);
        return 0;
    }

    public int StopRecord(int channel) {
        return mRecords.remove(channel) == null ? -1 : 0;
    }

    public int SetMute(boolean mute) {
        mMute = mute;
        return 0;
    }

    public List<SimpleGPSInfo> GetGPSTrack(int handle, String devId, long startMillis, long endMillis) {
        Session s = mSessions.get(handle);
        if (s == null) return null;
        JSONObject d = s.devices.get(devId);
        JSONArray points = list(d, "track");
        List<SimpleGPSInfo> track = new ArrayList<>();
        for (LocalDate day = date(startMillis); !day.isAfter(date(endMillis)); day = day.plusDays(1)) {
            for (int i = 0; i < points.length(); i++) {
                JSONObject p = points.optJSONObject(i);
                long time = millis(day + " " + p.optString("time"));
                if (time >= startMillis && time <= endMillis) track.add(gps(d, p, time));
            }
        }
        track.sort((a, b) -> Long.compare(a.time, b.time));
        return track;
    }

    public List<PBInfo> QueryRecordFiles(int handle, String devId, int channel, long startMillis, long endMillis) {
        Session s = mSessions.get(handle);
        if (s == null) return null;
        JSONArray records = list(s.devices.get(devId), "records");
        List<PBInfo> files = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.optJSONObject(i);
            PBInfo f = new PBInfo();
            f.channel = r.optInt("channel");
            f.startTime = millis(r.optString("start"));
            f.endTime = millis(r.optString("end"));
            f.fileName = r.optString("file");
            if (f.channel == channel && f.startTime <= endMillis && f.endTime >= startMillis) files.add(f);
        }
        return files;
    }

    public synchronized int StartPlayback(int handle, String devId, PBInfo file, RealPlayInterface frames) {
        if (!mSessions.containsKey(handle)) return -1;
        StopPlayback();
        mPlayback = play(file.channel, file.fileName, 0, file.endTime - file.startTime, frames);
        return 0;
    }

    public synchronized int StopPlayback() {
        stop(mPlayback);
        mPlayback = null;
        return 0;
    }

    /** A daemon pushing about five frames a second until interrupted or its length has passed. */
    private Thread play(int channel, String seed, long base, long length, RealPlayInterface frames) {
        Thread player = new Thread() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                for (long t = 0; t < length && !isInterrupted(); t = System.currentTimeMillis() - start) {
                    byte[] frame = draw(seed, base + t);
                    frames.RealPlayRGBFrame(channel, frame, 160, 120);
                    String file = mLive.get(channel) == this ? mRecords.get(channel) : null;
                    try {
                        if (file != null) Files.write(Paths.get(file), frame, CREATE, APPEND);
                        sleep(200);
                    } catch (IOException e) {
                        mRecords.remove(channel, file);
                    } catch (InterruptedException e) {
                        interrupt();
                    }
                }
            }
        };
        player.setDaemon(true);
        player.start();
        return player;
    }

    private static void stop(Thread player) {
        if (player != null) player.interrupt();
    }

    /** 160x120 RGB_565: a colour from the seed, a white bar moving with the time. */
    private static byte[] draw(String seed, long time) {
        byte[] frame = new byte[160 * 120 * 2];
        int background = seed.hashCode() * 0x9E3779B1 >>> 16, bar = (int) (time / 25 % 160);
        for (int i = 0; i < 160 * 120; i++) {
            int c = (i % 160 - bar + 160) % 160 < 8 ? 0xFFFF : background;
            frame[2 * i] = (byte) c;
            frame[2 * i + 1] = (byte) (c >> 8);
        }
        return frame;
    }

    private static JSONArray list(JSONObject device, String key) {
        JSONArray a = device == null ? null : device.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    private static SimpleGPSInfo gps(JSONObject device, JSONObject point, long time) {
        SimpleGPSInfo g = new SimpleGPSInfo();
        g.devId = device.optString("id");
        g.latitude = point.optDouble("lat");
        g.longitude = point.optDouble("lon");
        g.speed = point.optInt("speed");
        g.time = time;
        return g;
    }

    /** "yyyy-MM-dd HH:mm:ss" in the local zone. */
    private static long millis(String dateTime) {
        return LocalDateTime.parse(dateTime.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant()
                .toEpochMilli();
    }

    private static LocalDate date(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
