package com.zalvorio.enwepoker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts and finishes activities. A bundle, when given, becomes the intent's extras.
 */
public class ActivityNavigator {

    private static Intent buildIntent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A Context that is not an Activity (application, service) needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        context.startActivity(buildIntent(context, cls, bundle));
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        startActivityForResult(activity, cls, null, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        activity.startActivityForResult(buildIntent(activity, cls, bundle), requestCode);
    }

    public static void startAndFinish(Activity activity, Class<?> cls) {
        startAndFinish(activity, cls, null);
    }

    public static void startAndFinish(Activity activity, Class<?> cls, Bundle bundle) {
        startActivity(activity, cls, bundle);
        activity.finish();
    }

    /**
     * Starts cls as the root of a new task, clearing every activity below it.
     */
    public static void startAsNewTask(Context context, Class<?> cls) {
        Intent intent = buildIntent(context, cls, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns to the running instance of cls, finishing the activities above it.
     */
    public static void backToActivity(Context context, Class<?> cls) {
        Intent intent = buildIntent(context, cls, null);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void finish(Activity activity) {
        activity.finish();
    }
}
