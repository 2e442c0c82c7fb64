// Stand-in for the B4A Threading library (written from this app's calls): runs a module's sub on a new thread
// and raises subs back on the main thread.
package anywheresoftware.b4a.agraham.threading;

import anywheresoftware.b4a.BA;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class Threading {
    private BA ba;
    private Thread thread;

    /**
     * eventName is ignored and no Ended event is raised; errors in the thread are only printed,
     * unlike the Threading library, which reports them through Ended.
     */
    public void Initialise(BA ba, String eventName) {
        this.ba = ba;
    }

    public boolean IsInitialized() {
        return ba != null;
    }

    /** Runs the static sub of the module (a Class) on a new thread; its errors are printed. */
    public boolean Start(Object module, String sub, Object[] args) throws NoSuchMethodException {
        Method found = null;
        for (Method m : ((Class<?>) module).getDeclaredMethods())
            if (m.getName().equals("_" + sub.toLowerCase(Locale.ROOT)))
                found = m;
        if (found == null)
            throw new NoSuchMethodException(sub);
        final Method m = found;
        m.setAccessible(true);
        Thread t = new Thread(() -> {
            try {
                m.invoke(null, args == null ? new Object[0] : args);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }, sub);
        t.setDaemon(true);
        t.start();
        thread = t;
        return true;
    }

    /** Whether the thread last started is still running. */
    public boolean getRunning() {
        return thread != null && thread.isAlive();
    }

    public void RunOnGuiThread(String sub, Object[] args) {
        ba.raiseEventFromDifferentThread(null, this, 0, sub.toLowerCase(BA.cul), false, args);
    }

    public void Sleep(int ms) throws InterruptedException {
        Thread.sleep(ms);
    }
}
