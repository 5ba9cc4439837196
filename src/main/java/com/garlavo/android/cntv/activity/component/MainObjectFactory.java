/*
 * Builds a MenuProcessSequence holding purchase, my-account and elite-game menu processes, each
 * given the same activity and page tracker; every call returns a new sequence with new process
 * instances.
 */
package com.garlavo.android.cntv.activity.component;

import android.app.Activity;

import com.garlavo.android.cntv.activity.component.menuprocess.EliteGameMenuProcess;
import com.garlavo.android.cntv.activity.component.menuprocess.MenuProcessSequence;
import com.garlavo.android.cntv.activity.component.menuprocess.MyAccountMenuProcess;
import com.garlavo.android.cntv.activity.component.menuprocess.PurchaseMenuProcess;
import com.garlavo.android.cntv.tracker.HisensePageTracker;

public class MainObjectFactory {

    public static MenuProcessSequence getMenuProcessSequence(Activity activity, HisensePageTracker analyticsTracker) {
        MenuProcessSequence sel = new MenuProcessSequence();
        // Processes are added in this fixed order, which is the order in which the sequence
        // receives them.
        sel.addMenuProcess(new PurchaseMenuProcess(activity, analyticsTracker));
        sel.addMenuProcess(new MyAccountMenuProcess(activity, analyticsTracker));
        sel.addMenuProcess(new EliteGameMenuProcess(activity, analyticsTracker));
        return sel;
    }
}
