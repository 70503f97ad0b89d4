package com.prisalor.player;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.media.MediaPlayer;

/**
 * Plays the songs of the playlist with Android's media player and tells a listener what it plays.
 */
public class PlayerServiceAccessor implements MediaPlayer.OnCompletionListener {

	/**
	 * Told each time the song or the play state changes.
	 */
	public interface Listener {
		void onPlayerChanged(MusicItem song, int state);
	}

	/**
	 * Callers change this list directly; the current position is not adjusted when it shrinks.
	 */
	private final List<MusicItem> songs = new ArrayList<MusicItem>();
	/**
	 * Starts at 0 and is never clamped; getCurrentSong checks the bounds instead.
	 */
	private int currentPosition;
	private MediaPlayer mediaPlayer;
	private PlayerState playerState = PlayerState.STOPPED;
	private Listener listener;

	/**
	 * @return the playlist, which the app fills.
	 */
	public List<MusicItem> getSongs() {
		return songs;
	}

	/**
	 * @return the index of the current song in the playlist.
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * Any int is taken; one outside the playlist makes getCurrentSong return null.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	/**
	 * @return the song at the current position, or null where there is none.
	 */
	public MusicItem getCurrentSong() {
		return currentPosition >= 0 && currentPosition < songs.size() ? songs.get(currentPosition) : null;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the song when stopped, pauses it when playing and resumes it when paused. Does
	 * nothing when stopped with no song to start.
	 * 
	 * @param item
	 *            null, for the song at the current position: the only song that it plays.
	 */
	public void play(MusicItem item) {
		// PLAYING and PAUSED are only set after a media player was created, so mediaPlayer is not
		// null in these two branches.
		if (playerState == PlayerState.PLAYING) {
			mediaPlayer.pause();
			playerState = PlayerState.PAUSED;
		} else if (playerState == PlayerState.PAUSED) {
			mediaPlayer.start();
			playerState = PlayerState.PLAYING;
		} else {
			MusicItem song = getCurrentSong();
			if (song == null) {
				return;
			}
			// A new media player for each start; stop releases it, so one is never reused.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			try {
				mediaPlayer.setDataSource(song.getPath());
				// prepare blocks until the source is ready.
				mediaPlayer.prepare();
			} catch (IOException e) {
				e.printStackTrace();
				// Releases the half-built player, sets STOPPED and notifies; the return skips the
				// second notification below.
				stop();
				return;
			}
			mediaPlayer.start();
			playerState = PlayerState.PLAYING;
		}
		notifyListener();
	}

	/**
	 * Stops the song and frees the media player.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playerState = PlayerState.STOPPED;
		notifyListener();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The end of a song stops and releases the player; it does not move on to the next song.
		stop();
	}

	/**
	 * @param position
	 *            the new position in ms.
	 */
	public void seek(long position) {
		if (mediaPlayer != null) {
			// The cast holds up to Integer.MAX_VALUE ms, about 24.8 days.
			mediaPlayer.seekTo((int) position);
		}
	}

	/**
	 * @return the position in ms, negative while no song is loaded.
	 */
	public long getPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : -1;
	}

	/**
	 * @return the length of the loaded song in ms, 0 while none is loaded.
	 */
	public long getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	private void notifyListener() {
		if (listener != null) {
			// The state goes out as its number, so listeners depend on PlayerState's order.
			listener.onPlayerChanged(getCurrentSong(), playerState.getState());
		}
	}
}
