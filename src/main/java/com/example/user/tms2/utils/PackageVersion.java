/*
 * Wraps a Context to report the version name of the installed app.
 */
package com.example.user.tms2.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 安装包的版本号
 */
public class PackageVersion {
    private Context context;

    public PackageVersion(Context context) {
        this.context = context;
    }

    /**
     * Looks up this app's own package; if the lookup fails it returns "0" instead of throwing.
     */
    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
