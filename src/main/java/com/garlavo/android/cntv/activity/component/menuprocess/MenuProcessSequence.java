package com.garlavo.android.cntv.activity.component.menuprocess;

import java.util.ArrayList;

/**
 * Tries handlers in the order they were added and stops at the first that returns true, so for a
 * shared name only the earlier handler runs; an empty sequence returns false.
 */
public class MenuProcessSequence implements MenuProcess {

    private ArrayList<MenuProcess> mMenuProcessArray;

    public MenuProcessSequence() {
        mMenuProcessArray = new ArrayList<MenuProcess>();
    }

    public void addMenuProcess(MenuProcess menuProcess) {
        mMenuProcessArray.add(menuProcess);
    }

    @Override
    public boolean process(String pageName) {
        for (MenuProcess menuProcess : mMenuProcessArray) {
            if (menuProcess.process(pageName)) {
                return true;
            }
        }

        return false;
    }

}
