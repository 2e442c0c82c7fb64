// Stand-in for the Umeng analytics service (main reaches it by name through JavaObject): logs each call and keeps
// it in events.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        log(context, "onEvent " + eventId);
    }

    public static void onResume(Context context) {
        log(context, "onResume");
    }

    public static void onPause(Context context) {
        log(context, "onPause");
    }

    /**
     * Calls are only recorded and printed; the real agent reports them to Umeng's analytics
     * service.
     */
    private static void log(Context context, String call) {
        events.add(call);
        System.out.println("MobclickAgent." + call + " (" + context + ")");
    }
}
