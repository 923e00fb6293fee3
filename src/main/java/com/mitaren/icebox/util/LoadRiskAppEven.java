/*
 * Sends report events to a statistics endpoint: PhoneUtils wraps the events into a DataBlock,
 * which is serialized with Gson and posted asynchronously. The server's reply is only logged.
 */
package com.mitaren.icebox.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.mitaren.DataBlock;
import com.mitaren.Event;

import java.util.List;

import org.xutils.PrizeXutilStringCallBack;
import org.xutils.custmerxutils.XExtends;
import org.xutils.http.RequestParams;
import org.xutils.utils.JLog;

public class LoadRiskAppEven {

    private static final String TAG = "test";


    public void upLoadRiskAppEven(Context context, List<Event> events) {

        DataBlock dataBlock = PhoneUtils.getCheckAdDataBlock(events);
        // A null block means there is nothing to send, so no request is made.
        if (dataBlock == null) return;
        RequestParams params = new RequestParams("http://ics.stats.example/ics/report/stat");
        if (JLog.isDebug)
            Log.i(TAG, "upLoadRiskAppEven-new Gson().toJson(dataBlock):" + new Gson().toJson(dataBlock));
        // The whole block travels as one form field named json, with an encode header of none.
        params.addBodyParameter("json", new Gson().toJson(dataBlock));
        params.addHeader("encode", "none");
        // Fire and forget: there is no retry, and the caller gets no result.
        XExtends.http().post(params, new PrizeXutilStringCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "upLoadRiskAppEven-onSuccess:" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (JLog.isDebug)
                    Log.i(TAG, "upLoadRiskAppEven-onError:" + ex.getMessage());
            }
        });

    }

    private String getFinalPkg(Uri data) {
        if (data != null) {
            String value = data.getQueryParameter("param_pkg");
            JLog.d(TAG, "getFinalPkg value=" + value);
            if (!TextUtils.isEmpty(value)) {
                String[] pkgs = new Gson().fromJson(value, String[].class);
                if (pkgs == null || pkgs.length == 0) {
                    return "";
                } else {
                    String finalBuildStr = String.join(",", pkgs);
                    JLog.d(TAG, "getFinalPkg finalBuildStr=" + finalBuildStr);
                    return finalBuildStr;
                }
            }
            return null;
        }
        return null;
    }


}
