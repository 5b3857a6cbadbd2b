/*
 * Builds the JSON request strings sent to the device. getUidSsid wraps a command code, sequence
 * number and timestamp. configureDevice adds the device login, target SSID, key and auth mode,
 * plus H4Constant's password and app type and the phone language. Both serialize with a Gson that
 * is created only in getInstance(), so callers need getInstance() first.
 */
package com.selnevik.H4.core;

import com.google.gson.Gson;
import com.selnevik.H4.Util.H4Constant;
import com.selnevik.H4.Util.H4Utility;
import com.selnevik.H4.object.H4ConfigDeviceSeri;
import com.selnevik.H4.object.H4GetdeviceUIDSeri;

public class H4Core {

	private static Gson gson;
	private static H4Core instance;

	public static H4Core getInstance() {
		if (instance == null) {
			instance = new H4Core();
			gson = new Gson();
		}
		return instance;
	}

	public String getUidSsid(int cmd, int seq) {
		H4GetdeviceUIDSeri sgetdeviceUID = new H4GetdeviceUIDSeri();
		sgetdeviceUID.set_cmd(cmd);
		sgetdeviceUID.set_seq(seq);
		// The timestamp carries the " #n" weekday suffix from getCurrentTime.
		sgetdeviceUID.set_time(H4Utility.getCurrentTime());
		return gson.toJson(sgetdeviceUID);
	}

	public String configureDevice(int cmd, int seq, String dev_user, String dev_pw, String ssid, String key, String security) {
		H4ConfigDeviceSeri configureDevice = new H4ConfigDeviceSeri();
		configureDevice.set_cmd(cmd);
		configureDevice.set_seq(seq);
		configureDevice.set_dev_user(dev_user);
		configureDevice.set_dev_pw(dev_pw);
		configureDevice.set_ssid(ssid);
		configureDevice.set_key(key);
		configureDevice.setAuth_mode(security);
		configureDevice.set_pw_type(H4Constant.PW_TYPE);
		configureDevice.set_app(H4Constant.APP_TYPE);
		configureDevice.set_lan(H4Utility.getLocalLanguage());
		configureDevice.set_time(H4Utility.getCurrentTime());
		return gson.toJson(configureDevice);
	}
}
