package com.lorlezo.gameopt.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lorlezo.gameopt.device.FileUtil;
import com.lorlezo.gameopt.remote.Checksum;
import com.lorlezo.gameopt.remote.Signer;
import com.lorlezo.gameopt.whitelist.CrashDbManager;
import com.lorlezo.gameopt.whitelist.CrashFileRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide handler: writes a crash log, records the log's stack digest in the crash DB, then
 * kills the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static CrashHandler INSTANCE = new CrashHandler();
	
	private Thread.UncaughtExceptionHandler defaultHandler;//系统默认的UncaughtException处理类 
	
	private Map<String, String> deviceInfo = new HashMap<String, String>();//用来存储设备信息和异常信息
	
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
	
	/**
	 * Set only by the first init call. handleException and saveCrashInfo use it, so init must run
	 * before any crash.
	 */
	Context context;
	
	/** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
    }
    
    public static CrashHandler getInstance() {
    	return INSTANCE;
    }
    
    /**
     * uncaughtException 回调函数
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (null != ex) {
            ex.printStackTrace();
        }
        
        Log.d("Crash", "throwable: " + ex);
        
        // A non-null ex is always handled and ends in a kill. A null ex goes to the previous
        // handler, or is killed if there is none.
        if (!handleException(ex) && defaultHandler != null) {
    		defaultHandler.uncaughtException(thread, ex);
        } else {
            // System.exit runs only if killProcess has not already ended the process.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
    
    /**
     * 自定义错误处理,收集错误信息并记录崩溃日志.
     * 
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
        	Log.d("Crash", "ex is null");
            return false;
        }
        
        // 使用Toast提示程序即将退出
		new ExitToastThread(this).start();
		
        collectDeviceInfo(context);
        
        CrashFileRecord record = saveCrashInfo(ex);
        if (null != record) {
        	Log.d("Crash", "tag: " + record.tag + ", filePath: " + record.path);
        	CrashDbManager manager = new CrashDbManager();
        	manager.open(context);
        	// A known tag means this stack was logged before. The new file is dropped, and
        	// recordCrash only raises the count.
        	if (manager.hasTag(record.tag)) {
        		new File(record.path).delete();
        	}
        	manager.recordCrash(record.tag, record.path);
        	manager.close();
        }

        return true;
    }
    
    /**
     * 保存错误信息到文件中
     * 
     * @return  返回调用栈摘要标签和文件路径,写入失败时返回null
     */
    private CrashFileRecord saveCrashInfo(Throwable ex) {
        
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            
            sb.append(key + "=" + value + "\r\n");
        }
        
        sb.append("\r\n");
        
        CrashFileRecord ret = null;
        
        // The digest covers only the printed trace, not device info or time, so identical crashes
        // share one tag. The message is part of the trace, so a different message gives a
        // different tag.
        StringWriter hashWriter = new StringWriter();
        PrintWriter hashPrinter = new PrintWriter(hashWriter);
        ex.printStackTrace(hashPrinter);
        hashPrinter.close();
        String callstack = hashWriter.toString();
        
        final String digest = Checksum.hexDigest(callstack, "md5");
        
        final StringWriter writer = new StringWriter();
        final PrintWriter printer = new PrintWriter(writer);
        ex.printStackTrace(printer);
		
		// Display metrics come after device info; they are skipped when there is no window
		// service.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if(wm != null){
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = wm.getDefaultDisplay();
			display.getMetrics(metrics);

			sb.append("\r\n\r\n");
			sb.append("widthPixels=" + metrics.widthPixels + "\r\n");
			sb.append("heightPixels=" + metrics.heightPixels + "\r\n");
			sb.append("density=" + metrics.density + "\r\n");
			sb.append("densityDpi=" + metrics.densityDpi + "\r\n");
			sb.append("xdpi=" + metrics.xdpi + "\r\n");
			sb.append("ydpi=" + metrics.ydpi + "\r\n");
			sb.append("scaledDensity=" + metrics.scaledDensity + "\r\n");
		}
		
		String guid = Signer.getEncodedGuid();
		if (null != guid) {
			sb.append("guid=" + guid + "\r\n");
		}

		sb.append("\r\n\r\n\r\n");
        
		// Each cause's trace is appended after the main trace, separated by blank lines.
		Throwable cause = ex.getCause();
		while (cause != null){
			cause.printStackTrace(printer);
			printer.append("\r\n\r\n\r\n");
			cause = cause.getCause();
		}
		printer.close();
		
		sb.append(writer.toString());
		
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // The millisecond value keeps names distinct for crashes within the same second.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            String dirpath = FileUtil.getCrashDir(context);
			
            // The directory is concatenated directly, so getCrashDir must return a path ending in
            // a separator.
            String path = dirpath + fileName;
            
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(sb.toString().getBytes());
            fos.close();
            
            // A record exists only after the file is written. On failure null is returned and
            // nothing reaches the DB.
            ret = new CrashFileRecord();
            ret.tag = digest;
            ret.path = path;
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
        }
        
        return ret;
    }
    
    /**
     * 初始化
     */
    public void init(Context ctx) {    	
    	// Only the first call has any effect. Later calls, even with another context, do nothing.
    	if (null == context) {
	    	// The upload thread starts before this handler replaces the default one.
	    	CrashReporter.start(ctx);
	    	
	    	context = ctx;
	    	
	        //获取系统默认的异常处理器
	        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	        //将该CrashHandler实例设置为默认异常处理器
	        Thread.setDefaultUncaughtExceptionHandler(this);
    	}
    }
    
    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
            	// app version info.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
            
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }
        
        // Each Build field is read on its own. A field that fails, such as a null value, is logged
        // and skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }
}
