/*
 * Static helpers that report the name of the running platform's API level and the calling app's
 * own package information.
 */
package com.accenture.plugin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

public final class SystemUtils extends AbstractUtils {

    @NonNull
    public static String getSdkName() {
        String name;
        // Maps the running API level to the name of its VERSION_CODES constant, covering BASE
        // through O_MR1 plus CUR_DEVELOPMENT. Each case is a compile-time constant of the SDK used
        // to build, so each name matches exactly one level; for example, level 21 yields
        // "LOLLIPOP" and level 23 yields "M". The switch reads Build.VERSION.SDK_INT directly, so
        // the result always describes the device the code runs on, not the build target.
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.BASE:
                name = "BASE";
                break;
            case Build.VERSION_CODES.BASE_1_1:
                name = "BASE_1_1";
                break;
            case Build.VERSION_CODES.CUPCAKE:
                name = "CUPCAKE";
                break;
            case Build.VERSION_CODES.DONUT:
                name = "DONUT";
                break;
            case Build.VERSION_CODES.ECLAIR:
                name = "ECLAIR";
                break;
            case Build.VERSION_CODES.ECLAIR_0_1:
                name = "ECLAIR_0_1";
                break;
            case Build.VERSION_CODES.ECLAIR_MR1:
                name = "ECLAIR_MR1";
                break;
            case Build.VERSION_CODES.FROYO:
                name = "FROYO";
                break;
            case Build.VERSION_CODES.GINGERBREAD:
                name = "GINGERBREAD";
                break;
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                name = "GINGERBREAD_MR1";
                break;
            case Build.VERSION_CODES.HONEYCOMB:
                name = "HONEYCOMB";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                name = "HONEYCOMB_MR1";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                name = "HONEYCOMB_MR2";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                name = "ICE_CREAM_SANDWICH";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                name = "ICE_CREAM_SANDWICH_MR1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                name = "JELLY_BEAN";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                name = "JELLY_BEAN_MR1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                name = "JELLY_BEAN_MR2";
                break;
            case Build.VERSION_CODES.KITKAT:
                name = "KITKAT";
                break;
            case Build.VERSION_CODES.KITKAT_WATCH:
                name = "KITKAT_WATCH";
                break;
            case Build.VERSION_CODES.LOLLIPOP:
                name = "LOLLIPOP";
                break;
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                name = "LOLLIPOP_MR1";
                break;
            case Build.VERSION_CODES.M:
                name = "M";
                break;
            case Build.VERSION_CODES.N:
                name = "N";
                break;
            case Build.VERSION_CODES.N_MR1:
                name = "N_MR1";
                break;
            case Build.VERSION_CODES.O:
                name = "O";
                break;
            case Build.VERSION_CODES.O_MR1:
                name = "O_MR1";
                break;
            case Build.VERSION_CODES.CUR_DEVELOPMENT:
                name = "CUR_DEVELOPMENT";
                break;
            default:
                // Levels without a case fall back to their decimal text, so level 28 yields "28"
                // rather than a constant name.
                name = String.valueOf(Build.VERSION.SDK_INT);
                break;
        }
        return name;
    }

    @NonNull
    public static PackageInfo getPackageInfo(@NonNull Context context) throws PackageManager.NameNotFoundException {

        // Looks up the calling app's own package by its package name. Flags 0 request no optional
        // sections such as activities or permissions. NameNotFoundException is not caught here and
        // passes to the caller.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }
}
