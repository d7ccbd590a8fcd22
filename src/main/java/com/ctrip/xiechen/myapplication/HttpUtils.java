package com.ctrip.xiechen.myapplication;

import java.io.File;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Asynchronous POSTs to the poem web API. The system property poem.api, when set, replaces the
 * origin (scheme, host and port) of every URL.
 */
public class HttpUtils {

    /**
     * One client is shared by every call, so OkHttp can reuse its connection pool and dispatcher
     * threads instead of building new ones per request.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private static String resolve(String url) {
        String api = System.getProperty("poem.api");
        return api == null ? url : url.replaceFirst("^[a-z]+://[^/]+", api);
    }

    /**
     * Posts the map as a form.
     */
    public static void doPost(String url, Map<String, String> map, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        post(url, body.build(), callback);
    }

    /**
     * Posts the file, under the given file name, and the map's fields as one multipart form.
     */
    public static void uploadFile(String url, File file, String filename, Map<String, String> map, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", filename, RequestBody.create(MediaType.parse("image/*"), file));
        for (Map.Entry<String, String> entry : map.entrySet()) {
            body.addFormDataPart(entry.getKey(), entry.getValue());
        }
        post(url, body.build(), callback);
    }

    private static void post(String url, RequestBody body, Callback callback) {
        // enqueue returns at once. The callback runs later on an OkHttp worker thread, not on the
        // main thread.
        client.newCall(new Request.Builder().url(resolve(url)).post(body).build()).enqueue(callback);
    }
}
