/*
 * One play-by-play entry with read-only strings for time, team, player, play, ahead and scroe,
 * plus two settable fields.
 */
package com.garlavo.android.cntv.bean.states;

public class PlayMessage {

    public String getTime() {
        return time;
    }

    public String getTeam() {
        return team;
    }

    public String getPlayer() {
        return player;
    }

    public String getPlay() {
        return play;
    }

    public String getAhead() {
        return ahead;
    }

    public String getScroe() {
        return scroe;
    }

    /**
     * isQNode and sum are the only fields with setters; PlayState uses them to build a marker
     * entry whose sum is the period number and whose strings stay null.
     */
    public boolean isQNode() {
        return isQNode;
    }

    public void setQNode(boolean isQNode) {
        this.isQNode = isQNode;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    private String time;
    private String team;
    private String player;
    private String play;
    private String ahead;
    private String scroe;

    private boolean isQNode;
    private int sum;
}
