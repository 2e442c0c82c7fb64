// Stand-in for the B4A Core library's IntentWrapper (written from this app's calls): a wrapped android Intent.
package anywheresoftware.b4a.objects;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import anywheresoftware.b4a.AbsObjectWrapper;

import java.io.Serializable;

public class IntentWrapper extends AbsObjectWrapper<Intent> {
    /** Empty action or uri means none. */
    public void Initialize(String action, String uri) {
        Intent i = new Intent();
        if (!action.isEmpty())
            i.setAction(action);
        if (!uri.isEmpty())
            i.setData(Uri.parse(uri));
        setObject(i);
    }

    /** Parcelables (Uri, Intent, Bitmap) as such; strings, boxed numbers and booleans keep their type. */
    public void PutExtra(String name, Object value) {
        if (value instanceof Parcelable)
            getObject().putExtra(name, (Parcelable) value);
        else
            getObject().putExtra(name, (Serializable) value);
    }

    /** Keeps the data already set (setType alone would clear it). */
    public void SetType(String type) {
        getObject().setDataAndType(getObject().getData(), type);
    }

    public void setFlags(int flags) {
        getObject().setFlags(flags);
    }

    public void setAction(String action) {
        getObject().setAction(action);
    }

    /** "pkg/.cls" or "pkg/cls". */
    public void SetComponent(String component) {
        getObject().setComponent(ComponentName.unflattenFromString(component));
    }

    public boolean HasExtra(String name) {
        return getObject().hasExtra(name);
    }

    @SuppressWarnings("deprecation")
    public Object GetExtra(String name) {
        return getObject().getExtras().get(name);
    }

    public String ExtrasToString() {
        Bundle b = getObject().getExtras();
        if (b == null)
            return "no extras";
        b.size(); // unparcels, so that toString lists the extras
        return b.toString();
    }
}
