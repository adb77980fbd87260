/*
 * Passes the OAID query to OaidProvider and sends its answer unchanged to the caller's callback.
 */
package com.priletec.analytics;

import android.content.Context;

import device.oaid.OaidProvider;

/**
 * 向手机的 OAID 服务查询 OAID，结果异步回调
 */
public class OaidHelper {

    public interface OaidCallback {
        void onOaid(String oaid);
    }

    public static void getOaid(Context context, OaidCallback callback) {
        OaidProvider.requestOaid(context, callback::onOaid);
    }
}
