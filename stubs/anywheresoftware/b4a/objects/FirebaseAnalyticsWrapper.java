// Stand-in for the B4A analytics library (written from this app's calls): no analytics service here; it logs.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class FirebaseAnalyticsWrapper {
    public void Initialize() {
        BA.LogInfo("Analytics: initialized (no analytics service here)");
    }
}
