// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip), not served on Maven Central: only what this app calls.
package me.majiajie.pagerbottomtabstrip;

import android.content.res.ColorStateList;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

/**
 * Checks tabs and tells the listeners. The first tab starts checked without telling anyone, so
 * choosing it again (by tap or {@link #setSelect(int)}) is a repeat.
 */
public class NavigationController {
    private final List<LinearLayout> items;
    private final int checkedColor;
    private final int defaultColor;
    private final List<OnTabItemSelectedListener> listeners = new ArrayList<>();
    private int selected = -1;

    NavigationController(List<LinearLayout> items, int checkedColor, int defaultColor) {
        this.items = items;
        this.checkedColor = checkedColor;
        this.defaultColor = defaultColor;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            items.get(i).setOnClickListener(v -> setSelect(index));
            paint(i, false);
        }
        if (!items.isEmpty()) {
            selected = 0;
            paint(0, true);
        }
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * Checks the tab at index: a different tab fires onSelected(index, old), the checked one
     * onRepeat(index).
     */
    public void setSelect(int index) {
        if (index == selected) {
            for (OnTabItemSelectedListener listener : listeners) {
                listener.onRepeat(index);
            }
            return;
        }
        int old = selected;
        if (old >= 0) {
            paint(old, false);
        }
        selected = index;
        paint(index, true);
        for (OnTabItemSelectedListener listener : listeners) {
            listener.onSelected(index, old);
        }
    }

    private void paint(int index, boolean checked) {
        LinearLayout item = items.get(index);
        int color = checked ? checkedColor : defaultColor;
        ((ImageView) item.getChildAt(0)).setImageTintList(ColorStateList.valueOf(color));
        ((TextView) item.getChildAt(1)).setTextColor(color);
    }
}
