// Stand-in for the maker's SDK: com.garlavo.common.util.ReflectHelper.
package com.garlavo.common.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public final class ReflectHelper {
    private ReflectHelper() {
    }

    /** A new instance of the named fragment class with the given arguments. */
    public static Fragment createFragment(String className, Bundle arguments) {
        try {
            Fragment f = (Fragment) Class.forName(className).getDeclaredConstructor().newInstance();
            f.setArguments(arguments);
            return f;
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalArgumentException("Cannot create fragment " + className, e);
        }
    }
}
