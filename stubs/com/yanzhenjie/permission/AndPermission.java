/*
 * Stand-in for the AndPermission library (1.0.x API), over Android's runtime permissions. A request
 * goes to Activity.requestPermissions; the activity hands the answer to onRequestPermissionsResult,
 * which calls its @PermissionYes method when all were granted, else its @PermissionNo method.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndPermission {
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (permissions.length > 0 && denied.isEmpty()) {
            call(activity, PermissionYes.class, requestCode, granted);
        } else {
            call(activity, PermissionNo.class, requestCode, denied);
        }
    }

    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static AlertDialog defaultSettingDialog(final Activity activity, final int requestCode) {
        // This stub returns a plain AlertDialog with a fixed English message, no title and texts
        // the caller cannot change, where the library returns its own settings dialog whose title,
        // message and buttons the caller can set; its OK button opens the app's details settings
        // for a result under requestCode.
        return new AlertDialog.Builder(activity)
                .setMessage("A permission this needs is denied. Allow it in the app's settings.")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)), requestCode))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static void call(Activity activity, Class<? extends Annotation> type, int requestCode, List<String> permissions) {
        for (Class<?> c = activity.getClass(); c != Activity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation mark = method.getAnnotation(type);
                int code = mark instanceof PermissionYes ? ((PermissionYes) mark).value()
                        : mark instanceof PermissionNo ? ((PermissionNo) mark).value() : -1;
                if (mark != null && code == requestCode) {
                    try {
                        method.setAccessible(true);
                        method.invoke(activity, permissions);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot call " + method, e);
                    }
                    return;
                }
            }
        }
    }

    public static class Request {
        private final Activity activity;
        private int requestCode;
        private String[] permissions;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void send() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(permissions, requestCode);
                return;
            }
            // Below Android 6.0 this stub checks each permission and reports the outcome, so a
            // denied one reaches the @PermissionNo method, whereas the library on those versions
            // reports the whole request as granted.
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = hasPermission(activity, permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            onRequestPermissionsResult(activity, requestCode, permissions, results);
        }
    }
}
