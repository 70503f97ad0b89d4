package com.prisalor.player;

/**
 * A song of the playlist.
 */
public class MusicItem {

	/**
	 * All three are final and kept as given; null is not checked here.
	 */
	private final String songInfo;
	private final String albumName;
	private final String path;

	/**
	 * @param songInfo
	 *            the song's title and artist, as the bar shows them.
	 * @param albumName
	 *            the album's name.
	 * @param path
	 *            the file or address that the player plays.
	 */
	public MusicItem(String songInfo, String albumName, String path) {
		this.songInfo = songInfo;
		this.albumName = albumName;
		// The player hands this to MediaPlayer.setDataSource unchanged.
		this.path = path;
	}

	public String getSongInfo() {
		return songInfo;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getPath() {
		return path;
	}
}
