/*
 * Text view that, when inflated from XML, reads a font name from the font_family styleable
 * attributes and applies the matching typeface from the shared TypefaceManager.
 */
package com.garlavo.android.cntv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.fragment.component.tvlive.manager.TypefaceManager;

public class GarlavoTextView extends TextView {
    public GarlavoTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.font_family);
        final String font = typedArray.getString(R.styleable.font_family_font_name);
        TypefaceManager typefaceManager;
        try {
            typefaceManager = TypefaceManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // When the manager returns no typeface, the view keeps the face set up by the TextView
        // constructor and prints the requested name to standard output.
        Typeface tf = typefaceManager.getTypeface(font);
        if (tf != null) {
            setTypeface(tf);
        } else
            System.out.println("Can not find type face :" + font);
        typedArray.recycle();
    }
}
