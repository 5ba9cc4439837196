package com.garlavo.android.cntv.bean.account;

/**
 * A price package of a product (XML): <MONTHLY><id>1</id><name>...</name><expires>30</expires></MONTHLY>.
 */
public class Package {

    private int id;
    private String name;
    /** Days. */
    private long expires;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getExpires() {
        return expires;
    }
}
