/*
 * Static helpers for the channel code: player text by key, a non-cancelable loading dialog, a
 * blocking form POST, an MD5 session string, a permission check on Constant.activity, and dp/px
 * conversion. makeRequest and getLoginSession both sort the params by key, so the same map always
 * yields the same body or digest.
 */
package com.bravalio.platform.android.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class XinydUtils {
    private static final String TAG = "Xinyd";

    /** The player's words, by key. */
    private static final Map<String, String> WORDS = new HashMap<>();
    static {
        WORDS.put("loading", "加载中...");
        WORDS.put("Stored value failure", "充值失败");
        WORDS.put("Stored value success", "充值成功");
    }

    /**
     * Unknown keys come back unchanged, so getWords("Paid") returns "Paid".
     */
    public static String getWords(String key) {
        String words = WORDS.get(key);
        return words == null ? key : words;
    }

    public static Dialog createLoadingDialog(Activity activity, String text) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(text);
        // The dialog is not cancelable, so the back key cannot close it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * POSTs the params as a form to the url, naming the platform method in "method", and returns
     * the reply body.
     */
    public static String makeRequest(String url, HashMap<String, String> params, String method) throws IOException {
        // Copying into a TreeMap leaves the caller's map untouched and orders the fields by key.
        // It also lets "method" overwrite any param of that name.
        Map<String, String> form = new TreeMap<>(params);
        form.put("method", XinydMid.mid(method));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Null values are sent as empty. For example, {b=null, a="x y"} with method "login"
            // gives a=x+y&b=&method=login.
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws IOException here on an error status, so the caller gets an
            // exception rather than the error body.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
                return reply.toString("UTF-8");
            }
        } finally {
            // This runs in finally, so the connection is released whether the request succeeds or
            // throws.
            connection.disconnect();
        }
    }

    public static void logE(String message) {
        Log.e(TAG, message);
    }

    /** The session of a platform request: an MD5 digest of its sorted params, method and index. */
    public static String getLoginSession(HashMap<String, String> params, String mid, int index) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Hashes the sorted map's toString, then mid, then index. For example, {b=2, a=1},
            // "login" and 3 hash "{a=1, b=2}login3".
            md5.update((new TreeMap<>(params) + mid + index).getBytes(StandardCharsets.UTF_8));
            // The BigInteger is kept positive and padded to 32 hex digits, so leading zero bytes
            // are not lost.
            return String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static boolean selfPermissionGranted(String permission) {
        return Constant.activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values. For example, 3dp at density 1.5 is
        // 4.5 + 0.5, giving 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // For example, 5px at density 1.5 is 3.33 + 0.5, which truncates to 3dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
