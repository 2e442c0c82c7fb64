/*
 * Checks what main does with the options menu, the back key, the intent it starts with, the
 * shortcut and the notification, and how starter's receiver passes intents on. serviceStart is a
 * static sub that the last test puts into starter's subs table under service_start. The event
 * starter raises therefore lands here, and the intent is kept in started. Activities, broadcasts
 * and services the app starts are read back from Robolectric's records, not run.
 */
package com.obtafen.sketch.avatar.creator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import anywheresoftware.b4a.objects.IntentWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuAndIntentsTest {
    static IntentWrapper started;

    public static String serviceStart(IntentWrapper i) {
        started = i;
        return "";
    }

    /**
     * Opens the Setting item, then posts the checkbox change and the dismissal to the main looper.
     * They run only when idle is called, after the click has shown the settings dialog, so main
     * reacts to that dialog closing.
     */
    private static void closeSettings(main m, boolean toggleGpu) {
        RoboMenu menu = new RoboMenu(m);
        m.onCreateOptionsMenu(menu);
        menu.findMenuItem("Setting").click();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (toggleGpu)
                m._gpucheck.setChecked(!m._gpucheck.getChecked());
            ShadowDialog.getLatestDialog().dismiss();
        });
        TestApp.idle();
    }

    /**
     * Takes the next recorded activity start and requires it to be a VIEW intent, the form used to
     * open a link.
     */
    private static Intent nextBrowser(main m) {
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i;
    }

    @Test
    public void settingsReloadModelsOnlyWhenGpuCheckChanges() throws Exception {
        main m = TestApp.launch().get();
        // Waits until the model is loaded and no task is pending, so the reload checked below is
        // the only one.
        TestApp.waitUntil(() -> main._stylizer._styletransfer.IsInitialized() && main._pendingtask.isEmpty());
        boolean gpu = main._usegpu;
        closeSettings(m, false);
        // Closing without a change must not reload: no progress dialog appears and _usegpu is
        // unchanged.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(gpu, main._usegpu);
        Object model = main._stylizer._styletransfer;
        // Toggling the check flips _usegpu and reloads behind a progress dialog. Once that dialog
        // closes, a new initialised model object has replaced the old one.
        closeSettings(m, true);
        Dialog p = ShadowDialog.getLatestDialog();
        assertTrue(p instanceof ProgressDialog);
        assertEquals(!gpu, main._usegpu);
        TestApp.waitUntil(() -> !p.isShowing());
        assertNotSame(model, main._stylizer._styletransfer);
        assertTrue(main._stylizer._styletransfer.IsInitialized());
    }

    @Test
    public void backShowsExitDialogWhoseRateButtonOpensStorePage() throws Exception {
        main m = TestApp.launch().get();
        // Neutral runs first and is the rate button that opens the store page. Negative only
        // closes the dialog. The positive button is hidden both times.
        for (int which : new int[] {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
            m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
            TestApp.idle();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Exit the Sketch Avatar Creator App?", shadowOf(d).getMessage().toString());
            assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            d.getButton(which).performClick();
            TestApp.idle();
            assertFalse(d.isShowing());
        }
        assertEquals("https://play.google.com/store/apps/details?id=com.obtafen.sketch.avatar.creator",
                nextBrowser(m).getDataString());
        // Exactly one activity was started and main is not finishing, so neither button ends the
        // app.
        assertNull(shadowOf(m).getNextStartedActivity());
        assertFalse(m.isFinishing());
    }

    @Test
    public void moreAppsOpensDeveloperPage() throws Exception {
        main m = TestApp.launch().get();
        TestApp.click(m._button9);
        assertTrue(nextBrowser(m).getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void linkInStartingIntentOpensOnce() throws Exception {
        // Each url is embedded in the body extra after other text, for both https and http, and
        // must be opened at start.
        for (String url : new String[] {"https://a.example/x", "http://b.example/y"}) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), main.class).putExtra("body", "see " + url);
            ActivityController<main> c = TestApp.launch(start);
            main m = c.get();
            assertEquals(url, nextBrowser(m).getDataString());
            // A pause and resume must not open the link again.
            c.pause().resume();
            TestApp.idle();
            assertNull(shadowOf(m).getNextStartedActivity());
        }
    }

    @Test
    public void shortcutIsBroadcastOnFirstStartOnly() throws Exception {
        // Two launches give one shortcut broadcast: the install is sent only on the first start.
        TestApp.launch();
        TestApp.launch();
        Intent s = null;
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                s = i;
                n++;
            }
        assertEquals(1, n);
        assertEquals(" Sketch Avatar Creator", s.getStringExtra("android.intent.extra.shortcut.NAME"));
        Intent target = s.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        assertEquals(main.class.getName(), target.getComponent().getClassName());
        // The icon is 48 dp wide in pixels: 48 at density 1, 96 at density 2.
        int size = (int) (RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density * 48);
        assertEquals(size, ((Bitmap) s.getParcelableExtra("android.intent.extra.shortcut.ICON")).getWidth());
    }

    @Test
    public void notificationFollowsCheckOnPause() throws Exception {
        ActivityController<main> c = TestApp.launch();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With the check off, pausing leaves no notification with id 4; with it on, one is posted.
        // Resume brings main back to the foreground before the next round.
        for (boolean checked : new boolean[] {false, true}) {
            c.get()._notificationcheck.setChecked(checked);
            c.pause();
            TestApp.idle();
            assertEquals(checked, shadowOf(nm).getNotification(4) != null);
            c.resume();
        }
        // The notification's tap intent opens main.
        Intent tap = shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent();
        assertEquals(main.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void receiverStartsStarterWhichRaisesServiceStartWithTheIntent() throws Exception {
        TestApp.launch();
        // Registers serviceStart under starter's service_start sub so the raised event is
        // captured.
        starter.processBA.htSubs.put("service_start", getClass().getMethod("serviceStart", IntentWrapper.class));
        Intent sent = new Intent("some.ACTION");
        // The receiver only asks for starter to start. The recorded service intent is then built
        // and started by hand, and idle lets starter raise service_start with the intent it was
        // given.
        new starter.starter_BR().onReceive(RuntimeEnvironment.getApplication(), sent);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(starter.class.getName(), service.getComponent().getClassName());
        org.robolectric.Robolectric.buildService(starter.class, service).create().startCommand(0, 2);
        TestApp.idle();
        assertEquals("some.ACTION", started.getObject().getAction());
    }
}
