package com.zaltatia.playerinterface;

/** Keeps stream positions and play reports in place of the player's own preferences. */
public interface OnSavePosListener {
	void setCurrentPosition(String key, int position);

	int getVideoPosition(String key);

	void setVideoHistoryRecord(String videopath);

	void sendPlayMsg();

	void sendPlayTimes();
}
