/*
 * Parses JSON replies from the device. The two integer readers return a fixed default when the key
 * is missing or not a number. getAp_return copies the uid, command code and every SSID/signal pair
 * into the caller's H4GetdeviceUIDSeri, then persists the uid through H4Utility.saveuid.
 */
package com.selnevik.H4.AnalyzeUtil;

import com.selnevik.H4.Util.H4Utility;
import com.selnevik.H4.object.H4GetdeviceUIDSeri;
import com.selnevik.H4.object.H4SSIDInfoSeri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4AnalyzeUtilly {

	public static int getreturn_cmd(JSONObject responseMsg) {
		int cmd = 0;
		try {
			cmd = responseMsg.getInt("cmd");
		} catch (JSONException e) {
			e.printStackTrace();
			cmd = 0;
		}
		return cmd;

	}

	/**
	 * The fallback is 1, not 0, so a reply without an "offline" key yields 1.
	 */
	public static int getreturn_offline(JSONObject responseMsg) {
		int offline;
		try {
			offline = responseMsg.getInt("offline");
		} catch (JSONException e) {
			e.printStackTrace();
			offline = 1;
		}
		return offline;

	}

	public static void getAp_return(H4GetdeviceUIDSeri getmsg, JSONObject responseMsg) {
		H4SSIDInfoSeri ssidInfoBean;
		List<H4SSIDInfoSeri> ssidinfolist = new ArrayList<H4SSIDInfoSeri>();
		try {
			getmsg.set_uid(responseMsg.getString("uid"));
			getmsg.set_cmd(responseMsg.getInt("cmd"));
			JSONArray jsonArrayResult = responseMsg.getJSONArray("ap_ssid");
			int ssidCount = jsonArrayResult.length();
			for (int i = 0; i < ssidCount; i++) {
				JSONObject ssidinfos = (JSONObject) jsonArrayResult.opt(i);
				ssidInfoBean = new H4SSIDInfoSeri();
				ssidInfoBean.setSsidName(ssidinfos.getString("ssid"));
				ssidInfoBean.setSsidSignal(ssidinfos.getInt("rssi"));
				ssidinfolist.add(ssidInfoBean);
			}
			getmsg.setSsid_Info(ssidinfolist);
			// This is reached only after every entry has parsed. A JSONException part-way leaves
			// uid and cmd set on getmsg, but the SSID list is unset and nothing is saved.
			H4Utility.saveuid(responseMsg.getString("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
