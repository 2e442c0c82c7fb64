// Stand-in for the B4A runtime's Common keywords (written from this app's calls): waits, delayed
// calls, logging, bitmaps, toasts, progress dialog, message box, starting activities.
package anywheresoftware.b4a.keywords;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.util.Arrays;
import java.util.HashMap;

public class Common {
    public static final Object Null = null;
    public static final boolean True = true;
    public static final boolean False = false;
    public static final File File = new File();
    /**
     * Fixed at 1 unless assigned, unlike B4A, where Density is the device's screen scale; so
     * DipToCurrent(10) gives 10 here.
     */
    public static float Density = 1;
    private static final HashMap<Class<?>, BA> moduleBAs = new HashMap<Class<?>, BA>();
    private static ProgressDialog progressDialog;

    public static boolean Not(boolean value) {
        return !value;
    }

    /**
     * The id and color are ignored and the message goes to the plain log, unlike B4A, which shows
     * the line in that color.
     */
    public static void LogImpl(String id, String message, int color) {
        BA.LogInfo(message);
    }

    public static char Chr(int code) {
        return (char) code;
    }

    /**
     * The format is ignored and numbers print as Java prints them (2.0 gives "2.0"), unlike B4A,
     * where a format such as 1.2 sets the decimals and a whole double prints without ".0".
     */
    public static String SmartStringFormatter(String format, Object value) {
        return String.valueOf(value);
    }

    public static String NumberFormat(double number, int minimumIntegers, int maximumFractions) {
        java.text.NumberFormat f = java.text.NumberFormat.getInstance(BA.cul);
        f.setMinimumIntegerDigits(minimumIntegers);
        f.setMaximumFractionDigits(maximumFractions);
        return f.format(number);
    }

    public static List ArrayToList(Object[] array) {
        List l = new List();
        l.setObject(new java.util.ArrayList<Object>(Arrays.asList(array)));
        return l;
    }

    public static B4AException LastException(BA ba) {
        B4AException e = new B4AException();
        e.setObject(ba.sharedProcessBA.lastException);
        return e;
    }

    /** The BA of a module: its static processBA, or one made for a module that has none. */
    static BA moduleBA(Object module) {
        Class<?> cls = module instanceof Class ? (Class<?>) module : module.getClass();
        try {
            BA mba = (BA) cls.getField("processBA").get(null);
            if (mba != null)
                return mba;
        } catch (Exception e) {
            // a code module without a BA of its own
        }
        BA mba = moduleBAs.get(cls);
        if (mba == null) {
            mba = new BA(BA.applicationContext, null, null, BA.packageName, cls.getName());
            mba.setActivityPaused(false);
            mba.loadHtSubs(cls);
            moduleBAs.put(cls, mba);
            try {
                cls.getField("processBA").set(null, mba);
            } catch (Exception e) {
                // the module keeps no BA of its own
            }
        }
        return mba;
    }

    /**
     * Only raises the sub, through a BA that moduleBA may create, unlike B4A, which first starts
     * the target activity or service when it is not running.
     */
    public static void CallSubDelayed(final BA ba, final Object module, final String sub) {
        BA.handler.post(new Runnable() {
            public void run() {
                moduleBA(module).raiseEvent2(null, true, sub, true);
            }
        });
    }

    public static boolean IsPaused(BA ba, Object module) {
        BA mba = moduleBA(module);
        return mba.isActivityPaused();
    }

    public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
        ba.waitFor(event, rs, sender);
    }

    public static void Sleep(final BA ba, final BA.ResumableSub rs, int milliseconds) {
        BA.handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    rs.resume(ba, null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, milliseconds);
    }

    public static int DipToCurrent(int length) {
        return (int) (Density * length);
    }

    public static int PerXToCurrent(float percentage, BA ba) {
        return (int) (ba.vg.getWidth() * percentage / 100);
    }

    public static int PerYToCurrent(float percentage, BA ba) {
        return (int) (ba.vg.getHeight() * percentage / 100);
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmap(String dir, String fileName) throws java.io.IOException {
        CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
        b.Initialize(dir, fileName);
        return b;
    }

    public static CanvasWrapper.BitmapWrapper LoadBitmapResize(String dir, String fileName, int width, int height,
            boolean keepAspectRatio) throws java.io.IOException {
        CanvasWrapper.BitmapWrapper b = new CanvasWrapper.BitmapWrapper();
        b.InitializeResize(dir, fileName, width, height, keepAspectRatio);
        return b;
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void ProgressDialogShow(BA ba, CharSequence text) {
        ProgressDialogHide();
        progressDialog = ProgressDialog.show(ba.getActivity(), "", text, true, false);
    }

    public static void ProgressDialogHide() {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    /** Shows the message; a button with an empty caption is left out. Raises msgbox_result later. */
    public static Object Msgbox2Async(CharSequence message, CharSequence title, String positive, String cancel,
            String negative, CanvasWrapper.BitmapWrapper icon, final BA ba, boolean cancelable) {
        final AlertDialog.Builder b = new AlertDialog.Builder(ba.getActivity()).setMessage(message).setTitle(title)
                .setCancelable(cancelable);
        final Object sender = b;
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                ba.raiseEvent2(sender, true, "msgbox_result", false, which);
            }
        };
        if (positive.length() > 0)
            b.setPositiveButton(positive, l);
        if (cancel.length() > 0)
            b.setNeutralButton(cancel, l);
        if (negative.length() > 0)
            b.setNegativeButton(negative, l);
        if (icon.IsInitialized())
            b.setIcon(new android.graphics.drawable.BitmapDrawable(ba.context.getResources(), icon.getObject()));
        b.show();
        return sender;
    }

    public static void StartActivity(BA ba, Object activity) {
        Activity a = ba.getActivity();
        android.content.Context c = a != null ? a : BA.applicationContext;
        Intent i;
        if (activity instanceof Intent)
            i = (Intent) activity;
        else if (activity instanceof IntentWrapper)
            i = ((IntentWrapper) activity).getObject();
        else
            i = new Intent(c, (Class<?>) activity);
        if (a == null)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }
}
