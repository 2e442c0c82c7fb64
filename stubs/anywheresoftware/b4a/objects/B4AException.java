// Stand-in for the B4A Core library's exception wrapper (written from this app's calls): LastException's type.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.AbsObjectWrapper;

public class B4AException extends AbsObjectWrapper<Exception> {
    /** The exception as text (type and message), never null. */
    public String getMessage() {
        return getObject().toString();
    }

    @Override
    public String toString() {
        return String.valueOf(getObjectOrNull());
    }
}
