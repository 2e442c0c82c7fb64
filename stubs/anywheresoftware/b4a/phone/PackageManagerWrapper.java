// Stand-in for the B4A Phone library's PackageManagerWrapper (written from this app's calls).
package anywheresoftware.b4a.phone;

import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

public class PackageManagerWrapper {
    public String GetApplicationLabel(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = BA.applicationContext.getPackageManager();
        return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
    }
}
