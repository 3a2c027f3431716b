/*
 * Reports whether a package is installed by asking the PackageManager for its info, through one
 * shared instance that is created on the first getInstance call.
 */
package com.landerex.xyj.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceTool {

    private static DeviceTool instance;

    public static DeviceTool getInstance() {
        if (instance == null) {
            instance = new DeviceTool();
        }
        return instance;
    }

    public boolean apkInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra details; the call only needs to succeed, and a missing
            // package throws NameNotFoundException, which is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
