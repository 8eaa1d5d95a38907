// Stand-in for the publisher's sign-in and privacy SDK, which can't be had here: it logs the
// lifecycle it is handed (tag "QGManager"), keeps a made-up OAID and the product code, and asks
// for privacy consent in a plain dialog. It has no login and no channel.
package com.quickgamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quickgamesdk.callback.QGCallBack;

import java.util.UUID;

public class QGManager {

    private static final String TAG = "QGManager";

    private static String oaid = "";
    private static String productCode = "";

    public static void initMsa(Application application) {
        oaid = UUID.randomUUID().toString();
        Log.i(TAG, "initMsa " + oaid);
    }

    public static String getOaid() {
        return oaid;
    }

    public static String getUID() {
        return "";
    }

    public static String getChannelId() {
        return "";
    }

    public static String getProductCode() {
        return productCode;
    }

    /** Answers later on the main looper, as a network init does. */
    public static void init(Activity activity, final String code, final QGCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(code)) {
                callBack.onFailed("init failed: product code is empty");
                return;
            }
            productCode = code;
            callBack.onSuccess();
        });
    }

    public static void showPrivace(Activity activity, final QGCallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("Agree to the privacy policy to play.")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> callBack.onSuccess())
                .setNegativeButton("Refuse", (dialog, which) -> callBack.onFailed("privacy refused"))
                .show();
    }

    public static void onCreat(Activity activity) {
        Log.i(TAG, "onCreat");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }
}
