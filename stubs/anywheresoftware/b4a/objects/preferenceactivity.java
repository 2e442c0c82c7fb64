// Stand-in for the B4A PreferenceActivity library (written from this app's calls): its PreferenceManager on the
// app's default shared preferences.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.content.SharedPreferences;

import anywheresoftware.b4a.BA;

public class preferenceactivity {
    public static class PreferenceManager {
        private static SharedPreferences prefs() {
            return BA.applicationContext.getSharedPreferences(BA.applicationContext.getPackageName() + "_preferences",
                    Context.MODE_PRIVATE);
        }

        public boolean GetBoolean(String key) {
            return prefs().getBoolean(key, false);
        }

        public void SetBoolean(String key, boolean value) {
            prefs().edit().putBoolean(key, value).commit();
        }
    }
}
