/*
 * Checks how main takes photos in: from the camera, from a chooser, and from its gallery of JPEG
 * files in main._workfolder. It also checks how a loaded image is turned and cropped. Results of
 * started activities are fed back with receiveResult. main's errors are read from the exceptions
 * those results throw or from the exception the process records. touch makes empty files in the
 * work folder, which is enough for listing and clearing.
 */
package com.obtafen.sketch.avatar.creator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ListAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoInputTest {
    private main m;

    private void start() throws Exception {
        m = TestApp.launch().get();
    }

    private static void touch(String... names) throws Exception {
        for (String n : names)
            new File(main._workfolder, n).createNewFile();
    }

    @Test
    public void cameraThumbnailIsShownOnTheSecondPage() throws Exception {
        start();
        TestApp.click(m._button1);
        // the unnamed camera file is the shared folder itself, which Button1 deletes: the thumbnail is used
        assertFalse(new File(starter._fileprovider._folderpath).exists());
        // Button1 asks for IMAGE_CAPTURE with an output extra that is a content Uri.
        Intent asked = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", asked.getAction());
        assertEquals("content", ((Uri) asked.getParcelableExtra("output")).getScheme());
        Bitmap thumb = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        // A cancelled capture leaves the image view empty, even when a thumbnail is returned.
        shadowOf(m).receiveResult(asked, Activity.RESULT_CANCELED, new Intent().putExtra("data", thumb));
        assertNull(m._imageview1.getObject().getDrawable());
        TestApp.click(m._button1);
        asked = shadowOf(m).getNextStartedActivityForResult().intent;
        // With RESULT_OK, the thumbnail from the data extra is shown as the very same object, and
        // the strip moves to page 1, the second page.
        shadowOf(m).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
        assertSame(thumb, ((BitmapDrawable) m._imageview1.getObject().getDrawable()).getBitmap());
        assertEquals(1, m._tabstrip1.getCurrentPage());
    }

    @Test
    public void chosenImageReachesCcrResultAndStopsCopyingToTheUnnamedSharedFile() throws Exception {
        start();
        TestApp.click(m._button2);
        Intent chooser = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(m.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {1}));
        // Receiving the result must throw. Its innermost cause is a FileNotFoundException for a
        // path in the shared folder, and the image view stays empty.
        Throwable t = assertThrows(RuntimeException.class,
                () -> shadowOf(m).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri)));
        while (t.getCause() != null)
            t = t.getCause();
        assertTrue(t instanceof FileNotFoundException);
        assertTrue(t.getMessage().startsWith(starter._fileprovider._folderpath));
        assertNull(m._imageview1.getObject().getDrawable());
    }

    @Test
    public void exifOrientedWideImageIsTurnedAndItsCentreSquareCropped() throws Exception {
        start();
        // Builds a 600 by 300 image: a red band for x 0 to 200, green from 200 to 400, blue from
        // 400 to 600.
        Bitmap wide = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(wide);
        c.drawColor(Color.GREEN);
        c.clipRect(0, 0, 200, 300);
        c.drawColor(Color.RED);
        c = new Canvas(wide);
        c.clipRect(400, 0, 600, 300);
        c.drawColor(Color.BLUE);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "w.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        // EXIF orientation 6 asks for a quarter turn clockwise, which moves the left, red band to
        // the top.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Worked through: once turned, the image is 300 by 600, with red at y 0 to 200 and blue
        // from 400. The centre square is y 150 to 450, giving red 50 px, green 200 and blue 50.
        // Scaled to 384 that becomes red 0 to 64, green 64 to 320 and blue 320 to 384, which the
        // three probes check.
        Bitmap p = main._loadandcropbitmap(f.getParent(), "w.jpg", true).getObject();
        assertEquals(384, p.getWidth());
        assertEquals(384, p.getHeight());
        assertEquals(Color.RED, near(p.getPixel(192, 8)));
        assertEquals(Color.GREEN, near(p.getPixel(8, 192)));
        assertEquals(Color.BLUE, near(p.getPixel(192, 376)));
    }

    /**
     * Rounds each channel to 0 or 255 so JPEG noise still matches a pure colour.
     */
    private static int near(int px) {
        return Color.rgb(Color.red(px) > 128 ? 255 : 0, Color.green(px) > 128 ? 255 : 0, Color.blue(px) > 128 ? 255 : 0);
    }

    @Test
    public void galleryAsksForStorageWithoutThePermission() throws Exception {
        start();
        // The consent form stays the latest dialog. Without the storage permission, Button3 must
        // request it and open no dialog of its own.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        TestApp.click(m._button3);
        assertArrayEquals(new String[] {"android.permission.READ_EXTERNAL_STORAGE"},
                shadowOf(m).getLastRequestedPermission().requestedPermissions);
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void galleryListsTheJpegsAndViewOrShareStopAtTheUnnamedSharedFile() throws Exception {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // Only the two JPEG files must be listed, sorted by name whatever order they were made in.
        touch("b.jpg", "a.jpg", "c.png", "d.txt");
        for (int which : new int[] {AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            TestApp.click(m._button3);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ListAdapter items = d.getListView().getAdapter();
            assertEquals(2, items.getCount());
            assertEquals("a.jpg", items.getItem(0));
            assertEquals("b.jpg", items.getItem(1));
            shadowOf(d).clickOnItem(1);
            // The last exception is cleared before each button, so the check below sees only what
            // this click recorded.
            main.processBA.setLastException(null);
            d.getButton(which).performClick();
            TestApp.idle();
            assertFalse(d.isShowing());
            assertNull(shadowOf(m).getNextStartedActivity());
            // No button starts an activity. Positive and negative leave a FileNotFoundException
            // recorded; neutral leaves none.
            assertEquals(which != AlertDialog.BUTTON_NEUTRAL,
                    main.processBA.sharedProcessBA.lastException instanceof FileNotFoundException);
        }
    }

    @Test
    public void clearButtonEmptiesTheGallery() throws Exception {
        start();
        touch("a.jpg", "b.jpg");
        TestApp.click(m._clearbutton);
        // Clearing deletes every file in the work folder and shows a toast.
        assertEquals(0, new File(main._workfolder).list().length);
        assertEquals("Clear the avatar gallery", ShadowToast.getTextOfLatestToast());
    }
}
