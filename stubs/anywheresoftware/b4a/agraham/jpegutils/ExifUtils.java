// Stand-in for the B4A JpegUtils library's ExifUtils (written from this app's calls): the EXIF tags of a JPEG in
// a folder, read by the platform's ExifInterface.
package anywheresoftware.b4a.agraham.jpegutils;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class ExifUtils {
    private ExifInterface exif;

    public void Initialize(String dir, String fileName) throws IOException {
        exif = new ExifInterface(new File(dir, fileName).getPath());
    }

    /** The tag's value, or null when the file has none. */
    public String getAttribute(String tag) {
        return exif.getAttribute(tag);
    }
}
