// Stand-in for the maker's tracking SDK: the values of a played game.
package com.garlavo.android.tracking.core.param.media;

public class NLTrackingMediaGameParams extends NLTrackingMediaParams<NLTrackingMediaGameParams> {
    public NLTrackingMediaGameParams setIsGame(boolean isGame) {
        return set("isGame", String.valueOf(isGame));
    }

    public NLTrackingMediaGameParams setAwayTeamName(String name) {
        return set("awayTeamName", name);
    }

    public NLTrackingMediaGameParams setHomeTeamName(String name) {
        return set("homeTeamName", name);
    }

    public NLTrackingMediaGameParams setGameStartDate(String date) {
        return set("gameStartDate", date);
    }

    public NLTrackingMediaGameParams setGameStatus(STATUS status) {
        return set("gameStatus", status != null ? status.name() : null);
    }
}
