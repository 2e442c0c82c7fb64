/*
 * Drives main through the consent form and the interstitial ad that follows it, and checks the
 * analytics calls. Each test launches main through TestApp and answers the consent dialog with one
 * of its buttons. It then idles the looper so that the ad request made after the choice completes.
 * m._interstitialad then exposes the last request's extras and whether an ad is ready.
 */
package com.obtafen.sketch.avatar.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentAdsTest {
    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * No ad may have been requested while the form is open; the request only follows the click.
     */
    private static main consent(int which) throws Exception {
        main m = TestApp.launch().get();
        AlertDialog form = latest();
        assertTrue(form.isShowing());
        assertNull(m._interstitialad.lastRequest);
        form.getButton(which).performClick();
        TestApp.idle();
        return m;
    }

    private static void key(main m, int code) {
        // The key event goes straight to onKeyDown, then the looper idles so that any ad load or
        // dialog it started has finished.
        m.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        TestApp.idle();
    }

    private static String message(AlertDialog d) {
        return String.valueOf(((android.widget.TextView) d.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void consentFormChoiceLoadsANonPersonalisedAd() throws Exception {
        // Negative means non-personalised: the consent state is STATE_NON_PERSONALIZED and the
        // request carries npa "1".
        main m = consent(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(starter._consent.STATE_NON_PERSONALIZED, starter._consent.getConsentState());
        assertEquals("1", ((Bundle) m._interstitialad.lastRequest).getString("npa"));
        assertTrue(m._interstitialad.getReady());
    }

    @Test
    public void menuShowsALoadedAdOnceThenLoadsAnother() throws Exception {
        main m = consent(DialogInterface.BUTTON_POSITIVE);
        // Positive consent sends the request without the npa key.
        assertNull(((Bundle) m._interstitialad.lastRequest).getString("npa"));
        key(m, KeyEvent.KEYCODE_MENU);
        AlertDialog ad = latest();
        assertEquals("Ad", message(ad));
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertFalse(ad.isShowing());
        // Pressed again without idling, before the next ad has loaded: no new dialog appears and
        // no ad is ready.
        m.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertSame(ad, latest());
        assertFalse(m._interstitialad.getReady());
        // Idling completes the load begun when the first ad closed, so the third press shows a new
        // ad dialog.
        TestApp.idle();
        assertTrue(m._interstitialad.getReady());
        key(m, KeyEvent.KEYCODE_MENU);
        assertTrue(latest() != ad && latest().isShowing());
    }

    @Test
    public void backWithNoAdReadyLoadsOneAndAsksToExit() throws Exception {
        main m = consent(DialogInterface.BUTTON_NEGATIVE);
        key(m, KeyEvent.KEYCODE_MENU);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // The only ad has been used, so back starts a new load, which the idle inside key
        // completes. It also shows the exit question instead of an ad.
        key(m, KeyEvent.KEYCODE_BACK);
        assertTrue(m._interstitialad.getReady());
        AlertDialog exit = latest();
        assertEquals("Exit the Sketch Avatar Creator App?", message(exit));
        assertTrue(exit.isShowing());
    }

    @Test
    public void clicksResumeAndPauseReportToAnalytics() throws Exception {
        ActivityController<main> c = TestApp.launch();
        main m = c.get();
        // Launching resumes main, which reports onResume. Each of the nine buttons must then
        // report its own click event, and onPause must be the last call recorded.
        assertTrue(MobclickAgent.events.contains("onResume"));
        Object[] buttons = {m._button1, m._button2, m._button3, m._button4, m._button5, m._button6, m._button7,
                m._button8, m._button9};
        for (Object b : buttons)
            TestApp.click(b);
        c.pause();
        for (int i = 1; i <= 9; i++)
            assertTrue("Button" + i, MobclickAgent.events.contains("onEvent Button" + i + "_Click"));
        assertEquals("onPause", MobclickAgent.events.get(MobclickAgent.events.size() - 1));
    }
}
