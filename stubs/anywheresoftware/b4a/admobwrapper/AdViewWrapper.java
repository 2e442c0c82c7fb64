// Stand-in for the B4A ads library (written from this app's calls): no ad service here; an ad loads
// at once and shows as a plain "Ad" dialog.
package anywheresoftware.b4a.admobwrapper;

import android.app.AlertDialog;
import android.os.Bundle;

import anywheresoftware.b4a.BA;

public class AdViewWrapper {
    public static class MobileAdsWrapper {
        public Object Initialize(BA ba) {
            BA.handler.post(() -> ba.raiseEvent2(this, false, "mobileads_ready", false));
            return this;
        }
    }

    public static class InterstitialAdWrapper {
        public Object lastRequest;
        private String eventName;
        private boolean ready;

        public void Initialize(BA ba, String eventName, String adUnitId) {
            // The ad unit id is ignored here, unlike the B4A ads library, which uses it to choose
            // which ads to request.
            this.eventName = eventName.toLowerCase(BA.cul);
        }

        public void LoadAdWithBuilder(BA ba, Object request) {
            // No failure event is ever raised here, unlike the real library, where a load can
            // fail.
            lastRequest = request;
            BA.handler.post(() -> {
                ready = true;
                ba.raiseEvent2(this, false, eventName + "_receivead", false);
            });
        }

        public boolean getReady() {
            return ready;
        }

        public void Show(BA ba) {
            ready = false;
            new AlertDialog.Builder(ba.getActivity()).setMessage("Ad").setPositiveButton("Close", null)
                    .setOnDismissListener(d -> ba.raiseEvent2(this, false, eventName + "_adclosed", false)).show();
            ba.raiseEvent2(this, false, eventName + "_adopened", false);
        }
    }

    public static class AdRequestBuilderWrapper {
        private Bundle extras;

        public void Initialize() {
            extras = new Bundle();
        }

        public void NonPersonalizedAds() {
            extras.putString("npa", "1");
        }

        public Object getObject() {
            return extras;
        }
    }
}
