/*
 * Keeps an in-memory catalogue of user-visible apps in two lists, enabled ones in mThirdApps and
 * disabled ones in mFreezeApps, and changes an app's enabled state through mSysReflect.
 * getAllPkgList rebuilds both lists from the package manager plus the clone-user apps that
 * mSysReflect returns. addPackage, deletePackage, updatePackage and setAppEnabled then keep the
 * lists in step with single-package changes. setAppEnableds walks a package list, disables enabled
 * packages that have no DbTool row yet, and reports auto-disabled, already-disabled and missing
 * packages through LoadRiskAppEven. One shared instance owns the lists.
 */
package com.mitaren.icebox.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;

import com.mitaren.Event;
import com.mitaren.icebox.bean.AppItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AppInfoTool {
	private static final String TAG = "AppInfoTool";
	/**
	 * Filled by getAllPkgList with apps whose enabled flag is false, and by updatePackage when a
	 * listed app turns disabled.
	 */
	private ArrayList<AppItemInfo> mFreezeApps = new ArrayList<AppItemInfo>();
	/**
	 * Holds enabled visible apps; incremental additions go to index 0, so new or re-enabled apps
	 * come first.
	 */
	private ArrayList<AppItemInfo> mThirdApps = new ArrayList<AppItemInfo>();
    private PackageManager mPm;
	private static AppInfoTool sInstance;
	private DbTool db = new DbTool();
	private LoadRiskAppEven load = new LoadRiskAppEven();

	private final SysReflect mSysReflect;
	/**
	 * Static and shared; getAllPkgList resets it to false at the start and sets it true only after
	 * its loop ends, so it stays false if the scan throws.
	 */
	public static boolean mScanSuccess = false;

	protected AppInfoTool(Context context) {
		mPm = context.getPackageManager();
		mSysReflect = new SysReflect(context, mPm);
	}

	/**
	 * Lazy singleton: only the first caller's context supplies the package manager, and later
	 * contexts are ignored.
	 */
	public static AppInfoTool getInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new AppInfoTool(ctx);
		}
		return sInstance;
	}

	public ArrayList<AppItemInfo> getThirdApps() {
		return mThirdApps;
	}

	public ArrayList<AppItemInfo> getFreezeApps() {
		return mFreezeApps;
	}

	/**
	 * Clears the selection flag on each enabled app; entries in mFreezeApps keep theirs.
	 */
	public void resetThirdAppsState() {
		for (AppItemInfo app : mThirdApps) {
			app.checked = false;
		}
	}

	/**
	 * Exact package names that are hidden from both lists, in addition to system apps.
	 */
	private static final String[] mFilterPkg = {
		"com.mitaren.icebox",
		"com.prize.webgame",
		"com.levect.lc.koobee"
	};
	
	/**
	 * Exact, case-sensitive match; a null package never matches.
	 */
	private static boolean isFilter(String pkg) {
		for (String p : mFilterPkg) {
			if (pkg != null && pkg.equals(p)) {
				LogUtil.d("isFilter --> " + pkg);
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the app should be shown: it is not a system app, is not listed in mFilterPkg and
	 * is not the default input method.
	 */
	public static boolean shouldShow(ApplicationInfo app, ArrayList<String> inputMethods) {
		// For example, an app whose flags include FLAG_SYSTEM is hidden even when it is not in
		// mFilterPkg, and a third-party app whose package is the current default keyboard is
		// hidden too.
		return ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				&& !AppInfoTool.isFilter(app.packageName)
				&& !inputMethods.contains(app.packageName);
	}

	public void getAllPkgList(Context ctx) {
		// Both lists are cleared before reading, so a reader during a scan sees partial lists
		// while mScanSuccess is false.
		mScanSuccess = false;
		mThirdApps.clear();
		mFreezeApps.clear();
		// Holds a single entry, the default input method's package, so only that keyboard is
		// hidden.
		ArrayList<String> inputMethods = getDefInputMethodList(ctx);
		List<ApplicationInfo> apps = mPm.getInstalledApplications(0);
		final SysReflect sysReflect = mSysReflect;
		// Clone-user apps are appended to the same list and pass through the same filter; their
		// userId comes from their uid below.
		if (sysReflect != null) {
			apps.addAll(sysReflect.getCloneApplication(
					sysReflect.getCloneUserInfo(), inputMethods));
		}
		for (ApplicationInfo app : apps) {
			if (!shouldShow(app, inputMethods)) {
				continue;
			}
			AppItemInfo appItem = new AppItemInfo();

			appItem.pkg = app.packageName;
			appItem.label = app.loadLabel(mPm).toString();
			appItem.icon = app.loadIcon(mPm);
			appItem.disabled = !app.enabled;
			// Every scanned app is marked as having a launcher; no launcher query happens here.
			appItem.hasLauncher = true;
			// userId comes from the uid, so the same package in the main user and the clone user
			// yields two separate items.
			appItem.userId = SysReflect.getUserId(app.uid);
			LogUtil.d("third app --> " + appItem.toString());

			if (appItem.disabled) {
				mFreezeApps.add(appItem);
			} else {
				mThirdApps.add(appItem);
			}
			
		}

		mScanSuccess = true;
	}

	/**
	 * Returns false only when mThirdApps already lists the package for that user; mFreezeApps is
	 * not checked. A new item goes to the head of mThirdApps.
	 */
	public boolean addPackage(String pkg, int userId) {
		AppItemInfo app = null;
		for (AppItemInfo appItem : mThirdApps) {
			if (pkg.equals(appItem.pkg) && userId == appItem.userId) {
				return false;
			}
		}
		app = getAppItemInfo(pkg, userId);
		if (app != null) {
			mThirdApps.add(0 , app);
		}
		return true;
	}
	
	/**
	 * Searches mThirdApps first and mFreezeApps only when nothing is found there, so at most one
	 * item is removed; always returns true.
	 */
	public boolean deletePackage(String pkg, int userId) {
		AppItemInfo app = null;
		for (AppItemInfo appItem : mThirdApps) {
			if (pkg.equals(appItem.pkg) && userId == appItem.userId) {
				app = appItem;
				break;
			}
		}
		if (app == null) {
			for (AppItemInfo appItem : mFreezeApps) {
				if (pkg.equals(appItem.pkg) && userId == appItem.userId) {
					app = appItem;
					break;
				}
			}
			if (app != null) {
				mFreezeApps.remove(app);
			}
		} else {
			mThirdApps.remove(app);
		}
		// Deletes the stored row by package name alone, whatever the userId.
		db.remove(pkg);

		return true;
	}
	
	/**
	 * Re-reads the live enabled state and moves the matching item to the other list: enabled moves
	 * from mFreezeApps to the head of mThirdApps, disabled moves from mThirdApps to the tail of
	 * mFreezeApps. Returns false when the list it moves from has no match.
	 */
	public boolean updatePackage(String pkg, int userId) {
		if (isEnabled(pkg, userId)) {
			AppItemInfo app = null;
			for (AppItemInfo appItem : mFreezeApps) {
				if (pkg.equals(appItem.pkg) && userId == appItem.userId) {
					app = appItem;
					break;
				}
			}
			if (app != null) {
				LogUtil.d("updatePackage enabled pkg : " + app.pkg);
				mFreezeApps.remove(app);
				app.disabled = false;
				mThirdApps.add(0, app);
				return true;
			}
		} else {
			AppItemInfo app = null;
			for (AppItemInfo appItem : mThirdApps) {
				if (pkg.equals(appItem.pkg) && userId == appItem.userId) {
					app = appItem;
					break;
				}
			}
			if (app != null){
				LogUtil.d("updatePackage disabled pkg : " + app.pkg);
				mThirdApps.remove(app);
				app.disabled = true;
				mFreezeApps.add(app);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null when mSysReflect finds no ApplicationInfo for that user.
	 */
	public Drawable loadIcon(String pkg, int userId) {
		ApplicationInfo app = checkAppExist(pkg, userId);
		if (app != null) {
			return app.loadIcon(mPm);
		}
		return null;
	}
	
	private ApplicationInfo checkAppExist(String pkg, int userId) {
		final SysReflect sysReflect = mSysReflect;
		if (sysReflect != null) {
			return sysReflect.getApplicationInfoAsUser(pkg, 0, userId);	
		}
		return null;
	}

	private ArrayList<String> getHasLauncherList(PackageManager pm) {
		ArrayList<String> launchers = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
		int count = apps.size();
		for (int i = 0; i < count; i++) {
			launchers.add(apps.get(i).activityInfo.packageName);
		}
		return launchers;
	}

	private boolean isDisabled(String pkgName) {
		int state = mPm.getApplicationEnabledSetting(pkgName);
		LogUtil.d("pkgName: " + pkgName + " , state: " + state);
		if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
			state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			return true;
		}
		return false;
	}

	/**
	 * Gives false when the app is not found for that user, so a missing app counts as not enabled.
	 */
	private boolean isEnabled(String pkg, int userId) {
		boolean ret = false;
		final SysReflect sysReflect = mSysReflect;
		if (sysReflect != null) {
			ApplicationInfo info = sysReflect.getApplicationInfoAsUser(pkg, 0, userId);
			if (info != null && info.enabled) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Builds an item from the per-user ApplicationInfo, with hasLauncher always true and userId
	 * taken from the argument rather than the uid. Returns null when the lookup gives nothing.
	 */
	public AppItemInfo getAppItemInfo(String pkg, int userId) {
		final SysReflect sysReflect = mSysReflect;
		ApplicationInfo info = null;
		if (sysReflect != null) {
			info = sysReflect.getApplicationInfoAsUser(pkg, 0, userId);
		}
		if (info != null) {
			AppItemInfo appItem = new AppItemInfo();
			appItem.pkg = info.packageName;
			appItem.label = info.loadLabel(mPm).toString();
			appItem.icon = info.loadIcon(mPm);
			appItem.disabled = !info.enabled;
			appItem.hasLauncher = true;
			appItem.userId = userId;
			return appItem;
		}
		return null;
	}
	
	/**
	 * Looks only through the given context's package manager; a NameNotFoundException means false.
	 */
	public boolean isInstall(String pkgName, Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Looks up each entry as user 0. Installed but disabled goes to frozenSet, and not installed
	 * goes to uninstalledSet. An enabled entry with no stored row, which UninstallCheck does not
	 * report as uninstallable, is disabled, saved and added to autoSet. A failure is caught per
	 * entry, so the remaining entries still run. Callback runs only when something was
	 * auto-disabled.
	 */
	public void setAppEnableds(Context context, List<PriEnableTable> lists,
			Consumer<List<PriEnableTable>> callback) {
		List<PriEnableTable> autoSet = new ArrayList<>();
		List<PriEnableTable> uninstalledSet = new ArrayList<>();
		List<PriEnableTable> frozenSet = new ArrayList<>();

		lists.forEach(priEnableTable -> {
			try {
				// Sets title only when the app is found; otherwise the entry keeps the title it
				// already had for the logs and events.
				AppItemInfo appItemInfo = getAppItemInfo(priEnableTable.pkg, 0);
				if (appItemInfo != null) {
					priEnableTable.title = appItemInfo.label;
				}
				// isExist reports true on a query error, so an entry is not auto-disabled when its
				// lookup fails.
				boolean isSaved = db.isExist(priEnableTable);
				boolean isEnabled = isEnabled(priEnableTable.pkg, 0);
				boolean isInstall = isInstall(priEnableTable.pkg, context);
				if (isInstall && !isEnabled) {
					frozenSet.add(priEnableTable);
				}
				if (!isInstall) {
					uninstalledSet.add(priEnableTable);
				}
				if (!isSaved && isEnabled) {
					if(!UninstallCheck.isAppUninstallable(priEnableTable.pkg)){
						// isSaveEvent true skips the single code 7 upload in setAppEnabled; this
						// entry is reported in the code 3 batch below instead.
						setAppEnabled(context, priEnableTable.pkg, false, 0,true);
						db.save(priEnableTable);
						UmengTool.onEvent(priEnableTable.title, priEnableTable.pkg, context, "auto_disable_app");
						autoSet.add(priEnableTable);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		// Each set becomes a package string and a title string; only the package strings go into
		// events, and the titles go only to the log.
		String autoSetResult = TextTool.textConnect(autoSet);
		String autoSetLabelResult = TextTool.textConnectTitle(autoSet);

		String uninstalledResult = TextTool.textConnect(uninstalledSet);
		String uninstalledLabelResult = TextTool.textConnectTitle(uninstalledSet);

		String frozenResult = TextTool.textConnect(frozenSet);
		String frozenLabelResult = TextTool.textConnectTitle(frozenSet);

		List<Event> data = new ArrayList<>();
		// The codes pair with the sets: 3 for autoSet, 4 for frozenSet and 8 for uninstalledSet.
		// An event is added even when its set is empty.
		data.add(PhoneUtils.getCheckSingleAdEvent(autoSetResult, 3));
		Log.i(TAG, "setAppEnableds: 自动冷藏 { " + autoSetLabelResult + " | " + autoSetResult + "}    risk_packs: 3");

		data.add(PhoneUtils.getCheckSingleAdEvent(frozenResult, 4));
		Log.i(TAG, "setAppEnableds: 已经冷藏过的 { " + frozenLabelResult + " | " + frozenResult + " }    risk_packs: 4");

		data.add(PhoneUtils.getCheckSingleAdEvent(uninstalledResult, 8));
		Log.i(TAG, "setAppEnableds: 应用不存在（可能应用中途卸载了） { " + uninstalledLabelResult + " | " + uninstalledResult + " }   risk_packs: 8");

		load.upLoadRiskAppEven(context, data);

		if (!autoSet.isEmpty()) {
			callback.accept(autoSet);
		}
	}

	/**
	 * Updates the lists and sends reports first, then always changes the real state through the
	 * three-argument overload. Disabling only removes the item from mThirdApps and leaves
	 * mFreezeApps unchanged.
	 */
	public void setAppEnabled(Context ctx, String pkg, boolean enable, int userId,boolean isSaveEvent) {
		if (!enable) {
			AppItemInfo info = null;
			for (AppItemInfo appItem : mThirdApps) {
				if (pkg.equals(appItem.pkg) && userId == appItem.userId) {
					info = appItem;
					break;
				}
			}
			if (info != null) {
				// Reports happen only for packages that have a database row. The code 7 upload is
				// skipped when isSaveEvent is true, but the analytics event is always sent.
				if(db.isContainerBlacklist(info.pkg)){
					if(!isSaveEvent) {
						try {
							List<Event> data = new ArrayList<>();
							data.add(PhoneUtils.getCheckSingleAdEvent(info.pkg, 7));
							Log.i(TAG, "setAppEnableds: 用户手动冷藏  { " + info.label + " | " + info.pkg + " }    risk_packs: 7");
							load.upLoadRiskAppEven(ctx, data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					UmengTool.onEvent(info.label, info.pkg, ctx, "user_disable_app");
				}
				mThirdApps.remove(info);
			}
		} else {
			// Inserts at the head of mThirdApps; nothing is removed from mFreezeApps here.
			AppItemInfo info = getAppItemInfo(pkg, userId);
			if (info != null) {
				// info was read before the state change below, so it still says disabled.
				info.disabled = false;
				mThirdApps.add(0, info);
				// Follows the same rule as disabling, with upload code 6, and sends the analytics
				// event before the upload.
				if(db.isContainerBlacklist(info.pkg)){
					UmengTool.onEvent(info.label, info.pkg, ctx, "user_enable_app");
					if(!isSaveEvent) {
						try {
							List<Event> data = new ArrayList<>();
							data.add(PhoneUtils.getCheckSingleAdEvent(info.pkg, 6));
							Log.i(TAG, "setAppEnableds: 用户 手动激活  { " + info.label + " | " + info.pkg + " }    risk_packs: 6");
							load.upLoadRiskAppEven(ctx, data);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		setAppEnabled(pkg, enable, userId);
	}

	public void setAppEnabled(String pkg, boolean enable, int userId) {
		// Disabling uses COMPONENT_ENABLED_STATE_DISABLED, not DISABLED_USER.
		int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : 
			PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		final SysReflect sysReflect = mSysReflect;
		if (sysReflect != null) {
			// Always uses flag 0 and "com.mitaren.icebox" as the caller package.
			sysReflect.setApplicationEnabledSetting(pkg, state, 0, userId, "com.mitaren.icebox");
		}
	}

	private ArrayList<String> getDefInputMethodList(Context ctx) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(getDefaultInputMethod(ctx));
		return list;
	}
	
	/**
	 * Keeps the part of the secure setting's component id before the first slash, e.g.
	 * "com.example.ime/.Service" gives "com.example.ime". A null or empty setting, or one with no
	 * slash, returns the fixed fallback package.
	 */
	public static String getDefaultInputMethod(Context context) {
		String defaultInput = "com.sohu.inputmethod.sogou";
		String defaultIMEId = Settings.Secure.getString(context.getContentResolver(),
											Settings.Secure.DEFAULT_INPUT_METHOD);
		if ((defaultIMEId != null) && (!defaultIMEId.isEmpty())) {
			int pos = defaultIMEId.indexOf("/");
			if (pos != -1) {
				defaultInput = defaultIMEId.substring(0, pos);
			}
			LogUtil.d("get default input method : " + defaultInput);
		} else {
			LogUtil.d("can't get default input method");
		}
		return defaultInput;
	}

	/**
	 * Returns false both for non-system apps and for packages that are not found.
	 */
	public static boolean isSystemApp(Context context, String pkg) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
			return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("isSystemApp NameNotFoundException pkg : " + pkg);
		}
		return false;
	}
	
	public void registerReceiverForAllUsers(Context context, BroadcastReceiver receiver, 
			IntentFilter filter) {
		final SysReflect sysReflect = mSysReflect;
		if (sysReflect != null) {
			sysReflect.registerReceiverForAllUsers(context, receiver, filter);
		}
	}

}
