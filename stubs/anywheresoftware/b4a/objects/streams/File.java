// Stand-in for the B4A Core library's File (written from this app's calls): DirAssets reads the app's assets,
// ContentDir takes a content:// URI as the file name, any other dir is a folder.
package anywheresoftware.b4a.objects.streams;

import android.net.Uri;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class File {
    public static final String ContentDir = "ContentDir";
    private static final String AssetsDir = "AssetsDir";

    public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
        public void Close() throws IOException {
            getObject().close();
        }
    }

    public static String getDirAssets() {
        return AssetsDir;
    }

    private static InputStream open(String dir, String fileName) throws IOException {
        if (dir.equals(AssetsDir))
            return BA.applicationContext.getAssets().open(fileName);
        if (dir.equals(ContentDir))
            return BA.applicationContext.getContentResolver().openInputStream(Uri.parse(fileName));
        return new FileInputStream(new java.io.File(dir, fileName));
    }

    public static InputStreamWrapper OpenInput(String dir, String fileName) throws IOException {
        return AbsObjectWrapper.ConvertToWrapper(new InputStreamWrapper(), open(dir, fileName));
    }

    public static OutputStreamWrapper OpenOutput(String dir, String fileName, boolean append) throws IOException {
        return AbsObjectWrapper.ConvertToWrapper(new OutputStreamWrapper(),
                new FileOutputStream(new java.io.File(dir, fileName), append));
    }

    public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws IOException {
        try (InputStream in = open(dirSource, fileSource);
                OutputStream out = new FileOutputStream(new java.io.File(dirTarget, fileTarget))) {
            in.transferTo(out);
        }
    }

    /**
     * For DirAssets this only looks for a folder named AssetsDir on disk, so an asset gives false;
     * B4A's File.Exists looks in the app's assets.
     */
    public static boolean Exists(String dir, String fileName) {
        return new java.io.File(dir, fileName).exists();
    }

    public static boolean Delete(String dir, String fileName) {
        return new java.io.File(dir, fileName).delete();
    }

    /** The names in the folder, sorted. */
    public static List ListFiles(String dir) {
        String[] names = new java.io.File(dir).list();
        Arrays.sort(names);
        return AbsObjectWrapper.ConvertToWrapper(new List(), new ArrayList<Object>(Arrays.asList(names)));
    }

    public static void MakeDir(String parent, String dir) {
        new java.io.File(parent, dir).mkdirs();
    }
}
