/*
 * Collects a snapshot of device, OS and app details into public fields, built once by the lazy
 * getInstance and then read directly by callers. The private constructor does all the gathering:
 * build constants, the channel from manifest meta-data, the package version, CPU and memory from
 * /proc files, storage sizes via StatFs, the locale, display metrics, and system properties via
 * getProperty, which in turn calls getSMtSN and getOAID. The fields stay mutable afterwards:
 * updateLanguageInfo re-reads the locale, setClientStartTime records a time, and tid, ua and
 * netStatus are left for other code to assign.
 */
package org.xutils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.xutils.utils.JLog;
import org.xutils.utils.Porting;

public class ClientInfoHw {

    public String androidId = null;
    public String packageName;
    public String androidVersion;
    public String androidVerName;
    public int androidVerCode;
    public String systemVersion;
    /**
     * Receives PackageInfo.versionName, a string, in the constructor, while appVersion below
     * receives the integer versionCode; it stays null if the package lookup fails.
     */
    public String appVersionCode = null;
    public int appVersion = 1;
    public String cpu = null;

    public String brand, model;
    public long clientStartTime;
    /**
     * Starts as an empty string, but the constructor overwrites it with the result of
     * getAppMetaData, which may be null.
     */
    public String channel = "";
    /**
     * Total RAM in KB, read from the first line of /proc/meminfo; it is 0 if that read fails.
     */
    public int ramSize = 0;
    /**
     * Total bytes of the data partition, computed as block count times block size.
     */
    public long romSize = 0;
    /**
     * Short side, an asterisk, then the long side, e.g. 1080*2400, whatever the orientation.
     */
    public String screenSize;
    public int screenWidth, screenHeight;
    public short dpi;

    /**
     * Total external storage in bytes as a decimal string, or "0" when storage is not mounted or
     * StatFs rejects the path.
     */
    public String sdCardSize;
    public String language;
    public String country;
    public String tid;
    public String ua;
    /**
     * 64 when the device lists any 64-bit ABI, else 32; it stays 0 if SUPPORTED_ABIS is empty or
     * reading the system property before it throws.
     */
    public int bitAbis;

    public String platform;//cpu 架构
    public String oaid;

    public String smt_sn;
    public String chipid;
    public String uni1_id;
    public String uni2_id;
    /**
     * Static, so it is shared by the class rather than held by the snapshot; nothing in this class
     * assigns it.
     */
    public static byte networkType;

    public String manufacturer;//手机制造商

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Not set in this class, but included in toString.
     */
    public int netStatus;

    private static ClientInfoHw instance;
    /**
     * Initialised from X.app() before the constructor body runs, so X.app() must already return a
     * live context when getInstance is first called; a null context makes getPackageName below
     * throw a NullPointerException.
     */
    private transient Context context = X.app();

    private ClientInfoHw() {
        packageName = context.getPackageName();

        androidVersion = "" + android.os.Build.VERSION.RELEASE;
        androidVerName = android.os.Build.DISPLAY;
        androidVerCode = android.os.Build.VERSION.SDK_INT;

        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }
        // Property reading and ABI detection share one try, so an exception leaves systemVersion
        // as "unknown" and bitAbis at 0.
        try {
            systemVersion = SystemProperties.get("ro.product.system.version", "unknown");//系统版本
            if (android.os.Build.SUPPORTED_ABIS != null && android.os.Build.SUPPORTED_ABIS.length > 0) {
                bitAbis = android.os.Build.SUPPORTED_64_BIT_ABIS != null && android.os.Build.SUPPORTED_64_BIT_ABIS.length > 0 ? 64 : 32;
            }
        } catch (Exception e) {
            systemVersion = "unknown";
        }
        PackageManager pm = context.getPackageManager();


        channel = getAppMetaData(pm);

        // After the first exception, every remaining step in this try is skipped. If
        // getPackageInfo throws, cpu, ramSize, romSize, language, country and the property fields
        // all keep their defaults. The build, display and storage fields after the catch are still
        // filled.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            appVersionCode = packageInfo.versionName;
            appVersion = packageInfo.versionCode;
            cpu = getCpuInfo();//获取cpu 信息

            ramSize = getTotalMemory(context);

            romSize = getTotalInternalMemorySize();

            Locale locale = context.getResources().getConfiguration().locale;
            language = locale.getLanguage();
            country = locale.getCountry();
            getProperty();
        } catch (Exception e) {
            Log.e("_ClientInfo", "ClientInfo() Exception  " + e);
        }

        manufacturer = android.os.Build.MANUFACTURER;

        brand = android.os.Build.BRAND;
        model = android.os.Build.MODEL;

        DisplayMetrics dis = context.getResources().getDisplayMetrics();
        int width = dis.widthPixels;
        int height = dis.heightPixels;

        //强行兼容横竖屏,保证width是短边 高是长边
        if (width > height) {
            screenWidth = height;
            screenHeight = width;
        } else {
            screenWidth = width;
            screenHeight = height;
        }
        screenSize = screenWidth + "*" + screenHeight;

        // densityDpi is narrowed to short, which holds values up to 32767.
        dpi = (short) dis.densityDpi;

        sdCardSize = getSDCardMemory();

    }


    /**
     * Queries only while oaid is null or empty, so once a value is obtained later calls keep it. A
     * null result lets the next call try again.
     */
    private void getOAID(Context context) {
        if (TextUtils.isEmpty(oaid)) {
            oaid = reflectObtainOaid(context);
        }

    }

    /**
     * Looks up a public no-argument method named obtainOaid on the runtime class of the
     * KeyguardManager and invokes it. Returns null when the context or the service is missing, the
     * method is absent, or the call fails with one of the caught reflection exceptions.
     */
    private String reflectObtainOaid(Context context) {
        if (context == null) {
            return null;
        }
        try {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager == null) {
                return null;
            }
            return (String) keyguardManager.getClass().getMethod("obtainOaid").invoke(keyguardManager);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | IllegalArgumentException e) {
            return null;
        }
    }


    /**
     * Re-reads language and country from the current configuration, so the snapshot follows a
     * locale change made after construction. Any exception is swallowed and the previous values
     * stay.
     */
    public void updateLanguageInfo() {
        if (context == null) {
            return;
        }
        try {

            Locale locale = context.getResources().getConfiguration().locale;
            language = locale.getLanguage();
            country = locale.getCountry();

            if (JLog.isDebug) {
                Log.d("HttpManagerImplement", "updateLanguageInfo this.language=" + this.language + " this.country=" + this.country);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 从meta-data读取渠道号
     */
    private String getAppMetaData(PackageManager pm) {
        // Reads the channel string from the application's meta-data bundle under a fixed key.
        // Returns null when pm is null, the app has no meta-data, or the key is absent, and prints
        // the stack trace if the package is not found. It uses packageName, so it must run after
        // that field is set.
        String metaStr = null;
        try {

            if (pm != null) {
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (null != info) {
                    if (info.metaData != null) {
                        metaStr = info.metaData.getString("key_com.pr_channel");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return metaStr;
    }

    /**
     * Each identifier is read only while it is still empty, so repeated calls keep the first
     * non-empty value and retry only the missing ones.
     */
    public void getSMtSN() {
        try {
            if (TextUtils.isEmpty(smt_sn)) {
                smt_sn = SystemProperties.get("gsm.mtk.smtSn");
            }
            if (TextUtils.isEmpty(chipid)) {
                chipid = SystemProperties.get("persist.sys.chipid");
            }
            if (TextUtils.isEmpty(uni1_id)) {
                uni1_id = SystemProperties.get("persist.sys.uni1_id");
            }
            if (TextUtils.isEmpty(uni2_id)) {
                uni2_id = SystemProperties.get("persist.sys.uni2_id");
            }

            // Also fills oaid; the log lines after it only print property values and change no
            // fields.
            getOAID(context);
            Log.e("devtrace", "ro.odm.cust:"  + SystemProperties.get("ro.odm.cust"));
            Log.d("devtrace", "ro.prize_customer:"  + SystemProperties.get("ro.prize_customer"));
            Log.e("devtrace", "ro.odm.cust readProperty:"  + Porting.readProperty("ro.odm.cust","error"));
            Log.d("devtrace", "ro.prize_customer readProperty:"  + Porting.readProperty("ro.prize_customer","error"));
        } catch (Exception e) {
            Log.e("_ClientInfo", "getSMtSN:"  + e.getMessage());

        }
    }


    /**
     * @Description: 获取系统属性
     * @return: void
     */
    public void getProperty() {

        // getSMtSN catches its own exceptions, so this catch mainly covers the read of the
        // platform property.
        try {
            getSMtSN();

            platform = SystemProperties.get("ro.board.platform");//cpu 架构
        } catch (Exception e) {
            Log.e("_ClientInfo", "getImei-e="  + e.getMessage());
        }
    }


    @Override
    public String toString() {
        // Lists most fields for logging; oaid, uni1_id, uni2_id, manufacturer and networkType are
        // not included.
        return "ClientInfo{" +
                "packageName='" + packageName + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", androidVerName='" + androidVerName + '\'' +
                ", androidVerCode=" + androidVerCode +
                ", systemVersion='" + systemVersion + '\'' +
                ", appVersionCode='" + appVersionCode + '\'' +
                ", appVersion=" + appVersion +
                ", cpu='" + cpu + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", clientStartTime=" + clientStartTime +
                ", channel='" + channel + '\'' +
                ", ramSize=" + ramSize +
                ", romSize=" + romSize +
                ", screenSize='" + screenSize + '\'' +
                ", screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", dpi=" + dpi +
                ", sdCardSize='" + sdCardSize + '\'' +
                ", language='" + language + '\'' +
                ", country='" + country + '\'' +
                ", androidId='" + androidId + '\'' +

                ", tid='" + tid + '\'' +
                ", ua='" + ua + '\'' +
                ", bitAbis=" + bitAbis +

                ", platform='" + platform + '\'' +

                ", smt_sn='" + smt_sn + '\'' +
                ", chipid='" + chipid + '\'' +

                ", netStatus=" + netStatus +
                '}';
    }


    /**
     * Returns "0" unless external storage reports MEDIA_MOUNTED; otherwise it returns block size
     * times block count. For example, 4096-byte blocks × 15,000,000 blocks gives "61440000000".
     */
    private String getSDCardMemory() {
        long[] sdCardInfo = new long[2];
        String state = Environment.getExternalStorageState();
        String status = "0";
        try {

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());

                sdCardInfo[0] = sf.getBlockSizeLong() * sf.getBlockCountLong();

                status = sdCardInfo[0] + "";
            }
        } catch (IllegalArgumentException e) {
            Log.e("_ClientInfo", "getSDCardMemory "  + e.getMessage());
        }
        return status;
    }

    private long getTotalInternalMemorySize() {
        // The block count and block size are multiplied as longs. Nothing is caught here, so a
        // StatFs failure propagates to the constructor's try.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Parses only the first line of /proc/meminfo, expected as label, value and unit. For example,
     * "MemTotal:   3809452 kB" splits into MemTotal:, 3809452 and kB, which yields 3809452 (KB).
     * Any read or parse failure returns 0.
     */
    private int getTotalMemory(Context context) {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String line;
        String[] fields;
        int totalMemory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            line = reader.readLine();// 读取meminfo第一行，系统总内存大小

            if (line != null) {
                fields = line.split("\\s+");
                // total Memory
                totalMemory = Integer.valueOf(fields[1]);//获得系统总内存，单位是KB
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalMemory;
    }

    /**
     * Joins every whitespace-separated token after the first two on the first line of
     * /proc/cpuinfo, each followed by a space. For example, "Processor : AArch64 Processor rev 4"
     * gives "AArch64 Processor rev 4 ". Returns an empty string if the file cannot be read or is
     * empty.
     */
    private String getCpuInfo() {
        String[] fields;
        String cpuInfoPath = "/proc/cpuinfo";// 系统CPU信息文件
        String[] cpuInfo = {"", ""};
        try {
            FileReader fileReader = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fileReader, 8192);

            String line = reader.readLine();//读取cpuinfo第一行

            if (line != null) {
                fields = line.split("\\s+");
                for (int i = 2; i < fields.length; i++) {
                    cpuInfo[0] = cpuInfo[0] + fields[i] + " ";
                }
            }
            line = reader.readLine();//读取cpuinfo第二行
            if (line != null) {
                fields = line.split("\\s+");
                cpuInfo[1] = cpuInfo[1] + fields[2];
            }

            // An exception while reading the second line still returns the first line's result,
            // since cpuInfo[0] is already filled.
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuInfo[0];
    }

    /**
     * Creates the single instance on the first call, which runs every device query in the
     * constructor. Later calls return that same object without refreshing it.
     */
    public static ClientInfoHw getInstance() {
        if (instance == null) {
            instance = new ClientInfoHw();
        }
        return instance;
    }

    /**
     * This setter is the only place clientStartTime is assigned; it stays 0 until called.
     */
    public void setClientStartTime(long clientStartTime) {
        this.clientStartTime = clientStartTime;
    }
}
