/*
 * Robolectric tests of launching the app. Each test starts a fresh process through TestApp.launch
 * and then checks the first screen and that the style model finishes loading. They also check that
 * the background worker survives a pause and an activity recreation, and stops once the activity
 * is finishing.
 */
package com.obtafen.sketch.avatar.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheMainScreenAfterStarterAndLoadsTheModels() throws Exception {
        ActivityController<main> c = TestApp.launch();
        main m = c.get();
        assertFalse(m.isFinishing());
        assertEquals("Customize your character", m.getTitle().toString());
        assertEquals(3, main._gettablabels(m._tabstrip1).getSize());
        assertTrue(m._button1.getObject().getText().toString().contains("camera"));
        assertEquals("Dark black pencil", m._label2.getObject().getText().toString());
        // Loading has not finished when launch returns, so this polls with the main looper running
        // until the model reports initialized.
        TestApp.waitUntil(() -> main._stylizer._styletransfer.IsInitialized());
    }

    @Test
    public void onlyTheUserClosingMainEndsTheWorker() throws Exception {
        ActivityController<main> c = TestApp.launch();
        TestApp.waitUntil(() -> main._stylizer._styletransfer.IsInitialized() && main._pendingtask.equals(""));
        // A pause while the activity is not finishing must leave the worker running.
        c.pause();
        TestApp.waitUntil(() -> main._pendingtask.equals(""));
        assertTrue(main._workerrunning);
        c.resume();
        // Finishing before the second pause makes that pause one of a closing activity, which is
        // the case that must stop the worker.
        c.get().finish();
        c.pause();
        TestApp.waitUntil(() -> !main._workerrunning);
    }

    @Test
    public void recreatingMainKeepsOneWorker() throws Exception {
        ActivityController<main> c = TestApp.launch();
        TestApp.waitUntil(() -> main._stylizer._styletransfer.IsInitialized() && main._pendingtask.equals(""));
        c.recreate();
        TestApp.waitUntil(() -> main._pendingtask.equals(""));
        // Only live threads are counted, so a second worker started by the recreated activity
        // would make this 2.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("p_thread")).count());
    }
}
