/*
 * Stand-in for the Ralbetia SDK's API client (the offer network itself is not rebuilt): posts JSON
 * on one background thread (so requests go out in the order they were made) to http://api.ralbetia.example + path (the stub ad server) and answers on
 * the main looper: onSuccess for a 2xx with a JSON object body, onFailure with the status otherwise
 * (0 when the server could not be reached).
 */
package com.ralbetia;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    private static final String TAG = "Ralbetia";
    private static final String BASE_URL = "http://api.ralbetia.example";
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ralbetia-api");
        thread.setDaemon(true);
        return thread;
    });

    public interface ResponseCallback {
        void onSuccess(JSONObject obj);

        void onFailure(int statusCode);
    }

    public static void post(final String placementId, final String path, final JSONObject params,
                            final ResponseCallback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                JSONObject answer = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    status = conn.getResponseCode();
                    if (status >= 200 && status < 300) {
                        String body = readAll(conn.getInputStream());
                        if (!body.trim().isEmpty()) answer = new JSONObject(body);
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    Log.w(TAG, "post " + path + " failed: " + e);
                } catch (JSONException e) {
                    Log.w(TAG, "post " + path + ": answer is not JSON");
                }
                Log.i(TAG, "post " + path + " (placement " + placementId + "): " + status);
                final int code = status;
                final JSONObject obj = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) return;
                        if (obj != null) {
                            callback.onSuccess(obj);
                        } else {
                            callback.onFailure(code);
                        }
                    }
                });
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
