package com.mitaren.icebox.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class UmengTool {

    /**
     * A null appkey and channel make the SDK read UMENG_APPKEY and UMENG_CHANNEL from the manifest.
     */
    public static void initUmeng(Context context) {
        // preInit runs before init, in that order.
        UMConfigure.preInit(context, null, null);
        // The last argument is null, so no push secret is set.
        UMConfigure.init(context, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static void onEvent(String title, String pkg, Context context, String eventId) {
        Map<String, String> map = new HashMap<>();
        // HashMap accepts null, so a null title or pkg is put in as null.
        map.put("title", title);
        map.put("pkg", pkg);
        MobclickAgent.onEvent(context, eventId, map);
    }
}
