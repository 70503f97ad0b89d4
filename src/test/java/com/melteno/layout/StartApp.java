package com.melteno.layout;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.prisalor.layout.R;
import com.prisalor.player.MusicItem;
import com.prisalor.player.MusicPlayer;

/**
 * The start: opens the app's screen under Robolectric, which stands in for the phone, with two
 * songs of 3:05 that its ShadowMediaPlayer plays, expands the bar, taps play, lets 5 s pass and
 * prints what the bar shows. Run with {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// Gives an empty playlist before the songs are added.
		MusicPlayer.getInstance().init(RuntimeEnvironment.getApplication());
		for (String path : new String[] { "/sdcard/Music/morning.mp3", "/sdcard/Music/evening.mp3" }) {
			// 185000 ms is 3:05; with no prepare delay the song starts at once.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(185000, 0));
			// substring(14) drops "/sdcard/Music/", leaving names like morning.mp3 for the song
			// line.
			MusicPlayer.getInstance().getServiceAccessor().getSongs().add(new MusicItem(path.substring(14), "Demo album", path));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Expanding first makes the bar visible before play is tapped.
		activity.findViewById(R.id.player_expand_button_container).performClick();
		activity.findViewById(R.id.player_play_container).performClick();
		// After 5 s of playing, the time text should read 0:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// A pause icon means the song is playing.
		boolean pause = shadowOf(activity.findViewById(R.id.player_play_button).getBackground()).getCreatedFromResId() == R.drawable.pause_icon;
		System.out.println("Song line: " + ((TextView) activity.findViewById(R.id.mini_song_title)).getText());
		System.out.println("Time: " + ((TextView) activity.findViewById(R.id.current_time_view)).getText());
		System.out.println("Play button shows: " + (pause ? "pause" : "play"));
	}
}
