/*
 * Tests the two static checks of NotchScreenUtils directly against a launched MainActivity. One is
 * the status-bar height chosen per manufacturer when the window has no cutout. The other is the
 * maker-specific notch probes used below Android P. Both helpers set the manufacturer through
 * ShadowBuild before each call, so one activity serves many makers in a row. The notch helper also
 * lowers SDK_INT for a single call and restores it in finally, so later code sees the real level
 * again.
 */
package com.selremex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;

import com.selremex.game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchScreenUtilsTest {

    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private int heightFor(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        // The activity is passed as both arguments.
        return NotchScreenUtils.getStatusBarHeight(activity, activity);
    }

    private boolean notchBelowPFor(String manufacturer) {
        ShadowBuild.setManufacturer(manufacturer);
        int sdk = Build.VERSION.SDK_INT;
        // O_MR1 is the level just below P, so hasNotchInScreen takes its below-P path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        try {
            return NotchScreenUtils.hasNotchInScreen(activity);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void withoutCutoutHeightIsTheMakers() {
        Resources res = activity.getResources();
        int frameworkHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(frameworkHeight > 0);
        // Xiaomi gets the framework dimension; OPPO and vivo get the fixed 80 and 54; any other
        // name, including an empty one, gets 0.
        assertEquals(frameworkHeight, heightFor("Xiaomi"));
        assertEquals(80, heightFor("OPPO"));
        assertEquals(54, heightFor("vivo"));
        assertEquals(0, heightFor("HUAWEI"));
        assertEquals(0, heightFor("Pixel"));
        assertEquals(0, heightFor(""));
    }

    @Test
    public void belowPMakersAreAsked() {
        assertFalse(notchBelowPFor("oppo"));
        // The oppo probe reads a package-manager system feature; once that feature is declared, a
        // notch is reported.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(notchBelowPFor("oppo"));

        assertFalse(notchBelowPFor("xiaomi"));
        // The xiaomi probe reads the ro.miui.notch system property, and only the value 1 counts,
        // so 2 still means no notch.
        ShadowSystemProperties.override("ro.miui.notch", "2");
        assertFalse(notchBelowPFor("xiaomi"));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(notchBelowPFor("xiaomi"));

        // Neither HUAWEI nor vivo reports a notch here.
        assertFalse(notchBelowPFor("HUAWEI"));
        assertFalse(notchBelowPFor("vivo"));
    }
}
