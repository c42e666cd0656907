// Stand-in for PagerBottomTabStrip (me.majiajie.pagerbottomtabstrip), not served on Maven Central: only what this app calls.
package me.majiajie.pagerbottomtabstrip.listener;

/**
 * Told when a tab becomes checked, or when the checked tab is chosen again.
 */
public interface OnTabItemSelectedListener {

    void onSelected(int index, int old);

    void onRepeat(int index);
}
