package com.prisalor.player;

import android.content.Context;

/**
 * The one player that all screens share.
 */
public class MusicPlayer {

	/**
	 * Created when the class loads; the accessor stays null until the first init.
	 */
	private static final MusicPlayer INSTANCE = new MusicPlayer();

	private PlayerServiceAccessor serviceAccessor;

	public static MusicPlayer getInstance() {
		return INSTANCE;
	}

	public boolean isInited() {
		return serviceAccessor != null;
	}

	/**
	 * Sets up a new player with an empty playlist.
	 * 
	 * @param appContext
	 *            the application's context.
	 */
	public void init(Context appContext) {
		// Each call makes a new accessor, so the playlist, position and listener start over.
		serviceAccessor = new PlayerServiceAccessor();
	}

	public PlayerServiceAccessor getServiceAccessor() {
		return serviceAccessor;
	}
}
