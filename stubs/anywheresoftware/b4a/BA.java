// Stand-in for the B4A runtime's BA (written from this app's calls): the sub index of a module,
// events to subs and to waiting ResumableSubs, the main-thread handler and the shared process state.
package anywheresoftware.b4a;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class BA {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Locale cul = Locale.US;
    public static final ThreadLocal<Object> senderHolder = new ThreadLocal<Object>();
    public static Context applicationContext;
    public static String packageName;

    public final Context context;
    public final Activity activity;
    public final BALayout vg;
    public final BA processBA;
    public final String className;
    public final SharedProcessBA sharedProcessBA;
    private final Object eventsTarget;
    public HashMap<String, Method> htSubs;
    public Service service;

    public static class SharedProcessBA {
        public WeakReference<BA> activityBA;
        public boolean isActivityPaused = true;
        public Exception lastException;
        final HashMap<String, ArrayList<Object[]>> waitFor = new HashMap<String, ArrayList<Object[]>>();
        final HashMap<Integer, IOnActivityResult> results = new HashMap<Integer, IOnActivityResult>();
        int nextRequestCode = 1;
    }

    public interface SubDelegator {
        Object SubNotFound = new Object();

        Object callSub(String sub, Object sender, Object[] args) throws Exception;
    }

    public abstract static class ResumableSub {
        public int state;
        public int catchState;

        public abstract void resume(BA ba, Object[] result) throws Exception;
    }

    public BA(Context context, BALayout vg, BA processBA, String notUsed, String className) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.vg = vg;
        this.processBA = processBA;
        this.className = className;
        this.sharedProcessBA = processBA == null ? new SharedProcessBA() : processBA.sharedProcessBA;
        this.eventsTarget = null;
        this.htSubs = processBA == null ? new HashMap<String, Method>() : processBA.htSubs;
        if (applicationContext == null)
            applicationContext = context.getApplicationContext();
        if (packageName == null)
            packageName = notUsed;
    }

    public BA(BA ba, Object eventsTarget, HashMap<String, Method> htSubs, String className) {
        this.context = ba.context;
        this.activity = ba.activity;
        this.vg = ba.vg;
        this.processBA = ba.processBA == null ? ba : ba.processBA;
        this.className = className;
        this.sharedProcessBA = ba.sharedProcessBA;
        this.eventsTarget = eventsTarget;
        this.htSubs = htSubs == null ? new HashMap<String, Method>() : htSubs;
    }

    public void loadHtSubs(Class<?> cls) {
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().startsWith("_")) {
                m.setAccessible(true);
                htSubs.put(m.getName().substring(1).toLowerCase(cul), m);
            }
        }
    }

    public boolean subExists(String sub) {
        return htSubs.containsKey(sub.toLowerCase(cul));
    }

    public boolean runHook(String hook, Object target, Object[] args) {
        return false;
    }

    public static boolean isShellModeRuntimeCheck(BA ba) {
        return false;
    }

    public void setActivityPaused(boolean paused) {
        sharedProcessBA.isActivityPaused = paused;
    }

    public boolean isActivityPaused() {
        return sharedProcessBA.isActivityPaused;
    }

    public void setLastException(Exception e) {
        sharedProcessBA.lastException = e;
    }

    /**
     * This stub prints to standard output, unlike B4A, which writes the message to the Android
     * log.
     */
    public static void LogInfo(String msg) {
        System.out.println(msg);
    }

    /** The activity in front, or null. */
    public Activity getActivity() {
        if (activity != null)
            return activity;
        BA a = sharedProcessBA.activityBA == null ? null : sharedProcessBA.activityBA.get();
        return a == null ? null : a.activity;
    }

    /** Registers a ResumableSub that waits for an event from the sender (any sender when null). */
    public void waitFor(String event, ResumableSub rs, Object sender) {
        String e = event.toLowerCase(cul);
        ArrayList<Object[]> l = sharedProcessBA.waitFor.get(e);
        if (l == null)
            sharedProcessBA.waitFor.put(e, l = new ArrayList<Object[]>());
        l.add(new Object[] {rs, sender, this});
    }

    public Object raiseEvent(Object sender, String event, Object... params) {
        return raiseEvent2(sender, false, event, false, params);
    }

    public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub,
            Object... params) {
        // allowDuringPause and the paused flag are ignored here, so events run while the activity
        // is paused, unlike B4A, which drops such events unless allowDuringPause is true.
        String e = event.toLowerCase(cul);
        ArrayList<Object[]> waiting = sharedProcessBA.waitFor.get(e);
        if (waiting != null) {
            for (Object[] w : waiting) {
                if (w[1] == null || w[1] == sender) {
                    waiting.remove(w);
                    try {
                        ((ResumableSub) w[0]).resume((BA) w[2], params);
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                    return null;
                }
            }
        }
        Method m = htSubs.get(e);
        if (m == null) {
            if (throwErrorIfMissingSub)
                throw new RuntimeException("Sub " + event + " was not found.");
            return null;
        }
        Object old = senderHolder.get();
        senderHolder.set(sender);
        try {
            Object[] args = params;
            if (args == null || m.getParameterTypes().length == 0)
                args = new Object[0];
            return m.invoke(java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null : eventsTarget, args);
        } catch (InvocationTargetException ex) {
            Throwable t = ex.getCause();
            setLastException(t instanceof Exception ? (Exception) t : new RuntimeException(t));
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        } finally {
            senderHolder.set(old);
        }
    }

    public void raiseEventFromUI(Object sender, String event, Object... params) {
        raiseEventFromDifferentThread(sender, null, 0, event, false, params);
    }

    public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event,
            final boolean throwErrorIfMissingSub, final Object[] params) {
        handler.post(new Runnable() {
            public void run() {
                raiseEvent2(sender, false, event, throwErrorIfMissingSub, params);
            }
        });
    }

    public void startActivityForResult(IOnActivityResult listener, Intent intent) {
        Activity a = getActivity();
        int code = sharedProcessBA.nextRequestCode++;
        sharedProcessBA.results.put(code, listener);
        a.startActivityForResult(intent, code);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IOnActivityResult l = sharedProcessBA.results.remove(requestCode);
        if (l != null)
            l.ResultArrived(resultCode, intent);
    }

    public static CharSequence ObjectToCharSequence(Object o) {
        return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o);
    }

    public static String ObjectToString(Object o) {
        return String.valueOf(o);
    }

    public static double ObjectToNumber(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o));
    }

    public static long ObjectToLongNumber(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
    }

    public static String NumberToString(double d) {
        return d == (long) d ? String.valueOf((long) d) : String.valueOf(d);
    }

    public static String NumberToString(long l) {
        return String.valueOf(l);
    }

    public static int switchObjectToInt(Object test, Object... values) {
        for (int i = 0; i < values.length; i++)
            if (String.valueOf(values[i]).equals(String.valueOf(test)))
                return i;
        return -1;
    }
}
