package com.garlavo.android.cntv.activity.component.menuprocess;

/**
 * Contract for a menu-item handler: process returns true when it recognised the name, false to let
 * another handler try.
 */
public interface MenuProcess {
    boolean process(String menuItem);
}
