// Stand-in for the B4A runtime's TabStripViewPager: a row of tabs over pages, one page shown at a
// time; a tap on a tab or ScrollTo shows that page and raises <event>_pageselected.
package anywheresoftware.b4a.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class TabStripViewPager extends ViewWrapper<TabStripViewPager.TabStrip> {
    /** The view that a layout places: the tab strip above the pages. */
    public static class TabStrip extends LinearLayout {
        final Tabs tabStrip;
        final FrameLayout pages;

        public TabStrip(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(VERTICAL);
            tabStrip = new Tabs(context);
            addView(tabStrip, new LayoutParams(-1, (int) (48 * getResources().getDisplayMetrics().density)));
            // Pages sit stacked in a FrameLayout and only their visibility changes, so they can't
            // be swiped, unlike the B4A control, which is built on Android's ViewPager.
            pages = new FrameLayout(context);
            addView(pages, new LayoutParams(-1, 0, 1));
        }
    }

    static class Tabs extends HorizontalScrollView {
        final LinearLayout tabsContainer;

        Tabs(Context context) {
            super(context);
            setFillViewport(true);
            tabsContainer = new LinearLayout(context);
            addView(tabsContainer, new LayoutParams(-1, -1));
        }
    }

    public void LoadLayout(String layout, CharSequence title) throws Exception {
        TabStrip ts = getObject();
        BALayout page = new BALayout(ts.getContext());
        page.setVisibility(ts.pages.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        ts.pages.addView(page, new FrameLayout.LayoutParams(-1, -1));
        ActivityWrapper.loadLayout(layout, page, ba);
        TextView tab = new TextView(ts.getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        final int index = ts.pages.getChildCount() - 1;
        tab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ScrollTo(index, true);
            }
        });
        ts.tabStrip.tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, -1, 1));
    }

    public int getCurrentPage() {
        for (int i = 0; i < getObject().pages.getChildCount(); i++)
            if (getObject().pages.getChildAt(i).getVisibility() == View.VISIBLE)
                return i;
        return -1;
    }

    /**
     * The smooth argument is ignored and the page switches at once, whereas the real control can
     * animate the change.
     */
    public void ScrollTo(int index, boolean smooth) {
        FrameLayout pages = getObject().pages;
        for (int i = 0; i < pages.getChildCount(); i++)
            pages.getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        ba.raiseEvent2(getObject(), false, eventName + "_pageselected", false, index);
    }
}
