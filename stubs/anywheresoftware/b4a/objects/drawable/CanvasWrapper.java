// Stand-in for the B4A Core library's CanvasWrapper (written from this app's calls): only its BitmapWrapper.
package anywheresoftware.b4a.objects.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.streams.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CanvasWrapper {
    public static class BitmapWrapper extends AbsObjectWrapper<Bitmap> {
        public void Initialize(String dir, String fileName) throws IOException {
            try (InputStream in = File.OpenInput(dir, fileName).getObject()) {
                setObject(BitmapFactory.decodeStream(in));
            }
        }

        public void InitializeResize(String dir, String fileName, int width, int height, boolean keepAspectRatio)
                throws IOException {
            Initialize(dir, fileName);
            setObject(Resize(width, height, keepAspectRatio).getObject());
        }

        public int getWidth() {
            return getObject().getWidth();
        }

        public int getHeight() {
            return getObject().getHeight();
        }

        public BitmapWrapper Crop(int left, int top, int width, int height) {
            return AbsObjectWrapper.ConvertToWrapper(new BitmapWrapper(), Bitmap.createBitmap(getObject(), left, top, width, height));
        }

        /** Scales to width x height; with keepAspectRatio, to the largest size that fits inside. */
        public BitmapWrapper Resize(float width, float height, boolean keepAspectRatio) {
            Bitmap b = getObject();
            if (keepAspectRatio) {
                float r = Math.min(width / b.getWidth(), height / b.getHeight());
                width = b.getWidth() * r;
                height = b.getHeight() * r;
            }
            return AbsObjectWrapper.ConvertToWrapper(new BitmapWrapper(),
                    Bitmap.createScaledBitmap(b, Math.max(1, Math.round(width)), Math.max(1, Math.round(height)), true));
        }

        public void WriteToStream(OutputStream out, int quality, Bitmap.CompressFormat format) {
            getObject().compress(format, quality, out);
        }
    }
}
