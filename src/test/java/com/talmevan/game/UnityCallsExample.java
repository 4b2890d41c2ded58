package com.talmevan.game;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.HandlerThread;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: starts the launcher activity as Android does, then makes the calls listed in
 * the file named by the system property "calls", one a line: "MethodName argument" calls that
 * public method with the rest of the line as its string, or with none where it takes none; "grant"
 * and "deny" answer the permission dialog. Not one of the tests; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCallsExample {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        CustomUnityPlayerActivity activity = Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split(" ", 2);
            Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
            if (words[0].equals("grant") || words[0].equals("deny")) {
                answerPermissionDialog(activity, words[0].equals("grant"));
            } else {
                call(activity, words[0], words.length > 1 ? words[1] : "");
            }
            shadowOf(getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!threadsBefore.contains(thread) && !(thread instanceof HandlerThread)) {
                    thread.join(10000);
                }
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void call(CustomUnityPlayerActivity activity, String name, String argument) throws Exception {
        for (Method method : activity.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() <= 1) {
                Object result = method.getParameterCount() == 0 ? method.invoke(activity) : method.invoke(activity, argument);
                if (method.getReturnType() != void.class) {
                    System.out.println(name + " returned \"" + result + "\"");
                }
                return;
            }
        }
        System.out.println("no public method " + name + " with one string or none");
    }

    private static void answerPermissionDialog(CustomUnityPlayerActivity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            System.out.println("no permission was requested");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
