package com.selnevik.mqttServer;

import android.content.Context;

import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.LoginMessage;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the account's device list from the cloud into the AccountManager, opens each device's
 * message session and tells the screens that the list changed.
 */
public class devicesAnalyzeMsg {
    private static final Log LOG = Log.getLog();
    private AccountManager acMger;

    public devicesAnalyzeMsg(Context ctx, AccountManager acMger) {
        this.acMger = acMger;
    }

    /**
     * list is the "list" value of the listDevice reply: {"list":[{deviceID, deviceAlias, auth,
     * productID, enu_modelid, deviceOrder, cmdIP, cmdDomain, period, time, day, timezone}, ...]}.
     * The list is rebuilt from it; an account seen before is taken again from the temporary map,
     * so it keeps its online state and client id. Devices other than H4, IP116 and DB20 are left
     * out.
     */
    public void AnalyzeMsg(String list) {
        try {
            JSONArray devices = new JSONObject(list).getJSONArray("list");
            acMger.clearAccountList();
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.getJSONObject(i);
                String gid = getValue(device, "deviceID");
                if (!SystemUtility.isH4Device(gid) && !SystemUtility.isIP116Device(gid)
                        && !SystemUtility.isDB20Device(gid)) {
                    continue;
                }
                Account account = acMger.getTmpAccount(gid);
                if (account == null) {
                    account = new Account(gid);
                    // 3 = connecting, until the device's session reports online or offline
                    account.setOnline(3);
                }
                if (account.getClientId() == null) {
                    account.setClientId("android_" + (int) (Math.random() * 1000000));
                }
                String auth = getValue(device, "auth");
                if (SystemUtility.AM_AUTH_ADMIN.equals(auth)) {
                    account.setAuth(0);
                } else if (SystemUtility.AM_AUTH_ADVANCE.equals(auth)) {
                    account.setAuth(1);
                } else if (SystemUtility.AM_AUTH_GENERAL.equals(auth)) {
                    account.setAuth(2);
                }
                account.setProductID(getValue(device, "productID"));
                account.setModel(getValue(device, "enu_modelid"));
                account.setNickName(getValue(device, "deviceAlias"));
                String order = getValue(device, "deviceOrder");
                if (order != null && order.trim().length() != 0) {
                    account.setPosition(Integer.parseInt(order.trim()));
                }
                account.setCmdIP(getValue(device, "cmdIP"));
                account.setCmdDomain(getValue(device, "cmdDomain"));
                account.setmPeriod(getValue(device, "period"));
                account.setmTime(getValue(device, "time"));
                account.setmDay(getValue(device, "day"));
                acMger.addAccount(account);

                // PushMsgService subscribes the device's topics on its server
                EventBusFactory.postEvent(new LoginMessage(gid, account.getCmdIP()));
            }
            acMger.sortAccountList();
        } catch (JSONException e) {
            LOG.e("device list " + e.getMessage());
        }
        EventBusFactory.postEvent(new DeviceListEvent());
    }

    /**
     * The text of key, or null when it is missing or JSON null.
     */
    private static String getValue(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }
}
