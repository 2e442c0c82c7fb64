// Stand-in for the B4A runtime's view wrapper: holds a view and raises <event>_click on its module.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class ViewWrapper<T extends View> extends AbsObjectWrapper<T> {
    public static int lastId;
    protected BA ba;
    protected String eventName;

    public void innerInitialize(final BA ba, String eventName, boolean keepOldObject) {
        this.ba = ba;
        this.eventName = eventName.toLowerCase(BA.cul);
        // Only <event>_click is hooked; B4A's view wrapper also raises <event>_LongClick, which
        // this stub never does.
        if (ba.subExists(this.eventName + "_click")) {
            getObject().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ba.raiseEvent2(v, false, ViewWrapper.this.eventName + "_click", false);
                }
            });
        }
    }

    public void RemoveView() {
        ViewGroup parent = (ViewGroup) getObject().getParent();
        if (parent != null)
            parent.removeView(getObject());
    }

    public void setColor(int color) {
        getObject().setBackgroundColor(color);
    }

    public void setVisible(boolean visible) {
        getObject().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
