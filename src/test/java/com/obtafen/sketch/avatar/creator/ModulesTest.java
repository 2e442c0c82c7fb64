/*
 * Checks the helper modules as main and starter use them after a launch: translations picked by
 * the configured locale, the notification built at start, the page indicator, the file provider
 * and the messaging subscription. The locale comes from the Config qualifiers, so
 * starter._localizer reads that language's rows from its database.
 */
package com.obtafen.sketch.avatar.creator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private static NotificationManager manager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    @Test
    @Config(qualifiers = "de")
    public void captionsComeTranslatedInTheDatabasesLanguage() throws Exception {
        main m = TestApp.launch().get();
        // With the de qualifier the localizer picks rows with lang de, and the title, buttons,
        // label and notification text all come from them.
        assertEquals("de", starter._localizer._getcurrentlanguage());
        assertEquals("Gestalte deinen Charakter", m.getTitle().toString());
        assertEquals("Foto mit der Kamera aufnehmen", m._button1.getObject().getText().toString());
        assertEquals("< Effekt", m._button4.getObject().getText().toString());
        assertEquals("Dunkler Schwarzstift", m._label2.getObject().getText().toString());
        assertEquals("Zum Einstellen hier tippen",
                notifications().getNotification(4).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A key with no row is returned unchanged.
        assertEquals("no such key", starter._localizer._translate("no such key"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void captionsStayKeysInAnotherLanguage() throws Exception {
        main m = TestApp.launch().get();
        assertEquals("Customize your character", m.getTitle().toString());
        assertEquals("Take a photo from camera", m._button1.getObject().getText().toString());
        assertEquals("Dark black pencil", m._label2.getObject().getText().toString());
    }

    @Test
    public void notificationIsPostedAtStartAndCancelledOnPauseWhenTheCheckIsOff() throws Exception {
        ActivityController<main> c = TestApp.launch();
        Notification n = notifications().getNotification(4);
        assertNotNull(n);
        assertEquals("Sketch Avatar Creator", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The channel named in the notification must exist, as nb6 registers one on API 26 and
        // above.
        assertNotNull(manager().getNotificationChannel(n.getChannelId()));
        assertEquals(main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        c.pause();
        TestApp.idle();
        // With the check on, a pause keeps notification 4. After one click turns the check off,
        // the next pause cancels it.
        assertNotNull(notifications().getNotification(4));
        c.resume();
        TestApp.idle();
        CheckBox check = c.get()._notificationcheck.getObject();
        check.performClick();
        assertFalse(check.isChecked());
        c.pause();
        TestApp.idle();
        assertNull(notifications().getNotification(4));
    }

    @Test
    public void pageIndicatorMarksThePageShown() throws Exception {
        main m = TestApp.launch().get();
        // Scrolls to page 2, then back to 1, without animation. After idle, only the dot at the
        // page's index carries the selected colour and the other two carry the plain one.
        for (int page : new int[] {2, 1}) {
            m._tabstrip1.ScrollTo(page, false);
            TestApp.idle();
            for (int i = 0; i < 3; i++) {
                View dot = m._b4xpageindicator1._dots.getChildAt(i);
                assertTrue(dot.isShown());
                int color = ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
                assertEquals(i == page ? 0xFF0065CB : 0xFFBBBBBB, color);
            }
        }
    }

    @Test
    public void fileProviderUriOpensTheFilesBytes() throws Exception {
        TestApp.launch();
        // Bytes written straight into the shared folder must come back unchanged through the
        // content Uri, read via the content resolver rather than the file path.
        byte[] data = {1, 2, 3, (byte) 0xFF, 0};
        Files.write(Paths.get(starter._fileprovider._folderpath, "x.jpg"), data);
        Uri uri = (Uri) starter._fileprovider._getfileuri("x.jpg");
        assertEquals("content", uri.getScheme());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    @Test
    public void startSubscribesToTheTopic() throws Exception {
        TestApp.launch();
        // Launching must reach the subscription, leaving general among _fm's topics.
        assertTrue(firebasemessaging._fm.subscribedTopics.contains("general"));
    }
}
