// Stand-in for the B4A JavaObject library (written from this app's calls): reflection on any object or class
// (a Class held means static), methods picked by the arguments they fit, fields, and interface proxies raising events.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public class JavaObject extends AbsObjectWrapper<Object> {
    private static final ConcurrentHashMap<String, Method> methods = new ConcurrentHashMap<String, Method>();

    public void InitializeStatic(String className) throws ClassNotFoundException {
        setObject(findClass(className));
    }

    public void InitializeNewInstance(String className, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        for (Constructor<?> c : findClass(className).getConstructors())
            if (fits(c, a))
                try {
                    setObject(c.newInstance(convert(c, a)));
                    return;
                } catch (InvocationTargetException e) {
                    throw cause(e);
                }
        throw new NoSuchMethodException(className + " constructor for " + a.length + " arguments");
    }

    public void InitializeContext(BA ba) {
        setObject(ba.getActivity() != null ? ba.getActivity() : ba.context);
    }

    public Object RunMethod(String name, Object[] args) throws Exception {
        Object o = getObject();
        Object[] a = args == null ? new Object[0] : args;
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        StringBuilder key = new StringBuilder(c.getName()).append('.').append(name);
        for (Object x : a)
            key.append(',').append(x == null ? "null" : x.getClass().getName());
        Method m = methods.get(key.toString());
        if (m == null)
            methods.put(key.toString(), m = findMethod(c, name, a));
        try {
            return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : o, convert(m, a));
        } catch (InvocationTargetException e) {
            throw cause(e);
        }
    }

    public JavaObject RunMethodJO(String name, Object[] args) throws Exception {
        JavaObject jo = new JavaObject();
        jo.setObject(RunMethod(name, args));
        return jo;
    }

    public Object GetField(String name) throws Exception {
        Object o = getObject();
        for (Class<?> k = o instanceof Class ? (Class<?>) o : o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.trySetAccessible();
                return f.get(Modifier.isStatic(f.getModifiers()) ? null : o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public Object CreateEvent(final BA ba, String interfaceName, String eventName, final Object defaultReturn)
            throws ClassNotFoundException {
        Class<?> i = findClass(interfaceName);
        final String event = eventName + "_event";
        return Proxy.newProxyInstance(i.getClassLoader(), new Class<?>[] {i}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class)
                return m.getName().equals("equals") ? proxy == args[0]
                        : m.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : event + " proxy";
            Object r = ba.raiseEvent2(proxy, false, event, false, m.getName(), args == null ? new Object[0] : args);
            return r == null ? defaultReturn : r;
        });
    }

    // "a.b.Outer.Inner" is tried as a.b.Outer$Inner, and so on to the left.
    private static Class<?> findClass(String name) throws ClassNotFoundException {
        for (String n = name;;) {
            try {
                return Class.forName(n);
            } catch (ClassNotFoundException e) {
                int i = n.lastIndexOf('.');
                if (i < 0)
                    throw new ClassNotFoundException(name);
                n = n.substring(0, i) + "$" + n.substring(i + 1);
            }
        }
    }

    // Searches the class, then its supertypes, taking the first one that is public and exported, so that
    // methods of hidden classes (java.nio.DirectByteBuffer, sun.nio.ch.FileChannelImpl) run through a public type.
    private static Method findMethod(Class<?> c, String name, Object[] a) throws NoSuchMethodException {
        ArrayDeque<Class<?>> types = new ArrayDeque<Class<?>>(Collections.singleton(c));
        while (!types.isEmpty()) {
            Class<?> t = types.poll();
            if (Modifier.isPublic(t.getModifiers()) && t.getModule().isExported(t.getPackageName())) {
                for (Method m : t.getMethods())
                    if (m.getName().equals(name) && fits(m, a)) {
                        if (!Modifier.isPublic(m.getDeclaringClass().getModifiers()))
                            m.trySetAccessible();
                        return m;
                    }
            }
            if (t.getSuperclass() != null)
                types.add(t.getSuperclass());
            Collections.addAll(types, t.getInterfaces());
        }
        throw new NoSuchMethodException(c.getName() + "." + name + " for " + a.length + " arguments");
    }

    // Boxed numbers fit their primitives, null fits any reference type, a String fits an enum by its name.
    private static boolean fits(Executable e, Object[] a) {
        Class<?>[] p = e.getParameterTypes();
        if (p.length != a.length)
            return false;
        for (int i = 0; i < p.length; i++) {
            if (a[i] == null ? p[i].isPrimitive()
                    : !MethodType.methodType(p[i]).wrap().returnType().isInstance(a[i])
                            && !(p[i].isEnum() && a[i] instanceof String))
                return false;
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object[] convert(Executable e, Object[] a) {
        Class<?>[] p = e.getParameterTypes();
        Object[] r = a.clone();
        for (int i = 0; i < p.length; i++)
            if (p[i].isEnum() && r[i] instanceof String)
                r[i] = Enum.valueOf((Class) p[i], (String) r[i]);
        return r;
    }

    private static Exception cause(InvocationTargetException e) {
        return e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
}
