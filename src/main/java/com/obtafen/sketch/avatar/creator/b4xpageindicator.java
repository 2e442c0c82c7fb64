/*
 * Draws a row of round dots, one for each page, inside a designer base view and colours the dot of
 * the current page. _designercreateview builds the row in the LinearLayout kept in _dots and then
 * calls _setpage(0). _setpage reads _dots, so it can only run after the view has been created.
 * Each call gives every dot a new oval background in either _selectedcolor or _color.
 */
package com.obtafen.sketch.avatar.creator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.LabelWrapper;

/**
 * Page indicator custom view: one dot a page below the tab strip, the current page's dot set apart
 * in colour.
 */
public class b4xpageindicator extends B4AClass.ImplB4AClass {
public static final int _count = 3;
public int _selectedcolor = 0xFF0065CB;
public int _color = 0xFFBBBBBB;
public LinearLayout _dots = null;
public String _initialize(BA _ba, Object _callback, String _eventname) throws Exception{
ba = _ba;
return "";
}
public String _designercreateview(Object _base, LabelWrapper _lbl, Object _props) throws Exception{
_dots = new LinearLayout(ba.context);
_dots.setGravity(android.view.Gravity.CENTER);
// Dots are 10 dp square. At density 2 that is 20 px with 10 px margins on each side, so
// neighbouring dots sit one dot width apart.
int size = (int) (10 * ba.context.getResources().getDisplayMetrics().density);
for (int i = 0; i < _count; i++) {
View dot = new View(ba.context);
LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
lp.setMargins(size / 2, 0, size / 2, 0);
_dots.addView(dot, lp);
}
((ViewGroup) _base).addView(_dots, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
_setpage(0);
return "";
}
public String _setpage(int _position) throws Exception{
// A position outside 0 to _count - 1 leaves every dot in the plain colour.
for (int i = 0; i < _dots.getChildCount(); i++) {
android.graphics.drawable.GradientDrawable d = new android.graphics.drawable.GradientDrawable();
d.setShape(android.graphics.drawable.GradientDrawable.OVAL);
d.setColor(i == _position ? _selectedcolor : _color);
_dots.getChildAt(i).setBackground(d);
}
return "";
}
}
