// Stand-in for the B4A runtime's typefaces: the two icon fonts, loaded from assets.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Typeface;

import anywheresoftware.b4a.BA;

public class TypefaceWrapper {
    public static Typeface getMATERIALICONS() {
        return Typeface.createFromAsset(BA.applicationContext.getAssets(), "materialicons.ttf");
    }

    public static Typeface getFONTAWESOME() {
        return Typeface.createFromAsset(BA.applicationContext.getAssets(), "fontawesome.ttf");
    }
}
