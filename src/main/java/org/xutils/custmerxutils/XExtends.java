/*
 * Supplies a lazily created HTTP manager and a remote check. http() registers the implementation
 * on first use and returns the shared Ext.httpManager. checkDataVerification posts a type value
 * through it and turns the JSON reply, or a transport failure, into calls on an OnCheckResultBack.
 */
package org.xutils.custmerxutils;

import android.util.Log;

import org.json.JSONObject;
import org.xutils.HttpManager;
import org.xutils.OnCheckResultBack;
import org.xutils.PrizeXutilStringCallBack;
import org.xutils.X;
import org.xutils.http.RequestParams;

public class XExtends extends X {

    /**
     * When Ext.httpManager is null, HttpManagerImplement.registerInstance() is called first; the
     * value of the field is returned either way.
     */
    public static HttpManager http() {
        if (Ext.httpManager == null) {
            HttpManagerImplement.registerInstance();
        }
        return Ext.httpManager;
    }

    /**
     * type is sent as a string body parameter named type to a fixed URL. A null callBack is
     * allowed, and results are then dropped.
     */
    public static void checkDataVerification(int type, OnCheckResultBack callBack) {
        String url = "http://checkserver.example/ics/tool/idcheck";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("type",String.valueOf(type));
        http().post(params, new PrizeXutilStringCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    Log.d("devtrace", " onSuccess  " + json);
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    // Only a code equal to this fixed string counts as success; any other code
                    // passes the server's msg to onError.
                    if ("00000".equals(code)) {
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    } else {
                        String msg = jsonObject.getString("msg");
                        if (callBack != null) {
                            callBack.onError(msg);
                        }
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onError(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("devtrace", " onError  " + ex);
                if (callBack != null) {
                    callBack.onError(ex.toString());
                }
            }

        });
    }

}
