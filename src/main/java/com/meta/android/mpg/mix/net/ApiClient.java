/*
 * Posts JSON bodies to the backend on a cached thread pool and returns the parsed ResponseResult
 * on the main thread, through dispatchResult or dispatchError. execute does the blocking HTTP
 * exchange and must run off the main thread. Any failure, including a status other than 200,
 * reaches the callback as NETWORK_ERROR.
 */
package com.meta.android.mpg.mix.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.meta.android.mpg.mix.util.ErrorReporter;
import com.meta.android.mpg.mix.util.JsonUtils;
import com.meta.android.mpg.shared.data.model.ResponseResult;
import com.meta.android.mpg.shared.data.model.ResultCallback;
import com.meta.android.mpg.shared.data.model.ResultDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's backend client: posts a JSON body to a path under the base address and hands the
 * ResponseResult envelope to the callback on the main thread.
 */
public class ApiClient extends ResultDispatcher {
    /** Code for a request that never got an answer from the server. */
    public static final int NETWORK_ERROR = -1;

    /**
     * Volatile because setBaseUrl may run on any thread while pool threads read the address; a
     * request that already built its URL keeps the old one.
     */
    private static volatile String baseUrl = "https://api.gamehub.example/";
    private static final ApiClient INSTANCE = new ApiClient();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** The backend's base address, ending in '/'. */
    public static void setBaseUrl(String url) {
        // A trailing slash is added when missing, so the base and a path without a leading slash
        // join with exactly one slash.
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public <T> void post(String path, Object body, Class<T> dataType, ResultCallback<T> callback) {
        // The cast picks the Type overload, so both variants share one implementation.
        post(path, body, (Type) dataType, callback);
    }

    public <T> void post(String path, Object body, Type dataType, ResultCallback<T> callback) {
        executor.execute(() -> {
            ResponseResult<T> result = null;
            String error = null;
            try {
                result = execute(path, body, dataType);
            } catch (Exception e) {
                ErrorReporter.warn("request %s failed: %s", path, e);
                // String.valueOf turns a null message into the text "null" rather than passing
                // null on.
                error = String.valueOf(e.getMessage());
            }
            final ResponseResult<T> response = result;
            final String message = error;
            // Results are always delivered on the main looper, whether the request worked or
            // failed.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (response == null) {
                    dispatchError(callback, NETWORK_ERROR, message);
                } else {
                    dispatchResult(callback, response);
                }
            });
        });
    }

    /** Sends the request on the calling thread. */
    public <T> ResponseResult<T> execute(String path, Object body, Type dataType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JsonUtils.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // For statuses of 400 and above the body comes from the error stream, which may be
            // null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(buffer);
                }
            }
            String json = buffer.toString(StandardCharsets.UTF_8.name());
            // Only 200 is accepted; a 201 or 204 also throws, with the body in the message.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("http " + status + " " + json);
            }
            // The TypeToken builds ResponseResult of dataType at runtime, since the generic T is
            // erased.
            return JsonUtils.fromJson(json, TypeToken.getParameterized(ResponseResult.class, dataType).getType());
        } finally {
            // The connection is disconnected in finally, so it is released on every path,
            // including a parse failure.
            connection.disconnect();
        }
    }
}
