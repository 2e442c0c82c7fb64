/*
 * Wraps one Notification.Builder that _initialize creates and the other methods keep changing. On
 * API 26 and above, _initialize first registers a channel with the given id, name and importance
 * and binds the builder to it; below that the builder has no channel. _setlargeicon and
 * _buildnotification set fields on the same builder. A large icon or other setting therefore
 * carries over to every later notification built from this object.
 */
package com.obtafen.sketch.avatar.creator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

/** Notification builder: a channel where the SDK has them, the app's icon, a tap that opens a module. */
public class nb6 extends B4AClass.ImplB4AClass {
    private Notification.Builder _builder;

    public nb6 _initialize(BA _ba, String _channelid, String _channelname, String _importance) throws Exception {
        ba = new BA(_ba, this, null, "com.obtafen.sketch.avatar.creator.nb6");
        Context ctx = BA.applicationContext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Matching ignores case, so High and HIGH both give IMPORTANCE_HIGH. Any other word,
            // such as urgent, falls back to IMPORTANCE_DEFAULT.
            int importance = switch (_importance.toLowerCase(BA.cul)) {
                case "high" -> NotificationManager.IMPORTANCE_HIGH;
                case "low" -> NotificationManager.IMPORTANCE_LOW;
                case "min" -> NotificationManager.IMPORTANCE_MIN;
                default -> NotificationManager.IMPORTANCE_DEFAULT;
            };
            // Registering an existing channel id again does not change that channel's importance.
            ctx.getSystemService(NotificationManager.class)
                    .createNotificationChannel(new NotificationChannel(_channelid, _channelname, importance));
            _builder = new Notification.Builder(ctx, _channelid);
        } else
            _builder = new Notification.Builder(ctx);
        // Android will not post a notification without a small icon, so the app's own icon is
        // always set here.
        _builder.setSmallIcon(ctx.getApplicationInfo().icon);
        return this;
    }

    public String _setlargeicon(CanvasWrapper.BitmapWrapper _bmp) throws Exception {
        _builder.setLargeIcon(_bmp.getObject());
        return "";
    }

    public NotificationWrapper _buildnotification(String _title, String _content, String _tag, Object _activity)
            throws Exception {
        Context ctx = BA.applicationContext;
        // _activity must be a Class, and the tag travels as the extra Notification_Tag. NEW_TASK
        // is needed to start an activity from the application context. SINGLE_TOP lets a running
        // top instance take the intent instead of creating a new one.
        Intent in = new Intent(ctx, (Class<?>) _activity).putExtra("Notification_Tag", _tag)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        _builder.setContentTitle(_title).setContentText(_content).setAutoCancel(true).setContentIntent(
                PendingIntent.getActivity(ctx, 0, in, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return AbsObjectWrapper.ConvertToWrapper(new NotificationWrapper(), _builder.build());
    }
}
