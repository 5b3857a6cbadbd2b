/*
 * Sets up process-wide services when the app process starts and holds shared state that other code
 * reaches through the static mApp / getInstance(). onCreate sets up crash reporting, starts
 * PushMsgService, configures the image loader, loads the native libraries, copies saved server
 * settings from Cache into SystemUtility, and finally clears the saved H4 gid. After that, the
 * lazily created Cache and the public or static maps, lists and account fields carry device,
 * account, sharing and Hue data between screens. Nothing here copies these collections; callers
 * change the same instances in place.
 */
package com.selnevik;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnevik.H4bean.HueBean;
import com.selnevik.H4bean.HueLightBean;
import com.selnevik.H4bean.HueModeSettingBean;
import com.selnevik.H4bean.HueSceneBean;
import com.selnevik.H4bean.HueWhereBean;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.database.DeviceInfo;
import com.selnevik.database.K1Sensor;
import com.selnevik.database.PushBean;
import com.selnevik.database.SelnevikManager;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.LANSocket;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.apache.http.Header;

@ReportsCrashes(formKey = "", 
mailTo = "report@mailbox.example", 
mode = ReportingInteractionMode.TOAST,
resToastText = R.string.crash_toast_text, 
customReportContent = { 
	ReportField.APP_VERSION_CODE, 
	ReportField.APP_VERSION_NAME,
	ReportField.ANDROID_VERSION, 
	ReportField.PHONE_MODEL, 
	ReportField.CUSTOM_DATA, 
	ReportField.STACK_TRACE, 
	ReportField.LOGCAT })
@TargetApi(26)
public class MainApplication extends Application {
    public static int recordsQueryId;
	public static int recordsQueryId2;
	public static int recordsQueryId3;

	private static final Log LOG = Log.getLog();

	// Timestamp pattern for crash log file names: year-month-day-hour-minute-second separated by
	// hyphens.
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	// Null until onCreate runs; getInstance() and onCreate's last line both depend on this
	// assignment.
	public static MainApplication mApp;
	private Cache mCache;
	private MemoryCache mMemoryCache;
	// Returned directly by getMemoryDevice, so callers change this shared map in place.
	private HashMap<String, DeviceInfo> MemoryDevice = new HashMap<String, DeviceInfo>();
	// General store behind putCache/getCache(String); onCreate replaces it with a new empty map.
	private Map<String, Object> cache = new HashMap<String, Object>();
	private boolean mqttStart = false;
	private int mstatus = 0;
	private Account mAccount;
	private Account mDB20Account;
	private Account mIP116Account;
	public ArrayList<Account> LANAccountList = new ArrayList<Account>();   //搜索到的ip116设备列表
	public ArrayList<Account> LANAccountList_Current = new ArrayList<Account>();   
	// Static, so entries outlive any single activity and are shared process-wide, keyed by string.
	public static HashMap<String, LANSocket> mPT180Socket = new HashMap<String, LANSocket>();
	public static HashMap<String, GLSurfaceView> mGLSurfaceView=new HashMap<String, GLSurfaceView>(); 
	
	private Map<String, List<AMShareDevice>> myShareList=new HashMap<String,List<AMShareDevice>>();  //开门分享
	private List<AMShareDevice> myForShareList=new ArrayList<AMShareDevice>();   //for开门分享
	
	private List<String> mGroupIndex=new ArrayList<String>();
	public String GROUP_INDEX="";
	
	public boolean is_from_Ap_set = false;
	public String  isSendGCMNotifiaction = null;

	public boolean isSetWifiFromSetting = false;
	
	public static AccountManager AccountManager;
	
	
	private String addDevice;
	private String addDeviceModel;
	public static String SHARE_USER="";
	public static String SHARE_GID="";
	public static List<String> mAuthDeviceUpdateList=new ArrayList<String>();   //验证需要更新的GID列表
	public static boolean isAW1Auth=false;
	public static boolean isIP116Auth=false;
	public static PushBean pBean=new PushBean();
	
    public static List<K1Sensor> SDDevNodes = new ArrayList<K1Sensor>();
	

    // Parses the stored log level, whose default is "2", and falls back to 2 when the text is not
    // a number. Only values 1 to 5 are copied into Log.LOG_LEVEL; "7" is logged but ignored,
    // leaving Log's current level unchanged.
    private void initDebugLevel() {
		int debug_level = 2;
		final Cache cache = getCache();
		try {
			debug_level = Integer.parseInt(cache.getLogLevel());
		} catch (NumberFormatException e) {
			debug_level = 2;
			LOG.e("Exception " + cache.getLogLevel());
		} finally {
			LOG.w("debug level is " + debug_level);
			if (debug_level > 0 && debug_level <= 5) {
				Log.LOG_LEVEL = debug_level;
			}
		}
	}

	

	// ACRA.init runs first so that crashes in the rest of the setup are reported, and mApp is
	// assigned before the final mApp.getCache() call.
	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		mApp = this;
		cache = new HashMap<String, Object>();

		Intent agentService = new Intent(this, PushMsgService.class);
		// From API 26 a service started this way must be started with startForegroundService,
		// after which the service itself is expected to promote itself to the foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundService(agentService);
		} else {
			startService(agentService);
		}

		// Writes crash reports to external storage when it is mounted
		ReportSender sender = new ReportSender() {
			@Override
			public void send(CrashReportData arg0) throws ReportSenderException {

				 long timetamp = System.currentTimeMillis();
				 String time = format.format(new Date());
				 String fileName = "IPCamCrashInfo-"+time+"-"+timetamp+".log";
				 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				 {
					try {
						File targetFile = new File(SystemUtility.SD_SAVE_PIC_PATH + File.separator + "IPCamLogInfo");
						if (!targetFile.exists()) {
							targetFile.mkdirs();
						}
						FileOutputStream writer = new FileOutputStream(new File(targetFile, fileName));
						try {
							String logInfo = arg0.toString();
							writer.write(logInfo.getBytes());
						} finally {
							// Closed in finally so the stream is released even if the write
							// throws.
							writer.close();
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }
			}
		};
		ACRA.getErrorReporter().addReportSender(sender);
		

		// empty_photo is shown for both an empty URI and a failed load, and images are cached in
		// memory and on disc.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// Disc cache limit is 50 * 1024 * 1024 = 52,428,800 bytes and at most 50 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(50).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);

		// Native libraries must be loaded before NativeSetCallBack, because a JNI native method
		// cannot run until its library is loaded.
		NativeAgent.LoadLibraries();

		SystemUtility.getMyUUID();
		NativeAgent.getInstance().NativeSetCallBack();
		// Copies the saved AM settings into SystemUtility statics before doDownloadUacToken is
		// called; each is null if never saved.
		SystemUtility.AMuacIP=getCache().getAMuacIP();
		SystemUtility.AMToken=getCache().getAMToken();
		SystemUtility.AMpsbIP=getCache().getAMpsbIP();
		SystemUtility.doDownloadUacToken(this,false);
		AccountManager = SelnevikManager.getAccountManager(this);
		// A null value removes the key, so each process start clears the H4 gid; until it is set
		// again, getDeviceTime reads the key "nullSETTING_DEVICETIME".
		mApp.getCache().setH4Gid(null);
	}

	public static MainApplication getInstance() {
		return mApp;
	}

	// Synchronized lazy creation gives one Cache per process; onTerminate clears it, so the next
	// call creates a new one.
	public final synchronized Cache getCache() {
		if (mCache == null) {
			mCache = new Cache(this);
		}
		return mCache;
	}

	public final synchronized MemoryCache getMemoryCache() {
		if (mMemoryCache == null) {
			mMemoryCache = MemoryCache.getInstance();
		}
		return mMemoryCache;
	}

	public HashMap<String, DeviceInfo> getMemoryDevice() {
		return MemoryDevice;
	}
	
	// Returns the same map as getSareUserList.
	public Map<String, List<AMShareDevice>> getSareList(){
		return myShareList;
	}
	
	public Map<String, List<AMShareDevice>> getSareUserList(){
		return myShareList;
	}

	public List<AMShareDevice> getForSareUserList(){ return myForShareList; }
	
	@Override
	public final void onTerminate() {
		mCache = null;
		super.onTerminate();
	}

	public final void setMqttStart(boolean b) {
		mqttStart = b;
	}

	public final boolean isMqttStart() {
		return mqttStart;
	}

	public final synchronized void setH4Account(final Account account) {
		mAccount = account;
	}

	public final synchronized Account getH4Account() {
		return mAccount;
	}

	
	public final synchronized Account getIP116Account() {
		return mIP116Account;
	}

	public final synchronized void setIP116Account(final Account account) {
		mIP116Account = account;
	}
	public Account getmDB20Account() {
		return mDB20Account;
	}

	public void setmDB20Account(Account mDB20Account) {
		this.mDB20Account = mDB20Account;
	}
	
	public final void setAddDev(String addDev) {
		addDevice = addDev;
	}

	public final String getAddDev() {
		return addDevice;
	}
	
	public void setAddDevModel(String model) {
		addDeviceModel = model;
	}

	public final String getAddDevModel() {
		return addDeviceModel;
	}

	public void putCache(String key,Serializable data){
		cache.put(key, data);
	}
	
	// Casts the stored object to Serializable; returns null for an unknown key.
	public Serializable getCache(String key){
		return (Serializable) cache.get(key);
	}
	
	public static boolean isImportance;

	// Finds the process entry whose name equals this package name and treats any importance other
	// than IMPORTANCE_FOREGROUND as background. It also stores the result in the static
	// isImportance, and returns false when no matching process is listed.
	@SuppressWarnings("deprecation")
	public static boolean isBackground(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
			    LOG.i("此appimportace =" + appProcess.importance + ",context.getClass().getName()=" + context.getClass().getName());
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					LOG.i("处于后台" + appProcess.processName);
					isImportance = true;
				} else {
					LOG.i("处于前台" + appProcess.processName);
					isImportance = false;
				}
				return isImportance;
			}
		}
		isImportance = false;
		return isImportance;

	}
	
	// Builds the logout URL from the saved username and sends a GET without waiting; both handlers
	// are empty, so success and failure go unnoticed.
	public void sendLogout() {

		String mEmail = mApp.getCache().getUsername();
		mApp.getCache().getPassword();
		String url = SystemUtility.userLogout2(mEmail);

		AsyncHttpClient client = new AsyncHttpClient();
		// The logout response is ignored
		client.get(url , new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

    // Public shared Hue state; k1HueSettingBean stays null until some caller assigns it.
    public HueBean K1HueBean = new HueBean();
    public HueModeSettingBean k1HueSettingBean = null;
    public Map<String,HueWhereBean> k1HueWhereMap = new HashMap<String,HueWhereBean>();
    public Map<String,HueLightBean> k1HueLightMap = new HashMap<String,HueLightBean>();
    public List<HueSceneBean> k1HueSceneList = new ArrayList<HueSceneBean>();
}
