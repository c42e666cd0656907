// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip), not served on Maven Central: only what this app calls.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: a row of equally wide items (icon over title), built with {@link #material()};
 * the checked item is drawn in the theme's accent colour, the others in grey.
 */
public class PageNavigationView extends LinearLayout {

    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialBuilder material() {
        return new MaterialBuilder();
    }

    /**
     * Collects the items; {@link #build()} puts them into the bar with the first one checked.
     */
    public class MaterialBuilder {
        private final List<Integer> icons = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        MaterialBuilder() {
        }

        public MaterialBuilder addItem(@DrawableRes int drawable, String title) {
            icons.add(drawable);
            titles.add(title);
            return this;
        }

        public NavigationController build() {
            removeAllViews();
            TypedValue value = new TypedValue();
            int checkedColor = getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                    ? value.data : 0xFF2196F3;
            float density = getResources().getDisplayMetrics().density;
            List<LinearLayout> items = new ArrayList<>();
            for (int i = 0; i < icons.size(); i++) {
                LinearLayout item = new LinearLayout(getContext());
                item.setOrientation(VERTICAL);
                item.setGravity(Gravity.CENTER);
                int padding = Math.round(6 * density);
                item.setPadding(0, padding, 0, padding);
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(icons.get(i));
                int size = Math.round(24 * density);
                item.addView(icon, new LayoutParams(size, size));
                TextView title = new TextView(getContext());
                title.setText(titles.get(i));
                title.setTextSize(12);
                title.setGravity(Gravity.CENTER);
                item.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                items.add(item);
            }
            return new NavigationController(items, checkedColor, Color.GRAY);
        }
    }
}
