/*
 * Runs one scripted session from end to end and prints what happens instead of asserting. Pointing
 * ShadowLog.stream at standard output makes every later log line, including the stub Unity
 * messages, appear in order among the printed headings. The launcher activity is built from the
 * manifest's intent. The bridge methods are then called in the scripts' order, with an idle
 * wherever a result is posted to the main looper.
 */
package com.selremex.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the app from its manifest's launcher intent, then calls MainActivity as the
 * game's C# scripts do. Input: -DgameObject, -Dcode, -Dprivacy (agree or refuse), -Durl.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptsExample {

    @Test
    public void playScripts() throws Exception {
        // This is read before the stream is redirected: initMsa was logged when the application
        // was created, before the test ran, so it would not be printed otherwise.
        System.out.println("at app start, QGManager: " + ShadowLog.getLogsForTag("QGManager").get(0).msg);
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application " + app.getClass().getName() + ", launching " + launch.getComponent());
        // The class is loaded by the name the manifest gives, so the cast to MainActivity below
        // fails if the launcher is any other Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        MainActivity activity = (MainActivity) controller.get();

        String code = System.getProperty("code", "demo");
        System.out.println("InitSDK before SetUnityGameObject: its result is kept");
        activity.InitSDK(code);
        // The posted init result arrives while no GameObject is set, so it is kept.
        shadowOf(Looper.getMainLooper()).idle();
        activity.SetUnityGameObject(System.getProperty("gameObject", "Bridge"));
        System.out.println("InitSDK reports the kept result, then InitSDK runs init again");
        // The first call reports the kept result; the second starts a fresh init, whose answer
        // comes at the next idle.
        activity.InitSDK(code);
        activity.InitSDK(code);
        shadowOf(Looper.getMainLooper()).idle();

        activity.ShowPrivacy();
        shadowOf(Looper.getMainLooper()).idle();
        // Any value other than refuse counts as agree, including a missing property.
        boolean agree = !"refuse".equals(System.getProperty("privacy", "agree"));
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(agree ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("HasNotchScreen: " + activity.HasNotchScreen());
        System.out.println("GetStatusBarHeight: " + activity.GetStatusBarHeight());
        System.out.println("GetOaid: " + activity.GetOaid());
        activity.OpenURL(System.getProperty("url", "https://example.org"));
        // Robolectric only records started intents, so the intent is read back from the shadow
        // activity.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("OpenURL started: " + opened.getAction() + " " + opened.getData());

        System.out.println("The player goes to the browser and back, then closes the game");
        // This is the lifecycle test's cycle, with the launcher intent as the new intent; because
        // the stream is redirected, each QGManager call prints as it happens.
        controller.pause().stop().restart().resume().newIntent(launch).pause().stop().destroy();
    }
}
