// Stand-in for the B4A ads consent library (written from this app's calls): no consent service here;
// the state lives in the instance, the location counts as inside the EEA, the form is a plain dialog.
package anywheresoftware.b4a.admobwrapper;

import android.app.AlertDialog;
import android.content.DialogInterface;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

public class ConsentManager {
    public final String STATE_PERSONALIZED = "PERSONALIZED";
    public final String STATE_NON_PERSONALIZED = "NON_PERSONALIZED";
    public final String STATE_UNKNOWN = "UNKNOWN";
    private String state = STATE_UNKNOWN;
    private BA ba;
    private String eventName;

    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase(BA.cul);
    }

    public void RequestInfoUpdate(List publisherIds) {
        // The publisher ids are ignored and the update always reports success, unlike the real
        // consent library, which queries its service and can fail.
        BA.handler.post(() -> ba.raiseEvent2(this, false, eventName + "_infoupdated", false, true));
    }

    public String getConsentState() {
        return state;
    }

    public boolean getIsRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void ShowConsentForm(BA ba, String privacyUrl, boolean personalized, boolean nonPersonalized, boolean adFree) {
        DialogInterface.OnClickListener l = (d, which) -> {
            if (which != DialogInterface.BUTTON_NEUTRAL)
                state = which == DialogInterface.BUTTON_POSITIVE ? STATE_PERSONALIZED : STATE_NON_PERSONALIZED;
            ba.raiseEvent2(this, false, eventName + "_formresult", false, true, which == DialogInterface.BUTTON_NEUTRAL);
        };
        // The privacy URL appears only as message text here, not as a link the user can open.
        AlertDialog.Builder b = new AlertDialog.Builder(ba.getActivity()).setTitle("Ads and your data")
                .setMessage("How may ads be chosen for you?\nPrivacy policy: " + privacyUrl).setCancelable(false);
        if (personalized)
            b.setPositiveButton("Personalized ads", l);
        if (nonPersonalized)
            b.setNegativeButton("Non-personalized ads", l);
        if (adFree)
            b.setNeutralButton("Ad-free", l);
        b.show();
    }
}
