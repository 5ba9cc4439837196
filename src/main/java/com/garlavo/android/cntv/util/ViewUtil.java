/*
 * Switches drawable levels on views, so level-based drawables can show two states. An ImageView
 * changes its image level, and any other view changes its background's level.
 */
package com.garlavo.android.cntv.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Maps true to level 0 and false to level 1; setSelectionLevel uses the reverse mapping.
     */
    public static void setToggleLevel(final View view, final boolean state) {
        if (state) {
            setImageLevel(view, 0);
        } else {
            setImageLevel(view, 1);
        }
    }

    public static void setSelectionLevel(final View view, final boolean state) {
        if (state) {
            setImageLevel(view, 1);
        } else {
            setImageLevel(view, 0);
        }
    }

    /**
     * A null view, or a non-image view with no background, is left unchanged.
     */
    public static void setImageLevel(final View view, final int level) {
        if (view != null) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageLevel(level);
            } else {
                Drawable drawable = view.getBackground();
                if (drawable != null) {
                    drawable.setLevel(level);
                }
            }
        }
    }
}
