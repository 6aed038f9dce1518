/*
 * Tracks open activities in a static stack, through a singleton built at class load, so they can
 * be finished together. It also holds the current screen's Context for the isAt checks. Activities
 * enter with push and leave with remove; finishAll and finishAllExceptLogin empty the stack
 * completely, and exitApp runs finishAll before cancelling notifications and killing the process.
 * The Context changes only through setContext and is not tied to the stack.
 */
package com.zalvorio.enwepoker.h;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import com.zalvorio.enwepoker.activity.GuideActivity;
import com.zalvorio.enwepoker.activity.LaunchActivity;
import com.zalvorio.enwepoker.activity.LoginActivity;

import java.util.Stack;

import org.cocos2dx.lua.AppActivity;

/**
 * activity栈支持
 */
public class ActivityStackManager {
    private static Stack<Activity> activityStack;
    private static ActivityStackManager instance = new ActivityStackManager();

    /**
     * The static stack is created here, and this runs once because the only instance is built at
     * class load.
     */
    private ActivityStackManager() {
        activityStack = new Stack<Activity>();

    }

    public static ActivityStackManager getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        activityStack.push(activity);
    }

    // 当前界面的Context
    private Context context;

    public Context getContext() {
        return context;
    }

    /**
     * A null or never-set context makes both this and isAtGameActivity return false.
     */
    public boolean isAtEntryActivity() {
        return context instanceof LoginActivity
                || context instanceof LaunchActivity
                || context instanceof GuideActivity;
    }

    public boolean isAtGameActivity() {
        return context instanceof AppActivity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void finishAllExceptLogin() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            // A LoginActivity is popped but left running, so afterwards it is no longer tracked by
            // the stack.
            if (!(activity instanceof LoginActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * 移除指定的activity
     */
    public void remove(Activity activity) {
        // Checking size first keeps peek from throwing on an empty stack; an activity below the
        // top is removed by its first occurrence, and an untracked one leaves the stack unchanged.
        if (activityStack.size() > 0 && activity == activityStack.peek()) {
            activityStack.pop();
        } else {
            activityStack.remove(activity);
        }
    }

    /**
     * 结束所有activity
     */
    public void finishAll() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            activity.finish();
        }
    }

    /**
     * 退出程序
     */
    public void exitApp(Context context) {
        // Any exception is swallowed, so a failure part-way skips the later steps without telling
        // the caller.
        try {
            /* 结束所有的Activity */
            finishAll();

            /* 杀死该应用进程 */
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.restartPackage(context.getPackageName());
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            com.umeng.analytics.MobclickAgent.onKillProcess(context);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
        }
    }
}
