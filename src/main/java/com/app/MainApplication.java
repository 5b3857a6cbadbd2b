/*
 * Sets up process-wide services when the application starts: the event bus, Firebase, native
 * libraries and cache, crash reporting and the image loader. The instance is kept in a static
 * field so other code can reach it through getInstance. Activity lifecycle callbacks use
 * isSendGCMNotifiaction as a three-state flag (null, "1", "2") to notice a return from background,
 * and on that return re-run a login check with remembered credentials. An observer on the
 * login-error bus channel logs each value and posts a logout event for two specific codes.
 */
package com.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.base.am.AMpubReq;
import com.base.jninative.CMCache;
import com.base.jninative.NativeAgent;
import com.base.livebus.LiveDataBus;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.GetUUID;
import com.base.utils.LogCtrl;
import com.base.utils.appConfig;
import com.base.utils.task.StartModuleActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.module.app.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * Crash reports carry only the listed fields, and the user is shown a toast with the
 * crash_toast_text string resource when a crash is reported.
 */
@ReportsCrashes(
        customReportContent = {ReportField.APP_VERSION_CODE,
                ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT},
        mailTo = "report@vendor.example",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,
        formKey = ""
)

public class MainApplication extends MultiDexApplication {
    // Assigned in onCreate, so it is null for any code that reads it before the application's
    // onCreate runs.
    public static MainApplication mApp;
    // Evaluated once, when the class loads, and used as the root for the crash log directory.
    public static final String SD_SAVE_PIC_PATH = Environment.getExternalStorageDirectory()
            .getPath();
    // Null until an activity starts; "1" while the app is known to be in the foreground; "2" after
    // an activity stops with the process no longer foreground. The value "2" is what triggers a
    // login check on the next activity start.
    public String isSendGCMNotifiaction=null;
    // The pattern has no spaces or colons, so the formatted time can be used directly inside a
    // crash log file name.
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    // Incremented on each activity start and decremented on each stop, so it counts activities
    // that are currently started.
    private int mFinalCount=0;
    private static final LogCtrl LOG = LogCtrl.getLog();

    public static MainApplication getInstance() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other setup steps so that any callback reaching getInstance or mApp
        // during setup sees this instance.
        mApp = this;
        // The bus is configured before the first LiveDataBus.get call below.
        LiveDataBus.
                config().
                supportBroadcast(this).
                lifecycleObserverAlwaysActive(false);
        FirebaseApp.initializeApp(this);
        NativeAgent.LoadLibraries();
        NativeAgent.initNative();
        NativeAgent.getInstance().NativeSetCallBack();
        // Initialised before the FCM listener stores its token and before the lifecycle callbacks
        // read saved credentials from the cache.
        CMCache.initCacheManager(this);
        StartModuleActivity.init();
        LiveDataBus.get("AM_key_login_user_erro", String.class).observeForever(UserErroObserver);

        // Runs asynchronously; the token is cached only when the task succeeds, and a failed task
        // is ignored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                           String visitorId = task.getResult().getToken();
                            CMCache.getCache().setFCMToken(visitorId);
                            LogCtrl.e("fcm","fcm ======>>>> "+visitorId);
                        }
                    }
                });
        // ACRA must be initialised before getErrorReporter is used to add the file-writing sender.
        ACRA.init(this);
        ACRA.getErrorReporter().addReportSender(new ReportSender() {
            @Override
            public void send(CrashReportData crashReportData) throws ReportSenderException {
                long timestamp = System.currentTimeMillis();
                // Gives IPCamCrashInfo-<formatted time>-<epoch millis>.log; the millisecond part
                // keeps two reports in the same second from sharing a name.
                String crashPath = "IPCamCrashInfo-" + format.format(new Date()) + "-" + timestamp + ".log";
                // When external storage is not mounted, nothing is written and the report is not
                // saved to a file.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    FileOutputStream outputStream = null;
                    try {
                        // mkdirs also creates any missing parent directories of the log folder.
                        File file = new File(SD_SAVE_PIC_PATH + File.separator + "IPCamLogInfo");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        outputStream = new FileOutputStream(new File(file, crashPath));
                        // Writes the report's text form, encoded with the platform default
                        // charset.
                        outputStream.write(crashReportData.toString().getBytes());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Closing in finally releases the stream even when the write throws.
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // Empty URIs and failed loads both show empty_photo; images are cached in memory and on
        // disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        // Three loader threads, a weak-reference memory cache, and a disk cache capped at 50 *
        // 1024 * 1024 = 52,428,800 bytes and 50 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .discCacheSize(50 * 1024 * 1024).discCacheFileCount(50).writeDebugLogs().build();
        // Must run before any ImageLoader display call elsewhere in the app.
        ImageLoader.getInstance().init(config);
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                mFinalCount++;
                // The observer is registered again here because onActivityStopped removes it when
                // the app goes to background.
                LiveDataBus.get("AM_key_login_user_erro", String.class).observeForever(UserErroObserver);
                // First start after a null flag just marks foreground; only the "2" state, set
                // when the app went to background, leads to the login check.
                if (mApp.isSendGCMNotifiaction==null){
                    mApp.isSendGCMNotifiaction="1";
                }else if (mApp.isSendGCMNotifiaction!=null&&mApp.isSendGCMNotifiaction.equals("2")) {
                    if (isAppOnForeground(mApp)) {
                        mApp.isSendGCMNotifiaction = "1";
                        // The check runs only for a remembered login, and returns early if the
                        // stored user name or password is null or empty.
                        if (CMCache.getCache().isRemember()){
                            String userName = CMCache.getCache().getUsername();
                            String password = CMCache.getCache().getPassword();
                            if(password == null || password.isEmpty()
                                    || userName == null || userName.isEmpty()){
                              return;
                            }
                            String appVersion = FCI.getAppVersion(mApp);
                            String language = FCI.getLanguage(mApp);
                            String appName = FCI.getAppName(mApp);
                            // The device identifier is the UUID joined to the package name with a
                            // hyphen.
                            String guid = GetUUID.id(mApp) + "-" + FCI.getPackageName(mApp);
                            AMpubReq.INSTANCE.startLoginCheckUser(CGI.getUacIp(), userName, appVersion, guid, CGI.getLoginToken(), appConfig.APP_TYPE, language, appName, password);
                        }
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // After the stop, if the process is no longer foreground, the flag becomes "2" and
                // login-error events stop being handled until the next activity start.
                mFinalCount--;
                if (!isAppOnForeground(mApp)){
                    mApp.isSendGCMNotifiaction = "2";
                    LiveDataBus.get("AM_key_login_user_erro", String.class).removeObserver(UserErroObserver);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Resetting to null here means the next activity start only marks foreground and
                // skips the login check.
                if (!isAppOnForeground(mApp)){
                    mApp.isSendGCMNotifiaction =null;
                }
            }
        });
    }
    // Returns true only when a running process has exactly the package name and foreground
    // importance; a null process list gives false, and a process named with a suffix after the
    // package name does not match.
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    // Every value is logged; only "462" or "466" posts LOGOUT_USER on key_alarm_event, and a null
    // value is only logged because equals on a literal returns false for null.
    private Observer<String> UserErroObserver= new Observer<String>() {
        @Override public void onChanged(@Nullable String s) {
            LOG.e("AM_KEY_USER_REG:" + s);
            if ("462".equals(s) || "466".equals(s)) {
                LiveDataBus.get("key_alarm_event", String.class).post("LOGOUT_USER");
            }
        }
    };

    // Maps the configured build value to a main activity class name: 1, 2 and 6 have names, and
    // any other value returns an empty string.
    public static String getTargetActiveMain() {
        String targetActive = "";
        switch (appConfig.APP_PACKAGT_NAME) {
            case 1:
                targetActive = "com.aw1s.activity.MainActivity";
                break;
            case 2:
                targetActive = "com.h4s.activity.MainActivity";
                break;
            case 6:
                targetActive = "com.aw1sAgl.activity.MainActivity";
                break;
            default:
                break;
        }
        return targetActive;
    }

}
