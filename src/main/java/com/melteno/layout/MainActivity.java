/*
 * Hosts the mini player bar. On creation it lays out the screen, gives the bar its colours and
 * registers itself as the player's listener. It then passes each lifecycle call and each player
 * change on to the delegate.
 */
package com.melteno.layout;

import android.app.Activity;
import android.os.Bundle;

import com.prisalor.api.UiSettings;
import com.prisalor.components.MusicDelegate;
import com.prisalor.layout.R;
import com.prisalor.player.MusicItem;
import com.prisalor.player.PlayerServiceAccessor;

/**
 * The launcher screen: shows the mini player bar and hands the shared player's changes on to it.
 */
public class MainActivity extends Activity implements PlayerServiceAccessor.Listener {

	final MusicDelegate delegate = new MusicDelegate();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_player);
		MusicDelegate.setTintColor(getColor(R.color.player_tint));
		delegate.initViews(findViewById(android.R.id.content), this,
				new UiSettings(getColor(R.color.player_button)));
		// The accessor holds a single listener, so each new screen replaces the one registered
		// before it.
		delegate.getPlayerServiceAccessor().setListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		delegate.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		delegate.onStop();
	}

	@Override
	public void onPlayerChanged(MusicItem song, int state) {
		// The song is null when the playlist position is out of range, as with an empty playlist.
		// The state is still passed, so the play icon follows a stop. The state is the PlayerState
		// ordinal: 0 stopped, 1 playing, 2 paused.
		if (song != null) {
			delegate.updateTrackInfo(song);
		}
		delegate.updatePlayerState(state);
	}
}
