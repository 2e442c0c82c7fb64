// Stand-in for the B4A runtime's service helper: starts the starter service and holds the activity's
// first layout until the starter's Service_Create has run.
package anywheresoftware.b4a.objects;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

import java.util.ArrayList;

public class ServiceHelper {
    public ServiceHelper(Service service) {
    }

    public static void init() {
    }

    public static class StarterHelper {
        private static final ArrayList<Runnable> waitForLayouts = new ArrayList<Runnable>();
        private static boolean starterCreated;

        /** True when the starter has already run: the caller then goes on by itself. */
        public static boolean startFromActivity(Activity activity, BA processBA, Runnable waitForLayout,
                boolean dummy) {
            if (starterCreated)
                return true;
            waitForLayouts.add(waitForLayout);
            activity.startService(new Intent(activity, starterClass(activity)));
            return false;
        }

        private static Class<?> starterClass(Context c) {
            try {
                return Class.forName(c.getPackageName() + ".starter");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        public static void runWaitForLayouts() {
            starterCreated = true;
            for (Runnable r : waitForLayouts)
                BA.handler.post(r);
            waitForLayouts.clear();
        }

        public static boolean onStartCommand(BA processBA, Runnable handleStart) {
            handleStart.run();
            return true;
        }

        public static void addWaitForLayout(Runnable r) {
            waitForLayouts.add(r);
        }

        public static void removeWaitForLayout() {
            waitForLayouts.clear();
        }

        public static void startServiceFromReceiver(Context context, Intent intent, boolean dummy, Class<?> cls) {
            context.startService(intent);
        }

        public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper service, BA processBA) {
            IntentWrapper iw = new IntentWrapper();
            if (intent != null && intent.hasExtra("b4a_internal_intent"))
                intent = (Intent) intent.getParcelableExtra("b4a_internal_intent");
            iw.setObject(intent);
            return iw;
        }
    }
}
