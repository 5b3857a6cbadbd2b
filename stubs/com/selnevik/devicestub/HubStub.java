package com.selnevik.devicestub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for an H4 security hub (ids 0002.., 0009.., 000f..) as the app reaches it through the
 * message broker: requests come as {"message":{"subject":..,"request":{"action":..}}} on
 * .../post/110, replies go out on .../set/110 as {"message":{"subject":..,"response":{..}}}.
 * It keeps what it was sent: the settings (a set_X stores its fields, get_X returns them), the
 * mode, the paired accessories, the alarm phone numbers, the time groups, the records of mode
 * changes and alarms, the Wi-Fi it is on, its Hue bridges. A sensor can be paired or triggered
 * from outside (pairAccessory, pressSensor), as a person at the hub would; a sensor's alarm is pushed
 * on sub-topic 101.
 */
public class HubStub extends DeviceStub {
    /** Hue bridges on the hub's LAN: id, address, unique id, name. */
    private static final String[][] LAN_BRIDGES = {{"1", "192.0.2.20", "001788fffe2a3b4c", "Hue Bridge"}};
    private static final String[][] LIGHTS = {{"1", "Hall", "Extended color light", "LCT015"},
            {"2", "Living room lamp", "Dimmable light", "LWB010"}, {"3", "Porch", "Color light", "LLC020"}};
    private static final String[][] ROOMS = {{"1", "Living room", "Living room", "2"}, {"2", "Entrance", "Hallway", "1,3"}};
    private static final String[][] SCENES = {{"1", "s-bright", "Bright"}, {"2", "s-relax", "Relax"}, {"3", "s-alarm", "Alarm flash"}};

    /** The event a mode change is recorded under (as the Hue mode events): home 14, disarm 12, arm 13, SOS 11. */
    private static final Map<String, String> SCENE_EVENTS = new LinkedHashMap<String, String>();
    static {
        SCENE_EVENTS.put("1", "14");
        SCENE_EVENTS.put("2", "12");
        SCENE_EVENTS.put("3", "13");
        SCENE_EVENTS.put("4", "11");
    }

    private final Map<String, JSONObject> settings = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> accessories = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> records = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> bridges = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> hueSettings = new LinkedHashMap<String, JSONObject>();
    private String scene = "2";
    private String alarmState = "0";
    private String timezone = TimeZone.getDefault().getID();
    private boolean learning;
    private int learnRound;
    private int nextGid = 1;
    private int nextRecord = 1;

    HubStub(String gid) {
        super(gid);
        try {
            put("arm_delay", "ArmDelayTime", "30", "ArmDelayTone", "1");
            put("alarm_delay", "AlarmDelayTime", "30", "AlarmDelayTone", "1");
            put("all_siren_indicate", "AllSirenIndicateEn", "1");
            put("host_siren_parms", "HostSirenVolumn", "3", "HostSirenTime", "3", "HostSirenIndicate", "1");
            put("gprs_en", "GPRSEnable", "0");
            put("apninfo", "GsmApn", "", "GsmApnUseranme", "", "GsmApnPasswd", "");
            put("tamper_detect_en", "TamperDetectEn", "1");
            put("jamming_detect_en", "JammingDetectEn", "0");
            put("unlock_notify_en", "DoorUnlockNotifyEn", "0");
            put("sys_language", "language", "en");
            put("date_format", "DateFormat", "0");
            put("test_mode", "enable", "0");
            put("device_name", "device_name", "");
            settings.put("gsm_phone_numbers", new JSONObject().put("GsmPhoneNumberList", new JSONArray()));
            JSONArray groups = new JSONArray();
            for (int i = 0; i < 6; i++) {
                groups.put(new JSONObject().put("STMId", "" + i).put("STMTime", "0000").put("STMRepeat", "0")
                        .put("STMEnable", "0").put("STMScene", "0").put("STMName", "Group " + (i + 1)));
            }
            settings.put("scene_time_modes", new JSONObject().put("STMGroups", groups));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void put(String group, String... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        settings.put(group, o);
    }

    @Override
    String subTopic() {
        return "110";
    }

    @Override
    TimeZone timeZone() {
        return TimeZone.getTimeZone(timezone);
    }

    @Override
    synchronized void receive(String body) {
        JSONObject o = parse(body);
        JSONObject message = o == null ? null : o.optJSONObject("message");
        JSONObject request = message == null ? null : message.optJSONObject("request");
        if (request == null || !isOnline()) {
            return;
        }
        String subject = message.optString("subject", "settings");
        String action = request.optString("action");
        try {
            if ("hue".equals(subject)) {
                hue(action, request);
            } else {
                handle(subject, action, request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handle(String subject, String action, JSONObject request) throws JSONException {
        JSONObject r = new JSONObject().put("action", action);
        if (action.equals("device_info")) {
            r.put("system_info", new JSONObject().put("fw_version", fwVersion).put("dev_timezone", timezone)
                    .put("device_name", setting("device_name", "device_name")).put("ssid", ssid));
            r.put("ac_power_connected", "1").put("network_status", new JSONObject().put("ssid", ssid));
        } else if (action.equals("set_scene_current")) {
            scene = request.optString("NewSceneId", scene);
            alarmState = "4".equals(scene) ? "1" : "0";
            record("4".equals(scene) ? "64" : "1", request.optString("Mail"), SCENE_EVENTS.get(scene));
            r.put("CurrentSceneId", scene).put("AlarmState", alarmState);
            if (("1".equals(scene) || "3".equals(scene)) && "1".equals(setting("unlock_notify_en", "DoorUnlockNotifyEn"))
                    && doorOpen()) {
                reply(subject, r);
                r = new JSONObject().put("action", "UnlockDoorNotify").put("Enable", "1");
            }
        } else if (action.equals("get_scene_current")) {
            r.put("CurrentSceneId", scene).put("AlarmState", alarmState);
        } else if (action.equals("set_timeinfo")) {
            if (request.has("location")) {
                timezone = request.getString("location");
            }
            r.put("status", "ok");
        } else if (action.equals("get_wireless_sitelist")) {
            r.put("action", "notify_wireless_sitelist").put("aplist", scan("ssid", "signal", "encrypt_type"));
        } else if (action.equals("set_wireless_profile")) {
            String wanted = request.optString("SSID");
            for (String[] n : NETWORKS) {
                if (n[0].equals(wanted)) {
                    ssid = wanted;
                }
            }
            r.put("network_status", new JSONObject().put("ssid", ssid));
        } else if (action.equals("device_do_fwupdate")) {
            firmware(subject, request.optString("url"));
            return;
        } else if (action.equals("get_all_devices")) {
            JSONArray list = new JSONArray();
            for (JSONObject d : accessories.values()) {
                list.put(d);
            }
            r.put("page_flag", "1").put("DevicesList", list);
        } else if (action.equals("add_device")) {
            learning = true;
            final int round = ++learnRound;
            final String s = subject;
            Broker.run(new Runnable() {
                @Override
                public void run() {
                    learnTimeout(s, round);
                }
            }, 30000);
            return;
        } else if (action.equals("exit_learn_mode")) {
            learning = false;
            r.put("status", "ok");
        } else if (action.equals("del_device")) {
            String id = request.optString("DevId");
            accessories.remove(id);
            r.put("action", "Del_Device").put("DevId", id);
        } else if (action.equals("update_nodes_setting")) {
            JSONArray nodes = request.optJSONArray("NodesList");
            for (int i = 0; nodes != null && i < nodes.length(); i++) {
                updateNode(nodes.getJSONObject(i));
            }
            r.put("status", "ok");
        } else if (action.equals("update_device_setting")) {
            JSONObject dev = request.optJSONObject("Device");
            JSONObject d = dev == null ? null : accessories.get(dev.optString("DevId"));
            if (d != null && dev.has("DevName")) {
                d.put("DevName", dev.getString("DevName"));
            }
            r.put("status", "ok");
        } else if (action.equals("get_last_N_reocrds")) {
            int num = request.optInt("Num", -1);
            JSONArray list = new JSONArray();
            for (int i = records.size() - 1; i >= 0 && (num < 0 || list.length() < num); i--) {
                list.put(records.get(i));
            }
            recordsReply(r, "LastNRecordsReport", request, list);
        } else if (action.equals("get_alarm_reocrds")) {
            long start = request.optLong("StartTime", 0);
            long end = request.optLong("EndTime", Long.MAX_VALUE);
            JSONArray list = new JSONArray();
            for (int i = records.size() - 1; i >= 0; i--) {
                long t = Long.parseLong(records.get(i).getString("timeStamp"));
                if (t >= start && t <= end) {
                    list.put(records.get(i));
                }
            }
            recordsReply(r, "QueryRecordsReport", request, list);
        } else if (action.equals("add_gsm_phone_numbers")) {
            JSONObject n = request.optJSONObject("GsmPhoneNumber");
            JSONArray one = new JSONArray();
            if (n != null) {
                one.put(n);
            }
            r.put("GsmPhoneNumberList", mergePhones(one));
        } else if (action.equals("set_gsm_phone_numbers")) {
            r.put("GsmPhoneNumberList", mergePhones(request.optJSONArray("GsmPhoneNumberList")));
        } else if (action.startsWith("set_") && settings.containsKey(action.substring(4))) {
            JSONObject group = settings.get(action.substring(4));
            Iterator<?> keys = request.keys();
            while (keys.hasNext()) {
                String k = keys.next().toString();
                if (!k.equals("action") && !k.equals("usernick")) {
                    group.put(k, request.get(k));
                }
            }
            r.put("status", "ok");
            copy(group, r);
        } else if (action.startsWith("get_") && settings.containsKey(action.substring(4))) {
            copy(settings.get(action.substring(4)), r);
        } else {
            r.put("status", "fail");
        }
        reply(subject, r);
    }

    private void hue(String action, JSONObject request) throws JSONException {
        JSONObject r = new JSONObject().put("action", action);
        int bridgeId = request.optInt("bridgeid", -1);
        if (action.equals("get_all_bridges_info")) {
            r.put("action", "return_bridges_info").put("bridge", bridgeList());
        } else if (action.equals("bind_bridge") || action.equals("force_add_bridge")) {
            String[] free = null;
            for (String[] b : LAN_BRIDGES) {
                if (!bridges.containsKey(b[0]) && free == null) {
                    free = b;
                }
            }
            r.put("action", "bind_bridge");
            if (free == null) {
                r.put("result", "not_find_new_bridge");
            } else {
                bridges.put(free[0], new JSONObject().put("id", Integer.parseInt(free[0])).put("ip", free[1])
                        .put("uniqueid", free[2]).put("username", randomToken(15).replaceAll("[^A-Za-z0-9]", ""))
                        .put("nickname", free[3]));
                r.put("result", "successful");
            }
        } else if (action.equals("cancel_bind_bridge")) {
            r.put("action", "bind_bridge").put("result", "canceled");
        } else if (action.equals("get_bridge_username")) {
            JSONObject b = bridgeId >= 0 ? bridges.get("" + bridgeId) : firstBridge();
            r.put("username", b == null ? "" : b.getString("username"));
        } else if (action.equals("delete_bridge")) {
            JSONArray ids = request.optJSONArray("bridge");
            JSONArray gone = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (bridges.remove(ids.getString(i)) != null) {
                    gone.put(ids.get(i));
                }
            }
            r.put("bridge", gone);
        } else if (!bridges.containsKey("" + bridgeId) && (action.equals("get_lights_info")
                || action.equals("get_rooms_info") || action.equals("get_scenes_info"))) {
            r.put("result", "bridge not in LAN");
        } else if (action.equals("get_lights_info")) {
            JSONArray lights = new JSONArray();
            for (String[] l : LIGHTS) {
                lights.put(new JSONObject().put("id", l[0]).put("name", l[1]).put("type", l[2]).put("modelid", l[3]));
            }
            r.put("action", "respond_lights_info").put("bridgeid", bridgeId).put("lights", lights);
        } else if (action.equals("get_rooms_info")) {
            JSONArray rooms = new JSONArray();
            for (String[] room : ROOMS) {
                rooms.put(new JSONObject().put("id", room[0]).put("name", room[1]).put("class", room[2])
                        .put("lights", new JSONArray(java.util.Arrays.asList(room[3].split(",")))));
            }
            r.put("action", "respond_rooms_info").put("bridgeid", bridgeId).put("rooms", rooms);
        } else if (action.equals("get_scenes_info")) {
            JSONArray scenes = new JSONArray();
            for (String[] s : SCENES) {
                scenes.put(new JSONObject().put("seq_id", s[0]).put("id", s[1]).put("name", s[2]));
            }
            r.put("action", "respond_scenes_info").put("bridgeid", bridgeId).put("scenes", scenes);
        } else if (action.equals("get_settings") || action.equals("update_settings")) {
            JSONObject submit = request.optJSONObject("submit");
            String key = submit == null ? "" : submit.optString("bridgeid") + "/" + submit.optString("event");
            if (action.equals("update_settings") && request.optJSONObject("settings") != null) {
                hueSettings.put(key, request.getJSONObject("settings"));
                r.put("status", "ok");
            }
            JSONObject s = hueSettings.get(key);
            r.put("submit", submit).put("settings", s == null ? new JSONObject() : s);
        } else {
            r.put("status", "fail");
        }
        reply("hue", r);
    }

    private JSONArray bridgeList() {
        JSONArray list = new JSONArray();
        for (JSONObject b : bridges.values()) {
            list.put(b);
        }
        return list;
    }

    private JSONObject firstBridge() {
        for (JSONObject b : bridges.values()) {
            return b;
        }
        return null;
    }

    private String setting(String group, String key) {
        JSONObject g = settings.get(group);
        return g == null ? null : g.optString(key, null);
    }

    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        Iterator<?> keys = from.keys();
        while (keys.hasNext()) {
            String k = keys.next().toString();
            to.put(k, from.get(k));
        }
    }

    /** Entries replace those with the same GsmPhoneNumberId; the whole list is returned. */
    private JSONArray mergePhones(JSONArray in) throws JSONException {
        JSONObject group = settings.get("gsm_phone_numbers");
        JSONArray list = group.getJSONArray("GsmPhoneNumberList");
        Map<String, JSONObject> byId = new LinkedHashMap<String, JSONObject>();
        for (int i = 0; i < list.length(); i++) {
            byId.put(list.getJSONObject(i).optString("GsmPhoneNumberId"), list.getJSONObject(i));
        }
        for (int i = 0; in != null && i < in.length(); i++) {
            JSONObject n = in.getJSONObject(i);
            String id = n.optString("GsmPhoneNumberId", "");
            if (id.length() == 0) {
                int next = 1;
                while (byId.containsKey("" + next)) {
                    next++;
                }
                id = "" + next;
                n.put("GsmPhoneNumberId", id);
            }
            JSONObject old = byId.get(id);
            if (old == null) {
                byId.put(id, n);
            } else {
                copy(n, old);
            }
        }
        JSONArray merged = new JSONArray();
        for (JSONObject n : byId.values()) {
            merged.put(n);
        }
        group.put("GsmPhoneNumberList", merged);
        return merged;
    }

    private void recordsReply(JSONObject r, String report, JSONObject request, JSONArray list) throws JSONException {
        r.put("action", report).put("QueryId", request.optInt("QueryId")).put("EndFlag", 1).put("CurrentPage", 1)
                .put("RecordsList", list);
    }

    private void record(String alarmType, String itemName, String itemEvent) throws JSONException {
        records.add(new JSONObject().put("RecordId", "" + nextRecord++)
                .put("timeStamp", "" + System.currentTimeMillis() / 1000).put("alarmType", alarmType)
                .put("itemName", itemName == null ? "" : itemName).put("itemEvent", itemEvent));
    }

    private void updateNode(JSONObject change) throws JSONException {
        String uuid = change.optString("UUID");
        for (JSONObject d : accessories.values()) {
            JSONArray nodes = d.getJSONArray("NodesList");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                if (!uuid.equals(node.optString("UUID"))) {
                    continue;
                }
                Iterator<?> keys = change.keys();
                while (keys.hasNext()) {
                    String k = keys.next().toString();
                    if (k.equals("UUID")) {
                        continue;
                    }
                    // the app sends modeEnableList, the hub reports ModeEnableList
                    node.put(k.equals("modeEnableList") ? "ModeEnableList" : k, change.get(k));
                    if (k.equals("UserName")) {
                        node.put("newNick", "1");
                    }
                }
            }
        }
    }

    private boolean doorOpen() {
        for (JSONObject d : accessories.values()) {
            JSONObject node = d.optJSONArray("NodesList").optJSONObject(0);
            if (node != null && "OD".equals(node.optString("FuncType")) && "1".equals(node.optString("Value"))) {
                return true;
            }
        }
        return false;
    }

    private synchronized void learnTimeout(String subject, int round) {
        if (learning && round == learnRound) {
            learning = false;
            try {
                reply(subject, new JSONObject().put("action", "add_device").put("result", "Failed"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Downloads in 12 stages, restarts and comes back with the version the image carries. */
    private void firmware(final String subject, final String url) {
        for (int i = 1; i <= 12; i++) {
            final int stage = i;
            Broker.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        reply(subject, new JSONObject().put("action", "device_do_fwupdate").put("stage", stage + "/12"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (stage == 12) {
                        synchronized (HubStub.this) {
                            fwVersion = versionOf(url, fwVersion);
                        }
                        restart();
                    }
                }
            }, 300L * i);
        }
    }

    /**
     * A person pairs a new accessory: while the hub is learning (after add_device) it joins the
     * hub, which reports ALL_Finish and the new device; an accessory already paired reports
     * ADD_DEVICE_REPEAT. ftCode 1..35 is a detector, 73 a control; funcType "OD" a door contact
     * (watched for the open-door notice: DisableSOS "1").
     * Returns the accessory's DevId, or null when the hub was not learning.
     */
    public static String pairAccessory(String gid, String uuid, int ftCode, String funcType, String name) {
        return pair(gid, uuid, ftCode, funcType, name, true);
    }

    /** An accessory paired with the hub earlier (no learn mode, nothing reported); returns its DevId. */
    public static String addAccessory(String gid, String uuid, int ftCode, String funcType, String name) {
        return pair(gid, uuid, ftCode, funcType, name, false);
    }

    private static String pair(String gid, String uuid, int ftCode, String funcType, String name, boolean learn) {
        DeviceStub d = Broker.device(gid);
        if (!(d instanceof HubStub)) {
            return null;
        }
        final HubStub hub = (HubStub) d;
        synchronized (hub) {
            if (learn && !hub.learning) {
                return null;
            }
            hub.learning = false;
            try {
                for (JSONObject dev : hub.accessories.values()) {
                    if (uuid.equals(dev.getJSONArray("NodesList").getJSONObject(0).optString("UUID"))) {
                        if (learn) {
                            hub.sendLater("zwave", new JSONObject().put("action", "add_device").put("result", "ADD_DEVICE_REPEAT"));
                        }
                        return dev.getString("DevId");
                    }
                }
                String devId = "eseRF" + uuid;
                JSONObject node = new JSONObject().put("RF", "eseRF").put("FTCode", ftCode).put("UUID", uuid)
                        .put("FuncType", funcType == null ? "" : funcType).put("Value", "0").put("Alarm24H", "0")
                        .put("Unit", "").put("ModeEnableList", "1").put("DisableSOS", "OD".equals(funcType) ? "1" : "0").put("Chime", "0")
                        .put("AlarmDelayEnable", "0").put("newNick", "0").put("UserName", name).put("Update", "0");
                JSONObject dev = new JSONObject().put("DevId", devId).put("DevName", name).put("RF", "eseRF")
                        .put("NoticeFlag", "1").put("OFFLine", "0").put("GID", hub.nextGid++).put("newNick", "0")
                        .put("NodesList", new JSONArray().put(node)).put("Signal", new JSONObject().put("AttrValue", "" + 90))
                        .put("Battery", new JSONObject().put("AttrValue", "100"));
                hub.accessories.put(devId, dev);
                if (learn) {
                    hub.sendLater("zwave", new JSONObject().put("action", "add_device").put("result", "ALL_Finish"));
                    hub.sendLater("zwave", new JSONObject().put("action", "Add_Device").put("DevicesList", new JSONArray().put(dev)));
                }
                return devId;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * A person triggers a paired accessory. In test mode the hub reports which one. Otherwise an
     * accessory raises an alarm when the hub is armed, when it is a 24 h zone (ModeEnableList "3")
     * or, at home, when it is a home zone ("0"): the hub records it, reports the alarm state and
     * pushes the alarm (itemEvent 10, the alarm event of the Hue modes).
     * A door contact also toggles open/closed. Returns false for an unknown accessory.
     */
    public static boolean pressSensor(String gid, String devId) {
        DeviceStub d = Broker.device(gid);
        if (!(d instanceof HubStub)) {
            return false;
        }
        HubStub hub = (HubStub) d;
        synchronized (hub) {
            JSONObject dev = hub.accessories.get(devId);
            if (dev == null) {
                return false;
            }
            try {
                JSONObject node = dev.getJSONArray("NodesList").getJSONObject(0);
                String name = node.optString("UserName", dev.optString("DevName"));
                if ("OD".equals(node.optString("FuncType"))) {
                    node.put("Value", "1".equals(node.optString("Value")) ? "0" : "1");
                }
                if ("1".equals(hub.setting("test_mode", "enable"))) {
                    hub.record("33", name, "10");
                    hub.sendLater("zwave", new JSONObject().put("action", "notify_test_mode").put("deviceID", hub.gid).put("itemName", name).put("itemID", devId));
                } else if ("3".equals(hub.scene) || "3".equals(node.optString("ModeEnableList"))
                        || ("1".equals(hub.scene) && "0".equals(node.optString("ModeEnableList")))) {
                    hub.alarmState = "1";
                    hub.record("64", name, "10");
                    hub.pushAlarm("10", name);
                    hub.sendLater("zwave", new JSONObject().put("action", "notify_scene_current")
                            .put("CurrentSceneId", hub.scene).put("AlarmState", hub.alarmState));
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * A request on the LAN side in AP mode (HubLan): the networks it sees and its id, a new admin
     * password for the account adding it (passwd_resp), the time zone, and the network to join,
     * which it then goes onto. Returns the reply, or null when it is not in AP mode.
     */
    synchronized String lan(String body) {
        JSONObject o = parse(body);
        JSONObject request = o == null || o.optJSONObject("message") == null ? null
                : o.optJSONObject("message").optJSONObject("request");
        if (request == null || !apMode || Broker.apDevice != this) {
            return null;
        }
        try {
            String action = request.optString("action");
            JSONObject r = new JSONObject().put("action", action);
            if (action.equals("get_wireless_sitelist")) {
                r.put("device_id", gid).put("aplist", scan("ssid", "signal", "encrypt_type"));
            } else if (action.equals("passwd_fetch")) {
                r.put("action", "passwd_resp").put("passwd", newAdminPassword());
            } else if (action.equals("set_timeinfo")) {
                timezone = request.optString("location", timezone);
                r.put("status", "ok");
            } else if (action.equals("set_wireless_profile")) {
                r.put("status", "ok");
                joinNetwork(request.optString("SSID"));
                HubLan.close();
            } else {
                r.put("status", "fail");
            }
            return new JSONObject().put("message", new JSONObject().put("subject", "settings").put("response", r)).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** What the hub holds of an accessory (a copy), or null. */
    public static JSONObject accessory(String gid, String devId) {
        DeviceStub d = Broker.device(gid);
        if (!(d instanceof HubStub)) {
            return null;
        }
        synchronized (d) {
            JSONObject dev = ((HubStub) d).accessories.get(devId);
            return dev == null ? null : parse(dev.toString());
        }
    }

    /** A setting the hub holds (group as in get_group / set_group, e.g. "arm_delay"), or null. */
    public static String setting(String gid, String group, String key) {
        DeviceStub d = Broker.device(gid);
        if (!(d instanceof HubStub)) {
            return null;
        }
        synchronized (d) {
            return ((HubStub) d).setting(group, key);
        }
    }

    /** The time zone id the hub keeps (set_timeinfo's location). */
    public static String timeZoneOf(String gid) {
        DeviceStub d = Broker.device(gid);
        if (!(d instanceof HubStub)) {
            return null;
        }
        synchronized (d) {
            return ((HubStub) d).timezone;
        }
    }

    private void sendLater(final String subject, final JSONObject response) {
        Broker.run(new Runnable() {
            @Override
            public void run() {
                reply(subject, response);
            }
        }, 0);
    }
}
