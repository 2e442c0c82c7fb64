// Stand-in for the B4A push messaging library (written from this app's calls): no push server here;
// it records the topics the app subscribes to.
package anywheresoftware.b4a.objects;

import java.util.LinkedHashSet;

import anywheresoftware.b4a.BA;

public class FirebaseNotificationsService {
    public static class FirebaseMessageWrapper {
        public final LinkedHashSet<String> subscribedTopics = new LinkedHashSet<String>();
        private String eventName;

        public void Initialize(BA ba, String eventName) {
            this.eventName = eventName.toLowerCase(BA.cul);
        }

        public void SubscribeToTopic(String topic) {
            subscribedTopics.add(topic);
            BA.LogInfo(eventName + ": subscribed to topic " + topic);
        }
    }
}
