package com.prisalor.player;

/**
 * The play state of the player; {@link #getState()} gives 1 while playing.
 */
public enum PlayerState {
	/**
	 * The declaration order fixes the numbers: STOPPED 0, PLAYING 1, PAUSED 2. Reordering changes
	 * what listeners receive.
	 */
	STOPPED, PLAYING, PAUSED;

	public int getState() {
		return ordinal();
	}
}
