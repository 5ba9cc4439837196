/*
 * Loads a fixed set of OpenType font files from the app assets once, when the singleton is
 * created, and hands out the shared Typeface objects by file name. Two accessors return fixed
 * entries of the table, while getTypeface accepts a name with or without the .otf suffix.
 */
package com.garlavo.android.cntv.fragment.component.tvlive.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceManager {

    private static final String TYPEFACE_SUFFIX = ".otf";

    private static final String[] TYPEFACE_NAMES = {

            "UniversLTStd_Bl" + TYPEFACE_SUFFIX, // 0
            "HelveticaNeueLTStd_Roman" + TYPEFACE_SUFFIX, // 1
            "HelveticaNeueLTStd_Bd" + TYPEFACE_SUFFIX, // 2
            "HelveticaNeueLTStd_Lt" + TYPEFACE_SUFFIX, // 3
            "HelveticaNeueLTStd_Md" + TYPEFACE_SUFFIX, // 4

    };

    private static TypefaceManager sInstance;

    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TypefaceManager(context);
        }
    }

    public static TypefaceManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Please create an instance first.");
        }
        return sInstance;
    }

    /**
     * Keyed by asset file name including the suffix; filled only in the constructor.
     */
    private final HashMap<String, Typeface> mTypefaces = new HashMap<String, Typeface>();

    private TypefaceManager(Context context) {
        AssetManager assets = context.getAssets();
        for (String name : TYPEFACE_NAMES) {
            mTypefaces.put(name, Typeface.createFromAsset(assets, name));
        }
    }

    public Typeface getUniversBold() {
        return mTypefaces.get(TYPEFACE_NAMES[0]);
    }

    public Typeface getDefaultTypeface() {
        return mTypefaces.get(TYPEFACE_NAMES[1]);
    }

    public Typeface getTypeface(String fontFace) {
        // Null or empty names return null, and any name not in the table also yields null from the
        // map.
        if (fontFace == null || fontFace.length() == 0) {
            return null;
        }

        // For example, "Foo" becomes "Foo.otf" before the lookup, while "Foo.otf" is used as
        // given.
        if (!fontFace.endsWith(TYPEFACE_SUFFIX)) {
            fontFace += TYPEFACE_SUFFIX;
        }

        return mTypefaces.get(fontFace);
    }

}
