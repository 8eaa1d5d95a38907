/*
 * Detects whether the screen has a notch and how tall it is. On API 28 and later, both public
 * methods read the DisplayCutout from the activity window's root insets. Below that, and for the
 * height also when no cutout is reported, they pick a helper by device manufacturer, matched
 * case-insensitively against four brands. The helpers probe vendor APIs through reflection or a
 * system feature flag and fall back to false or 0 when a probe fails. Unknown brands therefore
 * report no notch and a height of 0.
 */
package com.selremex.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;

import java.lang.reflect.Method;

public class NotchScreenUtils {

    private static String LogTag = "Unity";

    public static boolean hasNotchInScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets returns null until the decor view is attached, so this call
            // needs a window that is already shown or it throws NullPointerException.
            return activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null;
        }
        else {
            // Below API 28, only the four listed brands are probed; any other or unknown
            // manufacturer counts as having no notch.
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null || manufacturer.isEmpty()) {
                return false;
            }
            if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                return hasNotchHw(activity);
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                return hasNotchXiaoMi(activity);
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                return hasNotchOPPO(activity);
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                return hasNotchVIVO(activity);
            }
        }
        return false;
    }

    public static int getStatusBarHeight(Context context, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                int left = displayCutout.getSafeInsetLeft();
                int right = displayCutout.getSafeInsetRight();
                Log.i(LogTag,"getStatusBarHeight: 获取刘海屏高度left" + left);
                Log.i(LogTag,"getStatusBarHeight: 获取刘海屏高度right" + right);
                // Only the side insets are read, and the larger one is returned; for example, left
                // 0 and right 88 returns 88.
                return left <= right ? right : left;
            }
        }
        // 无刘海信息时按厂商处理
        String manufacturer = Build.MANUFACTURER;
        // Reached below API 28, or when the window reports no cutout; a missing or unknown brand
        // gives 0.
        if (manufacturer == null || manufacturer.isEmpty()) {
            return 0;
        }
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            return getStatusBarHeightHuaWei(context);
        } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
            return getStatusBarHeightXiaoMi(context);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            return getStatusBarHeightOPPO(context);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            return getStatusBarHeightVIVO(context);
        }
        return 0;
    }

    /**
     * VIVO：FtFeature 的 0x20 表示刘海屏
     */
    private static boolean hasNotchVIVO(Activity activity) {
        boolean ret = false;
        // FtFeature is looked up by name, so on devices without it the exception is caught and the
        // result stays false.
        try {
            Class FtFeature = Class.forName("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            Log.e(LogTag, "hasNotchAtVIVO Exception" + e.getMessage());
        }
        return ret;
    }

    /**
     * VIVO 刘海高度按 27dp 计算
     */
    private static int getStatusBarHeightVIVO(Context context) {
        return dp2px(context, 27);
    }

    /**
     * dp转px
     *
     * @param context
     * @param dpValue  dp值
     * @return px值
     */
    private static int dp2px(Context context, int dpValue) {
        // applyDimension multiplies by the display density, and the cast truncates; for example,
        // 27 dp at density 2.75 is 74.25, returned as 74.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    /**
     * OPPO：通过系统特性判断刘海屏
     */
    private static boolean hasNotchOPPO(Activity activity) {
        // The presence of this package-manager feature alone decides the answer, so no reflection
        // or exception handling is involved.
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * OPPO 刘海高度固定为 80 px
     */
    private static int getStatusBarHeightOPPO(Context context) {
        // The value depends on neither the context nor the display density.
        return 80;
    }

    /**
     * 小米：ro.miui.notch 为 1 时是刘海屏
     **/
    private static boolean hasNotchXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            // SystemProperties is reached by reflection, so any lookup or invocation failure is
            // caught and the answer stays false.
            Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
            //参数一 key : ro.miui.notch  参数二 未取到值时返回的默认值
            int result = (Integer) getInt.invoke(SystemProperties, "ro.miui.notch", 0);
            // Any value other than 1, including the default 0, means no notch.
            if (result == 1) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e(LogTag, "hasNotchAtXiaoMi Exception" + e.getMessage());
        }
        return ret;
    }

    /**
     * 小米：读取系统状态栏高度
     **/
    private static int getStatusBarHeightXiaoMi(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the framework has no such dimen, which leaves the height at
        // 0; the value is the system status bar height, not a measured notch.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /*--------------华为刘海屏参数--------------*/
    /**
     * 通过反射机制 判断华为刘海屏
     */
    private static boolean hasNotchHw(Activity activity) {
        boolean ret = false;
        try {
            // The vendor class is loaded through the activity's class loader; on builds without
            // it, the exception is caught and the answer stays false.
            ClassLoader classLoader = activity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            Log.e(LogTag, "hasNotchAtHuawei Exception" + e.getMessage());
        }
        return ret;
    }

    /**
     * 通过反射机制 获取华为刘海屏高度
     */
    private static int getStatusBarHeightHuaWei(Context context) {
        // Starts as {0, 0}, so any caught failure still returns 0.
        int[] result = new int[]{0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // getNotchSize returns an int array, of which only the element at index 1 is used.
            result = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error getNotchSize Exception:" + e.getMessage());
        } finally {
            // Returning from finally also discards any exception not caught above; for example, a
            // successful call returning {100, 80} gives 80.
            return result[1];
        }
    }

}
