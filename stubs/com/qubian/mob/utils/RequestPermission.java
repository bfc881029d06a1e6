// Plain stand-in for the ad SDK's permission helper (an ad service: not rebuilt, and no registry
// serves it). It asks the activity for the permissions it was given that aren't granted yet.
package com.qubian.mob.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class RequestPermission {
    private static String[] sPermissions = new String[0];

    public static void setPermissionsContact(String[] permissions) {
        sPermissions = permissions;
    }

    /** Asks without waiting for the answer. */
    public static void RequestPermissionIfNecessary(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : sPermissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), 1);
        }
    }
}
