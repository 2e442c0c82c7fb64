/*
 * Runs the main screen of a photo-to-sketch app. The user takes or picks a photo, which is rotated
 * from its EXIF data, cropped to a centred square and resized for the stylizer. A background
 * worker thread runs the stylizer model, and the result can be shown, saved as JPG, shared, or
 * browsed later in a gallery folder. Startup goes onCreate → WaitForLayout polling →
 * afterFirstLayout, which runs the process and activity globals before raising activity_create and
 * activity_resume. UI handlers and the worker share static state: a one-slot task string guarded
 * by the main.class lock, a running flag, and the input, style and output bitmaps. The worker
 * sends its results back through the post_Init and post_Process subs on the GUI thread.
 */
package com.obtafen.sketch.avatar.creator;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.admobwrapper.AdViewWrapper;
import anywheresoftware.b4a.admobwrapper.ConsentManager;
import anywheresoftware.b4a.agraham.dialogs.InputDialog;
import anywheresoftware.b4a.agraham.jpegutils.ExifUtils;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.agraham.threading.Threading;
import anywheresoftware.b4a.keywords.B4AApplication;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.CSBuilder;
import anywheresoftware.b4a.objects.CompoundButtonWrapper;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.RuntimePermissions;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.TabStripViewPager;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.preferenceactivity;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Static fields hold process-wide state that survives activity recreation: bitmaps, the worker,
 * flags and file names. Instance fields are per-activity view wrappers that _globals recreates and
 * LoadLayout binds, so static handlers reach them only through mostCurrent.
 */
public class main extends Activity implements B4AActivity {
    /**
     * Holds the IOnActivityResult event proxy made in _startactivitywithresult; its "ion" events
     * reach _ion_event.
     */
    public static Object _activityresultlistener;
    public static JavaObject _analytics;
    /**
     * Set before the camera, image chooser or a permission request is launched; _activity_resume
     * then skips showing the interstitial once and clears it. It starts true in _process_globals,
     * so the first resume after startup shows no ad either.
     */
    public static boolean _startedcamera;
    /**
     * Set when Back shows an interstitial; the next _activity_resume, which follows the ad
     * closing, clears it and opens the exit dialog instead of the ad.
     */
    public static boolean _exitafterad;
    /**
     * Set before the gallery's view or share intent starts, so the resume that follows reopens the
     * gallery dialog through Button3_Click.
     */
    public static boolean _reopengalleryafterresume;
    /**
     * Last starting intent that _handlestartintent acted on, so each intent's link is opened at
     * most once.
     */
    public static IntentWrapper _lastintent;
    public static RuntimePermissions _permissions;
    public static CanvasWrapper.BitmapWrapper _originalbitmap;
    /**
     * File name inside the file provider folder that the camera writes to. It is filled by
     * _decryptstring in _process_globals.
     */
    public static String _camerafilename = "";
    /**
     * File name inside the file provider folder that saved or chosen images are copied to before
     * they are viewed or shared. It is filled by _decryptstring in _process_globals.
     */
    public static String _sharefilename = "";
    /**
     * Gallery directory under the app's external storage folder, set in _activity_create. Saved
     * results go here, and the clear button empties it.
     */
    public static String _workfolder = "";
    public static Phone.ContentChooser _imagechooser;
    /**
     * The stylizer wrapper. Its models are loaded, run and closed only on the worker thread, while
     * its content image size is read on the UI thread to size the input.
     */
    public static tfclass _stylizer;
    /**
     * GPU choice passed to the stylizer on each "init" task; _mnu_click changes it and queues a
     * reload.
     */
    public static boolean _usegpu;
    /**
     * Square, resized photo fed to the stylizer as content; it stays uninitialized until a photo
     * is loaded.
     */
    public static CanvasWrapper.BitmapWrapper _inputbitmap;
    /**
     * Index into _effectnames, wrapped at both ends by Button4/Button5. It also names the style
     * asset: NumberFormat with two minimum digits turns 3 into "03.jpg".
     */
    public static int _effectindex;
    /**
     * Stylizer output, written by the worker thread and shown by _post_process on the GUI thread.
     */
    public static CanvasWrapper.BitmapWrapper _processedbitmap;
    public static long _processstarttime;
    public static Threading _worker;
    /**
     * One-slot mailbox for the worker: "init", "process", "close", or empty for nothing to do.
     * Writers set it under the main.class lock, and an unread task is overwritten by a newer one.
     */
    public static volatile String _pendingtask = "";
    /**
     * Keeps the worker loop alive; a "close" task clears it, and _activity_create sets it again
     * before restarting the worker.
     */
    public static volatile boolean _workerrunning;
    /**
     * Name of the last JPG saved in _workfolder, or empty when the current result has not been
     * saved. Button6 clears it and Button8 relies on it.
     */
    public static String _savedfilename = "";
    public static List _effectnames;
    public static NotificationWrapper _notification;
    public static JavaObject _nativehelper;
    /**
     * True once the layout has been measured and afterFirstLayout has run; WaitForLayout stops
     * polling when it is set.
     */
    static boolean afterFirstLayout;
    /**
     * Cache of the key parts for _decryptstring. Parts 0 to 2 are filled once per process, and
     * part 3 is rewritten on every call.
     */
    private static byte[][] keyParts;
    /**
     * When true, onPause raises the pause event but leaves the activity marked active and
     * mostCurrent set.
     */
    public static boolean dontPause;
    public static final boolean fullScreen = false;
    public static final boolean includeTitle = true;
    /**
     * True only until the first activity_create of the process has run; it is passed to that event
     * as the first-time flag.
     */
    static boolean isFirst = true;
    /**
     * The resumed instance, or null while paused; isAnyActivityVisible reports it, and every
     * static handler reads views through it.
     */
    public static main mostCurrent;
    /**
     * Weak reference to an instance paused without finishing, so the next onCreate can finish it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Process-wide runtime context, created once by the first onCreate and used to raise every
     * event.
     */
    public static BA processBA;
    /**
     * Guards initializeProcessGlobals so module globals are set up only once per process.
     */
    private static boolean processGlobalsRun;
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    ArrayList<B4AMenuItem> menuItems;
    /**
     * Cached result of looking up the keypress handler: null until onKeyDown first checks it.
     */
    private Boolean onKeySubExist = null;
    /**
     * Same caching as onKeySubExist, for the key-up handler.
     */
    private Boolean onKeyUpSubExist = null;
    public Common __c = null;
    public TabStripViewPager _tabstrip1 = null;
    public b4xpageindicator _b4xpageindicator1 = null;
    public ButtonWrapper _button1 = null;
    public ButtonWrapper _button2 = null;
    public ButtonWrapper _button3 = null;
    public ButtonWrapper _button4 = null;
    public ButtonWrapper _button5 = null;
    public ButtonWrapper _button6 = null;
    public ButtonWrapper _button7 = null;
    public ButtonWrapper _button8 = null;
    public ButtonWrapper _button9 = null;
    public LabelWrapper _label1 = null;
    public LabelWrapper _label2 = null;
    public CompoundButtonWrapper.CheckBoxWrapper _notificationcheck = null;
    public CompoundButtonWrapper.CheckBoxWrapper _gpucheck = null;
    public ButtonWrapper _clearbutton = null;
    public PanelWrapper _settingspanel = null;
    public InputDialog.CustomDialog2 _settingsdialog = null;
    public AdViewWrapper.InterstitialAdWrapper _interstitialad = null;
    public InputDialog.FileDialog _filedialog = null;
    public ImageViewWrapper _imageview1 = null;
    public ImageViewWrapper _imageview2 = null;
    public detecter _detecter = null;
    public firebasemessaging _firebasemessaging = null;
    public starter _starter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // The process context is built only for the first instance; a later instance instead
        // finishes the previous one if it is still alive and is not this one.
        if (processBA == null) {
            processBA = new BA(getApplicationContext(), null, null, "com.obtafen.sketch.avatar.creator",
                    "com.obtafen.sketch.avatar.creator.main");
            processBA.loadHtSubs(getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        } else if (previousOne != null) {
            Activity p = previousOne.get();
            if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (main).");
                p.finish();
            }
        }
        // Events are held as paused until afterFirstLayout marks the activity active, so handlers
        // never see views before the layout exists.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // The old activity context is dropped here; afterFirstLayout installs the new one as a
        // weak reference.
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        // The flag is reset so WaitForLayout works again for this instance; it is shared
        // statically with any earlier instance.
        afterFirstLayout = false;
        WaitForLayout waitForLayout = new WaitForLayout();
        // waitForLayout is passed to the starter helper too; only when the helper returns true is
        // it posted here to poll after 5 ms.
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, waitForLayout, false)) {
            BA.handler.postDelayed(waitForLayout, 5L);
        }
    }

    private void afterFirstLayout() {
        // A newer instance may have replaced this one while the layout was pending; the stale one
        // then does nothing.
        if (this != mostCurrent)
            return;
        activityBA = new BA(this, layout, processBA, "com.obtafen.sketch.avatar.creator",
                "com.obtafen.sketch.avatar.creator.main");
        // Held weakly so the shared process context does not keep a finished activity alive.
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // Shell mode only: it raises SHELL once per process and CREATE with the contexts, then
        // rebinds the activity wrapper.
        if (BA.isShellModeRuntimeCheck(processBA)) {
            if (isFirst)
                processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "com.obtafen.sketch.avatar.creator.main", processBA,
                    activityBA, _activity, Common.Density, mostCurrent);
            _activity.reinitializeForShell(activityBA, "activity");
        }
        // Order matters: process globals (once per process), then this instance's wrapper fields,
        // then activity_create, which loads layouts into those wrappers.
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        // Cleared after the first create, so later instances pass false; mostCurrent is checked
        // again because the create handler may have finished this activity.
        isFirst = false;
        if (this != mostCurrent)
            return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Rebuilds the options menu by reflection, so items added during activity_create, such as
        // "mnu", appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addMenuItem(B4AMenuItem item) {
        // Items collect until onCreateOptionsMenu turns them into real menu entries; each instance
        // has its own list.
        if (menuItems == null)
            menuItems = new ArrayList<B4AMenuItem>();
        menuItems.add(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled by reflection only when a home-click handler
            // exists; a failure is only printed.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                        getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hook that handles the menu stops the default build.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
        if (menuItems == null)
            return false;
        for (B4AMenuItem bmi : menuItems) {
            MenuItem mi = menu.add(bmi.title);
            if (bmi.drawable != null)
                mi.setIcon(bmi.drawable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    if (bmi.addToBar) {
                        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each click raises "<event name>_click" in lower case, so the "mnu" item added in
            // _load_res reaches _mnu_click.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button raises activity_actionbarhomeclick and is consumed; other
        // items fall through to the platform.
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (processBA.subExists("activity_windowfocuschanged"))
            processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }

    public static Class<?> getObject() {
        return main.class;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hooks run first; a true result consumes the key.
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
        if (onKeySubExist == null)
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
            // On API 18 and later, Back is consumed now and handled on a later handler turn. Other
            // keys run the handler at once, and a false result lets the platform handle them.
            if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                HandleKeyDelayed hk = new HandleKeyDelayed();
                hk.kc = keyCode;
                BA.handler.post(hk);
                return true;
            }
            if (new HandleKeyDelayed().runDirectly(keyCode))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
        if (onKeyUpSubExist == null)
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        if (onKeyUpSubExist) {
            // A null or true result from the key-up handler consumes the key; only an explicit
            // false passes it on.
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (res == null || res == true)
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so GetStartingIntent in _handlestartintent sees it on the next
        // resume.
        this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
    }

    @Override
    public void onPause() {
        super.onPause();
        // No pause work happens before the first layout, or for an instance already replaced by a
        // newer one.
        if (_activity == null)
            return;
        if (this != mostCurrent)
            return;
        // Open message boxes are dismissed before the pause event runs.
        Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        // Normally mostCurrent is cleared, so isAnyActivityVisible turns false and ResumeMessage
        // checks fail until onResume sets it again.
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }
        // Only an instance paused without finishing is remembered, for a later onCreate to finish.
        if (!activityBA.activity.isFinishing())
            previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        previousOne = null;
        processBA.runHook("ondestroy", this, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { // null while the activity is still waiting for its first layout
            // The resume event is posted rather than raised now; ResumeMessage checks that this
            // instance is still current when it runs.
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The runtime hands the result to the listener registered through startActivityForResult;
        // here that is the "ion" proxy, which calls _ion_event.
        processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
    }

    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Raises one activity_permissionresult event per permission, pairing each name with the
        // grant result at the same index.
        for (int i = 0; i < permissions.length; i++) {
            Object[] o = {permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED};
            processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
        }
    }

    public static boolean isAnyActivityVisible() {
        return mostCurrent != null;
    }

    public static String _activity_create(boolean _firsttime) throws Exception {
        // The helper wraps the context through which rotateBitmap, scaleBitmap and shortcutIcon of
        // this class are called by name. It is set only on the first create of the process.
        if (Common.Not(_nativehelper.IsInitialized())) {
            _nativehelper.InitializeContext(processBA);
        }
        // The "Main" layout binds the view fields; the three pages that follow become tab indexes
        // 0, 1 and 2, which ScrollTo uses later.
        mostCurrent._activity.LoadLayout("Main", mostCurrent.activityBA);
        mostCurrent._tabstrip1.LoadLayout("Page1", BA.ObjectToCharSequence(""));
        mostCurrent._tabstrip1.LoadLayout("Page2", BA.ObjectToCharSequence(""));
        mostCurrent._tabstrip1.LoadLayout("Page3", BA.ObjectToCharSequence(""));
        // Runs after the pages are loaded, because it writes into the tab labels and the page
        // views.
        _load_res(_firsttime);
        mostCurrent._tabstrip1.ScrollTo(0, true);
        _initad();
        try {
            // The analytics class is bound statically; a failure is only logged, and each later
            // analytics call then fails in its own try.
            _analytics.InitializeStatic("com.umeng.analytics.MobclickAgent");
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", "", 0);
        }
        PackageManagerWrapper pmw = new PackageManagerWrapper();
        String appLabel = "";
        // Reads the installed label of this package; a lookup failure also finishes the activity.
        try {
            appLabel = pmw.GetApplicationLabel("com.obtafen.sketch.avatar.creator");
            Common.LogImpl("", "" + appLabel, 0);
        } catch (Exception e) {
            processBA.setLastException(e);
            mostCurrent._activity.Finish();
        }
        // closes the activity when the installed app label is not the expected one
        if (!appLabel.equals("Sketch Avatar Creator")) {
            mostCurrent._activity.Finish();
        }
        _createshortcut();
        // Shows or removes the persistent notification according to the settings checkbox; the
        // pause handler repeats this.
        if (mostCurrent._notificationcheck.getChecked()) {
            _show_notification();
        } else {
            _hide_notification();
        }
        // Creates the gallery subfolder in the app's external directory and points the file dialog
        // there, listing only .jpg files.
        File.MakeDir(_permissions.GetSafeDirDefaultExternal(""), "gallery");
        _workfolder = _permissions.GetSafeDirDefaultExternal("gallery");
        Common.LogImpl("", "workFolder:" + _workfolder, 0);
        mostCurrent._filedialog.setFilePath(_workfolder);
        mostCurrent._filedialog.setFileFilter(".jpg");
        mostCurrent._filedialog.setFastScroll(false);
        mostCurrent._filedialog.TextColor = 0xFF888888;
        // The worker thread object is set up once per process and runs _p_thread.
        if (Common.Not(_worker.IsInitialized())) {
            _worker.Initialise(processBA, "p_thread");
        }
        // Set again because a "close" task from an earlier user-closed pause clears it, which ends
        // the worker loop.
        _workerrunning = true;
        synchronized (main.class) {
            // "init" makes the worker load the stylizer models; nothing can be processed until
            // that has run.
            _pendingtask = "init";
        }
        // a worker still running from before the activity was recreated takes the new task
        if (Common.Not(_worker.getRunning())) {
            _worker.Start(getObject(), "p_thread", (Object[]) Common.Null);
        }
        return "";
    }

    public static boolean _activity_keypress(int _keycode) throws Exception {
        // Menu: logs an analytics event, then shows a ready interstitial or starts loading one. It
        // returns true so HandleKeyDelayed does not treat the key as unhandled.
        if (_keycode == KeyEvent.KEYCODE_MENU) {
            try {
                _analytics.RunMethod("onEvent", new Object[]{_getcontextobject().getObject(), "menu_click"});
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
            }
            try {
                if (mostCurrent._interstitialad.getReady()) {
                    Common.LogImpl("", "ShowAD", 0);
                    mostCurrent._interstitialad.Show(mostCurrent.activityBA);
                } else {
                    Common.LogImpl("", "LoadAD", 0);
                    _loadinterstitial();
                }
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("", "", 0);
            }
            return true;
        }
        // Back: a ready ad is shown and _exitafterad makes the following resume open the exit
        // dialog. Otherwise an ad load starts and the dialog is queued directly, even if showing
        // the ad failed.
        if (_keycode == KeyEvent.KEYCODE_BACK) {
            try {
                _analytics.RunMethod("onEvent", new Object[]{_getcontextobject().getObject(), "back_click"});
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
            }
            try {
                if (mostCurrent._interstitialad.getReady()) {
                    Common.LogImpl("", "ShowAD", 0);
                    mostCurrent._interstitialad.Show(mostCurrent.activityBA);
                    _exitafterad = true;
                } else {
                    Common.LogImpl("", "LoadAD", 0);
                    _loadinterstitial();
                    Common.CallSubDelayed(processBA, getObject(), "showExit");
                }
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("", "", 0);
                Common.CallSubDelayed(processBA, getObject(), "showExit");
            }
            // True keeps HandleKeyDelayed from finishing the activity; only the exit dialog can
            // close it.
            return true;
        }
        return false;
    }

    public static void _activity_pause(boolean _userclosed) throws Exception {
        // Runs the pause work as a resumable sub so it can wait after queueing the worker's close
        // task.
        new ResumableSub_Activity_Pause(null, _userclosed).resume(processBA, null);
    }

    public static String _activity_permissionresult(String _permission, boolean _result) throws Exception {
        Common.LogImpl("", _permission + ":" + BA.ObjectToString(_result), 0);
        return "";
    }

    public static String _activity_resume() throws Exception {
        // Links carried by a notification's starting intent are opened before anything else on
        // resume.
        _handlestartintent();
        try {
            _analytics.RunMethod("onResume", new Object[]{_getcontextobject().getObject()});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        try {
            if (mostCurrent._interstitialad.getReady()) {
                Common.LogImpl("", "ShowAD", 0);
                // A ready ad is shown only when returning neither from the camera, chooser or
                // permission request nor from an exit ad. A missing ad starts a load instead.
                if (Common.Not(_startedcamera) && Common.Not(_exitafterad)) {
                    mostCurrent._interstitialad.Show(mostCurrent.activityBA);
                }
            } else {
                Common.LogImpl("", "LoadAD", 0);
                _loadinterstitial();
            }
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", "", 0);
        }
        // The camera flag lasts for a single resume; the next ordinary resume may show an ad
        // again.
        _startedcamera = false;
        if (_exitafterad) {
            _exitafterad = false;
            _showexit();
        }
        if (_reopengalleryafterresume) {
            _reopengalleryafterresume = false;
            // Deferred so the gallery dialog opens after the resume event has finished.
            Common.CallSubDelayed(processBA, getObject(), "Button3_Click");
        }
        return "";
    }

    public static String _clearbutton_click() throws Exception {
        // Deletes every file listed in the gallery folder; with an empty folder the limit is -1
        // and the loop does not run.
        List _files = File.ListFiles(_workfolder);
        final int limit = _files.getSize() - 1;
        for (int _i = 0; _i <= limit; _i++) {
            File.Delete(_workfolder, BA.ObjectToString(_files.Get(_i)));
        }
        Common.ToastMessageShow(BA.ObjectToCharSequence(starter._localizer._translate("Clear the avatar gallery")), false);
        return "";
    }

    public static String _button1_click() throws Exception {
        Common.LogImpl("", "Button1_Click", 0);
        try {
            _analytics.RunMethod("onEvent", new Object[]{_getcontextobject().getObject(), "Button1_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        IntentWrapper _i = new IntentWrapper();
        _i.Initialize("android.media.action.IMAGE_CAPTURE", "");
        // The old camera file is deleted first, so the Exists check in _ion_event can only find a
        // fresh capture.
        File.Delete(starter._fileprovider._folderpath, _camerafilename);
        // The camera writes its full image to a file provider URI for _camerafilename instead of
        // returning only a thumbnail.
        _i.PutExtra("output", starter._fileprovider._getfileuri(_camerafilename));
        try {
            // Set before launching so the resume after the camera skips the ad. If no camera app
            // can start, a toast is shown instead.
            _startedcamera = true;
            _startactivitywithresult(_i);
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.ToastMessageShow(BA.ObjectToCharSequence("Camera is not available."), true);
            Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
        }
        return "";
    }

    public static void _button2_click() throws Exception {
        new ResumableSub_Button2_Click(null).resume(processBA, null);
    }

    public static void _button3_click() throws Exception {
        new ResumableSub_Button3_Click(null).resume(processBA, null);
    }

    public static String _button4_click() throws Exception {
        Common.LogImpl("", "Button4_Click", 0);
        try {
            _analytics.RunMethod("onEvent", new Object[]{_getcontextobject().getObject(), "Button4_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        // Steps back with wrap-around: with 8 names, index 0 becomes 7. The label then shows the
        // translated name.
        if (--_effectindex < 0) {
            _effectindex = _effectnames.getSize() - 1;
        }
        mostCurrent._label2.setText(BA.ObjectToCharSequence(
                starter._localizer._translate(BA.ObjectToString(_effectnames.Get(_effectindex)))));
        return "";
    }

    public static String _button5_click() throws Exception {
        Common.LogImpl("", "Button5_Click", 0);
        try {
            _analytics.RunMethod("onEvent", new Object[]{_getcontextobject().getObject(), "Button5_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        // Steps forward with wrap-around: with 8 names, index 7 becomes 0.
        if (++_effectindex > _effectnames.getSize() - 1) {
            _effectindex = 0;
        }
        mostCurrent._label2.setText(BA.ObjectToCharSequence(
                starter._localizer._translate(BA.ObjectToString(_effectnames.Get(_effectindex)))));
        return "";
    }

    public static String _button6_click() throws Exception {
        Common.LogImpl("", "Button6_Click", 0);
        try {
            _analytics.RunMethod("onEvent", new Object[]{_getcontextobject().getObject(), "Button6_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        // Needs a loaded photo; otherwise a toast is shown and nothing is queued.
        if (_inputbitmap.IsInitialized()) {
            // Clears the saved name so a later share saves the new result instead of reusing an
            // older file.
            _savedfilename = "";
            // The style image is the asset named by the two-digit effect index, for example effect
            // 5 loads "05.jpg".
            _originalbitmap = Common.LoadBitmap(File.getDirAssets(), Common.NumberFormat(_effectindex, 2, 0) + ".jpg");
            // The progress dialog stays up until _post_process hides it on the GUI thread.
            Common.ProgressDialogShow(mostCurrent.activityBA, BA.ObjectToCharSequence("Process.."));
            // The worker picks up "process" within about 10 ms and reads _inputbitmap and
            // _originalbitmap, which are set above before the task is queued.
            synchronized (main.class) {
                _pendingtask = "process";
            }
        } else {
            Common.ToastMessageShow(BA.ObjectToCharSequence("Don't find photo!"), false);
        }
        return "";
    }

    public static String _button7_click() throws Exception {
        Common.LogImpl("", "Button7_Click", 0);
        try {
            _analytics.RunMethod("onEvent", new Object[]{_getcontextobject().getObject(), "Button7_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        // Saves only when a processed result exists; otherwise nothing happens and _savedfilename
        // is left unchanged.
        if (_processedbitmap.IsInitialized()) {
            // The file name is built from the current time, formatted in UTC by DateTime.Date,
            // plus ".jpg". These DateTime settings are process-wide.
            DateTime.SetTimeZone(0);
            long now = DateTime.getNow();
            DateTime.setDateFormat("");
            _savedfilename = DateTime.Date(now) + ".jpg";
            File.OutputStreamWrapper _os = File.OpenOutput(_workfolder, _savedfilename, false);
            try {
                // The JPEG is written at quality 100. On failure the stream is closed, the partial
                // file deleted and the name cleared before the exception is rethrown.
                _processedbitmap.WriteToStream(_os.getObject(), 100, Bitmap.CompressFormat.JPEG);
            } catch (Exception e) {
                _os.Close();
                File.Delete(_workfolder, _savedfilename);
                _savedfilename = "";
                throw e;
            }
            _os.Close();
            Common.ToastMessageShow(BA.ObjectToCharSequence("A JPG file is saved to: " + _workfolder + "/" + _savedfilename), false);
        }
        return "";
    }

    public static String _button8_click() throws Exception {
        Common.LogImpl("", "Button8_Click", 0);
        try {
            _analytics.RunMethod("onEvent", new Object[]{_getcontextobject().getObject(), "Button8_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        // Saves first when the current result has not been saved yet. If there is still no saved
        // name, such as with no processed bitmap, nothing is shared.
        if (_savedfilename.equals("")) {
            _button7_click();
        }
        if (!_savedfilename.equals("")) {
            // The saved file is copied into the file provider folder, and its URI is sent with a
            // read grant so the receiving app can open it.
            File.Copy(_workfolder, _savedfilename, starter._fileprovider._folderpath, _sharefilename);
            IntentWrapper _intent = new IntentWrapper();
            _intent.Initialize("android.intent.action.SEND", "");
            _intent.SetType("image/*");
            _intent.PutExtra("android.intent.extra.STREAM", starter._fileprovider._getfileuri(_sharefilename));
            _intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Common.StartActivity(processBA, _intent.getObject());
        }
        return "";
    }

    public static String _button9_click() throws Exception {
        Common.LogImpl("", "Button9_Click", 0);
        try {
            _analytics.RunMethod("onEvent", new Object[]{_getcontextobject().getObject(), "Button9_Click"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", Common.LastException(mostCurrent.activityBA).getMessage(), 0);
        }
        Common.StartActivity(processBA,
                Phone.PhoneIntents.OpenBrowser("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
        return "";
    }

    public static void _consentstateavailable() throws Exception {
        new ResumableSub_ConsentStateAvailable(null).resume(processBA, null);
    }

    public static CSBuilder _buildmaterialicontext(String _icon, String _text, int _color) throws Exception {
        CSBuilder builder = new CSBuilder();
        // The glyph uses the icon font and the color; Pop ends the typeface span, so the space and
        // the text use the default font while keeping the color until PopAll.
        builder.Initialize().Color(_color).Typeface(TypefaceWrapper.getMATERIALICONS())
                .Append(BA.ObjectToCharSequence(_icon)).Pop()
                .Append(BA.ObjectToCharSequence(" ")).Append(BA.ObjectToCharSequence(_text));
        return builder.PopAll();
    }

    public static CSBuilder _buildfontawesometext(String _icon, String _text, int _color) throws Exception {
        CSBuilder builder = new CSBuilder();
        builder.Initialize().Color(_color).Typeface(TypefaceWrapper.getFONTAWESOME())
                .Append(BA.ObjectToCharSequence(_icon)).Pop()
                .Append(BA.ObjectToCharSequence(" ")).Append(BA.ObjectToCharSequence(_text));
        return builder.PopAll();
    }

    public static Object _getactivity() throws Exception {
        return new Reflection().GetActivity(processBA);
    }

    // Returns the TextViews of the tab strip's tab headers.
    public static List _gettablabels(TabStripViewPager _tabstrip) throws Exception {
        JavaObject _jo = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _tabstrip);
        Reflection _r = new Reflection();
        // Reaches the tab strip's private tabStrip and tabsContainer fields by reflection. Only
        // TextView children are kept, so index i is the i-th text tab.
        _r.Target = _jo.GetField("tabStrip");
        PanelWrapper _tc = AbsObjectWrapper.ConvertToWrapper(new PanelWrapper(), _r.GetField("tabsContainer"));
        List _res = new List();
        _res.Initialize();
        int size = _tc.getSize();
        for (int i = 0; i < size; i++) {
            ConcreteViewWrapper _v = AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(), _tc.Get(i));
            if (_v.getObjectOrNull() instanceof TextView) {
                _res.Add(_v.getObject());
            }
        }
        return _res;
    }

    public static JavaObject _getprocessbaobject() throws Exception {
        JavaObject _jo = new JavaObject();
        // "class " prefix of the class name is skipped
        _jo.InitializeStatic(BA.ObjectToString(getObject()).substring(6));
        // Reads the static processBA field of this class by reflection. _getcontextobject then
        // reads its context, which the analytics calls and the stylizer receive.
        return AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _jo.GetField("processBA"));
    }

    public static JavaObject _getcontextobject() throws Exception {
        return AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _getprocessbaobject().GetField("context"));
    }

    public static String _globals() throws Exception {
        // Runs through the "globals" event for each new instance, giving it fresh unbound wrappers
        // that LoadLayout and _load_res fill.
        mostCurrent._tabstrip1 = new TabStripViewPager();
        mostCurrent._b4xpageindicator1 = new b4xpageindicator();
        mostCurrent._button1 = new ButtonWrapper();
        mostCurrent._button2 = new ButtonWrapper();
        mostCurrent._button3 = new ButtonWrapper();
        mostCurrent._button4 = new ButtonWrapper();
        mostCurrent._button5 = new ButtonWrapper();
        mostCurrent._button6 = new ButtonWrapper();
        mostCurrent._button7 = new ButtonWrapper();
        mostCurrent._button8 = new ButtonWrapper();
        mostCurrent._button9 = new ButtonWrapper();
        mostCurrent._label1 = new LabelWrapper();
        mostCurrent._label2 = new LabelWrapper();
        mostCurrent._notificationcheck = new CompoundButtonWrapper.CheckBoxWrapper();
        mostCurrent._gpucheck = new CompoundButtonWrapper.CheckBoxWrapper();
        mostCurrent._clearbutton = new ButtonWrapper();
        mostCurrent._settingspanel = new PanelWrapper();
        mostCurrent._settingsdialog = new InputDialog.CustomDialog2();
        mostCurrent._interstitialad = new AdViewWrapper.InterstitialAdWrapper();
        mostCurrent._filedialog = new InputDialog.FileDialog();
        mostCurrent._imageview1 = new ImageViewWrapper();
        mostCurrent._imageview2 = new ImageViewWrapper();
        return "";
    }

    public static String _hide_notification() throws Exception {
        // Notification id 4 matches the one used in _show_notification; nothing happens if no
        // notification was ever built.
        if (_notification.IsInitialized()) {
            _notification.Cancel(4);
        }
        return "";
    }

    public static String _iad_adclosed() throws Exception {
        // The iad_* subs handle the interstitial's events for the "iad" prefix set in
        // ResumableSub_InitAD and only log them.
        Common.LogImpl("", "Closed", 0);
        return "";
    }

    public static String _iad_adopened() throws Exception {
        Common.LogImpl("", "Opened", 0);
        return "";
    }

    public static String _iad_failedtoreceivead(String _errorcode) throws Exception {
        Common.LogImpl("", "Failed: " + _errorcode, 0);
        return "";
    }

    public static String _iad_receivead() throws Exception {
        // Loading and showing are separate: a received ad waits for the menu, back or resume
        // handlers to call Show.
        Common.LogImpl("", "IAd received. Now wait for the right moment to show the ad.", 0);
        return "";
    }

    public static void _initad() throws Exception {
        new ResumableSub_InitAD(null).resume(processBA, null);
    }

    public static Object _ion_event(String _methodname, Object[] _args) throws Exception {
        // args[0] is the result code and args[1] the returned intent. A cancelled or failed
        // capture is ignored.
        if (BA.ObjectToNumber(_args[0]) == Activity.RESULT_OK) {
            try {
                IntentWrapper _i = AbsObjectWrapper.ConvertToWrapper(new IntentWrapper(), _args[1]);
                // The full-size capture written to the provider file is preferred and gets EXIF
                // rotation and the square crop.
                if (File.Exists(starter._fileprovider._folderpath, _camerafilename)) {
                    _inputbitmap = _loadandcropbitmap(starter._fileprovider._folderpath, _camerafilename, true);
                    _setimagewithscale(mostCurrent._imageview1, _inputbitmap, "");
                    mostCurrent._imageview1.setColor(0xFF0065CB);
                    mostCurrent._imageview1.setVisible(true);
                    mostCurrent._tabstrip1.ScrollTo(1, true);
                } else if (_i.HasExtra("data")) {
                    Common.LogImpl("", "thumbnail", 0);
                    JavaObject _jo = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _i.getObject());
                    _inputbitmap = AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                            _jo.RunMethodJO("getExtras", (Object[]) Common.Null)
                                    .RunMethod("get", new Object[]{"data"}));
                    _setimagewithscale(mostCurrent._imageview1, _inputbitmap, "");
                    mostCurrent._imageview1.setColor(0xFF0065CB);
                    mostCurrent._imageview1.setVisible(true);
                    mostCurrent._tabstrip1.ScrollTo(1, true);
                }
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
            }
        }
        return Common.Null;
    }

    public static String _load_res(boolean _firstload) throws Exception {
        // The texts below are looked up through the localizer in its current language; effect
        // names are stored in English and translated only for display.
        Common.LogImpl("", "" + starter._localizer._getcurrentlanguage(), 0);
        mostCurrent._activity.setTitle(BA.ObjectToCharSequence(starter._localizer._translate("Customize your character")));
        // Each tab label gets a colored glyph, given by a code in the icon font, and its
        // translated title.
        LabelWrapper _tab0 = AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                _gettablabels(mostCurrent._tabstrip1).Get(0));
        _tab0.setText(BA.ObjectToCharSequence(_buildmaterialicontext(BA.ObjectToString(Common.Chr(58425)),
                starter._localizer._translate("Select Photo"), 0xFF000000).getObject()));
        LabelWrapper _tab1 = AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                _gettablabels(mostCurrent._tabstrip1).Get(1));
        _tab1.setText(BA.ObjectToCharSequence(_buildmaterialicontext(BA.ObjectToString(Common.Chr(58384)),
                starter._localizer._translate("Original"), 0xFF000000).getObject()));
        LabelWrapper _tab2 = AbsObjectWrapper.ConvertToWrapper(new LabelWrapper(),
                _gettablabels(mostCurrent._tabstrip1).Get(2));
        _tab2.setText(BA.ObjectToCharSequence(_buildmaterialicontext(BA.ObjectToString(Common.Chr(58427)),
                starter._localizer._translate("Processed"), 0xFF000000).getObject()));
        // Adds the settings menu item; its "mnu" event name makes clicks reach _mnu_click.
        mostCurrent._activity.AddMenuItem(BA.ObjectToCharSequence(starter._localizer._translate("Setting")), "mnu");
        mostCurrent._label1.setText(BA.ObjectToCharSequence(_buildfontawesometext(BA.ObjectToString(Common.Chr(0xF286)),
                "Sketch Avatar\nCreator", 0xFFFFFFFF).getObject()));
        mostCurrent._button1.setText(BA.ObjectToCharSequence(starter._localizer._translate("Take a photo from camera")));
        mostCurrent._button2.setText(BA.ObjectToCharSequence(starter._localizer._translate("Load a photo from phone")));
        mostCurrent._button3.setText(BA.ObjectToCharSequence(starter._localizer._translate("Show the avatar gallery")));
        // Eight effect names, kept in the same order as the style assets that Button6 loads by
        // index.
        _effectnames.Initialize2(Common.ArrayToList(new String[]{"Dark black pencil", "Light black pencil",
                "Hard black pencil", "Soft black pencil", "Dark color paint", "Light color paint", "Hard color paint",
                "Soft color paint"}));
        // A new create always starts at the first effect.
        _effectindex = 0;
        mostCurrent._button4.setText(BA.ObjectToCharSequence("< " + starter._localizer._translate("Effect")));
        mostCurrent._button5.setText(BA.ObjectToCharSequence(starter._localizer._translate("Effect") + " >"));
        mostCurrent._label2.setText(BA.ObjectToCharSequence(
                starter._localizer._translate(BA.ObjectToString(_effectnames.Get(_effectindex)))));
        mostCurrent._button6.setText(BA.ObjectToCharSequence(starter._localizer._translate("Process")));
        mostCurrent._button7.setText(BA.ObjectToCharSequence(starter._localizer._translate("Save the photo to phone")));
        mostCurrent._button8.setText(BA.ObjectToCharSequence(starter._localizer._translate("Share the photo to other App")));
        mostCurrent._button9.setText(BA.ObjectToCharSequence(starter._localizer._translate("More Apps")));
        // Each settings widget is created only if its wrapper is not yet initialized, so a second
        // call on the same instance does not make duplicates.
        if (Common.Not(mostCurrent._clearbutton.IsInitialized())) {
            mostCurrent._clearbutton.Initialize(mostCurrent.activityBA, "clearbutton");
            mostCurrent._clearbutton.setText(BA.ObjectToCharSequence(starter._localizer._translate("Clear the avatar gallery")));
        }
        if (Common.Not(mostCurrent._notificationcheck.IsInitialized())) {
            mostCurrent._notificationcheck.Initialize(mostCurrent.activityBA, "");
            // Notifications start enabled; the GPU box instead mirrors the stored _usegpu value.
            mostCurrent._notificationcheck.setChecked(true);
            mostCurrent._notificationcheck.setText(BA.ObjectToCharSequence(starter._localizer._translate("Show Notification")));
        }
        if (Common.Not(mostCurrent._gpucheck.IsInitialized())) {
            mostCurrent._gpucheck.Initialize(mostCurrent.activityBA, "cbGPU");
            mostCurrent._gpucheck.setChecked(_usegpu);
            mostCurrent._gpucheck.setText(BA.ObjectToCharSequence(starter._localizer._translate("Use GPU")));
        }
        if (Common.Not(mostCurrent._settingspanel.IsInitialized())) {
            mostCurrent._settingspanel.Initialize(mostCurrent.activityBA, "");
        }
        // A view can have only one parent, so each is detached before being added. The checkboxes
        // stack at 0 and 10% of height, and the clear button sits at 10% across and 20% down.
        mostCurrent._notificationcheck.RemoveView();
        mostCurrent._gpucheck.RemoveView();
        mostCurrent._clearbutton.RemoveView();
        mostCurrent._settingspanel.AddView(mostCurrent._notificationcheck.getObject(), 0, 0,
                Common.PerXToCurrent(80.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(10.0F, mostCurrent.activityBA));
        mostCurrent._settingspanel.AddView(mostCurrent._gpucheck.getObject(), 0,
                Common.PerYToCurrent(10.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(80.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(10.0F, mostCurrent.activityBA));
        mostCurrent._settingspanel.AddView(mostCurrent._clearbutton.getObject(),
                Common.PerXToCurrent(10.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(20.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(60.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(10.0F, mostCurrent.activityBA));
        // The panel is detached and placed in the settings dialog at 80% of width and 30% of
        // height.
        mostCurrent._settingspanel.RemoveView();
        mostCurrent._settingsdialog.AddView(mostCurrent._settingspanel.getObject(),
                Common.PerXToCurrent(80.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(30.0F, mostCurrent.activityBA));
        return "";
    }

    public static String _loadinterstitial() throws Exception {
        AdViewWrapper.AdRequestBuilderWrapper _builder = new AdViewWrapper.AdRequestBuilderWrapper();
        _builder.Initialize();
        ConsentManager _consent = starter._consent;
        // Users in the EEA or at an unknown location get non-personalized ads if they chose that.
        // With unknown consent no request is made, and ResumableSub_ConsentStateAvailable loads
        // the ad after the form. Elsewhere the default request is used.
        if (_consent.getIsRequestLocationInEeaOrUnknown()) {
            if (_consent.getConsentState().equals(_consent.STATE_NON_PERSONALIZED)) {
                _builder.NonPersonalizedAds();
            } else if (_consent.getConsentState().equals(_consent.STATE_UNKNOWN)) {
                return "";
            }
        }
        mostCurrent._interstitialad.LoadAdWithBuilder(mostCurrent.activityBA, _builder.getObject());
        return "";
    }

    public static CanvasWrapper.BitmapWrapper _loadandcropbitmap(String _dir, String _filename, boolean _rotate)
            throws Exception {
        // Loads the photo, turns it upright from its EXIF orientation when _rotate is set, crops
        // the centred square and resizes it to the stylizer input size.
        CanvasWrapper.BitmapWrapper _bitmap = Common.LoadBitmap(_dir, _filename);
        Common.LogImpl("",
                "OrgSize:" + BA.NumberToString(_bitmap.getWidth()) + "" + BA.NumberToString(_bitmap.getHeight()), 0);
        if (_rotate) {
            ExifUtils _exifutils = new ExifUtils();
            try {
                _exifutils.Initialize(_dir, _filename);
                Common.LogImpl("", "transform:" + _exifutils.getAttribute(ExifInterface.TAG_ORIENTATION), 0);
                // Match indexes: 0 rotates 180°, 1 rotates 90°, 2 rotates 270°, 3 mirrors
                // horizontally with scale (-1, 1), 4 mirrors vertically with (1, -1). Any other or
                // missing tag leaves the bitmap as it is.
                switch (BA.switchObjectToInt(_exifutils.getAttribute(ExifInterface.TAG_ORIENTATION),
                        BA.NumberToString(ExifInterface.ORIENTATION_ROTATE_180),
                        BA.NumberToString(ExifInterface.ORIENTATION_ROTATE_90),
                        BA.NumberToString(ExifInterface.ORIENTATION_ROTATE_270),
                        BA.NumberToString(ExifInterface.ORIENTATION_FLIP_HORIZONTAL),
                        BA.NumberToString(ExifInterface.ORIENTATION_FLIP_VERTICAL))) {
                    case 0:
                        _bitmap = AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                                _nativehelper.RunMethod("rotateBitmap", new Object[]{_bitmap.getObject(), 180.0F}));
                        break;
                    case 1:
                        _bitmap = AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                                _nativehelper.RunMethod("rotateBitmap", new Object[]{_bitmap.getObject(), 90.0F}));
                        break;
                    case 2:
                        _bitmap = AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                                _nativehelper.RunMethod("rotateBitmap", new Object[]{_bitmap.getObject(), 270.0F}));
                        break;
                    case 3:
                        _bitmap = AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                                _nativehelper.RunMethod("scaleBitmap", new Object[]{_bitmap.getObject(), -1.0F, 1.0F}));
                        break;
                    case 4:
                        _bitmap = AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(),
                                _nativehelper.RunMethod("scaleBitmap", new Object[]{_bitmap.getObject(), 1.0F, -1.0F}));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                processBA.setLastException(e);
                Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
            }
        }
        Common.LogImpl("",
                "Screen:" + BA.NumberToString(Common.PerXToCurrent(100.0F, mostCurrent.activityBA)) + ""
                + BA.NumberToString(Common.PerYToCurrent(100.0F, mostCurrent.activityBA)), 0);
        Common.LogImpl("",
                "Size:" + BA.NumberToString(_bitmap.getWidth()) + "" + BA.NumberToString(_bitmap.getHeight()), 0);
        // crop the centre square
        CanvasWrapper.BitmapWrapper _cropped;
        // Landscape example: 4000×3000 gives a difference of 1000, so the crop starts at x = 500
        // and is 3000×3000. Portrait 3000×4000 starts at y = 500. A square image goes through the
        // else branch with an offset of 0.
        if (_bitmap.getWidth() > _bitmap.getHeight()) {
            int height = _bitmap.getHeight();
            double _wd = _bitmap.getWidth() - height;
            _cropped = _bitmap.Crop((int) (_wd / 2.0), 0, height, _bitmap.getHeight());
        } else {
            int width = _bitmap.getWidth();
            double _hd = _bitmap.getHeight() - width;
            _cropped = _bitmap.Crop(0, (int) (_hd / 2.0), _bitmap.getWidth(), width);
        }
        Common.LogImpl("",
                "Cropsize:" + BA.NumberToString(_cropped.getWidth()) + "" + BA.NumberToString(_cropped.getHeight()), 0);
        // The square is scaled with filtering to the stylizer's content size on both sides.
        CanvasWrapper.BitmapWrapper _resized = _cropped.Resize(_stylizer._content_image_size, _stylizer._content_image_size,
                true);
        Common.LogImpl("",
                "Pansize:" + BA.NumberToString(_resized.getWidth()) + "" + BA.NumberToString(_resized.getHeight()), 0);
        return _resized;
    }

    public static String _mnu_click() throws Exception {
        // The settings dialog shows the checkboxes and the clear button; the checkbox state is
        // read after Show returns.
        mostCurrent._settingsdialog.Show(starter._localizer._translate("Setting"), starter._localizer._translate(""),
                "", "", mostCurrent.activityBA, (Bitmap) Common.Null);
        // Only a change in the GPU choice reloads the models; the progress dialog stays up until
        // _post_init hides it.
        if (_usegpu != mostCurrent._gpucheck.getChecked()) {
            _usegpu = mostCurrent._gpucheck.getChecked();
            Common.ProgressDialogShow(mostCurrent.activityBA, BA.ObjectToCharSequence("Initialize.."));
            synchronized (main.class) {
                _pendingtask = "init";
            }
        }
        return "";
    }

    // Worker thread loop: runs the pending task and posts the result back to the UI thread.
    public static String _p_thread() throws Exception {
        while (_workerrunning) {
            String _task;
            // takes the task and clears it at once, so a task set while this one runs is kept for the next turn
            synchronized (main.class) {
                _task = _pendingtask;
                _pendingtask = "";
            }
            // Initializes the stylizer and loads its models with the current GPU choice, then
            // posts post_Init to the GUI thread.
            if (_task.equals("init")) {
                Common.LogImpl("", "init", 0);
                _stylizer._initialize(processBA);
                _stylizer._loadmodels(_getcontextobject(), _usegpu);
                _worker.RunOnGuiThread("post_Init", (Object[]) Common.Null);
            } else if (_task.equals("process")) {
                Common.LogImpl("", "process", 0);
                // Runs the stylizer on the content and style bitmaps, logs the elapsed
                // milliseconds, and posts post_Process to show the output.
                _processstarttime = DateTime.getNow();
                _processedbitmap = _stylizer._stylizeimage(_inputbitmap, _originalbitmap, _getcontextobject());
                Common.LogImpl("", "Process time:" + BA.NumberToString(DateTime.getNow() - _processstarttime), 0);
                _worker.RunOnGuiThread("post_Process", (Object[]) Common.Null);
            } else if (_task.equals("close")) {
                Common.LogImpl("", "close", 0);
                // Closes the model interpreters and ends the loop; _activity_create starts a new
                // loop later.
                _stylizer._closeinterpreters();
                _workerrunning = false;
            }
            // The 10 ms sleep keeps an empty mailbox from spinning the CPU; a new task waits at
            // most one sleep.
            _worker.Sleep(10);
        }
        return "";
    }

    public static String _post_init() throws Exception {
        // Runs on the GUI thread after model loading and closes the dialog shown by _mnu_click.
        Common.ProgressDialogHide();
        Common.LogImpl("", "postInit", 0);
        return "";
    }

    public static String _post_process() throws Exception {
        // Runs on the GUI thread after processing: it hides the dialog from Button6, shows the
        // output on the third tab and switches to it.
        Common.ProgressDialogHide();
        _setimagewithscale(mostCurrent._imageview2, _processedbitmap, "");
        mostCurrent._imageview2.setColor(0xFF0065CB);
        mostCurrent._imageview2.setVisible(true);
        mostCurrent._tabstrip1.ScrollTo(2, true);
        return "";
    }

    public static void initializeProcessGlobals() {
        // Runs each module's process globals once, this class first; a checked exception is
        // rethrown unchecked.
        if (!processGlobalsRun) {
            processGlobalsRun = true;
            try {
                _process_globals();
                detecter._process_globals();
                firebasemessaging._process_globals();
                starter._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Decodes the bytes in place by XOR-ing them with the package name, version name,
    // version code and a value derived from the key.
    public static String _decryptstring(byte[] data, int key) throws Exception {
        // The work happens in the anonymous Runnable's instance initializer, so it runs when the
        // object is built; run() is empty and never called.
        new Runnable() {
            {
                int derived = key / 6 + 779670;
                // The package name, version name and version code bytes are read once per process
                // and then reused.
                if (main.keyParts == null) {
                    main.keyParts = new byte[4][];
                    main.keyParts[0] = BA.packageName.getBytes("UTF8");
                    main.keyParts[1] = BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionName
                            .getBytes("UTF8");
                    if (main.keyParts[1].length == 0) {
                        main.keyParts[1] = "".getBytes("UTF8");
                    }
                    main.keyParts[2] = new byte[]{(byte) BA.applicationContext.getPackageManager()
                            .getPackageInfo(BA.packageName, 0).versionCode};
                }
                // The fourth part is the derived int in big-endian byte order, recomputed from
                // each call's key.
                main.keyParts[3] = new byte[]{(byte) (derived >>> 24), (byte) (derived >>> 16), (byte) (derived >>> 8),
                        (byte) derived};
                // Each part is XORed over the whole array in turn, repeating the part cyclically;
                // data is changed in place and then read as UTF-8.
                for (int part = 0; part < 4; part++) {
                    int index = 0;
                    try {
                        for (; index < data.length; index++) {
                            data[index] ^= main.keyParts[part][index % main.keyParts[part].length];
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void run() {}
        };
        return new String(data, "UTF8");
    }

    public static String _process_globals() throws Exception {
        _analytics = new JavaObject();
        _nativehelper = new JavaObject();
        // True at start, so the first resume of the process shows no interstitial.
        _startedcamera = true;
        _exitafterad = false;
        _reopengalleryafterresume = false;
        _lastintent = new IntentWrapper();
        _permissions = new RuntimePermissions();
        _activityresultlistener = new Object();
        _camerafilename = _decryptstring(new byte[]{}, 307957);
        _sharefilename = _decryptstring(new byte[]{}, 623522);
        _workfolder = "";
        _imagechooser = new Phone.ContentChooser();
        _stylizer = new tfclass();
        _usegpu = true;
        _inputbitmap = new CanvasWrapper.BitmapWrapper();
        _originalbitmap = new CanvasWrapper.BitmapWrapper();
        _processedbitmap = new CanvasWrapper.BitmapWrapper();
        _processstarttime = 0L;
        _worker = new Threading();
        _pendingtask = "";
        // The worker may run as soon as _activity_create starts it.
        _workerrunning = true;
        _savedfilename = "";
        _effectnames = new List();
        _effectindex = 0;
        _notification = new NotificationWrapper();
        return "";
    }

    // Opens the link carried in the "body" extra of a new starting intent.
    public static String _handlestartintent() throws Exception {
        IntentWrapper _i = mostCurrent._activity.GetStartingIntent();
        Common.LogImpl("", _i.ExtrasToString(), 0);
        // An intent already handled is skipped, so returning to the activity does not reopen a
        // link. Otherwise it is remembered as the last one.
        if (!_lastintent.equals(_i)) {
            _lastintent = _i;
            if (_i.HasExtra("body")) {
                String _s = BA.ObjectToString(_i.GetExtra("body"));
                if (_s.contains("https://")) {
                    String _url = _s.substring(_s.indexOf("https://"));
                    Common.StartActivity(processBA, Phone.PhoneIntents.OpenBrowser(_url));
                } else if (_s.contains("http://")) {
                    String _url = _s.substring(_s.indexOf("http://"));
                    Common.StartActivity(processBA, Phone.PhoneIntents.OpenBrowser(_url));
                }
            }
        }
        return "";
    }

    public static String _setimagewithscale(ImageViewWrapper _iv, CanvasWrapper.BitmapWrapper _b, String _scaletype)
            throws Exception {
        JavaObject _jo = AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _iv.getObject());
        _jo.RunMethod("setImageBitmap", new Object[]{_b.getObject()});
        // Every call in this class passes an empty scale type, so they all get FIT_CENTER.
        // "cover", "contain" and "fill" map to CENTER_CROP, CENTER_INSIDE and FIT_XY.
        switch (BA.switchObjectToInt(_scaletype, "cover", "contain", "fill", "")) {
            case 0:
                _jo.RunMethod("setScaleType", new Object[]{"CENTER_CROP"});
                break;
            case 1:
                _jo.RunMethod("setScaleType", new Object[]{"CENTER_INSIDE"});
                break;
            case 2:
                _jo.RunMethod("setScaleType", new Object[]{"FILL_XY"});
                break;
            case 3:
                _jo.RunMethod("setScaleType", new Object[]{"FIT_CENTER"});
                break;
            default:
                break;
        }
        return "";
    }

    // Installs a launcher shortcut once, remembering it in the preferences.
    public static String _createshortcut() throws Exception {
        preferenceactivity.PreferenceManager _manager = new preferenceactivity.PreferenceManager();
        // The stored preference flag makes this run only until one shortcut broadcast has been
        // sent.
        if (_manager.GetBoolean("acsettingshortcutinstalled")) {
            return "";
        }
        Common.LogImpl("", "", 0);
        IntentWrapper _shortcutintent = new IntentWrapper();
        _shortcutintent.Initialize("", "");
        // The shortcut starts the main activity of this package.
        _shortcutintent.SetComponent("com.obtafen.sketch.avatar.creator/.main");
        IntentWrapper _in = new IntentWrapper();
        _in.Initialize("", "");
        _in.PutExtra("android.intent.extra.shortcut.INTENT", _shortcutintent.getObject());
        _in.PutExtra("android.intent.extra.shortcut.NAME", " Sketch Avatar Creator");
        Object[] args = new Object[]{Common.LoadBitmap(File.getDirAssets(), "icons.png").getObject()};
        // The icon asset is resized to 48 dp by shortcutIcon before it is sent to the launcher.
        _in.PutExtra("android.intent.extra.shortcut.ICON", _nativehelper.RunMethod("shortcutIcon", args));
        _in.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        Phone.SendBroadcastIntent(_in.getObject());
        // The flag is set only after the broadcast, so an exception before it makes the next
        // create try again.
        _manager.SetBoolean("acsettingshortcutinstalled", true);
        return "";
    }

    public static String _show_notification() throws Exception {
        nb6 _notificationbuilder = new nb6();
        // The notification uses the app label as title, a 24 dp icon as its large icon, and opens
        // this activity when tapped.
        _notificationbuilder._initialize(processBA, "default", B4AApplication.getLabelName(), "")._setlargeicon(
                Common.LoadBitmapResize(File.getDirAssets(), "icons.png", Common.DipToCurrent(24), Common.DipToCurrent(24),
                        false));
        _notification = _notificationbuilder._buildnotification(B4AApplication.getLabelName(),
                starter._localizer._translate("Tap here to set"), "tag1", getObject());
        // Id 4 lets _hide_notification cancel the same notification.
        _notification.Notify(4);
        return "";
    }

    public static void _showexit() throws Exception {
        new ResumableSub_showExit(null).resume(processBA, null);
    }

    public static String _startactivitywithresult(IntentWrapper _i) throws Exception {
        JavaObject _jo = _getprocessbaobject();
        // The proxy raises "ion" events, so the result comes back to _ion_event. The listener is
        // kept in a static field until the result arrives.
        _activityresultlistener = _jo.CreateEvent(processBA, "anywheresoftware.b4a.IOnActivityResult", "ion", Common.Null);
        _jo.RunMethod("startActivityForResult", new Object[]{_activityresultlistener, _i.getObject()});
        return "";
    }

    public static String _tabstrip1_pageselected(int _position) throws Exception {
        // Keeps the page indicator in step with the tab the user swiped to.
        mostCurrent._b4xpageindicator1._setpage(_position);
        return "";
    }

    public Bitmap shortcutIcon(Bitmap _i) {
        // Target is 48 dp in pixels: density 3.0 gives 144 px. A bitmap already 144×144 is
        // returned unchanged.
        int _size = (int) (getResources().getDisplayMetrics().density * 48.0F);
        return _i.getWidth() != _size || _i.getHeight() != _size ? Bitmap.createScaledBitmap(_i, _size, _size, true)
                : _i;
    }

    public Bitmap rotateBitmap(Bitmap _i, float deg) {
        Matrix matrix = new Matrix();
        matrix.postRotate(deg);
        // Returns a new filtered bitmap; for 90° and 270° its width and height are swapped.
        return Bitmap.createBitmap(_i, 0, 0, _i.getWidth(), _i.getHeight(), matrix, true);
    }

    public Bitmap scaleBitmap(Bitmap _i, float sx, float sy) {
        Matrix matrix = new Matrix();
        // A negative factor mirrors along that axis; with ±1 the size stays the same.
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(_i, 0, 0, _i.getWidth(), _i.getHeight(), matrix, true);
    }

    /**
     * Empty bodies; their names match the events that the resumable subs wait for with WaitFor.
     */
    public static void _ccr_result(boolean _success, String _dir, String _filename) throws Exception {}

    public static void _consent_formresult(boolean _success, boolean _userprefersadfreeoption) throws Exception {}

    public static void _dialog_result(int _result) throws Exception {}

    public static void _mobileads_ready() throws Exception {}

    public static void _msgbox_result(int _result) throws Exception {}

    /**
     * Exit dialog as a resumable state machine: state 0 opens it and returns; the msgbox_result
     * callback resumes in state 7 with the button, and state 1 acts on it.
     */
    public static class ResumableSub_showExit extends BA.ResumableSub {
        int _result = 0;
        String _moreurl = "";
        main parent;

        public ResumableSub_showExit(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        _result = 0;
                        Common.Msgbox2Async(
                                BA.ObjectToCharSequence(starter._localizer._translate("Exit the Sketch Avatar Creator App?")),
                                BA.ObjectToCharSequence(starter._localizer._translate("Exit")),
                                starter._localizer._translate(""),
                                starter._localizer._translate("Cancel"),
                                starter._localizer._translate("Rate me!"),
                                AbsObjectWrapper.ConvertToWrapper(new CanvasWrapper.BitmapWrapper(), Common.Null),
                                main.processBA, false);
                        Common.WaitFor("msgbox_result", main.processBA, this, null);
                        state = 7;
                        return;
                    case 1:
                        state = 6;
                        // BUTTON_POSITIVE finishes the activity; BUTTON_NEGATIVE opens this
                        // package's store page. Any other result, such as Cancel, just ends the
                        // sub.
                        if (_result == DialogInterface.BUTTON_POSITIVE) {
                            state = 3;
                        } else if (_result == DialogInterface.BUTTON_NEGATIVE) {
                            state = 5;
                        }
                        continue;
                    case 3:
                        state = 6;
                        main.mostCurrent._activity.Finish();
                        continue;
                    case 5:
                        state = 6;
                        _moreurl = "https://play.google.com/store/apps/details?id=" + B4AApplication.getPackageName();
                        Common.StartActivity(main.processBA, Phone.PhoneIntents.OpenBrowser(_moreurl));
                        continue;
                    case 6:
                        state = -1;
                        continue;
                    case 7:
                        state = 1;
                        // result[0] is the dialog button code delivered by msgbox_result.
                        _result = (Integer) result[0];
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Waits for the mobile ads library to report ready, then sets up the interstitial with the
     * "iad" event prefix and requests the first ad.
     */
    public static class ResumableSub_InitAD extends BA.ResumableSub {
        AdViewWrapper.MobileAdsWrapper _m = null;
        main parent;

        public ResumableSub_InitAD(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = -1;
                        Common.LogImpl("", "InitAD", 0);
                        _m = new AdViewWrapper.MobileAdsWrapper();
                        Common.WaitFor("mobileads_ready", main.processBA, this, _m.Initialize(main.processBA));
                        state = 1;
                        return;
                    case 1:
                        state = -1;
                        main.mostCurrent._interstitialad.Initialize(main.mostCurrent.activityBA, "iad", "");
                        main._loadinterstitial();
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Runs when consent state becomes known. Unknown consent in the EEA or at an unknown location
     * shows the consent form and waits for it.
     */
    public static class ResumableSub_ConsentStateAvailable extends BA.ResumableSub {
        ConsentManager _consent = null;
        boolean _success = false;
        boolean _userprefersadfreeoption = false;
        main parent;

        public ResumableSub_ConsentStateAvailable(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;
                    case 0:
                        state = 1;
                        _consent = starter._consent;
                        Common.LogImpl("", "ConsentStateAvailable:" + _consent.getConsentState(), 0);
                        continue;
                    case 1:
                        state = 10;
                        if (_consent.getConsentState().equals(_consent.STATE_UNKNOWN)
                                && _consent.getIsRequestLocationInEeaOrUnknown()) {
                            state = 3;
                        }
                        continue;
                    case 3:
                        state = 4;
                        _consent.ShowConsentForm(main.processBA, "https://app-privacy.example/#privacy", true, true,
                                false);
                        Common.WaitFor("consent_formresult", main.processBA, this, null);
                        state = 14;
                        return;
                    case 4:
                        state = 9;
                        // The form result only gets logged: on success the state and ad-free
                        // choice, on failure the last exception.
                        if (_success) {
                            state = 6;
                            continue;
                        }
                        state = 8;
                        continue;
                    case 6:
                        state = 9;
                        Common.LogImpl("",
                                "Consent form result: " + Common.SmartStringFormatter("", _consent.getConsentState())
                                + ", AdFree: " + Common.SmartStringFormatter("", _userprefersadfreeoption), 0);
                        continue;
                    case 8:
                        state = 9;
                        Common.LogImpl("",
                                "Error: " + Common.SmartStringFormatter("",
                                        Common.LastException(main.mostCurrent.activityBA).getObject()), 0);
                        continue;
                    case 9:
                        state = 10;
                        continue;
                    case 10:
                        state = 13;
                        // For the EEA or an unknown location an ad is requested now, since
                        // _loadinterstitial skipped it while consent was unknown.
                        if (_consent.getIsRequestLocationInEeaOrUnknown()) {
                            state = 12;
                        }
                        continue;
                    case 12:
                        state = 13;
                        main._loadinterstitial();
                        continue;
                    case 13:
                        state = -1;
                        continue;
                    case 14:
                        state = 4;
                        // result[0] reports whether the form succeeded; result[1] is the ad-free
                        // preference.
                        _success = (Boolean) result[0];
                        _userprefersadfreeoption = (Boolean) result[1];
                        continue;
                    default:
                        continue;
                }
            }
        }
    }

    /**
     * Gallery flow: logs analytics, checks storage read permission, shows the file dialog on the
     * gallery folder, and acts on the chosen button.
     */
    public static class ResumableSub_Button3_Click extends BA.ResumableSub {
        Object _dialogtask = null;
        int _result = 0;
        IntentWrapper _intent = null;
        main parent;

        public ResumableSub_Button3_Click(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                state = 1;
                                Common.LogImpl("", "Button3_Click", 0);
                                continue;
                            case 1:
                                state = 6;
                                // catchState tells the outer catch which state runs after an
                                // exception; 5 logs an analytics failure and the flow goes on.
                                catchState = 5;
                                state = 3;
                                continue;
                            case 3:
                                state = 6;
                                catchState = 5;
                                main._analytics.RunMethod("onEvent",
                                        new Object[]{main._getcontextobject().getObject(), "Button3_Click"});
                                continue;
                            case 5:
                                state = 6;
                                catchState = 0;
                                Common.LogImpl("",
                                        Common.LastException(main.mostCurrent.activityBA).getMessage(), 0);
                                continue;
                            case 6:
                                state = 27;
                                catchState = 0;
                                // Without permission, state 26 requests it and the sub ends; the
                                // user must tap again once it is granted.
                                if (main._permissions.Check("android.permission.READ_EXTERNAL_STORAGE")) {
                                    state = 8;
                                    continue;
                                }
                                state = 26;
                                continue;
                            case 8:
                                state = 9;
                                continue;
                            case 9:
                                state = 24;
                                catchState = 23;
                                state = 11;
                                continue;
                            case 11:
                                state = 12;
                                catchState = 23;
                                // Opens the dialog asynchronously; the dialog_result callback
                                // resumes in state 28 with the button code.
                                _dialogtask = main.mostCurrent._filedialog.ShowAsync(BA.ObjectToCharSequence("Choose a photo file"),
                                        "View", "Cancel", "Share", main.mostCurrent.activityBA, (Bitmap) Common.Null,
                                        false);
                                Common.WaitFor("dialog_result", main.processBA, this, _dialogtask);
                                state = 28;
                                return;
                            case 12:
                                state = 15;
                                // POSITIVE: view
                                if (_result == DialogInterface.BUTTON_POSITIVE) {
                                    state = 14;
                                }
                                continue;
                            case 14:
                                state = 15;
                                // The chosen file is copied into the file provider folder under
                                // the share name, so the viewer gets a provider URI.
                                File.Copy(main.mostCurrent._filedialog.getFilePath(),
                                        main.mostCurrent._filedialog.getChosenName(),
                                        starter._fileprovider._folderpath, main._sharefilename);
                                _intent = new IntentWrapper();
                                _intent.Initialize("android.intent.action.VIEW", "");
                                starter._fileprovider._attachfileuri(_intent, main._sharefilename);
                                _intent.SetType("image/*");
                                // Set so the gallery dialog opens again after the viewer returns.
                                main._reopengalleryafterresume = true;
                                Common.StartActivity(main.processBA, _intent.getObject());
                                continue;
                            case 15:
                                state = 18;
                                // NEGATIVE: share
                                if (_result == DialogInterface.BUTTON_NEGATIVE) {
                                    state = 17;
                                }
                                continue;
                            case 17:
                                state = 18;
                                File.Copy(main.mostCurrent._filedialog.getFilePath(),
                                        main.mostCurrent._filedialog.getChosenName(),
                                        starter._fileprovider._folderpath, main._sharefilename);
                                _intent = new IntentWrapper();
                                _intent.Initialize("android.intent.action.SEND", "");
                                _intent.SetType("image/*");
                                _intent.PutExtra("android.intent.extra.STREAM",
                                        starter._fileprovider._getfileuri(main._sharefilename));
                                _intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                main._reopengalleryafterresume = true;
                                Common.StartActivity(main.processBA, _intent.getObject());
                                continue;
                            case 18:
                                state = 21;
                                // CANCEL
                                if (_result == DialogInterface.BUTTON_NEUTRAL) {
                                    state = 20;
                                }
                                continue;
                            case 20:
                                state = 21;
                                // The dialog may have been navigated away from the gallery, so its
                                // path is reset for the next opening.
                                main.mostCurrent._filedialog.setFilePath(main._workfolder);
                                continue;
                            case 21:
                                state = 24;
                                continue;
                            case 23:
                                state = 24;
                                catchState = 0;
                                // Any failure between opening the dialog and acting on the result
                                // lands here and is only logged.
                                Common.LogImpl("",
                                        "Load file:" + Common.LastException(main.mostCurrent.activityBA).getMessage(),
                                        0);
                                continue;
                            case 24:
                                state = 27;
                                catchState = 0;
                                continue;
                            case 26:
                                state = 27;
                                // Set so the resume after the permission prompt shows no ad.
                                main._startedcamera = true;
                                main._permissions.CheckAndRequest(main.processBA, "android.permission.READ_EXTERNAL_STORAGE");
                                continue;
                            case 27:
                                state = -1;
                                continue;
                            case 28:
                                state = 12;
                                _result = (Integer) result[0];
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    // With catchState 0 the exception leaves the sub; otherwise it is recorded and
                    // the loop goes on at the chosen state.
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    main.processBA.setLastException(e);
                }
            }
        }
    }

    /**
     * Image chooser flow: logs analytics, shows the content chooser and waits for ccr_result with
     * success, folder and file name.
     */
    public static class ResumableSub_Button2_Click extends BA.ResumableSub {
        boolean _success = false;
        String _dir = "";
        String _filename = "";
        main parent;

        public ResumableSub_Button2_Click(main parent) {
            this.parent = parent;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                state = 1;
                                Common.LogImpl("", "Button2_Click", 0);
                                continue;
                            case 1:
                                state = 6;
                                catchState = 5;
                                state = 3;
                                continue;
                            case 3:
                                state = 6;
                                catchState = 5;
                                main._analytics.RunMethod("onEvent",
                                        new Object[]{main._getcontextobject().getObject(), "Button2_Click"});
                                continue;
                            case 5:
                                state = 6;
                                catchState = 0;
                                Common.LogImpl("",
                                        Common.LastException(main.mostCurrent.activityBA).getMessage(), 0);
                                continue;
                            case 6:
                                state = 7;
                                catchState = 0;
                                // The chooser counts as external like the camera, so the following
                                // resume skips the ad. catchState 0 lets errors from here on leave
                                // the sub.
                                main._startedcamera = true;
                                main._imagechooser.Initialize("ccr");
                                main._imagechooser.Show(main.processBA, "image/*", "Choose a photo file");
                                Common.WaitFor("ccr_result", main.processBA, this, null);
                                state = 11;
                                return;
                            case 7:
                                state = 10;
                                if (_success) {
                                    state = 9;
                                }
                                continue;
                            case 9:
                                state = 10;
                                Common.LogImpl("", _filename, 0);
                                // The chosen file is copied under the share name, then rotated,
                                // cropped and resized as the new input and shown on the second
                                // tab.
                                File.Copy(_dir, _filename, starter._fileprovider._folderpath, main._sharefilename);
                                main._inputbitmap = main._loadandcropbitmap(starter._fileprovider._folderpath,
                                        main._sharefilename, true);
                                main._setimagewithscale(main.mostCurrent._imageview1, main._inputbitmap, "");
                                main.mostCurrent._imageview1.setColor(0xFF0065CB);
                                main.mostCurrent._imageview1.setVisible(true);
                                main.mostCurrent._tabstrip1.ScrollTo(1, true);
                                continue;
                            case 10:
                                state = -1;
                                continue;
                            case 11:
                                state = 7;
                                // result carries ccr_result's arguments in order: success, folder,
                                // file name.
                                _success = (Boolean) result[0];
                                _dir = (String) result[1];
                                _filename = (String) result[2];
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    main.processBA.setLastException(e);
                }
            }
        }
    }

    /**
     * Pause work: analytics onPause (failures logged), then the notification is shown or removed
     * from the checkbox. On a user close the worker is told to close.
     */
    public static class ResumableSub_Activity_Pause extends BA.ResumableSub {
        main parent;
        boolean _userclosed;

        public ResumableSub_Activity_Pause(main parent, boolean _userclosed) {
            this.parent = parent;
            this._userclosed = _userclosed;
        }

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    while (true) {
                        switch (state) {
                            case -1:
                                return;
                            case 0:
                                state = 1;
                                continue;
                            case 1:
                                state = 6;
                                catchState = 5;
                                state = 3;
                                continue;
                            case 3:
                                state = 6;
                                catchState = 5;
                                main._analytics.RunMethod("onPause", new Object[]{main._getcontextobject().getObject()});
                                continue;
                            case 5:
                                state = 6;
                                catchState = 0;
                                Common.LogImpl("",
                                        Common.LastException(main.mostCurrent.activityBA).getMessage(), 0);
                                continue;
                            case 6:
                                state = 13;
                                catchState = 0;
                                if (main.mostCurrent._notificationcheck.getChecked()) {
                                    state = 8;
                                    continue;
                                }
                                state = 10;
                                continue;
                            case 8:
                                state = 13;
                                main._show_notification();
                                continue;
                            case 10:
                                state = 13;
                                main._hide_notification();
                                continue;
                            case 13:
                                state = 14;
                                continue;
                            case 14:
                                state = 17;
                                if (_userclosed) {
                                    state = 16;
                                }
                                continue;
                            case 16:
                                state = 17;
                                // Queues "close" under the same lock as other writers; the worker
                                // then closes the interpreters and ends its loop.
                                synchronized (main.class) {
                                    main._pendingtask = "close";
                                }
                                // The sub waits 10 ms before ending; state 18 resumes it and goes
                                // straight to the end.
                                Common.Sleep(main.mostCurrent.activityBA, this, 10);
                                state = 18;
                                return;
                            case 17:
                                state = -1;
                                continue;
                            case 18:
                                state = 17;
                                continue;
                            default:
                                continue;
                        }
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    main.processBA.setLastException(e);
                }
            }
        }
    }

    /**
     * Posted by onResume; the weak reference keeps a queued message from holding a finished
     * activity.
     */
    private static class ResumeMessage implements Runnable {
        private final WeakReference<Activity> activity;

        public ResumeMessage(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        @Override
        public void run() {
            main current = main.mostCurrent;
            // Acts only if the posting instance is still current when the message runs; the
            // activity is marked active before activity_resume is raised.
            if (current != null && current == activity.get()) {
                main.processBA.setActivityPaused(false);
                BA.LogInfo("** Activity (main) Resume **");
                if (current != main.mostCurrent)
                    return;
                main.processBA.raiseEvent(current._activity, "activity_resume", (Object[]) null);
            }
        }
    }

    private class HandleKeyDelayed implements Runnable {
        int kc;

        @Override
        public void run() {
            runDirectly(kc);
        }

        public boolean runDirectly(int keyCode) {
            // A handler result of false means not handled: Back then finishes the activity, and
            // other keys go back to the platform. null or true consumes the key.
            Boolean res = (Boolean) main.processBA.raiseEvent2(main.this._activity, false, "activity_keypress", false, keyCode);
            if (res != null && !res) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    main.this.finish();
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
        private final String eventName;

        public B4AMenuItemsClickListener(String eventName) {
            this.eventName = eventName;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Raises "<event>_click" with the item title as sender, and always reports the click
            // as handled.
            main.processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
            return true;
        }
    }

    static class WaitForLayout implements Runnable {
        @Override
        public void run() {
            // Stops when the layout was already handled or no instance is current.
            if (main.afterFirstLayout)
                return;
            if (main.mostCurrent == null)
                return;
            // A width of 0 means the layout is not measured yet; it checks again every 5 ms.
            if (main.mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5L);
                return;
            }
            // The measured size is fixed into the layout params before the activity context is
            // built and activity_create runs.
            main.mostCurrent.layout.getLayoutParams().height = main.mostCurrent.layout.getHeight();
            main.mostCurrent.layout.getLayoutParams().width = main.mostCurrent.layout.getWidth();
            main.afterFirstLayout = true;
            main.mostCurrent.afterFirstLayout();
        }
    }
}
