/*
 * Builds OkHttp calls against the server named by the ANALYTICS_SERVER_URL manifest meta-data,
 * through one lazily created shared instance that owns a single OkHttpClient. getApi joins that
 * server with the path, puts params in the body as JSON, and returns the Call unstarted, so the
 * caller chooses execute or enqueue.
 */
package com.priletec.analytics;

import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 请求游戏服务器；服务器地址取自游戏 Manifest 的 meta-data ANALYTICS_SERVER_URL
 */
public class HttpManager {
    public static final String SERVER_URL = "ANALYTICS_SERVER_URL";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static HttpManager singleInstance = null;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpManager getSingleInstance() {
        if (singleInstance == null) {
            singleInstance = new HttpManager();
        }
        return singleInstance;
    }

    /**
     * method 为 post 等带请求体的方法，params 以 JSON 放在请求体中
     */
    public Call getApi(String method, String path, Map params) {
        // The server is read from the manifest on every call; a missing key gives null, and "null"
        // plus the path is then rejected by Request.Builder.
        String server = Analytics.instance().readValueFromManifestToString(DeviceUtil.getApplication(), SERVER_URL);
        Request request = new Request.Builder()
                .url(server + path)
                .method(method.toUpperCase(Locale.US), RequestBody.create(JSON, new JSONObject(params).toString()))
                .build();
        return client.newCall(request);
    }
}
