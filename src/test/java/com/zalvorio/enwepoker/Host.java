package com.zalvorio.enwepoker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvorio.enwepoker.activity.GuideActivity;
import com.zalvorio.enwepoker.activity.LoginActivity;
import com.zalvorio.enwepoker.activity.MainActivity;
import com.zalvorio.enwepoker.api.UserApi;
import com.zalvorio.enwepoker.network.TaskExecutor;

import com.zalvorio.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as a device would: the stand-in servers,
 * the activity the manifest launches, each activity the app then starts or finishes, the main
 * looper's clock, and reading the screen. It creates nothing that the app creates itself.
 */
public final class Host {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();

    private Host() {
    }

    public static StandIn servers() throws Exception {
        return StandIn.start();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-ins, then the LAUNCHER activity of the manifest. */
    public static Activity launch() throws Exception {
        servers();
        stack.clear();
        // a start is a new process of the app: its preference holder opens this install's preferences anew
        java.lang.reflect.Field prefs = com.zalvorio.enwepoker.utils.PreferenceHelper.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // nor does its chat socket stay from an earlier test's user
        com.zalvorio.enwepoker.socket.ChatConnection.getInstance().close();
        // the manifest's normal permissions, which a device grants at install
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        // the device's notification sound, which SocketService plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        return c.get();
    }

    /**
     * A new user: registered at the stand-in through the app's own UserApi, then, from the app's
     * start (launch screen, first-run guide), logged in on the login screen as a user does.
     * Returns the main screen.
     */
    public static MainActivity signIn(String phone, String password) throws Exception {
        servers();
        new UserApi().registByPhone(phone, password, "44");
        launch();
        runUntil(GuideActivity.class, 3000);
        click(R.id.btn_guide_start);
        runUntil(LoginActivity.class, 3000);
        ((EditText) top().findViewById(R.id.et_login_id)).setText(phone);
        ((EditText) top().findViewById(R.id.et_login_pwd)).setText(password);
        click(R.id.btn_login);
        return runUntil(MainActivity.class, 5000);
    }

    /** A user registered at the stand-in through the app's UserApi, with the tests' password secret1; returns the uid. */
    public static String register(String phone) throws Exception {
        servers();
        return String.valueOf(((com.zalvorio.enwepoker.model.UserInfo) new UserApi().registByPhone(phone, "secret1", "44").getObject()).getUid());
    }

    /** Clicks a view of the activity on top, as a tap does. */
    public static void click(int id) throws Exception {
        View v = top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + top());
        }
        v.performClick();
        run(50);
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity on top. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for ms of device time, in steps, while background work finishes. */
    public static Activity run(long ms) throws Exception {
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            awaitRequests();
            follow();
        }
        return top();
    }

    /**
     * Lets the app's server requests (network/TaskExecutor) finish before the device clock moves on,
     * so that a reply's arrival doesn't depend on how busy this machine is.
     */
    private static void awaitRequests() throws Exception {
        java.lang.reflect.Field f = TaskExecutor.class.getDeclaredField("executor");
        f.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) f.get(null);
        for (int i = 0; i < 400 && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()); i++) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs until the condition holds, for at most ms of device time; returns whether it held. */
    public static boolean runUntil(java.util.function.BooleanSupplier condition, long ms) throws Exception {
        for (long t = 0; t <= ms && !condition.getAsBoolean(); t += 50) {
            run(50);
        }
        return condition.getAsBoolean();
    }

    /** Runs until an activity of the class is on top, for at most ms of device time. */
    public static <T extends Activity> T runUntil(Class<T> cls, long ms) throws Exception {
        for (long t = 0; t <= ms && !cls.isInstance(top()); t += 50) {
            run(50);
        }
        if (!cls.isInstance(top())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " on top, got " + top() + " " + texts(top()));
        }
        return cls.cast(top());
    }

    /** Starts what the app asked to start, and closes what it finished. */
    @SuppressWarnings("unchecked")
    private static void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            Robolectric.buildService(cls, next).create().startCommand(0, 1);
        }
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            // the request code it was started with (-1: none); the two lists run in step
            int code = top() == null ? -1 : shadowOf(top()).getNextStartedActivityForResult().requestCode;
            if (next.getComponent() == null) {
                continue;
            }
            requestCodes.put(start(next), code);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                // a result goes back to the screen below, which started it
                Integer code = requestCodes.remove(c.get());
                if (code != null && code >= 0 && i > 0) {
                    shadowOf(stack.get(i - 1).get()).callOnActivityResult(code, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
                c.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    /** The texts shown on the activity's screen. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        if (a != null) {
            collect(a.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** Every text under the view, shown or not. */
    public static List<String> textsOf(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(textsOf(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.length() > 0) {
                out.add(s.toString());
            }
            CharSequence h = ((TextView) v).getHint();
            if ((s == null || s.length() == 0) && h != null && h.length() > 0) {
                out.add("[" + h + "]");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's screen into a PNG (needs native graphics). */
    public static void screenshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bm));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
