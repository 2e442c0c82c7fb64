// Stand-in for the B4A runtime's activity wrapper: loads layouts (binding tagged views to the
// module's fields), menu items, title, starting intent.
package anywheresoftware.b4a.objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.ObjectWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityWrapper extends ViewWrapper<BALayout> {
    public ActivityWrapper(BA ba, String eventName) {
        setObject(ba.vg);
        this.ba = ba;
        this.eventName = eventName;
    }

    public void reinitializeForShell(BA ba, String eventName) {
    }

    public void LoadLayout(String name, BA ba) throws Exception {
        loadLayout(name, getObject(), ba);
    }

    /** Inflates res/layout/name.xml into the parent and binds each tagged view to the module's field. */
    public static View loadLayout(String name, ViewGroup parent, BA ba) throws Exception {
        // Reads an Android XML layout resource and binds views by tag, unlike B4A, which loads the
        // designer's .bal file from assets and binds views by name.
        int id = ba.context.getResources().getIdentifier(name.toLowerCase(BA.cul), "layout", BA.packageName);
        View root = LayoutInflater.from(ba.context).inflate(id, parent, false);
        parent.addView(root, new ViewGroup.LayoutParams(-1, -1));
        bind(root, ba);
        return root;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bind(View v, BA ba) throws Exception {
        if (v.getTag() instanceof String) {
            String tag = (String) v.getTag();
            Object module = ba.activity;
            Field f = module.getClass().getField("_" + tag.toLowerCase(BA.cul));
            Object w = f.get(module);
            Method create = null;
            for (Method m : w.getClass().getMethods())
                if (m.getName().equals("_designercreateview"))
                    create = m;
            if (create != null) {
                w.getClass().getMethod("_initialize", BA.class, Object.class, String.class).invoke(w, ba, module, tag);
                LabelWrapper lbl = new LabelWrapper();
                lbl.setObject(new TextView(ba.context));
                // Props is null and Lbl a blank label here, unlike B4A, which passes the
                // designer's property Map and a label with its text settings.
                create.invoke(w, v, lbl, null);
            } else {
                ((ObjectWrapper) w).setObject(v);
                if (w instanceof ViewWrapper)
                    ((ViewWrapper) w).innerInitialize(ba, tag, true);
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                bind(((ViewGroup) v).getChildAt(i), ba);
    }

    public void AddMenuItem(CharSequence title, String eventName) {
        ((B4AActivity) ba.activity).addMenuItem(new B4AMenuItem(title.toString(), null, eventName, false));
    }

    public void Finish() {
        ba.activity.finish();
    }

    public IntentWrapper GetStartingIntent() {
        IntentWrapper iw = new IntentWrapper();
        iw.setObject(ba.activity.getIntent());
        return iw;
    }

    public void setTitle(CharSequence title) {
        ba.activity.setTitle(title);
    }
}
