// Stand-in for the maker's SDK: com.garlavo.common.application.extra.Extras (enum key to string).
package com.garlavo.common.application.extra;

public final class Extras {
    private Extras() {
    }

    /** A key unique per enum class and constant, e.g. "com.example.K$EXTRA.PAGE". */
    public static String key(ExtraKey key) {
        return key instanceof Enum ? ((Enum<?>) key).getDeclaringClass().getName() + "." + ((Enum<?>) key).name()
                : key.getClass().getName();
    }
}
