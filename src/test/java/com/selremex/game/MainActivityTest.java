/*
 * Robolectric tests that drive MainActivity through the calls the game's scripts make, then read
 * the results from side channels: log lines from the QGManager and UnityPlayer stubs captured by
 * ShadowLog, the dialog ShadowDialog saw last, the intents the shadow activity recorded, and a
 * cutout written into the window. Most tests launch a fresh activity, set a GameObject and call a
 * bridge method. They then idle the main looper, so the stub's posted callbacks have run before
 * the sent messages are read. ShadowLog keeps lines in call order, so each list comparison checks
 * order as well as content.
 */
package com.selremex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Keeps only the message text for the tag, in logged order, and drops the level and any
     * throwable.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * setup() runs create, start, postCreate, resume and visible, so QGManager's lifecycle lines
     * are already logged when a test starts calling the activity.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<String> sentToUnity() {
        // Keeps just the lines written by the stub UnityPlayer.UnitySendMessage, formatted as
        // UnitySendMessage(object, method, message).
        return logs("Unity").stream().filter(msg -> msg.startsWith("UnitySendMessage")).collect(Collectors.toList());
    }

    private static void idle() {
        // Runs everything posted to the main looper, which is where the QGManager stub delivers
        // init results; without this the init callback has not fired yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the activity's window a display cutout with these side insets. */
    static void setCutout(MainActivity activity, int left, int right) {
        // Insets.of takes left, top, right, bottom, so only the side safe insets are nonzero and
        // no bounding rects are given.
        DisplayCutout cutout = new DisplayCutout(Insets.of(left, 0, right, 0), null, null, null, null);
        WindowInsets insets = new WindowInsets.Builder().setDisplayCutout(cutout).build();
        // The view root exists only after setup(), so this must be called on a launched activity.
        ReflectionHelpers.setField(activity.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets", insets);
    }

    @Test
    public void appStartsFromManifestWithOaidBeforeActivity() {
        // Resolves the launcher entry from the merged manifest, so the test fails if MainActivity
        // stops being the LAUNCHER activity for this package name.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("game.taptap.selremex.diver");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        // The manifest must name GameApplication as the application class.
        assertTrue(activity.getApplication() instanceof GameApplication);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        List<String> sdk = logs("QGManager");
        // Index 0 must be the initMsa line carrying the same OAID that GetOaid returns, logged
        // before the activity's onCreate reaches QGManager at index 1.
        assertEquals("initMsa " + activity.GetOaid(), sdk.get(0));
        assertEquals("onCreat", sdk.get(1));
    }

    @Test
    public void lifecycleReachesQGManager() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // After setup, the player leaves and returns, a new intent arrives while the activity is
        // resumed, and then the activity is left and destroyed.
        controller.pause().stop().restart().resume().newIntent(new Intent()).pause().stop().destroy();

        // Index 0 is initMsa from app start, so entries 1 to 12 must be exactly the lifecycle
        // calls, each once and in Android's order, with onStart again after onRestart.
        assertEquals(List.of("onCreat", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent", "onPause", "onStop", "onDestroy"),
                logs("QGManager").subList(1, 13));
    }

    @Test
    public void initSdkSendsOkToNamedGameObject() {
        MainActivity activity = launch();
        activity.SetUnityGameObject("Bridge");
        // The result comes only after idle() runs the task that the stub's init posted.
        activity.InitSDK("demo");
        idle();

        // Success arrives as the word ok on OnSDKInitNotify of the object named just before.
        assertEquals(List.of("UnitySendMessage(Bridge, OnSDKInitNotify, ok)"), sentToUnity());
    }

    @Test
    public void onCallUnityWithoutGameObjectLogsAndSendsNothing() {
        // No GameObject was set, so the message must be dropped and an error logged under the tag
        // Selremex.
        launch().onCallUnity("OnSDKInitNotify", "ok");

        assertEquals(List.of(), sentToUnity());
        assertEquals(List.of("Unity GameObject is null, please set GameObject first."), logs("Selremex"));
    }

    @Test
    public void initSdkFailureIsSentOrKeptForNextCall() {
        MainActivity activity = launch();
        // Empty code makes the stub fail; with no GameObject set, nothing may be sent yet.
        activity.InitSDK("");
        idle();
        assertEquals(List.of(), sentToUnity());

        activity.SetUnityGameObject("Bridge");
        // No idle() follows, so the kept failure must be sent by this call itself, with the stub's
        // failure text as the message.
        activity.InitSDK("demo");
        assertEquals(List.of("UnitySendMessage(Bridge, OnSDKInitNotify, init failed: product code is empty)"),
                sentToUnity());

        // The kept result is reported once; the next call runs init again.
        activity.InitSDK("demo");
        idle();
        // Index 1 comes after the earlier failure line; the new init's ok appears only once the
        // looper idles.
        assertEquals("UnitySendMessage(Bridge, OnSDKInitNotify, ok)", sentToUnity().get(1));
    }

    @Test
    public void initSdkSuccessBeforeGameObjectIsKept() {
        MainActivity activity = launch();
        activity.InitSDK("demo");
        idle();
        activity.SetUnityGameObject("Bridge");
        // No idle follows, so the single ok in the list can only be the kept result that this call
        // reported.
        activity.InitSDK("demo");

        assertEquals(List.of("UnitySendMessage(Bridge, OnSDKInitNotify, ok)"), sentToUnity());
    }

    @Test
    public void privacyAnswerReachesUnity() {
        MainActivity activity = launch();
        activity.SetUnityGameObject("Bridge");
        // Each pass opens a new dialog and clicks one button, so the expected messages are agree
        // and then refuse, in that order.
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            activity.ShowPrivacy();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Lets anything the answer posts to the main looper run before the messages are read.
            idle();
        }

        // The stub's onSuccess becomes agree and its onFailed becomes refuse; the failure text is
        // not passed on.
        assertEquals(List.of("UnitySendMessage(Bridge, OnPrivacyNotify, agree)",
                "UnitySendMessage(Bridge, OnPrivacyNotify, refuse)"), sentToUnity());
    }

    @Test
    public void notchFollowsDisplayCutout() {
        MainActivity activity = launch();
        // A freshly launched window has no cutout, so it has no notch.
        assertFalse(activity.HasNotchScreen());
        // A right-side inset alone is enough to count as a notch.
        setCutout(activity, 0, 88);
        assertTrue(activity.HasNotchScreen());
    }

    @Test
    public void statusBarHeightIsLargerCutoutSideElseMakersHeight() {
        // The manufacturer is set before launch, in lowercase, while NotchScreenUtilsTest uses
        // OPPO; both give 80, so the maker check ignores case.
        ShadowBuild.setManufacturer("oppo");
        MainActivity activity = launch();
        // With no cutout, the maker's fixed height is used: 80 for oppo.
        assertEquals(80, activity.GetStatusBarHeight());

        setCutout(activity, 0, 88);
        // A cutout takes the place of the maker's height: the right inset of 88 is returned
        // instead of 80.
        assertEquals(88, activity.GetStatusBarHeight());
        setCutout(activity, 60, 20);
        // The larger side wins: left 60 beats right 20, and 60 is returned even though it is below
        // the maker's 80.
        assertEquals(60, activity.GetStatusBarHeight());
    }

    @Test
    public void openUrlStartsViewIntent() {
        MainActivity activity = launch();
        activity.OpenURL("https://example.org/a");
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // second URL's intent.
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        // The URL string becomes the intent's data unchanged.
        assertEquals(Uri.parse("https://example.org/a"), first.getData());

        activity.OpenURL("https://example.org/b");
        assertEquals(Uri.parse("https://example.org/b"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
