/*
 * Keeps a folder named shared under the app's files directory and turns file names in it into
 * content Uris that other apps can open. _initialize must run first: it creates the folder and
 * stores its path in _folderpath. _getfileuri joins that path with the name and hands the file to
 * FileProvider under the authority of the package name plus .provider. _attachfileuri puts the
 * resulting Uri on an intent and grants its receiver read access.
 */
package com.obtafen.sketch.avatar.creator;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.IntentWrapper;

import java.io.File;

/** A folder of the app's own storage ("shared") that other apps may read through the FileProvider. */
public class fileprovider extends B4AClass.ImplB4AClass {
    public String _folderpath = "";

    public String _initialize(BA _ba) throws Exception {
        ba = new BA(_ba, this, null, "com.obtafen.sketch.avatar.creator.fileprovider");
        File dir = new File(BA.applicationContext.getFilesDir(), "shared");
        dir.mkdirs();
        _folderpath = dir.getAbsolutePath();
        return "";
    }

    public Object _getfileuri(String _name) throws Exception {
        // FileProvider only maps files under a path the provider declares; for any other file
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(BA.applicationContext, BA.packageName + ".provider", new File(_folderpath, _name));
    }

    public String _attachfileuri(IntentWrapper _intent, String _name) throws Exception {
        Intent in = _intent.getObject();
        // setData replaces any data the intent already carried.
        in.setData((Uri) _getfileuri(_name));
        // Without this flag the receiving app could not open the content Uri set as the intent's
        // data.
        in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return "";
    }
}
