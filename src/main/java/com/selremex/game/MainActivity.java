/*
 * Hosts the Unity player and bridges it to the QGManager SDK. Each overridden lifecycle callback
 * is forwarded to QGManager. The public capitalised methods let Unity start SDK setup, show the
 * privacy dialog, query notch and OAID data, or open a link. Results return to Unity through
 * onCallUnity, which sends a named method and a string message to the game object stored by
 * SetUnityGameObject. SDK and privacy calls are posted to the UI thread, and their callbacks
 * answer later. Until a game object name is set, onCallUnity only logs an error and sends nothing.
 */
package com.selremex.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quickgamesdk.QGManager;
import com.quickgamesdk.callback.QGCallBack;
import com.selremex.unity.NotchScreenUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {  

    private static final String TAG = "Selremex";
    
    /**
     * Names of the Unity-side methods that receive the SDK setup result and the privacy choice.
     */
    private static final String UNITYMETHOD_SDKINIT = "OnSDKInitNotify";
    private static final String UNITYMETHOD_PRIVACY = "OnPrivacyNotify";

    /**
     * Outcome stored only when no game object name was set at callback time: 0 means nothing
     * stored, -1 means failed with mSDKInitMsg, and 1 means succeeded.
     */
    private static final int SDK_STATE_DEFAULT = 0;
    private static final int SDK_STATE_FAILED = -1;
    private static final int SDK_STATE_SUCCESS = 1;

    protected int mSDKInitState = SDK_STATE_DEFAULT;
    /**
     * Failure text from QGManager.init, resent to Unity by a later InitSDK while the state is -1.
     */
    protected String mSDKInitMsg = "";

    /**
     * Receiver of every UnitySendMessage; while it is null or empty, no message reaches Unity.
     */
    protected String mUnityGameObjectName;
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // QGManager's onCreat hook runs after the Unity activity is set up, while the other hooks
        // below call QGManager before super.
        QGManager.onCreat(this);
    }

    @Override
    protected void onRestart() {
        QGManager.onRestart(this);
        super.onRestart();
    }

    @Override
    protected void onStart() {
        QGManager.onStart(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        QGManager.onResume(this);
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        QGManager.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        QGManager.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        QGManager.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        QGManager.onDestroy(this);
        super.onDestroy();
    }

    /**
     * Returns after logging, without sending, if either the game object name or the method name is
     * null or empty.
     */
    protected void onCallUnity(String method, String message){
        if(TextUtils.isEmpty(mUnityGameObjectName)){
            Log.e(TAG, "Unity GameObject is null, please set GameObject first.");
            return ;
        }
        if(TextUtils.isEmpty(method)){
            Log.e(TAG, "Call UnityMethod name is null.");
            return ;
        }
        UnityPlayer.UnitySendMessage(mUnityGameObjectName, method, message);
    }

    public void SetUnityGameObject(String gameobject){
        mUnityGameObjectName = gameobject;
    }

    /**
     * A stored failure resends mSDKInitMsg and a stored success resends "ok", instead of
     * initialising again; only state 0 calls QGManager.init.
     */
    public void InitSDK(final String code){
        if(mSDKInitState == SDK_STATE_FAILED){
            onCallUnity(UNITYMETHOD_SDKINIT, mSDKInitMsg);
        }else if(mSDKInitState == SDK_STATE_SUCCESS){
            onCallUnity(UNITYMETHOD_SDKINIT, "ok");
        }else {
            // QGManager.init runs on the UI thread; each callback either notifies Unity at once
            // or, when no game object name is set yet, records the outcome for the next InitSDK
            // call.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QGManager.init(MainActivity.this, code, new QGCallBack() {
                        @Override
                        public void onSuccess() {
                            if(!TextUtils.isEmpty(mUnityGameObjectName)){
                                onCallUnity(UNITYMETHOD_SDKINIT, "ok");
                            }else{
                                mSDKInitState = SDK_STATE_SUCCESS;
                            }
                            Log.i(TAG, "SDK Init Success!");
                            Log.i(TAG, String.format("QGManager OAID=%s", QGManager.getOaid()));
                            Log.i(TAG, String.format("QGManager UID=%s", QGManager.getUID()));
                            Log.i(TAG, String.format("QGManager Product=%s", QGManager.getProductCode()));
                            Log.i(TAG, String.format("QGManager Channel=%s", QGManager.getChannelId()));
                        }

                        @Override
                        public void onFailed(String msg) {
                            Log.i(TAG, String.format("SDK Init Failed, msg=%s", msg));
                            if(!TextUtils.isEmpty(mUnityGameObjectName)){
                                onCallUnity(UNITYMETHOD_SDKINIT, msg);
                            }else{
                                mSDKInitMsg = msg;
                                mSDKInitState = SDK_STATE_FAILED;
                            }
                        }
                    });
                }
            });
        }
        mSDKInitState = SDK_STATE_DEFAULT;
    }

    /**
     * The failure message from the dialog is not passed on; Unity receives only "agree" or
     * "refuse" through OnPrivacyNotify.
     */
    public void ShowPrivacy(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QGManager.showPrivace(MainActivity.this, new QGCallBack() {
                    @Override
                    public void onSuccess() {
                        onCallUnity(UNITYMETHOD_PRIVACY, "agree");
                    }

                    @Override
                    public void onFailed(String msg) {
                        onCallUnity(UNITYMETHOD_PRIVACY, "refuse");
                    }
                });
            }
        });
    }

    public boolean HasNotchScreen(){
        return NotchScreenUtils.hasNotchInScreen(this);
    }

    public int GetStatusBarHeight(){
        // The Unity player's context is used for resource lookups, and this activity is used for
        // the window insets.
        return NotchScreenUtils.getStatusBarHeight(mUnityPlayer.getContext(), this);
    }

    public String GetOaid(){
        return QGManager.getOaid();
    }

    /**
     * Uri.parse performs no validation; a null url throws, and startActivity throws
     * ActivityNotFoundException when no app can handle the intent.
     */
    public void OpenURL(String url){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
