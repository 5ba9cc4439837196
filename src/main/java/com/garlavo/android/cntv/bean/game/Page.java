package com.garlavo.android.cntv.bean.game;

/**
 * The paging block of a program list: {"page":{"totalPages":3}}.
 */
public class Page {

    private int totalPages;

    public int getTotalPages() {
        return totalPages;
    }
}
