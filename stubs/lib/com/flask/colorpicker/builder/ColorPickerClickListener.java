// Stand-in for QuadFlask colorpicker (com.flask.colorpicker), not served on Maven Central: only what this app calls.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

/**
 * The positive button's listener: gets the picked colour (and every colour offered as picked).
 */
public interface ColorPickerClickListener {

    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
