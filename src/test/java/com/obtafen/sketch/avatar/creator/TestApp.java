/*
 * Test helpers that start the app as a fresh process would. newProcess clears the static state an
 * earlier test left in main, starter and the runtime. launch builds and resumes main, then creates
 * and starts the starter service that main asked for. idle, waitUntil and click drive
 * Robolectric's paused main looper.
 */
package com.obtafen.sketch.avatar.creator;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import anywheresoftware.b4a.BA;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as a new process would, doing the host's part as example/StartApp does. */
public final class TestApp {
    /** Clears what a process keeps in statics, so that each test starts the app anew. */
    static void newProcess() throws Exception {
        // Clearing the flag and then sleeping gives a worker thread left by an earlier test time
        // to see it before the statics below are reset.
        main._workerrunning = false;
        Thread.sleep(40);
        set(main.class, "processBA", null);
        set(main.class, "isFirst", true);
        set(main.class, "processGlobalsRun", false);
        set(main.class, "mostCurrent", null);
        set(starter.class, "processBA", null);
        set(Class.forName("anywheresoftware.b4a.objects.ServiceHelper$StarterHelper"), "starterCreated", false);
        Field f = anywheresoftware.b4a.keywords.Common.class.getDeclaredField("moduleBAs");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
        // FileProvider keeps parsed paths per authority in this static cache; clearing it makes
        // them be read again for the new application.
        f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
        // With these null, the first BA built afterwards captures the new application context and
        // package name again.
        BA.applicationContext = null;
        BA.packageName = null;
        com.umeng.analytics.MobclickAgent.events.clear();
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, and a null target needs
        // a static field.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static ActivityController<main> launch() throws Exception {
        return launch(Intent.makeMainActivity(new ComponentName(RuntimeEnvironment.getApplication(), main.class)));
    }

    static ActivityController<main> launch(Intent intent) throws Exception {
        newProcess();
        ActivityController<main> c = Robolectric.buildActivity(main.class, intent).setup();
        // Robolectric records a started service but does not run it, so the intent main started
        // during setup is replayed here to create and start starter.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(starter.class, service).create().startCommand(0, 1);
        idle();
        return c;
    }

    /** Runs the main looper until nothing is due. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, as the worker thread works. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the main looper clock by 10 ms and runs what falls due, then sleeps
        // 5 ms of real time for other threads. The 3000 rounds cap the wait near 15 s of sleep and
        // 30 s of looper time.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    static void click(Object buttonWrapper) {
        ((View) ((anywheresoftware.b4a.ObjectWrapper<?>) buttonWrapper).getObject()).performClick();
        // Runs what the click posted to the main looper before returning.
        idle();
    }
}
