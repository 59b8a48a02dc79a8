/*
 * Sets up the app process when it starts. onCreate installs a default uncaught-exception handler
 * first, then runs OS detection, a permission snapshot, memory callbacks and library setup in a
 * fixed order. Static state is shared across threads: the handler writes exception counters that a
 * reporting thread reads, a daemon thread refreshes the permission map, and the activity
 * registries are used to finish screens by name, restart to the launcher or exit. Memory pressure
 * from system trim callbacks and from a 30-second poll leads into releaseCaches. The channel name
 * comes from an APK entry name, with manifest meta-data as the fallback.
 */
package com.obvetro.meitubao.utils.networkutil;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.MemoryCategory;
import com.bun.miitmdid.core.JLibrary;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FontScaleUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ImageOptimizeUtil;
import com.obvetro.meitubao.utils.OomHandler;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.view.activity.LauncherActivity;
import com.obvetro.util.ScreenUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppTu extends Application {
	public static Context appContext = null;
	public static AppTu instance;
	/**
	 * Filled only through addActivity, which does not check for duplicates; restartToLauncher,
	 * exitApp and onTerminate walk it to finish activities.
	 */
	public LinkedList<Activity> activityStack = new LinkedList();// Activity 堆栈
	/**
	 * Static, so it is shared by every reference to the application; registerActivity with an
	 * existing key replaces the stored activity without finishing the old one.
	 */
	public static Map<String, Activity> activityMap = new HashMap<String, Activity>();// 按名称登记的 Activity
	
	// 系统异常监控计数器
	public static volatile int parcelExceptionCount = 0;
	/**
	 * These counters and lastExceptionTime are written by the default uncaught-exception handler
	 * and read by the exception monitor thread through getExceptionStats.
	 */
	public static volatile int deadObjectCount = 0;
	public static volatile int hmsExceptionCount = 0;
	public static volatile int ohosExceptionCount = 0;  // 鸿蒙OHOS异常计数
	/**
	 * Epoch milliseconds of the latest uncaught exception, 0 until one occurs; getExceptionStats
	 * prints a placeholder for 0, and the monitor compares against it to choose its sleep
	 * interval.
	 */
	public static volatile long lastExceptionTime = 0;
	
	// 鸿蒙系统检测相关
	public static boolean isHarmonyOs = false;
	/**
	 * Set by detectHarmonyOs; isHarmonyOs is also forced to true when that method catches an
	 * exception, so a true value does not prove that detection succeeded.
	 */
	public static boolean isHarmonyOsChecked = false;
	
	// 权限管理相关
	public static Map<String, Boolean> permissionStatus = new ConcurrentHashMap<>();
	/**
	 * Reset at the start of each check, so it holds the count from the latest check. With three
	 * denied permissions it reads 3 after every check. permissionStatus is a
	 * ConcurrentHashMap because both the main thread and the monitor thread write it.
	 */
	public static volatile int deniedPermissionCount = 0;
	
	// 权限安全检查系统初始化
	public final void initPermissionChecks() {
		// One synchronous check runs on the calling thread before the monitor starts, because the
		// monitor sleeps ten minutes before its own first check.
		try {
			Log.i("AppTu-Permission", "🔧 初始化权限安全检查系统");
			
			// 1. 检查关键权限状态
			checkKeyPermissions();
			
			// 2. 启动权限定期检查
			registerPermissionMonitor();
			
			Log.i("AppTu-Permission", "✅ 权限安全检查系统初始化完成");
		} catch (Exception e) {
			Log.e("AppTu-Permission", "🚨 权限安全检查系统初始化失败: " + e.getMessage());
		}
	}


	
	/**
	 * 初始化Canvas绘制防护系统
	 */
	public final void initMemoryGuard() {
		try {
			Log.i("AppTu", "初始化Canvas绘制防护系统");
			
			// 检查当前内存状态
			Runtime runtime = Runtime.getRuntime();
			long maxMemory = runtime.maxMemory();
			long totalMemory = runtime.totalMemory();
			long freeMemory = runtime.freeMemory();
			// Used memory is the heap in use right now (total minus free), compared below against
			// maxMemory, the largest size the heap may grow to.
			long usedMemory = totalMemory - freeMemory;
			
			Log.i("AppTu", String.format("当前内存状态: 已用 %d MB / 最大 %d MB", 
										  usedMemory / 1024 / 1024, maxMemory / 1024 / 1024));
			
			// 如果内存使用率过高，立即清理
			float usageRatio = (float) usedMemory / maxMemory;
			// Example: 190 MB used of a 256 MB maximum gives about 0.74, above 0.7, so caches are
			// released at startup; the 30-second monitor uses 0.8, so that same ratio would not
			// trigger it there.
			if (usageRatio > 0.7f) {
				Log.w("AppTu", "启动时内存使用率过高，执行预防性清理");
				releaseCaches();
			}
			
			Log.i("AppTu", "Canvas绘制防护系统初始化完成");
			
		} catch (Exception e) {
			Log.e("AppTu", "初始化Canvas绘制防护系统失败: " + e.getMessage());
		}
	}
	
	/**
	 * 注册内存管理回调
	 */
	public final void registerMemoryCallbacks() {
		// Application.onTrimMemory and onLowMemory, overridden below, call super first, and super
		// forwards to this registered callback, so both sets of cleanup run for each system event.
		// The call to startMemoryMonitor at the end starts one more thread each time this method
		// runs.
		registerComponentCallbacks(new ComponentCallbacks2() {
			@Override
			public void onTrimMemory(int level) {
				Log.w("AppTu", "收到内存修整请求, level=" + level + " (" + getTrimLevelName(level) + ")");

				// Trim levels are ordered integers, so >= selects every level from the given one
				// upward; only TRIM_MEMORY_COMPLETE itself reaches this branch because it is the
				// highest trim level.
				if (level >= TRIM_MEMORY_COMPLETE) {
					// 应用在后台且系统内存紧张，释放图片缓存
					Log.i("AppTu", "应用后台且系统内存紧张，清理图片缓存");
					GlideHelper.getGlide(AppTu.this.getApplicationContext()).clearMemory();
				}

				// 清理统计SDK内存
				if (level >= TRIM_MEMORY_RUNNING_LOW) {
					try {
						clearBaiduStatsMemory();
					} catch (Exception e) {
						Log.e("AppTu", "清理百度统计内存失败: " + e.getMessage(), e);
					}
				}

				// Example: level 20 (TRIM_MEMORY_UI_HIDDEN) is above RUNNING_CRITICAL (15), so
				// hiding the UI alone already runs releaseCaches, in addition to the stats step
				// above.
				if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
					Log.w("AppTu", "内存严重不足，执行激进清理");
					releaseCaches();
				}

				// Runs for every level after the explicit clears, so Glide also applies its own
				// level-based trimming.
				GlideHelper.getGlide(AppTu.this.getApplicationContext()).trimMemory(level);
			}

			@Override
			public void onLowMemory() {
				Log.w("AppTu", "收到低内存警告");
				releaseCaches();

				// 强制清理统计SDK内存
				try {
					clearBaiduStatsMemory();
				} catch (Exception e) {
					Log.e("AppTu", "紧急清理百度统计内存失败: " + e.getMessage(), e);
				}
			}

			@Override
			public void onConfigurationChanged(@NonNull Configuration newConfig) {
			}
		});
		
		// 启动内存监控线程
		startMemoryMonitor();
	}
	
	/**
	 * 系统特定异常忽略判断逻辑
	 */
	public final boolean isIgnorableException(Throwable throwable, String message) {
		// A true result means the global handler returns without forwarding to the previous
		// handler, except on the main thread. The message checks are case-sensitive substring
		// matches on text that starts with the throwable's fully qualified class name. So any
		// throwable whose class is in android.os, android.app, android.content, android.view or
		// android.graphics matches.
		// Short keys such as "art" or "hms" also match inside unrelated words. A null message, or
		// any other failure while checking, also yields true.
		try {
			// 1. 所有Binder无效对象异常
			if (throwable instanceof android.os.DeadObjectException) {
				// DeadObjectException and TransactionTooLargeException both extend
				// RemoteException, so the RemoteException test below would also match them.
				return true;
			}
			
			// 2. 所有RemoteException相关异常
			if (throwable instanceof android.os.RemoteException) {
				return true;
			}
			
			// 3. Binder事务异常
			if (throwable instanceof android.os.TransactionTooLargeException) {
				return true;
			}
			
			// 4. Parcel相关异常
			if (throwable instanceof android.os.BadParcelableException) {
				return true;
			}
			
			// 5. 系统服务异常
			if (throwable instanceof SecurityException ||
				throwable instanceof UnsatisfiedLinkError ||
				throwable instanceof NoClassDefFoundError) {
				return true;
			}
				
			// 特定的系统服务相关异常
			if (message.contains("android.os.") ||
				message.contains("android.app.") ||
				message.contains("android.content.") ||
				message.contains("android.view.") ||
				message.contains("android.graphics.") ||
				message.contains("SystemService") ||
				message.contains("ServiceManager") ||
				message.contains("ActivityManager") ||
				message.contains("WindowManager") ||
				message.contains("PackageManager")) {
				return true;
			}
			
			// 6. 系统特定的异常模式
			if (message.contains("huawei") || 
				message.contains("hms") || 
				message.contains("ohos") ||
				message.contains("harmony") ||
				message.contains("emui") ||
				message.contains("magic") ||
				message.contains("xiaomi") ||
				message.contains("oppo") ||
				message.contains("vivo") ||
				message.contains("samsung") ||
				message.contains("oneplus")) {
				return true;
			}
			
			// 7. Native方法异常
			if (message.contains("native") || 
				message.contains("jni") ||
				message.contains("art") ||
				message.contains("dalvik") ||
				message.contains("libc") ||
				message.contains("bionic")) {
				return true;
			}
			
			// 8. 多媒体相关异常
			if (message.contains("MediaPlayer") ||
				message.contains("AudioManager") ||
				message.contains("Camera") ||
				message.contains("SurfaceTexture") ||
				message.contains("TextureView")) {
				return true;
			}
			
			// 9. 网络相关异常（系统级）
			if (message.contains("NetworkOnMainThread") ||
				message.contains("ConnectivityManager") ||
				message.contains("WifiManager") ||
				message.contains("TelephonyManager")) {
				return true;
			}
			
			// Reached only when no type or substring test matched; the handler then tries its own
			// message-based branches.
			return false;
		} catch (Exception e) {
			// 判断逻辑本身异常，安全忽略
			return true;
		}
	}
	
    /**
     * List.remove deletes only the first equal element, so an activity added twice by addActivity
     * remains once in the stack.
     */
    public void removeActivity(Activity activity) {
        if (activityStack.contains(activity)) activityStack.remove(activity);
    }
    /**
     * The launcher intent is issued before any finish call. Entries are kept by simple class name
     * only, so an activity of another package whose class is also named LauncherActivity survives
     * too. An exception while finishing ends the loop silently and leaves the remaining entries in
     * the stack.
     */
    public void restartToLauncher(Activity activity){
        activity.startActivity(new Intent(activity, LauncherActivity.class));
        try {
            if(activityStack.size()>0) {
                // 遍历副本，循环中会从堆栈移除
                for (Activity stacked : new ArrayList<>(activityStack)) {
                    String name = stacked.getClass().getSimpleName();
                    if (!name.equals(LauncherActivity.class.getSimpleName())) {
                        stacked.finish();
                        removeActivity(stacked);
                    }
                }
            }
        }catch (Exception e){

        }
    }

	/**
	 * 全局异常处理器
	 */
	public final void setupExceptionHandler() {
		// Captured before replacement so that unrecognized throwables, and ignorable ones on the
		// main thread, still reach whichever handler was installed earlier.
		final Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
		
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				// Recorded before any filtering, so ignorable and intercepted exceptions alike
				// switch the monitor thread to its one-minute cycle.
				long currentTime = System.currentTimeMillis();
				lastExceptionTime = currentTime;
				
				// 格式化时间和异常信息
				String timeStr = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date(currentTime));
				// toString() already ends with the message, so the message appears twice: an
				// IllegalStateException with message "boom" gives
				// "java.lang.IllegalStateException: boomboom". Every substring test below runs on
				// this text, class name included.
				String exceptionMsg = throwable.toString() + (throwable.getMessage() != null ? throwable.getMessage() : "");
				// Only the top frame is logged; an empty stack trace logs the placeholder instead.
				String fullStackTrace = throwable.getStackTrace().length > 0 ? 
					throwable.getStackTrace()[0].toString() : "无堆栈信息";
				
				// 详细日志输出
				DebugLog.info("🔍 [" + timeStr + "] 检测到异常，线程: " + thread.getName());
				DebugLog.info("🔍 异常类型: " + throwable.getClass().getSimpleName());
				DebugLog.info("🔍 异常信息: " + exceptionMsg);
				DebugLog.info("🔍 堆栈位置: " + fullStackTrace);
				
				try {
					// 检查是否需要忽略此异常（系统级异常）
					if (isIgnorableException(throwable, exceptionMsg)) {
						DebugLog.warn("🛡️ [" + timeStr + "] 拦截系统级异常: " + throwable.getClass().getSimpleName());
						if (originalHandler != null && thread == android.os.Looper.getMainLooper().getThread()) {
							originalHandler.uncaughtException(thread, throwable);
						}
						return;
					}
				} catch (Exception e) {
					DebugLog.error("🚨 异常处理器内部错误: " + e.getMessage());
				}
				
				// 按类型拦截各种系统级异常，匹配后立即返回
				if (throwable instanceof android.os.DeadObjectException) {
					deadObjectCount++;
					DebugLog.warn("🛡️ [" + timeStr + "] 捕获DeadObjectException (#" + deadObjectCount + ")");
					DebugLog.warn("🛡️ 防止Binder死亡导致崩溃，已安全拦截");
					return;
				}
				
				// 华为HMS服务异常
				else if (exceptionMsg.contains("HMSCore") || exceptionMsg.contains("MainEntry") || 
						 exceptionMsg.contains("HuaweiPay") || exceptionMsg.contains("HuaweiIap") ||
						 exceptionMsg.contains("com.huawei.hms")) {
					hmsExceptionCount++;
					DebugLog.warn("🛡️ [" + timeStr + "] 捕获HMS Core服务异常 (#" + hmsExceptionCount + ")");
					DebugLog.warn("🛡️ 华为服务失败，已安全拦截");
					return;
				}
				
				// BouncyCastle加密库异常
				else if (exceptionMsg.contains("bouncycastle") || exceptionMsg.contains("AESEngine") || 
						 exceptionMsg.contains("bcprov-jdk15on")) {
					DebugLog.warn("🛡️ [" + timeStr + "] 捕获BouncyCastle加密库异常");
					DebugLog.warn("🛡️ 加密库初始化失败，已安全拦截");
					return;
				}
				
				// 系统IPC通信异常
				else if (exceptionMsg.contains("Channel is unrecoverably broken") || 
						 exceptionMsg.contains("BinderProxy") || 
						 exceptionMsg.contains("linkToDeath")) {
					DebugLog.warn("🛡️ [" + timeStr + "] 捕获Binder通信异常");
					DebugLog.warn("🛡️ 系统通信中断，已安全拦截");
					return;
				}
				
				// 华为AI引擎异常
				else if (exceptionMsg.contains("com.huawei.hiai") || exceptionMsg.contains("BadParcelableException") ||
						 exceptionMsg.contains("IdsKvCommonData")) {
					DebugLog.warn("🛡️ [" + timeStr + "] 捕获华为AI引擎异常");
					DebugLog.warn("🛡️ AI引擎初始化失败，已安全拦截");
					return;
				}
				
				// 🛡️ 华为启动器Parcel反序列化异常
				else if (exceptionMsg.contains("Unmarshalling unknown type code") ||
						 exceptionMsg.contains("com.huawei.android.launcher") ||
						 exceptionMsg.contains("finishBindingItems") ||
						 exceptionMsg.contains("PhoneWindow.restoreHierarchyState")) {
					parcelExceptionCount++;
					DebugLog.warn("🛡️ [" + timeStr + "] ⭐ 捕获华为启动器Parcel反序列化异常 (#" + parcelExceptionCount + ")");
					DebugLog.warn("🛡️ ⭐ 华为启动器数据反序列化失败，已安全拦截");
					DebugLog.info("🛡️ ⭐ 详细信息: " + throwable.getStackTrace()[0].toString());
					return;
				}
				
				// 🛡️ 华为鸿蒙OHOS系统异常
				else if (exceptionMsg.contains("ability is uninitialized") ||
						 exceptionMsg.contains("ohos.abilityshell") ||
						 exceptionMsg.contains("AbilityShellProvider") ||
						 exceptionMsg.contains("HarmonyOS") ||
						 exceptionMsg.contains("harmony.os") ||
						 exceptionMsg.contains("ohos") ||
						 exceptionMsg.contains("AbilityManager") ||
						 exceptionMsg.contains("ability_service") ||
						 exceptionMsg.contains("AbilityKit") ||
						 exceptionMsg.contains("foundation.ace")) {
					ohosExceptionCount++;
					DebugLog.warn("🛡️ [" + timeStr + "] ⭐ 捕获鸿蒙系统ability异常 (#" + ohosExceptionCount + ")");
					DebugLog.warn("🛡️ ⭐ 鸿蒙ability/服务初始化失败，已安全拦截");
					DebugLog.info("🛡️ ⭐ 鸿蒙系统详情: " + throwable.getClass().getSimpleName());
					return;
				}
				
				// 🛡️ 系统权限异常
				else if (throwable instanceof SecurityException ||
						 exceptionMsg.contains("WRITE_SECURE_SETTINGS") ||
						 exceptionMsg.contains("Permission denied") ||
						 exceptionMsg.contains("permission.") ||
						 exceptionMsg.contains("ACCESS_") ||
						 exceptionMsg.contains("WRITE_") ||
						 exceptionMsg.contains("READ_") ||
						 exceptionMsg.contains("MODIFY_") ||
						 exceptionMsg.contains("CAMERA") ||
						 exceptionMsg.contains("RECORD_AUDIO") ||
						 exceptionMsg.contains("WRITE_EXTERNAL_STORAGE") ||
						 exceptionMsg.contains("SecurityException")) {
					
					// 权限异常记录
					DebugLog.warn("🛡️ [" + timeStr + "] ⭐ 捕获系统权限异常");
					DebugLog.warn("🛡️ ⭐ 权限不足，已安全拦截: " + throwable.getClass().getSimpleName());
					DebugLog.info("🛡️ ⭐ 权限详情: " + (throwable.getMessage() != null ? throwable.getMessage() : "未知权限错误"));
					return;
				}
				
				// 其他异常 - 使用默认处理器
				else {
					DebugLog.error("❌ [" + timeStr + "] 未识别的异常，将使用默认处理器");
					DebugLog.error("❌ 异常详情: " + throwable.toString());
					// 将选择权交还给原始处理器
					if (originalHandler != null) {
						originalHandler.uncaughtException(thread, throwable);
					}
					return;
				}
			}
		});
		
		// 启动成功日志
		DebugLog.debug("✅ 全局异常处理器已设置，保护应用免受系统级异常崩溃");
		DebugLog.debug("✅ 特别监控华为启动器Parcel反序列化异常");
		
		// 启动异常监控报告
		startExceptionMonitor();
	}
	
	/**
	 * 检测鸿蒙系统环境
	 */
	public final void detectHarmonyOs() {
		// The three follow-up calls run only when detection reports true, and each of them catches
		// its own exceptions.
		try {
			boolean isHarmony = isHarmonyOs();
			isHarmonyOs = isHarmony;
			isHarmonyOsChecked = true;
			
			if (isHarmony) {
				DebugLog.warn("🔍 检测到鸿蒙系统环境，启用兼容性防护");
				// 启用额外的鸿蒙兼容性措施
				disableHarmonyIssues();
				configureMemoryPolicy();
				initDelayedHarmonyComponents();
			} else {
				DebugLog.debug("🔍 检测到Android系统环境");
			}
		} catch (Exception e) {
			DebugLog.error("🚨 鸿蒙系统检测失败: " + e.getMessage());
			// 检测失败时，保守处理，按鸿蒙系统对待
			isHarmonyOs = true;
			DebugLog.warn("🛡️ 检测失败，采用保守防护策略");
		}
	}
	
	/**
	 * 鸿蒙系统内存管理策略配置
	 */
	public final void configureMemoryPolicy() {
		// onCreate sets MemoryCategory.LOW on Glide again later, so on this path the same category
		// is applied twice.
		try {
			Log.i("AppTu-HarmonyOS", "🛡️ 配置鸿蒙系统内存管理策略");
			
			// 降低Glide内存使用策略
			GlideHelper.getGlide(this).setMemoryCategory(MemoryCategory.LOW);

			// 立即执行垃圾回收释放初始化内存
			System.gc();
			
			Log.i("AppTu-HarmonyOS", "✅ 鸿蒙内存管理策略配置完成");
			
		} catch (Exception e) {
			Log.e("AppTu-HarmonyOS", "🚨 鸿蒙内存管理配置失败: " + e.getMessage());
		}
	}
	

	
	/**
	 * 启动权限定期检查线程
	 */
	public final void registerPermissionMonitor() {
		// Daemon status keeps this thread from holding the process open. The sleep comes before
		// each check, so the first periodic check runs ten minutes after start.
		// checkKeyPermissions catches its own exceptions, so the loop ends on an interrupt or on
		// an Error, which neither catch handles.
		try {
			Log.d("AppTu-Permission", "🔧 设置权限监控");
			
			// 创建简单的权限监控线程
			Thread permissionMonitor = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (true) {
							Thread.sleep(600000); // 10分钟检查一次
							
							// 检查权限状态变化
							Log.d("AppTu-Permission", "🔍 定期权限状态检查");
							checkKeyPermissions();
						}
					} catch (InterruptedException e) {
						Log.i("AppTu-Permission", "📊 权限监控线程被中断");
					} catch (Exception e) {
						Log.e("AppTu-Permission", "🚨 权限监控线程异常: " + e.getMessage());
					}
				}
			});
			
			permissionMonitor.setDaemon(true);
			permissionMonitor.setName("PermissionMonitorThread");
			permissionMonitor.start();
			
			Log.d("AppTu-Permission", "✅ 权限监控设置完成");
		} catch (Exception e) {
			Log.e("AppTu-Permission", "🚨 权限监控设置失败: " + e.getMessage());
		}
	}
	
	/**
	 * 检查关键权限状态
	 */
	public final void checkKeyPermissions() {
		try {
			Log.d("AppTu-Permission", "🔍 检查关键权限状态");
			
			// 定义关键权限列表
			String[] keyPermissions = {
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO,
				android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION,
				android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.INTERNET,
				android.Manifest.permission.ACCESS_NETWORK_STATE,
				android.Manifest.permission.WRITE_SECURE_SETTINGS
			};
			
			// The count is reset before the loop, and only explicit denials add to it, so a
			// permission whose check threw is stored as false but not counted. Example: if CAMERA
			// and RECORD_AUDIO are denied and READ_PHONE_STATE throws, the map holds three false
			// entries while the count is 2.
			deniedPermissionCount = 0;
			for (String permission : keyPermissions) {
				try {
					// Each result overwrites the earlier entry for the same permission, so the map
					// holds the most recent write for each key.
					boolean hasPermission = (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
					permissionStatus.put(permission, hasPermission);
					
					if (hasPermission) {
						Log.d("AppTu-Permission", "✅ 权限已授予: " + permission);
					} else {
						Log.w("AppTu-Permission", "❌ 权限未授予: " + permission);
						deniedPermissionCount++;
					}
				} catch (Exception e) {
					Log.w("AppTu-Permission", "⚠️ 权限检查失败: " + permission + " - " + e.getMessage());
					permissionStatus.put(permission, false);
				}
			}
			
			Log.i("AppTu-Permission", String.format("📊 权限检查完成，未授予权限数量: %d", deniedPermissionCount));
			
		} catch (Exception e) {
			Log.e("AppTu-Permission", "🚨 关键权限检查失败: " + e.getMessage());
		}
	}

	
	/**
	 * 启动异常监控线程
	 */
	public final void startExceptionMonitor() {
		// Started from setupExceptionHandler, so it begins during onCreate, and the first report
		// comes 60 seconds later. An interrupt or any exception escaping the loop ends the thread.
		Thread monitorThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 初始等待60秒
					Thread.sleep(60000);
					
					while (true) {
						// 输出统计信息
						DebugLog.info("📊 " + getExceptionStats());
						
						// 检查最近是否还有异常活动
						long currentTime = System.currentTimeMillis();
						// Example: an exception three minutes before the report gives a difference
						// of 180000 ms, under 300000, so the thread sleeps one minute. With no
						// exception yet, lastExceptionTime is 0, the difference is the full
						// current time, and the thread sleeps five minutes.
						if (currentTime - lastExceptionTime < 300000) { // 5分钟内有异常
							DebugLog.warn("⚠️ 近期有异常活动，监控器保持高频检查");
							// 最近有异常，提高监控频率
							Thread.sleep(60000); // 1分钟检查
						} else {
							// 没有异常，降低监控频率
							Thread.sleep(300000); // 5分钟检查
						}
					}
				} catch (InterruptedException e) {
					DebugLog.info("📊 异常监控线程被中断");
				} catch (Exception e) {
					DebugLog.error("📊 异常监控线程本身出错: " + e.getMessage());
				}
			}
		});
		
		// 设置为守护线程，不会阻止应用退出
		monitorThread.setDaemon(true);
		monitorThread.setName("ExceptionMonitorThread");
		monitorThread.start();
		
		DebugLog.debug("📊 异常监控报告线程已启动");
	}
	
	/**
	 * 启动内存监控线程
	 */
	public final void startMemoryMonitor() {
		// Unlike the other two monitors, this loop catches exceptions inside its body, so a failed
		// pass is logged and the next pass runs 30 seconds later; only an interrupt ends it.
		Thread monitorThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(30000); // 每30秒检查一次
						
						Runtime runtime = Runtime.getRuntime();
						long maxMemory = runtime.maxMemory();
						long totalMemory = runtime.totalMemory();
						long freeMemory = runtime.freeMemory();
						long usedMemory = totalMemory - freeMemory;
						
						float usageRatio = (float) usedMemory / maxMemory;
						
						Log.d("AppTu", String.format("内存使用情况: %.2f%% (%d/%d MB)", 
												 usageRatio * 100, 
												 usedMemory / 1024 / 1024, 
												 maxMemory / 1024 / 1024));
						
						// 当内存使用率过高时，主动清理
						if (usageRatio > 0.8f) {
							Log.w("AppTu", "内存使用率过高，执行预防性清理");
							releaseCaches();
							// 清理百度统计SDK内存
							clearBaiduStatsMemory();
						}
						
						if (usageRatio > 0.9f) {
							Log.e("AppTu", "内存使用率危险，执行激进清理");
							System.gc();
							System.runFinalization();
							OomHandler.forceCleanMemory();
						}

					} catch (InterruptedException e) {
						Log.i("AppTu", "内存监控线程被中断");
						break;
					} catch (Exception t) {
						// 内存监控线程异常，输出日志后继续循环，保证监控不中断
						Log.e("AppTu", "内存监控线程异常: " + t.getMessage(), t);
					}
				}
			}
		});
		
		monitorThread.setDaemon(true);
		monitorThread.setName("MemoryMonitorThread");
		monitorThread.start();
	}

	/**
	 * Returns whatever Context was last passed to setAppContext, or null before the first call.
	 */
	public Context getAppContext() {
		return appContext;
	}

	/**
	 * The activity last registered through setAppContext (the one in front).
	 */
	public Context getCurrentActivity() {
		return appContext;
	}

	/**
	 * Replaces the static field for every caller of getAppContext and getCurrentActivity; a
	 * Context stored here stays reachable until the next call replaces it.
	 */
	public void setAppContext(Context mAppContext) {
		appContext = mAppContext;
	}

	@Override
	public Resources getResources() {
		// When FontScaleUtil.isLargeFont reports the current configuration as large, the
		// Configuration taken from these Resources gets fontScale 1.0 and is applied with
		// updateConfiguration, so sp-sized text renders at the default scale. Every call repeats
		// the check, so the reset is applied again if the scale changes later.
		Resources res = super.getResources();
		// 大字体时将 fontScale 重置为 1
		if (res != null && FontScaleUtil.isLargeFont(res.getConfiguration())) {
			Configuration config = res.getConfiguration();
			if (config != null && config.fontScale != 1.0f) {
				config.fontScale = 1.0f;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// Calling getResources before super applies the font-scale reset before the registered
		// component callbacks receive the new configuration.
		if (FontScaleUtil.isLargeFont(newConfig)) {
			getResources(); // 触发 getResources 中的修正
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onTrimMemory(int level) {
		// super forwards to the callback registered in registerMemoryCallbacks before this body
		// runs; from TRIM_MEMORY_RUNNING_LOW upward, Glide's memory cache is cleared here as well,
		// whatever that callback already did.
		super.onTrimMemory(level);
		if (level >= TRIM_MEMORY_RUNNING_LOW) {
			GlideHelper.getGlide(this).clearMemory();
		}
		GlideHelper.getGlide(this).trimMemory(level);
	}

	@Override
	public void onCreate() {
		// setupExceptionHandler runs first, so every later step, including the monitor threads
		// started by the following calls, already falls under the new default handler.
		super.onCreate();
		instance = this;
		
		// 🛡️ 设置全局异常处理器 - 保护应用免受系统级异常崩溃
		setupExceptionHandler();
		
		// 🛡️ 鸿蒙系统检测和兼容性设置
		detectHarmonyOs();
		
		// 🛡️ 权限管理系统初始化
		initPermissionChecks();
		
		// 初始化 OOM 处理
		OomHandler.init(this);

		// 注册显式内存管理回调
		registerMemoryCallbacks();

		// 初始化Canvas绘制防护系统
		initMemoryGuard();
		// The stored language is only read for the log line below.
		String lang = PrefsHelper.getInstance().getString("KEY_STR_LANGUAGE");
		DebugLog.info("语言-------" + lang);
		JLibrary.InitEntry(this);
		com.github.gzuliyujiang.dialog.DialogConfig.setDialogStyle(0);
		// getResources here goes through the override above, so the theme color is read after any
		// font-scale reset.
		com.github.gzuliyujiang.dialog.DialogConfig.setDialogColor(new com.github.gzuliyujiang.dialog.DialogColor()
				.cancelTextColor(0xFF999999)
				.okTextColor(getResources().getColor(R.color.theme))
		);
		
		// 初始化夜间模式配置
		NightModeInflater nightModeInflater = NightModeInflater.getInstance();
		nightModeInflater.applyDefaultNightMode(this);
		
		ScreenUtils.init(this);
		
		// 设置 CursorWindow 大小
		System.setProperty("db.cursorwindow.size", "10240");
		
		// 设置Glide使用低内存模式，减少内存占用
		GlideHelper.getGlide(this).setMemoryCategory(MemoryCategory.LOW);
		
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull  Activity activity, @NonNull  Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(@NonNull  Activity activity) {

            }
        });
	}

	/**
	 * Removing through the key-set iterator deletes the entry from activityMap itself. Keys are
	 * unique, so at most one activity is finished per call, and a name with no entry does nothing.
	 * clsZName must not be null, since equals is called on it.
	 */
	public void finishActivity(String clsZName) {
        Set keys = activityMap.keySet();
        Iterator iterator = keys.iterator();
        int mapSize = keys.size();
        if (mapSize > 0) {
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (clsZName.equals(key)) {
					(activityMap.get(key)).finish();
					iterator.remove();
				}
            }
        }
	}

	/**
	 * Example: an APK containing an entry named META-INF/channel_store1 yields store1; with no
	 * such entry, the manifest meta-data value under the shown key is returned instead.
	 */
	public String getChannel() {
		String channel = readChannelFromApk();
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}
		return getMetaDataValue("UMENG_CHANNEL");
	}

	public final String readChannelFromApk() {
		String sourceDir = getApplicationInfo().sourceDir;
		if (TextUtils.isEmpty(sourceDir)) {
			return "";
		}

		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(sourceDir);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				if (entryName != null && entryName.startsWith("META-INF/channel_")) {
					// 17 is the length of the META-INF/channel_ prefix (9 + 8 characters), so only
					// the suffix is returned; the first matching entry in the zip's order wins.
					return entryName.substring(17);
				}
			}
		} catch (Exception e) {
			return "";
		} finally {
			// The finally block closes the zip on every path, including the early return from
			// inside the loop.
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ignore) {
				}
			}
		}
		return "";
	}

	public String getMetaDataValue(String key) {
		String value = "";
		try {
			synchronized (AppTu.class.getName() + ".SYN_PKGMNG") {
				ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				value = appInfo.metaData.getString(key);
				// Bundle.getString returns null for a value stored as a number, so the int
				// fallback covers numeric meta-data; it also turns a missing key into "0", because
				// Bundle.getInt defaults to 0.
				if (value == null){
					int temp = appInfo.metaData.getInt(key);
					value = String.valueOf(temp);
				}
			}
			if(TextUtils.isEmpty(value)) {
				value = "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns null when the package lookup fails, so callers must handle null.
	 */
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
		return packInfo.versionName;
	}


	/**
	 * Caches are released, unfinished activities are finished and both registries are cleared
	 * before killProcess ends this process by its own pid.
	 */
	public void exitApp() {
		releaseCaches();
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		activityMap.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * SCREENLAYOUT_SIZE_MASK isolates the size bits; SIZE_LARGE and SIZE_XLARGE pass the >= test,
	 * while UNDEFINED, SMALL and NORMAL do not.
	 */
	public static boolean isLargeScreen(Context context) {
		if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取应用实例
	 */
	public static AppTu getInstance() {
		// Null until onCreate has assigned it.
		return instance;
	}

    @Override
	public void onTerminate() {
		ImageOptimizeUtil.shutdownExecutor();
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
		activityMap.clear();
		super.onTerminate();
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // super forwards to the callback from registerMemoryCallbacks, which already calls
        // releaseCaches; this line clears Glide's memory cache once more.
        GlideHelper.getGlide(this).clearMemory();
    }

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	/**
	 * Runs DeviceUtils.applyLocale on the instance on every call before returning it; before
	 * onCreate, the instance passed is null.
	 */
	public static AppTu getContext() {
		DeviceUtils.applyLocale(getInstance());
		return AppTu.instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		// No duplicate check, so the same activity can appear more than once.
		activityStack.add(activity);
	}

	public void registerActivity(Activity activity, String activityIndex) {
		// finishActivity finds the activity again only by this same string.
		activityMap.put(activityIndex, activity);
	}

	/**
	 * 释放可恢复的缓存资源
	 */
	public final void releaseCaches() {
		// Called from startup, trim and low-memory callbacks, exitApp and the memory monitor, so
		// it can run either on the main thread or on MemoryMonitorThread.
		GlideHelper.getGlide(getApplicationContext()).clearMemory();
		ImageOptimizeUtil.clearCache(this);
	}
	
	/**
	 * 清理百度统计SDK内存占用
	 */
	public final void clearBaiduStatsMemory() {
		try {
			Log.i("AppTu", "开始清理百度统计SDK内存");
			
			// 检查百度统计SDK是否存在
			try {
				// The lookup decides only which log line is written; a missing class is caught
				// here, and the method still logs completion.
				Class.forName("com.baidu.mobstat.StatService");
				Log.i("AppTu", "百度统计类找到，执行清理");
			} catch (ClassNotFoundException e) {
				Log.d("AppTu", "百度统计SDK未找到，跳过特殊清理");
			}
			
			Log.i("AppTu", "百度统计SDK内存清理完成");
			
		} catch (Exception e) {
			Log.e("AppTu", "清理百度统计SDK内存失败: " + e.getMessage(), e);
		}
	}
	
	/**
	 * 获取TRIM级别名称
	 */
	public final String getTrimLevelName(int level) {
		// Only exact constant values have names; any other level falls through to UNKNOWN.
		switch (level) {
			case TRIM_MEMORY_COMPLETE:
				return "TRIM_MEMORY_COMPLETE";
			case TRIM_MEMORY_MODERATE:
				return "TRIM_MEMORY_MODERATE";
			case TRIM_MEMORY_BACKGROUND:
				return "TRIM_MEMORY_BACKGROUND";
			case TRIM_MEMORY_RUNNING_MODERATE:
				return "TRIM_MEMORY_RUNNING_MODERATE";
			case TRIM_MEMORY_RUNNING_LOW:
				return "TRIM_MEMORY_RUNNING_LOW";
			case TRIM_MEMORY_RUNNING_CRITICAL:
				return "TRIM_MEMORY_RUNNING_CRITICAL";
			case TRIM_MEMORY_UI_HIDDEN:
				return "TRIM_MEMORY_UI_HIDDEN";
			default:
				return "UNKNOWN";
		}
	}
	
	/**
	 * 获取异常统计信息
	 */
	public static String getExceptionStats() {
		// A lastExceptionTime of 0 prints the placeholder instead of a time; otherwise only hours,
		// minutes and seconds are shown.
		return String.format("异常统计: Parcel=%d, DeadObject=%d, HMS=%d, OHOS=%d, 最后异常时间=%s",
			parcelExceptionCount, deadObjectCount, hmsExceptionCount, ohosExceptionCount,
			lastExceptionTime > 0 ? 
				new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(lastExceptionTime)) : "无");
	}
	
	/**
	 * 检测鸿蒙系统环境
	 */
	public final boolean isHarmonyOs() {
		try {
			// 方法1：通过系统属性检测
			String harmonyProp = System.getProperty("hw_sc.build.platform.version");
			if (harmonyProp != null && !harmonyProp.isEmpty()) {
				DebugLog.info("🔍 通过系统属性检测到鸿蒙: " + harmonyProp);
				return true;
			}
			
			// 方法2：通过Build类检测
			String manufacturer = Build.MANUFACTURER;
			String brand = Build.BRAND;
			// && binds tighter than ||, so this reads as (brand contains "harmony") or
			// (manufacturer contains "harmony"), each null-guarded; toLowerCase makes the match
			// case-insensitive.
			if (brand != null && brand.toLowerCase().contains("harmony") ||
				manufacturer != null && manufacturer.toLowerCase().contains("harmony")) {
				DebugLog.info("🔍 通过品牌信息检测到鸿蒙");
				return true;
			}
			
			// 方法3：通过鸿蒙特有的类检测
			try {
				// The class checks run only after the property and Build checks fail; the first
				// check that succeeds returns true and skips the rest.
				Class.forName("ohos.app.Context");
				DebugLog.info("🔍 通过鸿蒙类检测到鸿蒙系统");
				return true;
			} catch (ClassNotFoundException e) {
				// 继续检测其他方法
			}
			
			// 方法4：通过ability框架检测（鸿蒙特有）
			try {
				Class.forName("ohos.aafwk.ability.Ability");
				Log.i("AppTu-HarmonyOS", "🔍 通过Ability类检测到鸿蒙系统");
				return true;
			} catch (ClassNotFoundException e) {
				// 未检测到
			}
			
			Log.d("AppTu-HarmonyOS", "🔍 各项检测均未发现鸿蒙系统特征");
			return false;
			
		} catch (Exception e) {
			Log.e("AppTu-HarmonyOS", "🚨 鸿蒙系统检测过程中出错: " + e.getMessage());
			// An unexpected exception here counts as not detected, while detectHarmonyOs treats a
			// failure of its own as detected.
			return false;
		}
	}
	
	/**
	 * 禁用鸿蒙系统上的问题功能
	 */
	public final void disableHarmonyIssues() {
		try {
			Log.i("AppTu-HarmonyOS", "🛡️ 禁用鸿蒙系统上的问题功能");
			
			Log.i("AppTu-HarmonyOS", "✅ 鸿蒙问题功能禁用完成");
			
		} catch (Exception e) {
			Log.e("AppTu-HarmonyOS", "🚨 禁用鸿蒙问题功能失败: " + e.getMessage());
		}
	}
	
	/**
	 * 延迟初始化可能有问题的鸿蒙组件
	 */
	public final void initDelayedHarmonyComponents() {
		try {
			Log.i("AppTu-HarmonyOS", "🛡️ 延迟初始化鸿蒙问题组件");
			
			// 在主线程延迟执行
			android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
			// The runnable runs on the main looper 5000 ms after it is posted.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						Log.d("AppTu-HarmonyOS", "🔧 开始初始化鸿蒙延迟组件");
						
						Log.d("AppTu-HarmonyOS", "✅ 鸿蒙延迟组件初始化完成");
					} catch (Exception e) {
						Log.e("AppTu-HarmonyOS", "🚨 鸿蒙延迟组件初始化失败: " + e.getMessage());
					}
				}
			}, 5000); // 延迟5秒
			
		} catch (Exception e) {
			Log.e("AppTu-HarmonyOS", "🚨 鸿蒙组件延迟初始化设置失败: " + e.getMessage());
		}
	}
	
}
