// Stand-in for the B4A Phone library (written from this app's calls): the content chooser, the browser intent
// and broadcasts.
package anywheresoftware.b4a.phone;

import android.content.Intent;
import android.net.Uri;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

public class Phone {
    public static void SendBroadcastIntent(Intent intent) {
        BA.applicationContext.sendBroadcast(intent);
    }

    public static class PhoneIntents {
        public static Intent OpenBrowser(String url) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }

    /** Raises <event>_result(success, dir, fileName): dir File.ContentDir, fileName the content URI. */
    public static class ContentChooser {
        private String eventName;

        public void Initialize(String eventName) {
            this.eventName = eventName.toLowerCase(BA.cul);
        }

        public void Show(final BA ba, String mimeType, String title) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE);
            ba.startActivityForResult((resultCode, data) -> {
                Uri uri = resultCode == -1 && data != null ? data.getData() : null;
                ba.raiseEvent2(this, false, eventName + "_result", false, uri != null,
                        uri != null ? File.ContentDir : "", uri != null ? uri.toString() : "");
            }, Intent.createChooser(pick, title));
        }
    }
}
