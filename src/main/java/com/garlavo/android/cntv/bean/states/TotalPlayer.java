/*
 * Per-player box-score row whose values are all strings: name, first, time, touLan, faQiu, lanBan,
 * zhuGong, fengGai, sanFen, shiWu, fanGui, qiangDuan and deFen. It has only getters and implements
 * no parser interface; TotalState holds arrays of it for the away and home sides.
 */
package com.garlavo.android.cntv.bean.states;

public class TotalPlayer {

    /**
     * Every value stays a raw string, so any numeric use requires the caller to parse it.
     */
    private String name;
    private String first;
    private String time;
    private String touLan;
    private String faQiu;
    private String lanBan;
    private String zhuGong;
    private String fengGai;
    private String sanFen;
    private String shiWu;
    private String fanGui;
    private String qiangDuan;
    private String deFen;

    public String getName() {
        return name;
    }

    public String getFirst() {
        return first;
    }

    public String getTime() {
        return time;
    }

    public String getTouLan() {
        return touLan;
    }

    public String getFaQiu() {
        return faQiu;
    }

    public String getSanFen() {
        return sanFen;
    }

    public String getLanBan() {
        return lanBan;
    }

    public String getZhuGong() {
        return zhuGong;
    }

    public String getQiangDuan() {
        return qiangDuan;
    }

    public String getFengGai() {
        return fengGai;
    }

    public String getShiWu() {
        return shiWu;
    }

    public String getFanGui() {
        return fanGui;
    }

    public String getDeFen() {
        return deFen;
    }
}
