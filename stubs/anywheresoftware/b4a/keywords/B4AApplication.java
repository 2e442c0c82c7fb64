// Stand-in for the B4A Core library's Application keywords (written from this app's calls).
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.BA;

public class B4AApplication {
    public static String getLabelName() {
        return BA.applicationContext.getApplicationInfo().loadLabel(BA.applicationContext.getPackageManager()).toString();
    }

    public static String getPackageName() {
        return BA.applicationContext.getPackageName();
    }
}
