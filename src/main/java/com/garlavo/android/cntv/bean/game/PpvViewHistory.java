/*
 * Read-only pay-per-view viewing record: server date, total and remaining PPV counts, program ids
 * held as one string, and an array of Game entries. It is tagged as a CommonParser JSON object and
 * exposes only getters.
 */
package com.garlavo.android.cntv.bean.game;

import com.garlavo.common.parser.CommonParser;

public class PpvViewHistory implements CommonParser.IJSONObject {

	private String serverDate;
	private int totalPPVCount;
	private int ppvCountLeft;
	private String programIds;
	private Game[] games;

	public String getServerDate() {
		return this.serverDate;
	}

	public int getTotalPPVCount() {
		return this.totalPPVCount;
	}

	public int getPpvCountLeft() {
		return this.ppvCountLeft;
	}

	public String getProgramIds() {
		return this.programIds;
	}

	public Game[] getGames() {
		return this.games;
	}

}
