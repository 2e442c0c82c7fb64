/*
 * On _initialize the device's language code is taken and a database found in assets is first
 * copied to the files folder. All rows for that language are then loaded into texts. _translate
 * and _getcurrentlanguage only read that state, so _initialize must come first.
 */
package com.obtafen.sketch.avatar.creator;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

import java.util.HashMap;
import java.util.Locale;

/**
 * The app's translations: table strings(key, lang, value) of a SQLite database holds the texts of each language;
 * those of the device's language are read once. A key without a text stays as it is.
 */
public class localizator extends B4AClass.ImplB4AClass {
    private final HashMap<String, String> texts = new HashMap<String, String>();
    private String language = "";

    /** An asset can't be opened in place, so the database is copied to the files folder first. */
    public String _initialize(BA _ba, String _dir, String _filename) throws Exception {
        ba = _ba;
        // Only the language code is used, without region: a German locale with any region gives
        // de.
        language = Locale.getDefault().getLanguage();
        String dir = _dir;
        if (dir.equals(File.getDirAssets())) {
            dir = BA.applicationContext.getFilesDir().getPath();
            File.Copy(_dir, _filename, dir, _filename);
        }
        // A second _initialize drops the texts loaded before, so no keys of an earlier language
        // remain.
        texts.clear();
        try (SQLiteDatabase sql = SQLiteDatabase.openDatabase(new java.io.File(dir, _filename).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
                Cursor c = sql.rawQuery("SELECT key, value FROM strings WHERE lang = ?", new String[] {language})) {
            // If a key has several rows for one language, the last row read wins.
            while (c.moveToNext())
                texts.put(c.getString(0), c.getString(1));
        }
        return "";
    }

    public String _translate(String _key) throws Exception {
        String text = texts.get(_key);
        return text == null ? _key : text;
    }

    public String _getcurrentlanguage() throws Exception {
        return language;
    }
}
