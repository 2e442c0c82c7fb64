// Stand-in for the B4A runtime: check boxes made in code.
package anywheresoftware.b4a.objects;

import android.widget.CheckBox;

import anywheresoftware.b4a.BA;

public class CompoundButtonWrapper {
    public static class CheckBoxWrapper extends TextViewWrapper<CheckBox> {
        public void Initialize(BA ba, String eventName) {
            setObject(new CheckBox(ba.context));
            // Only a _click sub is hooked here; B4A's check box also raises <event>_CheckedChange,
            // which this stub never does.
            innerInitialize(ba, eventName, true);
        }

        public boolean getChecked() {
            return getObject().isChecked();
        }

        public void setChecked(boolean checked) {
            getObject().setChecked(checked);
        }
    }
}
