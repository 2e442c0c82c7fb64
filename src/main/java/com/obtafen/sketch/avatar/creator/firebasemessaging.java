/*
 * Holds one Firebase message wrapper for the whole process. _process_globals creates it.
 * _subscribetotopics then initialises it on processBA with fm as the event prefix and subscribes
 * to the general topic. So processBA must be set and _process_globals must have run before the
 * subscription.
 */
package com.obtafen.sketch.avatar.creator;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.FirebaseNotificationsService;

/** Push messaging module: subscribes the app to its topic. */
public class firebasemessaging {
    public static BA processBA;
    public static FirebaseNotificationsService.FirebaseMessageWrapper _fm = null;

    public static Class<?> getObject() {
        return firebasemessaging.class;
    }

    public static String _process_globals() throws Exception {
        _fm = new FirebaseNotificationsService.FirebaseMessageWrapper();
        return "";
    }

    public static String _subscribetotopics() throws Exception {
        _fm.Initialize(processBA, "fm");
        _fm.SubscribeToTopic("general");
        return "";
    }
}
