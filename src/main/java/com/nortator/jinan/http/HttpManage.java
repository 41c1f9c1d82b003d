/*
 * Wraps the cloud REST calls: each public method names an endpoint, whether to send the stored
 * access token and how to read the reply, then hands off to post. post builds the JSON body on the
 * calling thread, runs the request on a pooled background thread and posts the outcome back to the
 * main looper as either onSuccess or onError. convert shapes the reply, and for Map replies
 * carrying expire_in it updates RefreshTokenService.expireTime, which that service reads to
 * schedule renewal.
 */
package com.nortator.jinan.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortator.jinan.MyApp;
import com.nortator.jinan.bena.ShareBean;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the cloud HTTP API: every call POSTs a JSON object to base URL + path and gets a JSON
 * object back; the callbacks run on the main thread.
 */
public class HttpManage {
    private static final String TAG = "HttpManage";
    /**
     * Code handed to onError for any exception during a request, whatever its cause, including
     * replies that cannot be read.
     */
    private static final int NETWORK_ERROR = 1001001;
    private static HttpManage instance;

    /**
     * A cached pool, so concurrent calls each get a thread and run in parallel; their callbacks
     * may arrive in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Lazily creates one shared instance; synchronized so two threads calling first cannot build
     * two.
     */
    public static synchronized HttpManage getInstance() {
        if (instance == null) {
            instance = new HttpManage();
        }
        return instance;
    }

    /**
     * The base URL; the system property points runs and tests at the stand-in on this machine.
     */
    private static String baseUrl() {
        return System.getProperty("jinan.http.url", "http://api.server.example");
    }

    public static abstract class ResultCallback<T> {
        /**
         * code is the HTTP status (200).
         */
        public abstract void onSuccess(int code, T response);

        /**
         * headers are the reply's headers when the request got that far, or an empty array.
         */
        public abstract void onError(Header[] headers, Error error);
    }

    public static class Error {
        private final int code;
        private final String msg;

        public Error(int code, String msg) {
            this.code = code;
            // A null message becomes "", so getMsg never returns null.
            this.msg = msg == null ? "" : msg;
        }

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    public void login(String email, String password, ResultCallback<Map<String, String>> callback) {
        post("/user/login", false, Map.class, callback, "email", email, "password", password);
    }

    public void relogin(String email, String password, ResultCallback<Map<String, String>> callback) {
        // Same request as login.
        login(email, password, callback);
    }

    public void refreshToken(String refreshToken, ResultCallback<Map<String, String>> callback) {
        post("/user/token/refresh", false, Map.class, callback, "refresh_token", refreshToken);
    }

    public void registerUserByMail(String email, String nickname, String password, String lang, ResultCallback<Map<String, String>> callback) {
        post("/user/register", false, Map.class, callback, "email", email, "nickname", nickname, "password", password, "lang", lang);
    }

    public void forgetPasswd(String email, String lang, ResultCallback<Map<String, String>> callback) {
        post("/user/password/forgot", false, Map.class, callback, "email", email, "lang", lang);
    }

    public void refreshFcmToken(String token, ResultCallback<Map<String, String>> callback) {
        // Calls passing true attach the current access token; login, register, password reset,
        // token refresh and the product lookups go without one.
        post("/user/fcm_token", true, Map.class, callback, "token", token);
    }

    public void getMachineList(ResultCallback<JsonObject> callback) {
        post("/machine/list", true, JsonObject.class, callback);
    }

    public void getAlertConfigInfo(String productId, String endpointId, ResultCallback<JsonObject> callback) {
        post("/product/alert_config", false, JsonObject.class, callback, "productId", productId, "endpointId", endpointId);
    }

    public void getProductInfo(String pid, ResultCallback<Map<String, String>> callback) {
        post("/product/info", false, Map.class, callback, "pid", pid);
    }

    public void checkUpdate(String deviceId, ResultCallback<Map<String, String>> callback) {
        post("/firmware/check", true, Map.class, callback, "deviceId", deviceId);
    }

    public void upgrade(String deviceId, ResultCallback<Map<String, String>> callback) {
        post("/firmware/upgrade", true, Map.class, callback, "deviceId", deviceId);
    }

    public void getShareList(ResultCallback<ShareBean> callback) {
        post("/share/list", true, ShareBean.class, callback);
    }

    public void getSubscribeUsers(String mid, String pid, ResultCallback<ShareBean> callback) {
        post("/share/users", true, ShareBean.class, callback, "mid", mid, "pid", pid);
    }

    public void shareDevice(String email, String mid, String pid, ResultCallback<String> callback) {
        post("/share/device", true, String.class, callback, "email", email, "mid", mid, "pid", pid);
    }

    public void acceptShare(String shareId, ResultCallback<String> callback) {
        post("/share/accept", true, String.class, callback, "shareId", shareId);
    }

    public void denyShare(String shareId, ResultCallback<String> callback) {
        post("/share/deny", true, String.class, callback, "shareId", shareId);
    }

    public void cancelShare(String shareId, ResultCallback<String> callback) {
        post("/share/cancel", true, String.class, callback, "shareId", shareId);
    }

    /**
     * POSTs {keyValues[0]: keyValues[1], ...} to path on a background thread and hands the reply,
     * read as type (Map = top-level values as strings, JsonObject, String = the raw body, or a bean
     * read by Gson), to the callback on the main thread.
     */
    private <T> void post(final String path, boolean withToken, final Class<?> type, final ResultCallback<T> callback, String... keyValues) {
        final JsonObject body = new JsonObject();
        // Reads keyValues as key, value pairs; a trailing key without a value is dropped, e.g.
        // ("email", e, "password", p) gives {"email":e,"password":p}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        // The token is read now, on the caller's thread, so a token renewed while the request
        // waits is not used.
        final String token = withToken ? MyApp.getApp().getAccessToken() : null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Header[] headers = new Header[0];
                Object result = null;
                Error error;
                int code = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
                    // Connecting times out after 10 s and reading after 15 s; either throws into
                    // the catch below.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    if (token != null) {
                        conn.setRequestProperty("Access-Token", token);
                    }
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Codes under 400 are treated as success; 400 and up read the error stream and
                    // expect a {code, msg} body.
                    code = conn.getResponseCode();
                    List<Header> list = new ArrayList<Header>();
                    for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
                        for (String value : entry.getValue()) {
                            // HttpURLConnection reports the status line under a null key; that
                            // entry is left out of headers.
                            if (entry.getKey() != null) {
                                list.add(new BasicHeader(entry.getKey(), value));
                            }
                        }
                    }
                    headers = list.toArray(headers);
                    String text = read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                    conn.disconnect();
                    // The body must be a JSON object even when type is String; anything else
                    // throws and ends as NETWORK_ERROR.
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    if (code < 400) {
                        result = convert(type, text, json);
                        error = null;
                    } else {
                        // The server's own code and msg replace the HTTP status; a body lacking
                        // either field throws and becomes NETWORK_ERROR instead.
                        error = new Error(json.get("code").getAsInt(), json.get("msg").getAsString());
                    }
                } catch (Exception e) {
                    Log.e(TAG, path + ": " + e);
                    // result stays null here, so the callback reports only the failure.
                    error = new Error(NETWORK_ERROR, "network error");
                }
                // Copied into finals so the main-thread Runnable can capture them.
                final Header[] replyHeaders = headers;
                final Object reply = result;
                final Error err = error;
                final int status = code;
                mainHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        if (err != null) {
                            callback.onError(replyHeaders, err);
                        } else {
                            // The cast is unchecked: the runtime class comes from convert for the
                            // given type, so callers must declare a T matching it, e.g.
                            // Map<String, String> for Map.class.
                            callback.onSuccess(status, (T) reply);
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks the reply form from type: raw text for String, the parsed object for JsonObject, Gson
     * binding for any other bean, and a flat string map for Map.
     */
    private Object convert(Class<?> type, String text, JsonObject json) {
        if (type == String.class) {
            return text;
        }
        if (type == JsonObject.class) {
            return json;
        }
        if (type != Map.class) {
            return gson.fromJson(json, type);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            // Primitives keep their string form, JSON null stays null, and nested objects or
            // arrays become their JSON text, e.g. {"expire_in":7200,"user":{"id":1}} gives "7200"
            // and "{\"id\":1}".
            map.put(entry.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        // For example expire_in "7200" sets expireTime to now plus 7200000 ms; a non-numeric value
        // throws and the call ends as NETWORK_ERROR.
        if (map.get("expire_in") != null) {
            // A login or renewal reply: RefreshTokenService renews the token before this time.
            RefreshTokenService.expireTime = System.currentTimeMillis() + Long.parseLong(map.get("expire_in")) * 1000L;
        }
        return map;
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        // Reads to the end of the stream and closes it; the body is decoded as UTF-8.
        return out.toString("UTF-8");
    }
}
