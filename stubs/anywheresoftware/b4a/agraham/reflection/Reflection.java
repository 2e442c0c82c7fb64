// Stand-in for the B4A Reflection library (written from this app's calls): fields of Target, hidden ones
// included, and the activity in front.
package anywheresoftware.b4a.agraham.reflection;

import anywheresoftware.b4a.BA;

import java.lang.reflect.Field;

public class Reflection {
    public Object Target;

    public Object GetField(String name) throws Exception {
        for (Class<?> k = Target.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.trySetAccessible();
                return f.get(Target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object GetActivity(BA ba) {
        return ba.getActivity();
    }
}
