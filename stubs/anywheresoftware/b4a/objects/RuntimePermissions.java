// Stand-in for the B4A RuntimePermissions library (written from this app's calls): permission checks and
// requests, and the app's own external folder.
package anywheresoftware.b4a.objects;

import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
    public boolean Check(String permission) {
        return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Granted: raises activity_permissionresult(permission, true) later; else asks the activity in front,
     *  whose onRequestPermissionsResult raises the event. */
    public void CheckAndRequest(BA ba, String permission) {
        if (Check(permission))
            ba.raiseEventFromUI(null, "activity_permissionresult", permission, true);
        else
            ba.getActivity().requestPermissions(new String[] {permission}, 1);
    }

    /** The app's external files folder, or its sub folder, created. */
    public String GetSafeDirDefaultExternal(String subFolder) {
        // No fallback when external storage is unavailable, unlike the library, which then returns
        // the internal folder.
        java.io.File f = new java.io.File(BA.applicationContext.getExternalFilesDir(null), subFolder);
        f.mkdirs();
        return f.getAbsolutePath();
    }
}
