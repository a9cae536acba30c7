/*
 * Application subclass that performs one-time process setup. On the first onCreate it stores the
 * application context in a static field and runs init, which wires crash handling, config, events,
 * image loading, tasks, HTTP, language, the activity stack, hint and dialog styles, and playback.
 * initHttp builds one header map and one set of TLS settings, then initialises the main API
 * client, the downloader and the analytics SDK from them. It runs again with shutdown when the
 * display size changes. restartApp relaunches the app and ends the process.
 */
package com.pelnoren.audiobook.app.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.pelnoren.audiobook.app.analysis.BranchManager;
import com.pelnoren.audiobook.app.analysis.BuglyManager;
import com.pelnoren.audiobook.app.area.CountryCallingCodesEntity;
import com.pelnoren.audiobook.app.area.RegionCodesGenerator;
import com.pelnoren.audiobook.app.base.event.EventProxy;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.AppStatusConfig;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.dialog.DialogConfig;
import com.pelnoren.audiobook.app.dialog.DialogHintManager;
import com.pelnoren.audiobook.app.dialog.custom.CancelableConfig;
import com.pelnoren.audiobook.app.dialog.custom.UnCancelableConfig;
import com.pelnoren.audiobook.app.http.UserTokenInterceptor;
import com.pelnoren.audiobook.app.http.tls.TrustManager;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.task.TaskManager;
import com.pelnoren.audiobook.app.tools.immersive.ImmersiveConfig;
import com.pelnoren.audiobook.app.tools.immersive.ImmersiveHintManager;
import com.pelnoren.audiobook.app.tools.immersive.custom.FailedConfig;
import com.pelnoren.audiobook.app.tools.immersive.custom.HintConfig;
import com.pelnoren.audiobook.app.tools.immersive.custom.SucceedConfig;
import com.pelnoren.audiobook.app.tools.immersive.custom.WarningConfig;
import com.pelnoren.audiobook.app.tools.lang.LangManager;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.CrashHandler;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.play.PlayManager;
import com.pelnoren.http.HttpClientEx;
import com.pelnoren.http.client.HcDownloader;
import com.pelnoren.http.client.HttpClientConfig;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.internal.Version;

import party.analytics.android.sdk.DataApi;
import party.analytics.android.sdk.DataApiOption;

public class BaseApplication extends Application {
	private static volatile Context appContext;
	private boolean isFirstEnterHomeActivity = true;

	public boolean isFirstEnterHomeActivity() {
		return isFirstEnterHomeActivity;
	}

	public void setFirstEnterHomeActivity(boolean firstEnterHomeActivity) {
		isFirstEnterHomeActivity = firstEnterHomeActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Keeps init from running twice in one process; restartApp sets appContext back to null
		// before exiting.
		if (appContext == null) {
			appContext = getApplicationContext();
			init();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Both are installed here, before onCreate, so code in secondary dex files and installed
		// splits can be loaded by the time init runs.
		MultiDex.install(this);
		SplitCompat.install(this);
	}

	public static Context getContext() {
		return appContext;
	}


	private void init() {
		// Set up first so that failures in the later setup steps reach the crash handler, which
		// receives restartApp as a callback.
		CrashHandler.getInstance().init(appContext, this::restartApp);
		AppConfig.init();
		EventProxy.init();
		DeviceConfig.init(new DeviceConfig.DeviceConfigurationChangedListener() {
			// 设备尺寸变化后重新初始化 http（请求头中带有分辨率）
			@Override
			public void onDeviceDisplaySizeChanged() {
				// The resolution is one of the base headers, so the clients are rebuilt to send
				// the new value.
				initHttp(true);
			}
		});

		boolean isNotDev = !AppConfig.isDev();
		new BuglyManager().init(BaseApplication.this, isNotDev);
		LoadImageUtils.initImageLoader(BaseApplication.this);
		TaskManager.init(BaseApplication.this);
		// Called after AppConfig and DeviceConfig are initialised, because their values feed the
		// headers.
		initHttp();
		LangManager.instance().saveFirstInstallLang(this);
		initActivityStack();
		ImmersiveHintManager.$().
				configure(ImmersiveConfig.Type.Succeed, new SucceedConfig(this)).
				configure(ImmersiveConfig.Type.Failed, new FailedConfig(this)).
				configure(ImmersiveConfig.Type.Hint, new HintConfig(this)).
				configure(ImmersiveConfig.Type.Warning, new WarningConfig(this));

		DialogHintManager.$().
				configure(DialogConfig.Type.Cancelable, new CancelableConfig()).
				configure(DialogConfig.Type.UnCancelable, new UnCancelableConfig());
		PlayManager.ins(this);
		DeviceConfig.checkEnvironment(appContext);
	}

	protected void initHttp() {
		initHttp(false);
	}

	protected void initHttp(final boolean isReInit) {
		// The same user-agent string is installed globally in okhttp's Version and passed to both
		// client configs.
		String userAgent = new Version.UserAgent("WhaleBook", "2.5.8").generator();
		Version.userAgent(userAgent);

		SSLSocketFactory sslSocketFactory = TrustManager.getSSLSocketFactory();
		TrustManager trustManager = new TrustManager();
		TrustManager.HcVerifier hostnameVerifier = TrustManager.getHostnameVerifier();

		HashMap<String, String> baseHeaders = new HashMap<>();
		baseHeaders.put("app-channel", AppConfig.appChannel());
		baseHeaders.put("app-version", AppConfig.appVersionName());
		baseHeaders.put("cli-uniqid", DeviceConfig.getId());
		baseHeaders.put("cli-idfa", "idfa");
		baseHeaders.put("cli-os", "android");
		baseHeaders.put("cli-os-version", DeviceConfig.getVersionName());
		if (DeviceConfig.isHarmonyOS()) {
			baseHeaders.put("cli-ohos-version", DeviceConfig.getHarmonyOSVersion());
		}
		baseHeaders.put("cli-model", DeviceConfig.getModel());
		String modelAssembly = DeviceConfig.getModelAssembly();
		if (!TextUtils.isEmpty(modelAssembly)) {
			baseHeaders.put("cli-model-assembly", modelAssembly);
		}
		baseHeaders.put("cli-resolution", DeviceConfig.getResolution());
		String deviceMCC = DeviceConfig.getDeviceMCC();
		// A missing MCC or MNC is sent as "0", while an empty model assembly and the Harmony OS
		// version on other systems are left out entirely.
		baseHeaders.put("cli-mcc", TextUtils.isEmpty(deviceMCC) ? "0" : deviceMCC);
		String deviceMNC = DeviceConfig.getDeviceMNC();
		baseHeaders.put("cli-mnc", TextUtils.isEmpty(deviceMNC) ? "0" : deviceMNC);
		baseHeaders.put("cli-lng", "0");
		baseHeaders.put("cli-lat", "0");
		baseHeaders.put("cli-trans", "trans");
		baseHeaders.put("cli-app", "ysxs");
		baseHeaders.put("cli-app-pkg", this.getPackageName());
		RegionCodesGenerator regionCodesGenerator = new RegionCodesGenerator();
		String deviceICC = DeviceConfig.getDeviceICC();
		// cli-region is added only when the device ICC maps to a known calling-code entity;
		// otherwise the header is absent.
		CountryCallingCodesEntity deviceCallingCode = regionCodesGenerator.findCountryCallingCodeByDeviceICC(deviceICC);
		if (deviceCallingCode != null) {
			baseHeaders.put("cli-region", deviceCallingCode.brevityCode);
		}
		// Main API client, with a base host and a 15 000 ms connect timeout and no token
		// interceptor.
		HttpClientConfig config = new HttpClientConfig()
				.withSecurityHostnameVerifier(hostnameVerifier)  //设置 ssl 域名校验
				.withSecurityOfSSLSocketFactory(sslSocketFactory)  //设置 ssl
				.withSecurityOfTrustManager(trustManager)           //设置 ssl 信任证书管理器
				.withHost(AppConfig.host("https://api.audiobook.example"))            //设置 base url
				.withBaseHeaders(baseHeaders)  //设置 http base 请求头
				.withConnectTimeout(15 * 1000L)    //设置 http 连接时长 (毫秒)
				.withUserAgent(userAgent);          //设置 http useragent

		// On re-init the old client is shut down before the new config is applied.
		if (isReInit) HttpClientEx.shutdownHttpClient();
		HttpClientEx.init(config);

		// Downloader config shares the TLS settings and headers, but sets no host or timeout, uses
		// a pool of one and adds UserTokenInterceptor.
		HttpClientConfig config2 = new HttpClientConfig()
				.withSecurityHostnameVerifier(hostnameVerifier)  //设置 ssl 域名校验
				.withSecurityOfSSLSocketFactory(sslSocketFactory)  //设置 ssl
				.withSecurityOfTrustManager(trustManager)           //设置 ssl 信任证书管理器
				.withPoolSize(1)         //设置 http 线程池大小
				.withBaseHeaders(baseHeaders)  //设置 http base 请求头
				.withInterceptor(new UserTokenInterceptor()) //设置 http 拦截器
				.withUserAgent(userAgent);
		if (isReInit) HcDownloader.ins().shutdownHttpClient();
		HcDownloader.ins().init(config2);

		// Analytics reuses the trust manager, hostname verifier and socket factory built for the
		// HTTP clients.
		DataApiOption option = new DataApiOption
				.Builder()
				.withAppKey("<APP_KEY>")
				.withHttpConfig(trustManager)
				.withHttpConfig(hostnameVerifier)
				.withHttpConfig(sslSocketFactory)
				.withTraffic(true)
				.build();
		DataApi.init(this, option);
	}

	protected final void initActivityStack() {
		ActivityStack.init(this, new ActivityStack.IStackListener() {
			@Override
			public void onNewActivityCreated(Activity activity, Bundle savedInstanceState) {
				DataApi api = DataApi.sharedInstance();
				String userId = BaseConfig.user().getUserId();
				String dataUserId = api.getUserId();
				// Login happens only when the app has no user id and the analytics id differs. For
				// example, app id "" and analytics id "u1" logs in "u1", and "" with null logs in
				// null. A non-empty app id, or null with null, does nothing.
				if (TextUtils.isEmpty(userId) && !TextUtils.equals(userId, dataUserId)) {
					api.login(dataUserId);
				}
			}

			@Override
			public void onActivityResumed(final Activity activity) {
			}
		});
		// Branch gets the channel and whichever user id is current at startup.
		BranchManager.ins(this, AppConfig.appChannel(), BaseConfig.user().getUserId());
	}

	public void restartApp() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (intent == null) return;
		// NEW_TASK with CLEAR_TASK starts the launch activity in a fresh task. The tracked
		// activities are exited and appContext is cleared so that a new process runs init again.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ActivityStack.exit();
		appContext = null;
		startActivity(intent);
		System.exit(0);
		try {
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
		}
	}

	protected final AppStatusConfig mAppStatusConfig = new AppStatusConfig();

	/**
	 * Returns null while appContext is unset or cleared by restartApp, or when it is not a
	 * BaseApplication.
	 */
	public static AppStatusConfig getAppStatusConfig(){
		Context context = appContext;
		if(context instanceof BaseApplication){
			return ((BaseApplication)context).mAppStatusConfig;
		}
		return null;
	}

	public boolean onInitializationAfterPermission(){
		return false;
	}
}
