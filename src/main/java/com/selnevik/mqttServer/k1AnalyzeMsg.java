/*
 * Dispatches hub replies by content. Records replies are matched against the pending query ids.
 * Accessory list pages and deletions update the shared sensor and control lists, unless the list
 * screen is handling them itself. Door nodes that are open and watched are tracked in a global
 * list. Every non-records reply for the hub currently open is also forwarded raw, including
 * replies that failed to parse.
 */
package com.selnevik.mqttServer;

import android.content.Context;

import com.selnevik.MainApplication;
import com.selnevik.database.K1DeviceListCache;
import com.selnevik.database.K1ManagerSensor;
import com.selnevik.database.K1Sensor;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.K1AssocDeviceEvent;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.event.k1RecordsEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the hub's list replies (DevicesList, Del_Device, UpdateSmartAssocs, RecordsList).
 * Records go to the records screens as k1RecordsEvent. The accessory lists are kept in
 * K1ManagerSensor, and the reply is handed on to the open hub's screens as ResponseMessageEvent.
 */
public class k1AnalyzeMsg {
    private static final Log LOG = Log.getLog();

    /**
     * true while the accessory list screen is showing: it parses DevicesList and Del_Device into
     * K1ManagerSensor itself, so they are not stored here a second time.
     */
    public static boolean K1AccessoriesListFragment_flags = false;

    private Context mContext;

    public k1AnalyzeMsg(Context ctx) {
        this.mContext = ctx;
    }

    public void AnalyzeMsg(String gid, String msg) {
        String h4Gid = MainApplication.getInstance().getCache().getH4Gid();
        // A null cached hub id means no hub is open, so nothing is treated as current.
        boolean isCurrent = h4Gid != null && h4Gid.equals(gid);
        // The raw text is checked before parsing, so any reply containing "RecordsList" is handled
        // as records and is never forwarded below.
        boolean isRecords = msg.contains("RecordsList");
        try {
            JSONObject message = new JSONObject(msg).getJSONObject("message");
            // The response field holds JSON of its own and is parsed a second time.
            JSONObject response = new JSONObject(message.getString("response"));
            if (isRecords) {
                // Only the reply to the records query last sent for the open hub is shown.
                int queryId = response.getInt("QueryId");
                // Replies to any other query id, or for another hub, are dropped without notice.
                if (isCurrent && (queryId == MainApplication.recordsQueryId
                        || queryId == MainApplication.recordsQueryId2
                        || queryId == MainApplication.recordsQueryId3)) {
                    EventBusFactory.postEvent(new k1RecordsEvent(response.getInt("EndFlag"),
                            response.getInt("CurrentPage"), response.getJSONArray("RecordsList")));
                }
            } else if (!K1AccessoriesListFragment_flags) {
                // While the flag is set, list pages and deletions are not stored here, but they
                // are still forwarded below.
                if (response.has("DevicesList")) {
                    parseDevicesList(response);
                    EventBusFactory.postEvent(new K1AssocDeviceEvent());
                } else if (response.optString("action").equals("Del_Device")) {
                    removeDevice(response.getString("DevId"));
                    EventBusFactory.postEvent(new K1AssocDeviceEvent());
                }
            }
        } catch (JSONException e) {
            // Because the forwarding step sits outside the try, a reply that failed to parse still
            // reaches the hub's screens.
            LOG.e("k1 " + e.getMessage());
        }
        // The accessory list and the test mode's signal cache read the other replies too.
        if (isCurrent && !isRecords) {
            // Only the hub currently open gets the raw reply; replies from other hubs end here.
            EventBusFactory.postEvent(new ResponseMessageEvent(gid, msg));
        }
    }

    /**
     * A device whose first node has FTCode 1 to 35 is a detector, 73 a control; others are not
     * kept. page_flag "1" marks the first page, which replaces both lists. Door sensors (OD) that
     * are open (Value "1") and watched (DisableSOS "1") are kept in MainApplication.SDDevNodes.
     */
    private void parseDevicesList(JSONObject response) throws JSONException {
        K1ManagerSensor k1MgerSensor = SelnevikManager.getK1ManagerSensor(mContext);
        JSONArray devices = response.getJSONArray("DevicesList");
        // An empty list also clears both lists, so a hub with no accessories shows none. Later
        // pages only append.
        if (response.optString("page_flag").equals("1") || devices.length() == 0) {
            k1MgerSensor.K1AssocSensorListclear();
            k1MgerSensor.K1AssocCtrlListclear();
        }
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            K1DeviceListCache k1ListCache = new K1DeviceListCache();
            k1ListCache.setmDeviceId(getValue(device, "DevId"));
            k1ListCache.setmDevName(getValue(device, "DevName"));
            k1ListCache.setmDevType(getValue(device, "RF"));
            k1ListCache.setmNoticeFlag(getValue(device, "NoticeFlag"));
            k1ListCache.setmStatus(getValue(device, "OFFLine"));
            k1ListCache.setmGid(getValue(device, "GID"));
            k1ListCache.setmNewNick(getValue(device, "newNick"));
            // A present attribute without AttrValue or AttrID throws. That ends the parse, with
            // the devices before it already added and no K1AssocDeviceEvent posted.
            if (device.has("Signal")) {
                k1ListCache.setmSignal(device.getJSONObject("Signal").getString("AttrValue"));
            }
            if (device.has("Battery")) {
                k1ListCache.setmBattery(device.getJSONObject("Battery").getString("AttrValue"));
            }
            if (device.has("SoundTime")) {
                JSONObject attr = device.getJSONObject("SoundTime");
                k1ListCache.setmSoundTime(attr.getString("AttrValue"));
                k1ListCache.setmSoundTimeID(attr.getString("AttrID"));
            }
            if (device.has("Sensitivity")) {
                JSONObject attr = device.getJSONObject("Sensitivity");
                k1ListCache.setmSensitivity(attr.getString("AttrValue"));
                k1ListCache.setmSensitivityID(attr.getString("AttrID"));
            }
            if (device.has("IndicateBell")) {
                JSONObject attr = device.getJSONObject("IndicateBell");
                k1ListCache.setmIndicateBell(attr.getString("AttrValue"));
                k1ListCache.setmIndicateBellID(attr.getString("AttrID"));
            }
            if (device.has("LED")) {
                JSONObject attr = device.getJSONObject("LED");
                k1ListCache.setmLed(attr.getString("AttrValue"));
                k1ListCache.setmLedID(attr.getString("AttrID"));
            }
            if (device.has("Volume")) {
                JSONObject attr = device.getJSONObject("Volume");
                k1ListCache.setmVolume(attr.getString("AttrValue"));
                k1ListCache.setmVolumeID(attr.getString("AttrID"));
            }

            List<K1Sensor> devNodes = new ArrayList<K1Sensor>();
            // A missing NodesList leaves the device with no nodes, and the device is skipped
            // below.
            JSONArray nodes = device.optJSONArray("NodesList");
            for (int j = 0; nodes != null && j < nodes.length(); j++) {
                JSONObject node = nodes.getJSONObject(j);
                K1Sensor devNode = new K1Sensor(mContext);
                devNode.setRfType(getValue(node, "RF"));
                // A missing FTCode reads as 0, which falls in neither kept range.
                devNode.setFTCode(node.optInt("FTCode"));
                devNode.setUid(getValue(node, "UUID"));
                devNode.setFuncType(getValue(node, "FuncType"));
                devNode.setValue(getValue(node, "Value"));
                devNode.setAlarm24H(getValue(node, "Alarm24H"));
                devNode.setUnit(getValue(node, "Unit"));
                devNode.setModeEnableList(getValue(node, "ModeEnableList"));
                devNode.setDisableSOS(getValue(node, "DisableSOS"));
                devNode.setChime(getValue(node, "Chime"));
                devNode.setAlarmDelay(getValue(node, "AlarmDelayEnable"));
                devNode.setNewNick(getValue(node, "newNick"));
                devNode.setUserName(getValue(node, "UserName"));
                devNode.setUpdate(getValue(node, "Update"));
                devNodes.add(devNode);
                // Door nodes are refreshed in the global list even when their device is later
                // dropped for its FTCode.
                if ("OD".equals(devNode.getFuncType())) {
                    updateDoorNode(devNode);
                }
            }
            k1ListCache.setmDevNodeslist(devNodes);
            if (devNodes.size() == 0) {
                continue;
            }
            // Only the first node decides where the device goes. For example, 12 goes to sensors,
            // 73 to controls, and 50 is not kept.
            int ftCode = devNodes.get(0).getFTCode();
            if (ftCode > 0 && ftCode < 36) {
                k1MgerSensor.addAssocSensor(k1ListCache);
            } else if (ftCode == 73) {
                k1MgerSensor.addAssocStrl(k1ListCache);
            }
        }
    }

    /**
     * Entries with the same UUID are removed first, so a node appears at most once. A door that is
     * now closed or unwatched simply drops out. Existing entries without a UUID never match and
     * are never replaced.
     */
    private void updateDoorNode(K1Sensor devNode) {
        List<K1Sensor> doorNodes = MainApplication.SDDevNodes;
        for (Iterator<K1Sensor> it = doorNodes.iterator(); it.hasNext(); ) {
            K1Sensor node = it.next();
            if (node.getUid() != null && node.getUid().equals(devNode.getUid())) {
                it.remove();
            }
        }
        // Both tests compare against the string "1", so null values count as not open or not
        // watched.
        if ("1".equals(devNode.getValue()) && "1".equals(devNode.getDisableSOS())) {
            doorNodes.add(devNode);
        }
    }

    /**
     * The device may sit in either list, so both are searched.
     */
    private void removeDevice(String devId) {
        K1ManagerSensor k1MgerSensor = SelnevikManager.getK1ManagerSensor(mContext);
        removeDevice(k1MgerSensor.getK1AssocSensorlList(), devId);
        removeDevice(k1MgerSensor.getK1AssocCtrlList(), devId);
    }

    /**
     * Removal goes through the iterator to avoid a ConcurrentModificationException, and every
     * entry with the id is removed, not only the first.
     */
    private static void removeDevice(List<K1DeviceListCache> list, String devId) {
        for (Iterator<K1DeviceListCache> it = list.iterator(); it.hasNext(); ) {
            if (devId.equals(it.next().getmDeviceId())) {
                it.remove();
            }
        }
    }

    /**
     * The trimmed text of key, or null when it is missing or JSON null.
     */
    private static String getValue(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        // Trimming makes values padded with spaces by the hub compare equal to their plain form.
        return json.optString(key).trim();
    }
}
