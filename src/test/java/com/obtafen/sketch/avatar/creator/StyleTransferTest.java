/*
 * End-to-end tests of stylising a photo, plus direct tests of the stylizer's pixel conversions,
 * under Robolectric. start launches a fresh app and waits for the model and for no pending task.
 * photo puts a generated bitmap into main._inputbitmap, as if one had been picked. process clicks
 * the process button and waits, with the main looper running, until a new result is shown.
 */
package com.obtafen.sketch.avatar.creator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper;
import anywheresoftware.b4j.object.JavaObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StyleTransferTest {
    private static main start() throws Exception {
        main m = TestApp.launch().get();
        TestApp.waitUntil(() -> main._stylizer._styletransfer.IsInitialized() && main._pendingtask.equals(""));
        return m;
    }

    /**
     * Builds a 384x384 opaque pattern whose red and blue depend on seed, so different seeds give
     * different photos; for seed 3 the pixel at x=1, y=1 (i=385) is 0xFF030202.
     */
    private static void photo(int seed) {
        int[] px = new int[384 * 384];
        for (int i = 0; i < px.length; i++)
            px[i] = 0xFF000000 | ((i % 384) * seed & 0xff) << 16 | (i / 384 * 2 & 0xff) << 8 | ((i % 384) ^ (i / 384 * seed)) & 0xff;
        main._inputbitmap = AbsObjectWrapper.ConvertToWrapper(new BitmapWrapper(), Bitmap.createBitmap(px, 384, 384, Bitmap.Config.ARGB_8888));
    }

    private static Bitmap shown(main m) {
        BitmapDrawable d = (BitmapDrawable) m._imageview2.getObject().getDrawable();
        return d == null ? null : d.getBitmap();
    }

    private static Bitmap process(main m) throws Exception {
        // Taken before the click so the wait below can tell the new result from the old one by
        // identity.
        Bitmap before = shown(m);
        ((View) m._button6.getObject()).performClick();
        // Checked before any idling: the progress dialog must already be up when the click
        // returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestApp.waitUntil(() -> shown(m) != before && main._pendingtask.equals(""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After processing, page index 2 is selected and the shown bitmap is the very object held
        // in main._processedbitmap.
        assertEquals(2, m._tabstrip1.getCurrentPage());
        assertSame(main._processedbitmap.getObject(), shown(m));
        return shown(m);
    }

    @Test
    public void effectButtonsStepThroughTheEightEffectsWrappingAtBothEnds() throws Exception {
        main m = start();
        // From the first effect, stepping back wraps to the last one, and stepping forward from
        // there wraps to the first again.
        TestApp.click(m._button4);
        assertEquals("Soft color paint", m._label2.getObject().getText().toString());
        TestApp.click(m._button5);
        assertEquals("Dark black pencil", m._label2.getObject().getText().toString());
        TestApp.click(m._button5);
        assertEquals("Light black pencil", m._label2.getObject().getText().toString());
    }

    @Test
    public void withoutPhotoProcessToastsAndSaveAndShareDoNothing() throws Exception {
        main m = start();
        TestApp.click(m._button6);
        assertEquals("Don't find photo!", ShadowToast.getTextOfLatestToast());
        assertEquals("", main._pendingtask);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TestApp.click(m._button7);
        TestApp.click(m._button8);
        // With no result, save and share leave the work folder empty and start no activity.
        assertEquals(0, new File(main._workfolder).list().length);
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void processStylisesThePhotoWithTheChosenEffect() throws Exception {
        main m = start();
        photo(3);
        Bitmap first = process(m);
        assertEquals(384, first.getWidth());
        assertEquals(384, first.getHeight());
        TestApp.click(m._button5);
        Bitmap second = process(m);
        assertEquals(384, second.getWidth());
        // Changing the effect with the same photo must change the output, and so must a new photo
        // with the same effect.
        assertFalse(first.sameAs(second));
        photo(7);
        assertFalse(second.sameAs(process(m)));
    }

    @Test
    public void processClickedWhileTheWorkerIsBusyRunsNext() throws Exception {
        main m = start();
        tfclass real = main._stylizer;
        CountDownLatch busy = new CountDownLatch(1), release = new CountDownLatch(1);
        Bitmap[] results = new Bitmap[2];
        // The swapped-in stylizer blocks until release is counted down, keeping the worker busy
        // while a second request is queued. It delegates to the real stylizer and records each
        // result in order, so results only has room for the two expected calls.
        main._stylizer = new tfclass() {
            int calls;

            @Override
            public BitmapWrapper _stylizeimage(BitmapWrapper content, BitmapWrapper style, JavaObject context) throws Exception {
                busy.countDown();
                release.await();
                BitmapWrapper b = real._stylizeimage(content, style, context);
                results[calls++] = b.getObject();
                return b;
            }
        };
        photo(3);
        TestApp.click(m._button6);
        // Waits until the worker is inside the first call, so the next two clicks happen while it
        // is busy.
        assertTrue(busy.await(10, TimeUnit.SECONDS));
        TestApp.click(m._button5);
        TestApp.click(m._button6);
        // The second request was made after switching to the next effect, so its result must
        // differ from the first.
        release.countDown();
        TestApp.waitUntil(() -> results[1] != null && shown(m) == results[1]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(results[0].sameAs(results[1]));
    }

    @Test
    public void saveWritesTheResultAsJpegIntoTheWorkFolder() throws Exception {
        main m = start();
        photo(3);
        process(m);
        TestApp.click(m._button7);
        File[] files = new File(main._workfolder).listFiles();
        assertEquals(1, files.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes only the header, which is enough to check the JPEG type and the 384x384 size
        // without building a bitmap.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getPath(), o);
        assertEquals("image/jpeg", o.outMimeType);
        assertEquals(384, o.outWidth);
        assertEquals(384, o.outHeight);
        assertEquals("A JPG file is saved to: " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesFirstThenStopsCopyingToTheHiddenShareName() throws Exception {
        main m = start();
        photo(3);
        process(m);
        // The failure surfaces as a RuntimeException around a FileNotFoundException, as
        // BA.raiseEvent2 wraps a checked exception thrown by a sub. By then the save has written
        // its one file and no share activity has started.
        RuntimeException e = assertThrows(RuntimeException.class, () -> TestApp.click(m._button8));
        assertTrue(e.getCause() instanceof FileNotFoundException);
        assertEquals(1, new File(main._workfolder).list().length);
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void bitmapToByteBufferScalesChannelsInRgbOrder() throws Exception {
        tfclass t = new tfclass();
        t._class_globals();
        BitmapWrapper b = AbsObjectWrapper.ConvertToWrapper(new BitmapWrapper(),
                Bitmap.createBitmap(new int[]{0xFFFF0033, 0xFF0080FF}, 2, 1, Bitmap.Config.ARGB_8888));
        FloatBuffer f = ((ByteBuffer) t._bitmaptobytebuffer(b, false).getObject()).asFloatBuffer();
        // Pixel 0xFFFF0033 gives 1, 0, 51/255 = 0.2 and pixel 0xFF0080FF gives 0, 128/255, 1: red,
        // green and blue per pixel, with alpha dropped and each channel over 255 when the flag is
        // false.
        assertArrayEquals(new float[]{1, 0, 0.2f, 0, 128 / 255f, 1}, read(f), 1e-6f);
        f = ((ByteBuffer) t._bitmaptobytebuffer(b, true).getObject()).asFloatBuffer();
        // With the flag true, the same channels are expected over 512 instead, so 255 becomes
        // 255/512.
        assertArrayEquals(new float[]{255 / 512f, 0, 51 / 512f, 0, 128 / 512f, 255 / 512f}, read(f), 1e-6f);
    }

    private static float[] read(FloatBuffer f) {
        float[] a = new float[f.remaining()];
        f.get(a);
        return a;
    }

    @Test
    public void floatsToBitmapReadsRgbRowMajorWithOpaqueAlpha() throws Exception {
        tfclass t = new tfclass();
        t._class_globals();
        float[][][][] in = new float[1][2][3][3];
        // Input is indexed [batch][y][x][channel], and the bitmap is 3 wide and 2 high, so
        // in[0][1][2] is the pixel at x=2, y=1.
        in[0][1][2] = new float[]{1, 0.5f, 0};
        in[0][0][1] = new float[]{0, 0, 0.2f};
        Bitmap b = t._floatstobitmap(in, 3, 2).getObject();
        assertEquals(3, b.getWidth());
        // 0.5 times 255 is 127.5, and it is expected as 0x7F, so channels are truncated rather
        // than rounded; entries never set stay 0 and give opaque black.
        assertEquals(0xFFFF7F00, b.getPixel(2, 1));
        assertEquals(0xFF000033, b.getPixel(1, 0));
        assertEquals(0xFF000000, b.getPixel(0, 0));
    }
}
