/*
 * Tests the mini player bar end to end by opening MainActivity under Robolectric and driving it
 * with clicks, key presses and touches against the shared player. setUp re-inits the MusicPlayer
 * singleton, so each test starts with a new accessor holding songs A, B and C of 200 s each. Tests
 * move the main looper's clock with idle so that playback and the bar's timed updates run. The
 * last two tests call StringUtils and CommonUtils directly.
 */
package com.melteno.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.prisalor.api.UiSettings;
import com.prisalor.components.MusicDelegate;
import com.prisalor.layout.R;
import com.prisalor.player.MusicItem;
import com.prisalor.player.MusicPlayer;
import com.prisalor.player.PlayerServiceAccessor;
import com.prisalor.player.PlayerState;
import com.prisalor.utils.CommonUtils;
import com.prisalor.utils.StringUtils;

/**
 * The bar's jobs, through the launcher screen and the real player; songs last 200 s.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private PlayerServiceAccessor player;

	@Before
	public void setUp() {
		// init builds a new accessor, which drops the songs and listener of the previous test.
		MusicPlayer.getInstance().init(RuntimeEnvironment.getApplication());
		player = MusicPlayer.getInstance().getServiceAccessor();
		for (String name : new String[] { "A", "B", "C" }) {
			// 200000 ms long with no preparation delay. The name is both the data source and the
			// song path, so setDataSource in play finds this info.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), new ShadowMediaPlayer.MediaInfo(200000, 0));
			player.getSongs().add(new MusicItem("Song " + name, "Album " + name, name));
		}
	}

	private static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Zero seconds runs only the tasks already due, without moving the clock.
		idle(0);
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertBarShown(Activity activity, boolean shown) {
		// The expanded bar and the expand button are shown one at a time, never both.
		assertEquals(shown ? View.VISIBLE : View.GONE, activity.findViewById(R.id.mini_player_container).getVisibility());
		assertEquals(shown ? View.GONE : View.VISIBLE, activity.findViewById(R.id.player_expand_button_container).getVisibility());
	}

	private static void assertPlayIcon(Activity activity, int drawableId) {
		// The drawable resource that the play button's background was created from shows which
		// icon it shows.
		assertEquals(drawableId, shadowOf(activity.findViewById(R.id.player_play_button).getBackground()).getCreatedFromResId());
	}

	@Test
	public void opensCollapsedInTheAppColours() {
		MainActivity activity = open();
		assertBarShown(activity, false);
		// The tint colour becomes the bar's background, and the button colour becomes the text
		// colour of the song line and the time.
		assertEquals(activity.getColor(R.color.player_tint), ((ColorDrawable) activity.findViewById(R.id.mini_player_container).getBackground()).getColor());
		assertEquals(activity.getColor(R.color.player_button), ((TextView) activity.findViewById(R.id.mini_song_title)).getCurrentTextColor());
		assertEquals(activity.getColor(R.color.player_button), ((TextView) activity.findViewById(R.id.current_time_view)).getCurrentTextColor());
	}

	@Test
	public void expandAndCollapseCarryOverToANewScreen() {
		MainActivity activity = open();
		tap(activity, R.id.player_expand_button_container);
		assertBarShown(activity, true);
		tap(activity, R.id.player_collapse_container);
		assertBarShown(activity, false);
		tap(activity, R.id.player_expand_button_container);
		// The new screen opens expanded, so the expanded state outlives the screen that set it.
		MainActivity next = open();
		assertBarShown(next, true);
		tap(next, R.id.player_collapse_container);
		assertBarShown(open(), false);
	}

	@Test
	public void hostingScreenRecoloursPinsOrHidesTheBar() {
		MainActivity activity = open();
		View bar = activity.findViewById(R.id.mini_player_container);
		activity.delegate.setPlayerBgColor(Color.RED);
		assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
		activity.delegate.hideCollapseButton();
		assertBarShown(activity, true);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_collapse_container).getVisibility());
		activity.delegate.hideMusicBar();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void delegateWithoutTheBarStaysInert() {
		Context context = RuntimeEnvironment.getApplication();
		MusicDelegate delegate = new MusicDelegate();
		delegate.initViews(new FrameLayout(context), context, new UiSettings(Color.WHITE));
		// A bare FrameLayout has none of the bar's views, so the delegate stays inactive. Every
		// call after this must neither throw nor post work to the looper.
		assertFalse(delegate.isActive());
		delegate.onResume();
		delegate.updateTrackInfo(player.getSongs().get(0));
		delegate.updateTrackInfo();
		// 1 is the PLAYING ordinal.
		delegate.updatePlayerState(1);
		delegate.onStop();
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void playButtonPlaysAndPauses() {
		MainActivity activity = open();
		assertPlayIcon(activity, R.drawable.play_icon);
		tap(activity, R.id.player_play_container);
		assertEquals(PlayerState.PLAYING, player.getPlayerState());
		assertPlayIcon(activity, R.drawable.pause_icon);
		tap(activity, R.id.player_play_container);
		// The position read while paused must not move during the 2 s that follow.
		long position = player.getPosition();
		idle(2);
		assertEquals(position, player.getPosition());
		assertPlayIcon(activity, R.drawable.play_icon);
		tap(activity, R.id.player_play_container);
		idle(2);
		// After resuming, 2 s of clock must add at least 2000 ms.
		assertTrue(player.getPosition() >= position + 2000);
	}

	@Test
	public void nextAndPreviousWrapAround() {
		MainActivity activity = open();
		// 2 is the last of the three songs, so next wraps to 0 and starts it. Previous from 0
		// wraps back to 2.
		player.setCurrentPosition(2);
		tap(activity, R.id.player_next_container);
		assertEquals(0, player.getCurrentPosition());
		assertEquals(PlayerState.PLAYING, player.getPlayerState());
		// The song line is the song info, two spaces, then the album name.
		assertEquals("Song A  Album A", text(activity, R.id.mini_song_title));
		tap(activity, R.id.player_previous_container);
		assertEquals(2, player.getCurrentPosition());
		assertEquals("Song C  Album C", text(activity, R.id.mini_song_title));
	}

	@Test
	public void buttonsHarmNothingWithAnEmptyPlaylist() {
		player.getSongs().clear();
		MainActivity activity = open();
		tap(activity, R.id.player_next_container);
		tap(activity, R.id.player_previous_container);
		// play returns early because getCurrentSong is null, so the state stays STOPPED.
		tap(activity, R.id.player_play_container);
		assertEquals(PlayerState.STOPPED, player.getPlayerState());
		assertPlayIcon(activity, R.drawable.play_icon);
	}

	@Test
	public void timeAndProgressTickUntilStopAndGoOnAfterResume() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		SeekBar seekBar = activity.findViewById(R.id.seekbar);
		tap(activity, R.id.player_play_container);
		idle(3);
		assertEquals("0:03", text(activity, R.id.current_time_view));
		// Progress is on a scale of 1000: 3000 ms of 200000 gives 15.
		assertEquals(15, seekBar.getProgress());
		controller.pause().stop();
		idle(2);
		// The text stays frozen while the screen is stopped.
		assertEquals("0:03", text(activity, R.id.current_time_view));
		controller.restart().start().resume();
		idle(1);
		// 0:06 is 3 + 2 + 1 s, so playback ran on while the screen was stopped; progress 6000 of
		// 200000 gives 30.
		assertEquals("0:06", text(activity, R.id.current_time_view));
		assertEquals(30, seekBar.getProgress());
	}

	@Test
	public void movingTheSeekBarSeeksThePlayer() {
		MainActivity activity = open();
		SeekBar seekBar = activity.findViewById(R.id.seekbar);
		activity.delegate.hideCollapseButton();
		tap(activity, R.id.player_play_container);
		// Each key press moves the bar by 1 of 1000.
		for (int i = 0; i < 50; i++) {
			seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		idle(0);
		// 50 of 1000 of 200 s is 10 s.
		assertEquals(10, player.getPosition() / 1000);
		assertEquals("0:10", text(activity, R.id.current_time_view));

		// The middle of the track, between the paddings, is progress 500, or 100 s.
		float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
		long time = SystemClock.uptimeMillis();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
		idle(0);
		assertEquals(100, player.getPosition() / 1000);
		idle(1);
		// The time holds at 1:40 while the thumb is held, though the player plays on.
		assertEquals("1:40", text(activity, R.id.current_time_view));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1, 0));
		idle(1);
		// 1:42 is 100 s plus the 1 s held and the 1 s after release.
		assertEquals("1:42", text(activity, R.id.current_time_view));
	}

	@Test
	public void newScreenShowsTheLastSong() {
		tap(open(), R.id.player_play_container);
		// The playlist is emptied after song A started, so the player no longer has a current
		// song.
		player.getSongs().clear();
		MainActivity activity = open();
		activity.delegate.updateTrackInfo();
		idle(0);
		// The new screen still shows song A, so the song line does not come from a fresh playlist
		// lookup.
		assertEquals("Song A  Album A", text(activity, R.id.mini_song_title));
	}

	@Test
	public void timeStringShowsMinutesAndHours() {
		// 65 gives 65 / 60 = 1 and 65 % 60 = 5. 3725 gives 3725 / 3600 = 1, 3725 / 60 % 60 = 2 and
		// 3725 % 60 = 5.
		assertEquals("0:00", StringUtils.makeTimeString(null, 0));
		assertEquals("1:05", StringUtils.makeTimeString(null, 65));
		assertEquals("1:02:05", StringUtils.makeTimeString(null, 3725));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recolouringKeepsTheShapeAndColourZeroKeepsTheImage() {
		Drawable icon = RuntimeEnvironment.getApplication().getDrawable(R.drawable.expand_icon);
		icon.setBounds(0, 0, 48, 48);
		Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		// SRC_ATOP with colour 0 paints nothing, so the icon keeps its own colour at (24, 30).
		CommonUtils.overrideImageColor(0, icon);
		icon.draw(new Canvas(bitmap));
		assertEquals(0xFF546E7A, bitmap.getPixel(24, 30));
		CommonUtils.overrideImageColor(Color.WHITE, icon);
		icon.draw(new Canvas(bitmap));
		assertEquals(Color.WHITE, bitmap.getPixel(24, 30));
		// SRC_ATOP paints only where the icon has alpha, so the transparent corner stays 0.
		assertEquals(0, bitmap.getPixel(2, 2));
	}
}
