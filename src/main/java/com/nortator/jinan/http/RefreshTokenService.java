package com.nortator.jinan.http;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.nortator.jinan.MyApp;
import com.nortator.jinan.utils.SharedPreferencesUtil;

import org.apache.http.Header;

import java.util.Map;

/**
 * Keeps the login alive: renews the access token with refreshToken shortly before it expires and
 * stores the new one. Started after login, stopped on log-out.
 */
public class RefreshTokenService extends Service {
    private static final String TAG = "RefreshTokenService";
    /**
     * Renew this long before the access token expires, but not sooner than MIN_DELAY_MS from now.
     */
    private static final long RENEW_BEFORE_MS = 60 * 1000L;
    private static final long MIN_DELAY_MS = 1000L;
    private static final long RETRY_DELAY_MS = 30 * 1000L;

    public static String refreshToken;
    /**
     * When the access token expires (ms), set by HttpManage from the expire_in of the login and
     * renewal replies.
     */
    static volatile long expireTime;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable renew = new Runnable() {
        @Override
        public void run() {
            if (refreshToken == null || refreshToken.isEmpty()) {
                return;
            }
            HttpManage.getInstance().refreshToken(refreshToken, new HttpManage.ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> response) {
                    if (refreshToken == null || refreshToken.isEmpty()) {
                        return;
                    }
                    String accessToken = response.get("access_token");
                    SharedPreferencesUtil.keepShared("access_token", accessToken);
                    MyApp.getApp().setAccessToken(accessToken);
                    refreshToken = response.get("refresh_token");
                    Log.d(TAG, "access token renewed");
                    schedule();
                }

                @Override
                public void onError(Header[] headers, HttpManage.Error error) {
                    Log.e(TAG, error.getCode() + " " + error.getMsg());
                    if (error.getCode() == 4031003) {
                        // The refresh token is no longer valid: log in again with the saved account.
                        MyApp.getApp().getToken(3);
                    }
                    handler.removeCallbacks(renew);
                    handler.postDelayed(renew, RETRY_DELAY_MS);
                }
            });
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        schedule();
        return START_NOT_STICKY;
    }

    private void schedule() {
        handler.removeCallbacks(renew);
        handler.postDelayed(renew, Math.max(expireTime - RENEW_BEFORE_MS - System.currentTimeMillis(), MIN_DELAY_MS));
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(renew);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
