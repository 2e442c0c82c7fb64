// Stand-in for the B4A runtime: a button, made in code or by a layout.
package anywheresoftware.b4a.objects;

import android.widget.Button;

import anywheresoftware.b4a.BA;

public class ButtonWrapper extends TextViewWrapper<Button> {
    public void Initialize(BA ba, String eventName) {
        setObject(new Button(ba.context));
        innerInitialize(ba, eventName, true);
    }
}
