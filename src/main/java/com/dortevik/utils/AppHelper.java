/*
 * Three static helpers: one checks for a running process by name, one pulls a four-digit code out
 * of a message, and one restarts the app at the LogInAndSignUp screen.
 */
package com.dortevik.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.dortevik.logInSignUp.LogInAndSignUp;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppHelper {

    public static boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The match on processName is exact, so a process whose name adds a suffix to the package
        // name does not count. A missing ActivityManager or process list gives false.
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager != null ? activityManager.getRunningAppProcesses() : null;
        if (procInfos != null) {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String parseCode(String message) {
        Pattern p = Pattern.compile("\\b\\d{4}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        // Keeps the last whole four-digit number: "code 1234 ref 5678" gives "5678", while "12345"
        // matches nothing. With no match the empty string is returned.
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    public static void restartApp(Context mContext){
        Intent intent = new Intent(mContext, LogInAndSignUp.class);
        // CLEAR_TASK together with NEW_TASK removes the activities in the task and starts the
        // login screen as its only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
