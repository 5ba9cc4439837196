/*
 * Serializable bean holding a league's id and name, read-only through getters; nothing in this
 * class assigns either field.
 */
package com.garlavo.android.cntv.bean.league;

import java.io.Serializable;

/**
 * 联赛实体类
 */
public class Leagues implements Serializable{

    private static final long serialVersionUID = -3907792413081460579L;
    /** 联赛ID */
    private String id;
    /** 联赛名字 */
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
