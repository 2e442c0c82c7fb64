// Stand-in for the B4A runtime: a panel whose children sit at absolute positions.
package anywheresoftware.b4a.objects;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class PanelWrapper extends ViewWrapper<ViewGroup> {
    public void Initialize(BA ba, String eventName) {
        setObject(new BALayout(ba.context));
        // No touch listener is set here, unlike B4A's panel, which raises <event>_Touch.
        innerInitialize(ba, eventName, true);
    }

    public void AddView(View view, int left, int top, int width, int height) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = left;
        lp.topMargin = top;
        getObject().addView(view, lp);
    }

    public int getSize() {
        return getObject().getChildCount();
    }

    public View Get(int index) {
        return getObject().getChildAt(index);
    }
}
