/*
 * Serializable player record with an id, a name and a Leagues array.
 */
package com.garlavo.android.cntv.bean.league;

import java.io.Serializable;

public class Player implements Serializable {
    private static final long serialVersionUID = 9218713854735688296L;
    private String id;
    private String name;
    private Leagues[] leagues;

    /**
     * A null or zero-length leagues array both count as root, so callers never need a separate
     * null check here.
     */
    public boolean isRootLeague() {
        return leagues == null || leagues.length <= 0;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Leagues[] getLeagues() {
        return leagues;
    }
}
