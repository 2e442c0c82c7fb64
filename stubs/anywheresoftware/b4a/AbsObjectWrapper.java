// Stand-in for the B4A runtime's base of all wrappers: holds the object; an unset one is not initialized.
package anywheresoftware.b4a;

public abstract class AbsObjectWrapper<T> implements ObjectWrapper<T> {
    private T object;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <W extends ObjectWrapper> W ConvertToWrapper(W wrapper, Object o) {
        if (o instanceof ObjectWrapper)
            o = ((ObjectWrapper) o).getObject();
        wrapper.setObject(o);
        return wrapper;
    }

    public T getObject() {
        if (object == null)
            throw new RuntimeException("Object should first be initialized (" + getClass().getSimpleName() + ").");
        return object;
    }

    public T getObjectOrNull() {
        return object;
    }

    public void setObject(T o) {
        object = o;
    }

    public boolean IsInitialized() {
        return object != null;
    }

    @Override
    public boolean equals(Object o) {
        Object other = o instanceof ObjectWrapper ? ((AbsObjectWrapper<?>) o).object : o;
        return object == null ? other == null : object.equals(other);
    }

    @Override
    public int hashCode() {
        return object == null ? 0 : object.hashCode();
    }
}
