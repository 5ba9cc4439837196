/*
 * Declares an empty tracker class with no fields or methods.
 */
package com.garlavo.android.cntv.tracker;

public class CntvTracker {
}
