/*
 * Installs itself as the process-wide default uncaught-exception handler and writes each crash to
 * a text file holding device build fields and the stack trace. getInstance hands out one shared
 * instance, and init must run before any exception arrives, because the handler reads mContext.
 * When a crash comes in, onHandleException picks a directory, collectDeviceInfo fills the field
 * map once, and saveCatchInfo2File writes the report and returns its path, or null on failure. A
 * null result passes the exception to the handler that was installed before init; otherwise the
 * listener is told.
 */
package com.pelnoren.audiobook.app.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelnoren.audiobook.app.utils.permission.PermissionModel;
import com.pelnoren.audiobook.app.utils.permission.PermissionsDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * 捕获未处理异常
 * <p>
 * 
 */
public class CrashHandler implements
		Thread.UncaughtExceptionHandler {

	public final String TAG = "CrashHandler";
	private static final Object gCrashHandlerLocker = new Object();
	/**
	 * Weak reference, so an unused instance can be collected. After init the JVM's default-handler
	 * slot holds a strong reference, which keeps it alive.
	 */
	private static WeakReference<CrashHandler> instance;

	/**
	 * Captured in init before this object replaces it. It is the fallback whenever no report could
	 * be written.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * 崩溃处理监听器
	 *
	 */
	public interface ICrashHandlerListener {
		public void onAfterCaughtException();
	}

	private ICrashHandlerListener mICrashHandlerListener;

	private Context mContext;
	private final HashMap<String,String> mDeviceInfoMap = new HashMap<String, String>();

	private CrashHandler() {
		LogUtil.w(TAG, "INIT");
	}

	public static CrashHandler getInstance() {
		synchronized (gCrashHandlerLocker) {
			CrashHandler inst = instance == null? null : instance.get();
			if(inst == null) {
				inst = new CrashHandler();
				instance = new WeakReference<CrashHandler>(inst);
			}
			return inst;
		}
	}

	/**
	 * 初始化
	 *
	 * @param context
	 */
	public void init(Context context, ICrashHandlerListener listener) {
		// init and the listener call in uncaughtException lock on the same TAG string, so the
		// listener is not read while init replaces it.
		synchronized (TAG) {
			mContext = context;
			mICrashHandlerListener = listener;
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The default handler runs only when no file was written and a previous handler exists. A
		// written report, or a missing previous handler, leads to the listener instead, and the
		// previous handler is then not called.
		if (null == onHandleException(ex) && mDefaultHandler != null) {
			//交付给系统处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			synchronized (TAG) {
				if(mICrashHandlerListener == null) {
					return;
				}
				mICrashHandlerListener.onAfterCaughtException();
			}
		}
	}

	/**
	 * Writes a report straight to the fixed crash log root, skipping the directory choice in
	 * onHandleException. It calls neither the listener nor the previous handler.
	 */
	public void uncaughtException(Throwable ex){
		if (ex != null){
			//自定义捕获异常
			collectDeviceInfo(mContext);
			saveCatchInfo2File(ex,SDCardConfig.CRASH_LOG_ROOT);
		}
	}

	private HandleExceptionResult onHandleException(Throwable ex) {
		if (ex == null) {
			return null;
		}
		//收集设备参数信息
		collectDeviceInfo(mContext);
		File cache = mContext.getExternalCacheDir();
		String crashPath = null;
		// Prefers a "crash" folder beside the external cache dir: a cache dir of X/cache gives
		// X/crash. Only when there is no external cache dir does it fall back to the fixed log
		// root, and then only with storage permission and an available card. Otherwise the path
		// stays null and nothing is saved.
		if (null != cache) {
			File parentFile = cache.getParentFile();
			if (null != parentFile && parentFile.exists()) {
				crashPath = new File(parentFile, File.separator + "crash" + File.separator).toString();
			}
		} else if (PermissionsDispatcher.hasSelfPermissions(mContext, PermissionModel.PermissionGroupModel.STORAGE) && SDCardUtils.isAvailable()) {
			crashPath = SDCardConfig.CRASH_LOG_ROOT;
		}

		//保存日志文件
		return saveCatchInfo2File(ex, crashPath);
	}

	/**
	 * 收集设备参数信息
	 *
	 */
	private void collectDeviceInfo(Context ctx) {
		// The map is filled on the first crash only; later reports reuse the same entries.
		if (mDeviceInfoMap.size() > 0) {
			return;
		}

		//添加应用程序包信息
		mDeviceInfoMap.put("versionName", "2.5.8");
		// The version entries are fixed literals, not read from the installed package.
		mDeviceInfoMap.put("versionCode", String.valueOf(8));

		//添加设备信息
		Field[] fields = Build.class.getDeclaredFields();
		// Reads every declared field of Build statically. Instance fields and null values throw,
		// and the empty catch skips them.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				mDeviceInfoMap.put(field.getName(),field.get(null).toString());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 保存错误信息到文件
	 *
	 * @param filePath
	 */
	private HandleExceptionResult saveCatchInfo2File(Throwable ex, String filePath) {
		// An empty or null path yields null, which uncaughtException treats as "not saved".
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		// Construction stamps the start time, which also names the file.
		HandleExceptionResult handleExceptionResult = new HandleExceptionResult();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String,String> e : mDeviceInfoMap.entrySet()) {
			String key = e.getKey();
			String value = e.getValue();
			sb.append(key).append("=").append(value).append("\n");
		}

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		SimpleDateFormat formats =new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss-SSS",Locale.ENGLISH);
		// The name has the form crash-<yyyy.MM.dd-HH.mm.ss-SSS>.txt, with English locale digits.
		String fileName = String.format(Locale.ENGLISH,"crash-%1$s.txt", formats.format(handleExceptionResult.getTime()));
		FileOutputStream fos = null;
		try {
			File dir = new File(filePath);
			// The .nomedia marker is created only when the directory is new. A folder that already
			// exists does not get one.
			if (!dir.exists()){
				dir.mkdirs();
				File nomedia = new File(dir,".nomedia");
				nomedia.createNewFile();
			}
			File file = new File(dir, fileName);
			handleExceptionResult.setPath(file.getAbsolutePath());
			// The text is encoded with the platform default charset by getBytes.
			fos = new FileOutputStream(file);
			//写入文件保存错误信息
			fos.write(sb.toString().getBytes());
			fos.flush();
			fos.close();
			//写入完成，标记时间
			handleExceptionResult.setTagOfSaveDone();
		} catch (Exception e) {
			// Any failure, including a failure to create the directory or file, returns null, so
			// the caller falls back to the previous handler.
			Log.e(TAG, "an error occured while writing file...", e);
			return null;
		} finally {
			// Runs on success as well. Closing the already-closed stream again has no effect.
			try {
				writer.close();
			} catch (IOException e) {
			}
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			//清除缓存
			sb.setLength(0);
		}
		return handleExceptionResult;
	}

	/**
	 * 逐行打印崩溃日志文件的内容
	 *
	 */
	private void sendCrashLog2PM(String _fileName) {
		// Logs each line of the file at error level under the tag "info", decoding the file as
		// GBK.
		if (!new File(_fileName).exists()) {
			return;
		}
		FileInputStream fis = null;
		BufferedReader reader = null;
		String s = null;
		try {
			new File(_fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fis = new FileInputStream(_fileName);
			reader = new BufferedReader(new InputStreamReader(fis, "GBK"));
			while (true) {
				s = reader.readLine();
				if (s == null){
					break;
				}
				Log.e("info", s);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally { // 关闭流
			try {
				if (reader != null) {
					reader.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds the timing and the file path of one save. Until setTagOfSaveDone runs, the end time is
	 * 0, so getConsumedTime returns the negative start time.
	 */
	private class HandleExceptionResult {
		private final long millisecondsBegin;
		private long millisecondsEnd;
		private String path;

		HandleExceptionResult() {
			millisecondsBegin = System.currentTimeMillis();
		}

		public void setPath(String path) {
			this.path = path;
		}

		public long getTime() {
			return this.millisecondsBegin;
		}

		void setTagOfSaveDone() {
			this.millisecondsEnd = System.currentTimeMillis();
		}

		public String getPath() {
			return path;
		}

		public long getConsumedTime() {
			return this.millisecondsEnd - this.millisecondsBegin;
		}
	}
}
