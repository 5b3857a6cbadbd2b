/*
 * Gathers the static helpers that the screens share. The userReg reply from doDownloadUacToken
 * fills the AM* fields, and the URL builders combine those hosts and AMToken with APIURL
 * templates, so they give usable URLs only after a token has been fetched, which checkLoginToke
 * checks and triggers. Request helpers send GETs or JSON POSTs through loopj clients from
 * newClient, whose sockets keep the platform's certificate and host name checks, and some add the
 * saved password as the dcsn header. The rest are small helpers for device types, status and alarm
 * text, input limits, version comparison, window flags and per-device storage folders.
 */
package com.selnevik;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.base.am.APIURL;
import com.daldeVio.CGI;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.meltazo.h4plus.BuildConfig;
import com.meltazo.h4plus.R;
import com.selnevik.database.Account;
import com.selnevik.database.ParamBean;
import com.selnevik.db20.bean.PushBean;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.db20.inter.PushMessCallback;
import com.selnevik.event.LoginUserEvent;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 公共工具：账户/推送/云录像服务的地址与请求、本地路径、设备类型判断和界面小工具。
 * Every fixed host and every host received from the account service is passed through reach(),
 * the one place where the system property "h4plus.server" redirects the program's traffic.
 */
public class SystemUtility {

	private static final Log LOG = Log.getLog();

	/** 当前界面（各界面 onCreate/onResume 时设置） */
	public static Activity activity;
	/**
	 * forget clears it when it points at the destroyed activity, just as it does for activity.
	 */
	public static Context context;

	/** userReg 的回复：账户服务、推送服务地址与令牌，登录后 token 由登录回复替换 */
	public static String AMToken;
	/**
	 * Null or empty until userReg answers; uac() passes it through reach, and checkLoginToke
	 * treats empty as not logged in.
	 */
	public static String AMuacIP;
	/**
	 * While this is empty, RegisterGCM returns without posting.
	 */
	public static String AMpsbIP;
	public static String AMrelayIP;
	public static String AMrelayPort;
	public static String AMp2pPort;
	public static String AMdibDomain;

	/** 分享权限：0 主人，1 完全权限，2 限时权限 */
	public static final String AM_AUTH_ADMIN = "0";
	public static final String AM_AUTH_ADVANCE = "1";
	public static final String AM_AUTH_GENERAL = "2";

	/**
	 * Computed once, when the class loads, from the external storage root at that moment; folder()
	 * builds the per-device folders under it.
	 */
	public static final String SD_SAVE_PIC_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/h4_plus";
	public static final String PIC_FILE_NAME = "IMG_";
	public static final String VIDEO_FILE_NAME = "VID_";
	public static final String DB20_PIC_FILE_NAME = "DB20_IMG_";
	public static final String DB20_VIDEO_FILE_NAME = "DB20_VID_";

	/**
	 * Root of the userReg request, which needs no earlier token; like CLOUD_HOST and ZONE_INFO_URL
	 * it is passed through reach before use.
	 */
	private static final String REACH_HOST = "https://reach-node.example";
	private static final String CLOUD_HOST = "https://cloud.example";
	/**
	 * Ends with a slash so that getTimeZoneUrl can append the zone name directly.
	 */
	private static final String ZONE_INFO_URL = "http://zone-service.example/zoneinfo/";
	private static final String APP_TYPE = "dc";

	/**
	 * Cached after the first getMyUUID call, so the preferences are read once per process.
	 */
	private static String myUUID;

	// ---------------------------------------------------------------- the host setting

	/**
	 * Returns url unchanged unless the system property "h4plus.server" is set (e.g.
	 * "http://127.0.0.1:8099"); then its scheme://host[:port] is replaced by that value. A bare
	 * host or IP (no "://") gives the setting's host.
	 */
	public static String reach(String url) {
		// The property is read on every call, so setting or clearing it affects every URL built
		// afterwards.
		String server = System.getProperty("h4plus.server");
		// A null url, as before userReg has filled AMuacIP, comes back as null.
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		if (server.endsWith("/")) {
			// A trailing slash is dropped so that appending the url's own path does not double it.
			server = server.substring(0, server.length() - 1);
		}
		int s = url.indexOf("://");
		if (s < 0) {
			String host = server.contains("://") ? server.substring(server.indexOf("://") + 3) : server;
			int end = host.indexOf(':');
			if (end < 0) {
				end = host.indexOf('/');
			}
			return end < 0 ? host : host.substring(0, end);
		}
		int end = s + 3;
		while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != '?') {
			end++;
		}
		return server + url.substring(end);
	}

	/**
	 * Reads AMuacIP at call time, so a URL built before userReg answers carries no account host.
	 */
	private static String uac() {
		return reach(AMuacIP);
	}

	private static String psb() {
		return reach(AMpsbIP);
	}

	private static String cloud(String path) {
		return reach(CLOUD_HOST + path);
	}

	// ---------------------------------------------------------------- 设备类型

	public static boolean isH4Device(String gid) {
		// The device type is decided by CGI from the gid; RegisterGCM uses these three checks to
		// pick the devices it registers.
		return CGI.isH4plusDevice(gid);
	}

	public static boolean isIP116Device(String gid) {
		return CGI.isIP116Device(gid);
	}

	public static boolean isDB20Device(String gid) {
		return CGI.isDB20Device(gid);
	}

	// ---------------------------------------------------------------- 账户令牌

	/**
	 * GET userReg on the reach host: keeps token, uacIP, psbIP, relayIP, relayPort, p2pPort and
	 * dibDomain, and saves the first three. With retry the login screen is told to sign in again.
	 */
	public static void doDownloadUacToken(Context ctx, final boolean retry) {
		// The reach host, the install id and the first non-loopback IPv4 address make up the
		// request; no earlier token is needed.
		String url = APIURL.INSTANCE.AM_userReg_URL(reach(REACH_HOST), getMyUUID(), getHostIp());
		AsyncHttpClient client = newClient();
		// Asynchronous: the method returns before AMToken is set, which is why checkLoginToke asks
		// for the retry event instead of waiting.
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// An empty body leaves every earlier value in place.
				if (responseBody == null) {
					return;
				}
				try {
					JSONObject uib = new JSONObject(new String(responseBody));
					String token = uib.optString("token");
					// A reply without a token is logged with its status and changes nothing, so
					// the AM* fields keep their earlier values.
					if (token.length() == 0) {
						LOG.e("userReg " + uib.optString("status"));
						return;
					}
					AMToken = token;
					AMuacIP = uib.optString("uacIP");
					AMpsbIP = uib.optString("psbIP");
					AMrelayIP = uib.optString("relayIP");
					AMrelayPort = uib.optString("relayPort");
					AMp2pPort = uib.optString("p2pPort");
					AMdibDomain = uib.optString("dibDomain");
					// Only the token and the two service hosts are saved; the relay, p2p and dib
					// values stay in memory for this process only.
					Cache cache = MainApplication.mApp.getCache();
					cache.setAMToken(AMToken);
					cache.setAMuacIP(AMuacIP);
					cache.setAMpsbIP(AMpsbIP);
					// The event is posted only after every field is set, so a listener that signs
					// in again sees the new token.
					if (retry) {
						EventBusFactory.getInstance().post(new LoginUserEvent());
					}
				} catch (JSONException e) {
					LOG.e("userReg " + e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure is only logged; nothing is retried.
				LOG.e("userReg failed " + statusCode);
			}
		});
	}

	/** True when the account service address and token are known; else fetches them and retries. */
	public static boolean checkLoginToke() {
		// A null or empty host or token starts a new userReg with retry and returns false, so the
		// caller must wait for LoginUserEvent instead of going on.
		if (AMuacIP == null || AMuacIP.length() == 0 || AMToken == null || AMToken.length() == 0) {
			doDownloadUacToken(activity != null ? activity : MainApplication.mApp, true);
			return false;
		}
		return true;
	}

	/** 本机安装的唯一标识（首次生成后保存） */
	public static String getMyUUID() {
		// Memory first, then the UUID preferences; a new id is a random UUID joined to the package
		// name, stored with commit so it outlives the process.
		if (myUUID == null) {
			SharedPreferences sp = MainApplication.mApp.getSharedPreferences("UUID", Context.MODE_PRIVATE);
			myUUID = sp.getString("uuid", null);
			if (myUUID == null) {
				myUUID = UUID.randomUUID().toString() + "-" + MainApplication.mApp.getPackageName();
				sp.edit().putString("uuid", myUUID).commit();
			}
		}
		return myUUID;
	}

	private static String getHostIp() {
		try {
			// Takes the first non-loopback IPv4 address in interface order; with none, or on any
			// error, the loopback address is sent.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LOG.e("host ip " + e.getMessage());
		}
		return "127.0.0.1";
	}

	public static String getAPPType() {
		return APP_TYPE;
	}

	/** 系统语言；简体中文（中国）为 "cn" */
	public static String getLanguage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		// Only zh with country CN becomes cn; other Chinese locales, e.g. zh_TW, give plain zh.
		if ("zh".equals(language) && "CN".equals(locale.getCountry())) {
			return "cn";
		}
		return language;
	}

	// ---------------------------------------------------------------- 账户服务地址 (uac)

	public static String userLogin2(String email, String pwd) {
		return APIURL.INSTANCE.AM_userLogin_URL(uac(), email, BuildConfig.VERSION_NAME, getMyUUID(), AMToken,
				APP_TYPE, getLanguage(), MainApplication.mApp.getString(R.string.app_name));
	}

	public static String userLogout2(String email) {
		return APIURL.INSTANCE.AM_userLogOut_URL(uac(), email, AMToken, getMyUUID());
	}

	public static String getDevicelist2(String email) {
		return APIURL.INSTANCE.AM_listDevice_URL(uac(), AMToken, email);
	}

	public static String uResendAct2(String email) {
		return APIURL.INSTANCE.AM_sendResendAct_URL(uac(), AMToken, email, APP_TYPE, getLanguage());
	}

	public static String resetPw2(String email) {
		return APIURL.INSTANCE.AM_sendResetPw_URL(uac(), AMToken, email, APP_TYPE, getLanguage());
	}

	public static String uCreateAcc2(String email, String code) {
		return APIURL.INSTANCE.AM_sendCreateAcc_URL(uac(), email, code, AMToken, getMyUUID());
	}

	public static String checkVerifyCode2(String email, String code) {
		return APIURL.INSTANCE.AM_sendCheckVerifyCode_URL(uac(), email, code, AMToken);
	}

	/** 密码放在 dcsn 头里，地址中为空 */
	public static String setPw2(String email, String pwd) {
		return APIURL.INSTANCE.AM_sendSetPassword_URL(uac(), email, pwd, AMToken);
	}

	public static String userStatusInfo2(String email, String pwd, String userName) {
		return APIURL.INSTANCE.AM_sendUserStatusInfo_URL(uac(), email, userName, AMToken, getLanguage());
	}

	public static String delAcc2(String email, String pwd) {
		return APIURL.INSTANCE.AM_deleteAccount_URL(uac(), AMToken, email, APP_TYPE, getLanguage());
	}

	public static String setChangePw2() {
		return APIURL.INSTANCE.AM_sendChangePassword_URL(uac());
	}

	public static String getLostPhoneCodeUrl() {
		return APIURL.INSTANCE.AM_getLostPhoneCode_URL(uac());
	}

	public static String getLostPhoneSendUrl() {
		return APIURL.INSTANCE.AM_sendLostPhone_URL(uac());
	}

	public static String getShareList2(String email) {
		return APIURL.INSTANCE.AM_Share_GetShareAlias_URL(uac(), AMToken, email);
	}

	public static String addDevice2(String email, String gid, String code, String auth, String date, String time,
			String week) {
		return APIURL.INSTANCE.AM_addDevice_URL(uac(), AMToken, email, gid, code, auth, date, time, week);
	}

	public static String setShareAlias2(String email, String gid, String alias) {
		return APIURL.INSTANCE.AM_Share_SetShareUserName_URL(uac(), AMToken, email, gid, alias);
	}

	public static String delteDevice2(String email, String gid) {
		return APIURL.INSTANCE.AM_delDevice(uac(), AMToken, email, gid);
	}

	public static String AccountListInfo2() {
		return APIURL.INSTANCE.AM_SetDevInfo(uac());
	}

	public static String UIDaddDevice() {
		return APIURL.INSTANCE.AM_UIDaddDevice(psb());
	}

	public static String getDeviceInfo2(String gid, String email) {
		// Built by hand rather than through APIURL: host, fixed path, customer id, package name,
		// email, gid, token, then the current time in whole seconds, e.g. 1700000000123 ms gives
		// 1700000000.
		return uac() + "/uac/GET/getDevInfo/" + APIURL.INSTANCE.getAM_DCID_CUSTOMERID() + "/"
				+ APIURL.INSTANCE.getAM_PACKAGE_NAME() + "/" + email + "/" + gid + "/" + AMToken + "/"
				+ System.currentTimeMillis() / 1000;
	}

	public static String getfwInfo(String gid, String version) {
		// Gives the same URL as getNewfwInfo.
		return APIURL.INSTANCE.AM_getNewfwInfo(uac(), gid, version);
	}

	public static String getNewfwInfo(String gid, String version) {
		return APIURL.INSTANCE.AM_getNewfwInfo(uac(), gid, version);
	}

	public static String getTimeZoneUrl(String timeZone) {
		// reach is applied before the zone is appended, so the zone stays in the path, e.g.
		// Europe/Paris ends the URL with zoneinfo/Europe/Paris.
		return reach(ZONE_INFO_URL) + timeZone;
	}

	// ---------------------------------------------------------------- 推送服务地址 (psb)

	public static String SetPsbInfo2() {
		return APIURL.INSTANCE.AM_SetPsbInfo(psb());
	}

	public static String SetEmailSelect() {
		return APIURL.INSTANCE.AM_SetEmailSelect(psb());
	}

	public static String getPsbInfo2(String email) {
		return APIURL.INSTANCE.AM_sendPsbInfo_URL(psb(), AMToken, email);
	}

	public static String getPsbInfo2(String email, String gid) {
		return APIURL.INSTANCE.AM_sendPsbInfo_URL(psb(), AMToken, email, gid);
	}

	public static String pushEmailDel(String userEmail, String pushEmail, String gid) {
		return APIURL.INSTANCE.AM_delPushEmail(psb(), AMToken, userEmail, gid, pushEmail);
	}

	public static String sendEmailCode(String userEmail, String pushEmail, String gid, String appType) {
		return APIURL.INSTANCE.AM_SendPushEmailCode(psb(), AMToken, userEmail, pushEmail, gid, appType);
	}

	public static String sendAddPushEmail(String userEmail, String pushEmail, String gid, String code) {
		return APIURL.INSTANCE.AM_SendAddPushEmail(psb(), AMToken, userEmail, pushEmail, gid, code);
	}

	public static String getWeChat() {
		return APIURL.INSTANCE.AM_WeChat(psb());
	}

	public static String getHistroySetAlarmInfoUrl() {
		return APIURL.INSTANCE.AM_HistroySetAlarmInfoUrl(psb());
	}

	/** 设备报警记录（分页、时间段）；以令牌认证 */
	public static String getHistroyUrl(String email, String pwd, String gid, long cursor, int size, long startTime,
			long endTime) {
		// Segments in order: email, gid, cursor, size, start time, end time, then the token, e.g.
		// cursor 0 and size 20 give .../0/20/....
		return psb() + "/psb/getAlarminfo/android/" + email + "/" + gid + "/" + cursor + "/" + size + "/"
				+ startTime + "/" + endTime + "/" + AMToken;
	}

	// ---------------------------------------------------------------- 云录像服务地址

	public static String getSelnevikCloudLoginURL() {
		// Cloud URLs taken from APIURL go whole through reach, just like those built by cloud().
		return reach(APIURL.INSTANCE.getCloud_login_URL());
	}

	public static String getSelnevikCloudLogoutURL() {
		// The token is read from the memory cache at call time, so this URL must be built after
		// the cloud login has stored it.
		return cloud("/logout") + "?token=" + MainApplication.mApp.getMemoryCache().getCloud("token");
	}

	public static String getSelnevikCloudEventListURL() {
		return reach(APIURL.INSTANCE.getCloud_alermEventList_URL());
	}

	public static String getSelnevikCloudEventReadURL() {
		return reach(APIURL.INSTANCE.getCloud_alermSetInfo_URL());
	}

	public static String delSelnevikCloudAlarmListURL() {
		return reach(APIURL.INSTANCE.getCloud_alermDel_URL());
	}

	public static String getSelnevikCloudAlarmListURL() {
		return cloud("/alerm/list");
	}

	public static String getSelnevikCloudVideoBookmarkURL() {
		return cloud("/video/bookmark");
	}

	public static String getSelnevikCloudVideoCommentstURL() {
		return cloud("/comment/list");
	}

	public static String getCloudDeviceList() {
		return cloud("/device/list");
	}

	public static String getSelnevikCloudVideoUploadSwitchURL() {
		return cloud("/device/switch");
	}

	public static String getSelnevikCloudPlanListURL() {
		return cloud("/plan/list");
	}

	public static String getSelnevikCloudPlanPriceURL() {
		return cloud("/plan/price");
	}

	public static String getSelnevikCloudPayURL() {
		return cloud("/order/pay");
	}

	public static String getSelnevikCloudScheduleActiveURL() {
		return cloud("/plan/active");
	}

	public static String getSelnevikCloudOrderListURL() {
		return cloud("/order/list");
	}

	public static String getSelnevikCloudDeleteOrderURL() {
		return cloud("/order/del");
	}

	public static String getSelnevikCloudTelephoneURL() {
		return cloud("/telephone/get");
	}

	public static String getSelnevikCloudTelephoneUpdateURL() {
		return cloud("/telephone/set");
	}

	/** 云录像评论：POST {token, content, user_id, bs_alarm_id, user_email} */
	public static void setSelnevikCloudAlarmImfoComment(String token, String content, String userId, int alarmId,
			String email) {
		// A JSONException from put is logged and the post is skipped.
		JSONObject json = new JSONObject();
		try {
			json.put("token", token);
			json.put("content", content);
			json.put("user_id", userId);
			json.put("bs_alarm_id", alarmId);
			json.put("user_email", email);
		} catch (JSONException e) {
			LOG.e(e.getMessage());
			return;
		}
		// Sent with the default handler, so the result only shows up as a log line on failure.
		postJson(cloud("/comment/add"), json, null);
	}

	// ---------------------------------------------------------------- 请求

	private static AsyncHttpClient newClient() {
		// A new client for each request, so a dcsn header added for one call never travels with
		// another.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(getMySSLSocketFactory());
		return client;
	}

	private static String dcsn() {
		// URL-encoded so the password fits into a header, e.g. a space becomes a plus sign; a null
		// password gives an empty header.
		String pwd = MainApplication.mApp.getCache().getPassword();
		try {
			return URLEncoder.encode(pwd == null ? "" : pwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return pwd;
		}
	}

	private static void postJson(String url, JSONObject json, JsonHttpResponseHandler handler) {
		postJson(newClient(), url, json, handler);
	}

	private static void postJson(AsyncHttpClient client, String url, JSONObject json,
			JsonHttpResponseHandler handler) {
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A null handler is replaced by one that only logs failures.
		if (handler == null) {
			handler = new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					LOG.e("post failed " + statusCode);
				}
			};
		}
		// The application context tags the request for loopj's cancelRequests, so it is not tied
		// to any one screen.
		client.post(MainApplication.mApp, url, entity, "application/json", handler);
	}

	/** loopj 的 SSLSocketFactory：证书和主机名都按系统的信任校验 */
	public static MySSLSocketFactory getMySSLSocketFactory() {
		try {
			// Both overrides create sockets from the platform default SSL factory rather than from
			// the context loopj sets up in this constructor.
			return new MySSLSocketFactory(null) {
				@Override
				public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
					SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, autoClose);
					// The factory's host name verifier checks the layered socket against the host;
					// a failed check throws, and the socket is never returned.
					getHostnameVerifier().verify(host, ssl);
					return ssl;
				}

				@Override
				public Socket createSocket() throws IOException {
					// Unconnected socket for a plain connect, also taken from the default SSL
					// factory.
					return SSLSocketFactory.getDefault().createSocket();
				}
			};
		} catch (GeneralSecurityException e) {
			// Construction errors become unchecked, so newClient callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	/** GET 用户头像，保存为本地文件并记入缓存 */
	public static void sendGetUserPhoto(final String email) {
		// No request without an email, since the email is part of both the URL and the file name.
		if (email == null || email.length() == 0) {
			return;
		}
		newClient().get(APIURL.INSTANCE.AM_getUserPhoto_URL(uac(), AMToken, email), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// A reply without userPhoto, or with an empty one, leaves the saved icon
					// untouched.
					String photo = new JSONObject(new String(responseBody)).optString("userPhoto");
					if (photo.length() == 0) {
						return;
					}
					// Any exception here, including bad base64 or a failed write, is only logged,
					// and then no update event is posted.
					saveHeadIcon(email, Base64.decode(photo, Base64.DEFAULT));
					EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
				} catch (Exception e) {
					LOG.e("user photo " + e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LOG.e("user photo failed " + statusCode);
			}
		});
	}

	private static void saveHeadIcon(String email, byte[] jpeg) throws IOException {
		// Icons live in app-private storage as head/<email>.jpg, one per account, overwritten on
		// each save.
		File dir = new File(MainApplication.mApp.getFilesDir(), "head");
		dir.mkdirs();
		File file = new File(dir, email + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The stream is closed in finally, and the cache entry is updated only after the whole
			// write has succeeded.
			out.write(jpeg);
		} finally {
			out.close();
		}
		MainApplication.mApp.getCache().setAccountImageURI(email, file.getAbsolutePath());
	}

	/** GET 用户信息（昵称），记入缓存 */
	public static void sendGetUserInfo() {
		String email = MainApplication.mApp.getCache().getUsername();
		AsyncHttpClient client = newClient();
		// dcsn carries the encoded password alongside the token in the URL.
		client.addHeader("dcsn", dcsn());
		client.get(APIURL.INSTANCE.AM_getUserInfo_URL(uac(), AMToken, email), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject info = new JSONObject(new String(responseBody));
					// The nickname is stored only when present, so a reply without it keeps the
					// cached name.
					if (info.has("nickname")) {
						MainApplication.mApp.getCache().setUserNickname(info.getString("nickname"));
						EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
					}
				} catch (JSONException e) {
					LOG.e("user info " + e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LOG.e("user info failed " + statusCode);
			}
		});
	}

	public static void sendLogout() {
		// Both outcomes are ignored; the caller gets no result.
		newClient().get(userLogout2(MainApplication.mApp.getCache().getUsername()), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/** 上传昵称 */
	public static void setUserAlias() {
		Cache cache = MainApplication.mApp.getCache();
		String url = APIURL.INSTANCE.AM_setUserName_URL(uac(), AMToken, cache.getUsername(), "",
				cache.getUserNickname(), getLanguage());
		AsyncHttpClient client = newClient();
		client.addHeader("dcsn", dcsn());
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LOG.e("user alias failed " + statusCode);
			}
		});
	}

	/** 头像：保存为本地文件并以 base64 JPEG 上传 */
	public static void setHeadIcon(Uri uri) throws IOException {
		Cache cache = MainApplication.mApp.getCache();
		String email = cache.getUsername();
		// The whole picture is loaded into memory; if the uri cannot be read, getBitmap's
		// IOException goes to the caller.
		Bitmap bitmap = MediaStore.Images.Media.getBitmap(MainApplication.mApp.getContentResolver(), uri);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 20 keeps the upload small; the same bytes are saved locally and
		// base64-encoded, so the local and uploaded icons match.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
		byte[] jpeg = baos.toByteArray();
		baos.close();
		// Saved before the upload, so the local icon changes even if the upload fails.
		saveHeadIcon(email, jpeg);
		String nick = cache.getUserNickname();
		JSONObject json = new JSONObject();
		try {
			json.put("userPhoto", Base64.encodeToString(jpeg, Base64.DEFAULT));
		} catch (JSONException e) {
			// Rethrown as IOException so that callers deal with one checked type.
			throw new IOException(e.getMessage());
		}
		AsyncHttpClient client = newClient();
		// This client carries dcsn, and the four-argument postJson reuses it instead of making a
		// new one, so the header goes with the post.
		client.addHeader("dcsn", dcsn());
		// The nickname is a path segment: encoded as loopj encodes the GET requests.
		postJson(client, AsyncHttpClient.getUrlWithQueryString(true, APIURL.INSTANCE.AM_setUserPhoto_URL(uac(),
				AMToken, email, nick == null ? "" : nick, getLanguage()), null), json, null);
	}

	/** 推送注册：本机、账户与设备列表 */
	/** A destroyed activity is no longer the current one nor the app's context. */
	public static void forget(Activity destroyed) {
		// Compared by identity, so a different activity that is still alive stays set.
		if (context == destroyed) {
			context = null;
		}
		if (activity == destroyed) {
			activity = null;
		}
	}

	public static void RegisterGCM(MainApplication app, Activity activity) {
		String email = app.getCache().getUsername();
		// Skipped without a word until the push host and a username are known.
		if (AMpsbIP == null || AMpsbIP.length() == 0 || email == null || email.length() == 0) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("userEmail", email);
			json.put("udid", getMyUUID());
			// The GCM token from the cache is sent next to this install's udid.
			json.put("token", app.getCache().getGCMToken());
			json.put("os", "android");
			json.put("lang", getLanguage());
			json.put("appID", APIURL.INSTANCE.getAM_PACKAGE_NAME());
			json.put("appVer", BuildConfig.VERSION_NAME);
			json.put("timeZone", TimeZone.getDefault().getID());
			JSONArray devices = new JSONArray();
			if (MainApplication.AccountManager != null) {
				for (Account ac : MainApplication.AccountManager.getAccountList()) {
					String gid = ac.getGid();
					// Only accounts whose gid passes one of the three type checks are listed; the
					// others are left out of the registration.
					if (isH4Device(gid) || isIP116Device(gid) || isDB20Device(gid)) {
						JSONObject dev = new JSONObject();
						dev.put("deviceID", gid);
						dev.put("deviceAlias", ac.getNickName());
						dev.put("pushInterval", "30");
						dev.put("type", APP_TYPE);
						devices.put(dev);
					}
				}
			}
			json.put("devices", devices);
		} catch (JSONException e) {
			LOG.e(e.getMessage());
			return;
		}
		postJson(APIURL.INSTANCE.PSB_setDcInfo_URL(psb()), json, null);
	}

	/** GET 账户下各设备的推送设置，记下各设备的 notifyEn */
	public static void sendGetPsbInfo(String email) {
		AsyncHttpClient client = newClient();
		client.addHeader("dcsn", dcsn());
		client.get(getPsbInfo2(email), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONArray data = new JSONObject(new String(responseBody)).optJSONArray("data");
					// A missing data array counts as empty, and entries lacking deviceID or
					// notifyEn are skipped.
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject dev = data.getJSONObject(i);
						if (dev.has("deviceID") && dev.has("notifyEn")) {
							MainApplication.mApp.getCache().setDeviceNotifyEn(dev.getString("deviceID"),
									dev.getString("notifyEn"));
						}
					}
				} catch (JSONException e) {
					LOG.e("psb info " + e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/** 本机不再接收该设备的推送 */
	public static void sendPsbUserRemoveSub(String gid) {
		// Identified by install UUID, app type and package name; neither token nor email is sent.
		String url = APIURL.INSTANCE.AM_psbRemoveSub(psb(), gid, APP_TYPE, APIURL.INSTANCE.getAM_PACKAGE_NAME(),
				getMyUUID());
		newClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	public static void delPushEmail(String gid, String pushEmail) {
		// The account email comes from the cache; the result is ignored.
		String url = pushEmailDel(MainApplication.mApp.getCache().getUsername(), pushEmail, gid);
		newClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Shared head of the push POST bodies; AMToken is read at call time.
	 */
	private static JSONObject psbBody() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userEmail", MainApplication.mApp.getCache().getUsername());
		json.put("amToken", AMToken);
		json.put("appID", APIURL.INSTANCE.getAM_PACKAGE_NAME());
		return json;
	}

	/**
	 * Both onFailure forms lead to pushMessFail, the string-body one with a null JSON argument, so
	 * callers see a single failure callback.
	 */
	private static JsonHttpResponseHandler pushHandler(final PushMessCallback callback) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				callback.pushMessSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				callback.pushMessFail(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				callback.pushMessFail(statusCode, headers, throwable, null);
			}
		};
	}

	/** POST setEmailSelect：各推送邮箱的开关 */
	public static void setPushSelect(List<PushBean.PushEmail> emails, String gid, PushMessCallback callback) {
		try {
			JSONObject json = psbBody();
			json.put("deviceID", gid);
			JSONArray array = new JSONArray();
			for (PushBean.PushEmail email : emails) {
				JSONObject item = new JSONObject();
				item.put("email", email.getEmail());
				// A missing or empty enable is sent as "1", so an email without a setting stays
				// on.
				item.put("enable", email.getEnable() == null || email.getEnable().length() == 0 ? "1" : email.getEnable());
				array.put(item);
			}
			json.put("emails", array);
			postJson(SetEmailSelect(), json, pushHandler(callback));
		} catch (JSONException e) {
			// A build error goes through the same callback, with status 0 and null headers.
			callback.pushMessFail(0, null, e, null);
		}
	}

	/** POST setPsbInfo：提示音与邮件推送开关 */
	public static void psbListSort(String tone, String gid, String emailEn, PushMessCallback callback) {
		try {
			JSONObject dev = new JSONObject();
			dev.put("deviceID", gid);
			dev.put("tone", tone);
			dev.put("emailEn", emailEn);
			JSONObject json = psbBody();
			// The devices array holds just the one gid.
			json.put("devices", new JSONArray().put(dev));
			postJson(SetPsbInfo2(), json, pushHandler(callback));
		} catch (JSONException e) {
			callback.pushMessFail(0, null, e, null);
		}
	}

	/** POST setPsbInfo：设备通知开关 */
	public static void psbnotifyEn(String gid, String notifyEn, PushMessCallback callback) {
		try {
			JSONObject dev = new JSONObject();
			dev.put("deviceID", gid);
			dev.put("notifyEn", notifyEn);
			JSONObject json = psbBody();
			json.put("devices", new JSONArray().put(dev));
			postJson(SetPsbInfo2(), json, pushHandler(callback));
		} catch (JSONException e) {
			callback.pushMessFail(0, null, e, null);
		}
	}

	/** 报警记录评论：POST setAlarminfo {amToken, cmd:"set_cmt", id, param:[{e,t,u,c}]} */
	public static void setAlarmImfoComment(String gid, List<ParamBean> params) {
		try {
			JSONObject json = new JSONObject();
			json.put("amToken", AMToken);
			json.put("cmd", "set_cmt");
			json.put("id", gid);
			JSONArray array = new JSONArray();
			for (ParamBean p : params) {
				JSONObject item = new JSONObject();
				item.put("e", p.getE());
				item.put("t", p.getT());
				item.put("u", p.getU());
				item.put("c", p.getC());
				array.put(item);
			}
			json.put("param", array);
			// Default handler: the caller learns nothing about the outcome.
			postJson(getHistroySetAlarmInfoUrl(), json, null);
		} catch (JSONException e) {
			LOG.e(e.getMessage());
		}
	}

	/** 设备昵称：POST setDevInfo {userEmail, devices:[{deviceID, deviceAlias}]} */
	public static void deviceNikeName(String nickName, String gid) throws JSONException {
		// Without a listener the post uses the default handler, which only logs failures.
		deviceNikeName(nickName, gid, null);
	}

	public static void deviceNikeName(String nickName, String gid, final OnCallbackListener listener)
			throws JSONException {
		JSONObject dev = new JSONObject();
		dev.put("deviceID", gid);
		dev.put("deviceAlias", nickName);
		JSONObject json = new JSONObject();
		json.put("userEmail", MainApplication.mApp.getCache().getUsername());
		json.put("devices", new JSONArray().put(dev));
		// Both onFailure forms lead to onFail, the string-body one with a null JSON argument.
		postJson(AccountListInfo2(), json, listener == null ? null : new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				listener.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				listener.onFail(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				listener.onFail(statusCode, headers, throwable, null);
			}
		});
	}

	/** 下载图片（须在后台线程调用） */
	public static Bitmap getImage(String url) {
		try {
			// Blocks for up to ten seconds to connect and ten per read, hence the
			// background-thread rule; returns null on IO errors, and decodeStream may also give
			// null for data that is not an image.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (IOException e) {
			LOG.e("image " + e.getMessage());
			return null;
		}
	}

	// ---------------------------------------------------------------- 返回码、报警文字

	public static String getFailType(String code) {
		Context ctx = MainApplication.mApp;
		// 404 and any code not listed, null included, give the bad request text.
		if ("400".equals(code)) {
			return ctx.getString(R.string.selnevik_toast_status_badrequest);
		} else if ("401".equals(code)) {
			return ctx.getString(R.string.selnevik_toast_status_unauthorized);
		} else if ("463".equals(code)) {
			return ctx.getString(R.string.selnevik_toast_status_useralreadyexist);
		} else if ("460".equals(code)) {
			return ctx.getString(R.string.selnevik_toast_status_yanzhengmacuowu);
		} else if ("461".equals(code)) {
			return ctx.getString(R.string.selnevik_toast_status_yanzhengmashixiao);
		} else if ("462".equals(code)) {
			return ctx.getString(R.string.selnevik_toast_status_accounterror);
		} else if ("404".equals(code)) {
			return ctx.getString(R.string.selnevik_toast_status_badrequest);
		} else if ("464".equals(code)) {
			return ctx.getString(R.string.selnevik_toast_status_jiumimacuowu);
		} else if ("466".equals(code)) {
			return ctx.getString(R.string.selnevik_toast_zhanghaoweizhuce);
		}
		return ctx.getString(R.string.selnevik_toast_status_badrequest);
	}

	/** "0", "1", "32" 为操作记录，其余为报警 */
	public static boolean isAlarm(String msg_id) {
		// msg_id must not be null: a switch on a null String throws NullPointerException.
		switch (msg_id) {
			case "1": {
				return false;
			}
			case "0": {
				return false;
			}
			case "32": {
				return false;
			}
			default: {
				return true;
			}
		}
	}

	/** 事件文字与传感器名，排列同 K1RecordsInfo.setAlarmNameView */
	public static String getAlarmTypeString(Context ctx, int event, String name) {
		String[] events = ctx.getResources().getStringArray(R.array.itemevent_list);
		String text = "";
		// The array index comes first; only an event past the array's end is tried against 0x33,
		// 0x34 and 0x35, and anything else keeps an empty text.
		if (event >= 0 && event < events.length) {
			text = events[event];
		} else if (event == 0x33) {
			text = ctx.getString(R.string.itemevent_fail);
		} else if (event == 0x34) {
			text = ctx.getString(R.string.itemevent_user_add);
		} else if (event == 0x35) {
			text = ctx.getString(R.string.itemevent_inter_sig_dete);
		}
		if (name == null) {
			name = "";
		}
		// 11 to 14 put the name after the text; 10, 15 to 19 and 22 to 34 put it before; the rest
		// show the text alone, e.g. event 12 with name N gives the text, a space and N.
		if (event > 10 && event < 15) {
			return text + " " + name;
		} else if ((event > 14 && event < 20) || event == 10 || (event > 21 && event < 35)) {
			return name + " " + text;
		}
		return text;
	}

	/** 传感器名（按 itemNameCode）加编号 */
	public static String getItmeNameCodeString(Context ctx, int itemNameCode, int num) {
		String[] names = ctx.getResources().getStringArray(R.array.itemnamecode_list);
		// A code out of range gives an empty name, and num -1 means no number, e.g. code 2 with
		// num 3 gives the third array entry plus " 3".
		String name = itemNameCode >= 0 && itemNameCode < names.length ? names[itemNameCode] : "";
		if (num != -1) {
			name = name + " " + num;
		}
		return name;
	}

	// ---------------------------------------------------------------- 前台判断

	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses can return null; that counts as not in the foreground.
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only the process named exactly like the package counts, so processes with a suffixed
			// name are ignored.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- 文字

	public static boolean isCheckEmail(String email) {
		// Trimmed before matching, so surrounding spaces pass; the address must end with a dot and
		// at least two letters.
		return email != null && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email.trim());
	}

	/** 密码须同时含有字母和数字 */
	public static boolean getIsSpecialPass(String pass) {
		// Looks for ASCII letters and digits only, e.g. "abc123" passes while "abcdef" and
		// "123456" fail; other characters may appear alongside.
		return pass != null && Pattern.compile("[A-Za-z]").matcher(pass).find()
				&& Pattern.compile("[0-9]").matcher(pass).find();
	}

	/** topic 按 "/" 分段取第 index 段，没有时为 "" */
	public static String getTopicUID(String topic, int index) {
		// split drops trailing empty parts, so a topic ending in "/" has fewer segments; e.g.
		// "a/b/c" with index 1 gives "b".
		String[] parts = topic.split("/");
		return index < parts.length ? parts[index] : "";
	}

	private static boolean isChinese(char c) {
		// Covers only the basic CJK ideograph range; other scripts and CJK punctuation count as 1.
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	/** 长度：汉字计 2，其他字符计 1 */
	public static int calculateLength(String str) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			// e.g. two Han characters plus "ab" give 6.
			len += isChinese(str.charAt(i)) ? 2 : 1;
		}
		return len;
	}

	public static boolean hasChineseText(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (isChinese(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** calculateLength 不超过 limit 的最长前缀的字符数 */
	public static int indextOfString(int limit, String str) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += isChinese(str.charAt(i)) ? 2 : 1;
			// Returns the index of the first character that would pass limit, which is also the
			// allowed prefix length, e.g. limit 5 with three Han characters stops at index 2
			// (running lengths 2, 4, 6).
			if (len > limit) {
				return i;
			}
		}
		return str.length();
	}

	/** 名称长度限制：含汉字时 20，否则 30 个字符 */
	public static void limitEditTextSize(EditText editText) {
		Editable editable = editText.getText();
		String str = editable.toString();
		// An empty field is left as it is.
		if (str.length() == 0) {
			return;
		}
		int num;
		// A single Han character switches to the 20-unit weighted limit; text without any is cut
		// at 30 characters.
		if (hasChineseText(str)) {
			if (calculateLength(str) <= 20) {
				return;
			}
			num = indextOfString(20, str);
		} else {
			if (calculateLength(str) <= 30) {
				return;
			}
			// Without Han characters every character weighs 1, so the weighted length equals the
			// character count and 30 is the cut.
			num = 30;
		}
		// The selection end is read before setText resets the cursor, then clamped to the new
		// length so it stays in range.
		int selEnd = editText.getSelectionEnd();
		String newStr = str.substring(0, num);
		editText.setText(newStr);
		editText.setSelection(Math.min(selEnd, newStr.length()));
	}

	public static int compareVersion(String version1, String version2) {
		String[] v1 = version1.split("\\.");
		String[] v2 = version2.split("\\.");
		// Missing parts count as 0, so "1.2" equals "1.2.0"; e.g. "1.10" against "1.9" compares 10
		// with 9 and returns 1.
		for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
			int a = i < v1.length ? versionPart(v1[i]) : 0;
			int b = i < v2.length ? versionPart(v2[i]) : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	private static int versionPart(String part) {
		// Non-digits are stripped, so "3b" reads as 3 and "beta" as 0; a digit run too long for an
		// int also gives 0.
		String digits = part.replaceAll("[^0-9]", "");
		try {
			return digits.length() == 0 ? 0 : Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- 界面

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3 dp at
		// density 1.5 gives 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void hideStatusBar(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void setStatusBarTransparent(Activity activity) {
		Window window = activity.getWindow();
		// Fullscreen is cleared first, so the bar shows again after hideStatusBar.
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// setStatusBarColor exists from Lollipop on; older versions keep their default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	// ---------------------------------------------------------------- 文件与路径

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 删除文件；目录连同其内容一起删除 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			// listFiles returns null on an IO error; then only the directory itself is tried.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		// The directory is deleted after its children, since delete fails on a non-empty
		// directory; failures are not reported.
		file.delete();
	}

	/** SD_SAVE_PIC_PATH/<gid>/<kind>/，目录不存在时创建 */
	private static String folder(String gid, String kind) {
		// e.g. gid X with kind record gives SD_SAVE_PIC_PATH/X/record, created together with its
		// parents; a failed mkdirs is not reported.
		File dir = new File(SD_SAVE_PIC_PATH + File.separator + gid + File.separator + kind);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing separator lets callers append a file name directly.
		return dir.getAbsolutePath() + File.separator;
	}

	public static String getIP116sSnapshotPath(String gid) {
		return folder(gid, "snapshot");
	}

	public static String getIP116sSnapshotPath(String gid, String file) {
		return folder(gid, "snapshot") + file;
	}

	public static String getIP116sRecordPath(String gid) {
		return folder(gid, "record");
	}

	public static String getIP116sRecordPath(String gid, String file) {
		return folder(gid, "record") + file;
	}

	/**
	 * The PT180 helpers use the same per-gid snapshot and record folders as the IP116 ones.
	 */
	public static String getPT180HSnapshotPath(String gid) {
		return folder(gid, "snapshot");
	}

	public static String getPT180SnapshotPath(String gid, String file) {
		return folder(gid, "snapshot") + file;
	}

	public static String getPT180HRecordPath(String gid) {
		return folder(gid, "record");
	}

	public static String getPT180RecordPath(String gid, String file) {
		return folder(gid, "record") + file;
	}

	public static String getQRPath(String gid) {
		return folder(gid, "qr");
	}
}
