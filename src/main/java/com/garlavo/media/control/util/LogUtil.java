package com.garlavo.media.control.util;

/**
 * Log util class.
 */
public class LogUtil {

    /**
     * Formats a direction as an arrow for log output.
     *
     * @param d the direction: positive, negative or zero
     * @return the arrow to print
     */
    public static String logDirecter(int d) {
        return d > 0 ? "\u2193" : (d < 0 ? "\u2191" : "\u2192");//down,up,right
    }

    /**
     * Formats an offset, padded and signed, for aligned log output.
     *
     * @param offset the offset to format; positive values get a leading '+'
     * @return the right pattern for printing
     */
    public static String logOffset(int offset) {
        // Pads to five characters for magnitudes up to 9999, with a leading '+' or a space for the
        // sign. For example, 5 gives "+   5", -5 gives "   -5" and 1234 gives "+1234".
        return (Math.abs(offset) >= 1000) ? ((offset > 0) ? ("+" + offset) : "" + offset) : ((Math.abs(offset) >= 100) ? ((offset > 0) ? ("+ " + offset) : " " + offset) : (Math.abs(offset) >= 10 ? (offset > 0 ? ("+  " + offset) : "  " + offset) : (offset > 0 ? ("+   " + offset) : "   " + offset)));
    }

    /**
     * Formats a percentage, padded, for aligned log output.
     *
     * @param p the percentage to format
     * @return the right pattern for printing
     */
    public static String logPercent(int p) {
        // Pads to four characters for 0 to 999, e.g. 5 gives "  5%" and 42 gives " 42%".
        return (p >= 100 ? (p + "%") : (p >= 10 ? (" " + p + "%") : ("  " + p + "%")));
    }
}
