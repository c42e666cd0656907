package com.pribevel.wechatrestore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.ui.login.LoginUtil;
import com.pribevel.wechatrestore.utils.CacheUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the local API server, waiting on the app's threads, a user. */
public class TestSupport {
    /**
     * Counter and nanoTime together keep user names unique across the tests sharing one server.
     */
    private static int users;

    /**
     * Runs the main looper, moving its clock on, until the condition holds; the app's worker
     * threads and the local server run in real time meanwhile.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is in wall-clock time, however far the looper's clock has moved.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Each round moves the looper clock on 100 ms, so a posted 5 s delay passes in about
            // 50 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Gives the worker threads and the server real time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever the change that satisfied the condition has posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As a new process would start: the in-memory login flag is gone, the prefs stay. */
    public static void coldStart() throws Exception {
        // Reads the private field by name; renaming it in CacheUtil breaks every cold start.
        Field logined = CacheUtil.class.getDeclaredField("logined");
        logined.setAccessible(true);
        ((AtomicBoolean) logined.get(null)).set(false);
    }

    /** Registers a new user on the server and logs in through the app, as LoginActivity does. */
    public static String loggedInUser() throws Exception {
        String name = "user" + (++users) + "_" + System.nanoTime();
        HttpManager.registerByUser(name, "pw123456");
        if (!LoginUtil.login(name, "pw123456").isOk()) {
            fail("login failed");
        }
        return name;
    }

    /** The next activity the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** All texts shown in a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, visible children included.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty TextViews are skipped; buttons are TextViews and count; a parent's text comes
        // before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
