/*
 * Connects the mini music player views in a layout to the shared player service and keeps the
 * progress bar, elapsed time, track text and play/pause icon in step with playback. initViews must
 * run first: it stores the root view, context and settings, creates the main-thread handler, and
 * sets the delegate active only when the layout holds a next button. While the delegate is
 * inactive, every public update method does nothing. Track updates are posted to the main looper;
 * they read the duration, redraw the progress through refreshNow and start a loop of REFRESH_TICK
 * messages that runs until onStop removes them. The panel's collapsed state and the current item
 * are static, so they carry over to later delegate instances.
 */
package com.prisalor.components;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisalor.api.UiSettings;
import com.prisalor.layout.R;
import com.prisalor.player.MusicItem;
import com.prisalor.player.MusicPlayer;
import com.prisalor.player.PlayerServiceAccessor;
import com.prisalor.utils.CommonUtils;
import com.prisalor.utils.StringUtils;

public class MusicDelegate {

	/** Indicates the maximum value of the progress bar. */
	private static final int MAX_PROGRESS_VAL = 1000;
	/** Message id for refreshing the progress bar. */
	private static final int REFRESH_TICK = 1;
	/** Default delay time (if time calculate failed). */
	private static final int DEFAULT_DELAY_TIME = 500;

	/**
	 * Read only inside initViews, so setTintColor must be called before initViews to affect the
	 * mini player background and the expand button.
	 */
	public static int TINT_COLOR = 0;

    public static void setTintColor(int color) {
        TINT_COLOR = color;
    }

	/**
	 * Indicates whether the current music delegate must be used.
	 * 
	 * @return flag of usage.
	 */
	public boolean isActive() {
		// Stays false until initViews finds the next button in the layout.
		return isActive;
	}

	private ViewGroup rootView;
	private Context appContext;

	private ImageButton playButton;
	private ImageButton previousButton;
	private ImageButton nextButton;
	private ImageButton volumeButton;

	private LinearLayout expandBtnContainer;

	private ViewGroup nextButtonContainer;
	private ViewGroup previousButtonContainer;
	private ViewGroup playButtonContainer;
	private ViewGroup collapseButtonContainer;

	private TextView currentTimeView;
	private SeekBar playSeekBar;
	private TextView miniSongView;
	private LinearLayout miniPlayerLayout;

	private Handler mainHandler;
	/**
	 * True from the start of a seek bar drag until its end.
	 */
	private boolean seekFromTouch;
	private long duration;
	private boolean isActive;
	/**
	 * A value of -1 means no override; while it is 0 or more, refreshNow shows this position
	 * instead of asking the service.
	 */
	private long seekPosOverride = -1;

	private UiSettings settings;
	private static MusicItem currentItem;

	/**
	 * Static and initially true, so the first initViews in the process collapses the panel.
	 */
	private static boolean isMusicPanelHiden = true;


	/**
	 * The listener which processes the seek bar clicks.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// When the drag ends, the override is dropped so refreshNow reads the service position
			// again.
			seekFromTouch = false;
			seekPosOverride = -1;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seekFromTouch = true;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser && getPlayerServiceAccessor() != null) {
				// Maps the 0..1000 bar onto the track: with duration 200000 and progress 250 this
				// seeks to 50000. duration comes from updateTrackInfo and stays 0 before that
				// call, so seeks then go to 0.
				seekPosOverride = duration * progress / MAX_PROGRESS_VAL;
				getPlayerServiceAccessor().seek(seekPosOverride);
				// A change that does not come from a drag, such as a key press, is redrawn at once
				// and its override is cleared. During a drag the override stays until
				// onStopTrackingTouch.
				if (!seekFromTouch) {
					refreshNow();
					seekPosOverride = -1;
				}
			}
		}
	};

	/**
	 * Handler of the message of the current class. Responsible for updating the
	 * progress bar asynchronously.
	 */
	private class MessageHandler extends Handler {

		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Each tick refreshes the view and queues the next tick, which keeps the loop going.
			switch (msg.what) {
			case REFRESH_TICK:
				long next = refreshNow();
				queueNextRefresh(next);
				break;
			}
		}
	}

	/**
	 * Looks up the current song again and reapplies the recorded panel state to the views.
	 */
	public void onResume() {
		if (this.isActive) {
			MusicItem song = getPlayerServiceAccessor().getCurrentSong();
			if (song != null) {
				updateTrackInfo(song);
			}
			updateMenuPanelVisibility();
		}
	}

	public void onStop() {
		if (this.isActive) {
			// Stops the refresh loop; a later updateTrackInfo starts it again.
			this.mainHandler.removeMessages(REFRESH_TICK);
		}
	}

	/**
	 * Initializes all the view members.
	 * 
	 * @param rootView
	 *            the root view of UI.
	 */
	public void initViews(ViewGroup rootView, Context appContext, UiSettings settings) {
		this.rootView = rootView;
		this.appContext = appContext;
		this.settings = settings;
		getMainHandler();

		nextButton = rootView.findViewById(R.id.player_next_button);
		// Only the next button decides whether this layout has a player; without it the delegate
		// stays inactive and no listeners are attached.
		if (nextButton != null) {

			this.isActive = true;
			playButton = rootView.findViewById(R.id.player_play_button);
			previousButton = rootView.findViewById(R.id.player_previous_button);

			currentTimeView = rootView.findViewById(R.id.current_time_view);
			playSeekBar = rootView.findViewById(R.id.seekbar);
			playSeekBar.setOnSeekBarChangeListener(seekBarListener);
			playSeekBar.setClickable(false);
			miniSongView = rootView.findViewById(R.id.mini_song_title);
			miniPlayerLayout = rootView.findViewById(R.id.mini_player_container);
			expandBtnContainer = rootView.findViewById(R.id.player_expand_button_container);
			volumeButton = rootView.findViewById(R.id.player_volume_button);

			playButtonContainer = rootView.findViewById(R.id.player_play_container);
			previousButtonContainer = rootView.findViewById(R.id.player_previous_container);
			nextButtonContainer = rootView.findViewById(R.id.player_next_container);
			collapseButtonContainer = rootView.findViewById(R.id.player_collapse_container);

			CommonUtils.overrideImageColor(settings.getButtonBgColor(), playButton.getBackground());
			CommonUtils.overrideImageColor(settings.getButtonBgColor(), previousButton.getBackground());
			CommonUtils.overrideImageColor(settings.getButtonBgColor(), nextButton.getBackground());
			CommonUtils.overrideImageColor(settings.getButtonBgColor(), volumeButton.getBackground());

			CommonUtils.overrideImageColor(TINT_COLOR, expandBtnContainer.getBackground());

			// The cast requires the seek bar's progress drawable to be a LayerDrawable; layer 1 is
			// tinted with the button color.
			LayerDrawable ld = (LayerDrawable) playSeekBar.getProgressDrawable();
			CommonUtils.overrideImageColor(settings.getButtonBgColor(), ld.getDrawable(1));

			miniPlayerLayout.setBackgroundColor(TINT_COLOR);
			miniSongView.setTextColor(settings.getButtonBgColor());
			currentTimeView.setTextColor(settings.getButtonBgColor());

			nextButtonContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Moves forward with wrap-around: with 5 songs, position 4 becomes 5 and
						// then 0. stop followed by play(null) starts the song at the new position.
						int currentPosition = getPlayerServiceAccessor().getCurrentPosition();
						currentPosition++;

						if (currentPosition >= getPlayerServiceAccessor().getSongs().size()) {
							currentPosition = 0;
						}

						getPlayerServiceAccessor().setCurrentPosition(currentPosition);
						getPlayerServiceAccessor().stop();
						getPlayerServiceAccessor().play(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			previousButtonContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						int currentPosition = getPlayerServiceAccessor().getCurrentPosition();
						currentPosition--;

						// Moves backward with wrap-around: with 5 songs, position 0 becomes -1 and
						// then 4.
						if (currentPosition < 0) {
							currentPosition = getPlayerServiceAccessor().getSongs().size() - 1;
						}

						getPlayerServiceAccessor().setCurrentPosition(currentPosition);
						getPlayerServiceAccessor().stop();
						getPlayerServiceAccessor().play(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			playButtonContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPlayerServiceAccessor().play(null);
				}
			});

			collapseButtonContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapsing hides the panel, shows the expand button and records the state in
					// the static flag for later instances.
					miniPlayerLayout.setVisibility(LinearLayout.GONE);
					expandBtnContainer.setVisibility(LinearLayout.VISIBLE);

					Animation animation = AnimationUtils.makeOutAnimation(appContext, false);
					miniPlayerLayout.startAnimation(animation);
					isMusicPanelHiden = true;
				}
			});

			expandBtnContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandBtnContainer.setVisibility(LinearLayout.GONE);
					miniPlayerLayout.setVisibility(LinearLayout.VISIBLE);

					Animation animation = AnimationUtils.makeInAnimation(appContext, true);
					miniPlayerLayout.startAnimation(animation);
					isMusicPanelHiden = false;
				}
			});

			// Replays the recorded panel state so the new views match isMusicPanelHiden.
			updateMenuPanelVisibility();

			// update UI after focus the fragment
			updatePlayerState(getPlayerServiceAccessor().getPlayerState().getState());
		}
	}

	public void setPlayerBgColor(int color) {
		miniPlayerLayout.setBackgroundColor(color);
	}

	/**
	 * Shows the panel with no way to collapse it, and leaves isMusicPanelHiden unchanged.
	 */
	public void hideCollapseButton() {
		collapseButtonContainer.setVisibility(ViewGroup.INVISIBLE);
		expandBtnContainer.setVisibility(ViewGroup.GONE);
		miniPlayerLayout.setVisibility(ViewGroup.VISIBLE);
		Animation animation = AnimationUtils.makeInAnimation(appContext, true);
		miniPlayerLayout.startAnimation(animation);
	}

	public void hideMusicBar() {
		miniPlayerLayout.setVisibility(ViewGroup.GONE);
	}

	private void updateMenuPanelVisibility() {
		// updating the music bar state depending from our recorded one
		if(isMusicPanelHiden) {
			// performClick runs the listeners set in initViews, which include the slide animation.
			collapseButtonContainer.performClick();
		} else {
			expandBtnContainer.performClick();
		}
	}

	/**
	 * Updates the progress bar asynchronously.
	 * 
	 * @param delayTime
	 *            the delay time.
	 */
	private void queueNextRefresh(long delayTime) {
		// Removing pending ticks before sending keeps at most one tick queued, so repeated
		// updateTrackInfo calls do not stack parallel loops.
		Message msg = mainHandler.obtainMessage(REFRESH_TICK);
		mainHandler.removeMessages(REFRESH_TICK);
		mainHandler.sendMessageDelayed(msg, delayTime);
	}

	/**
	 * Updates the progress bar in synch mode.
	 * 
	 * @return delay time to perform next update.
	 */
	private long refreshNow() {
		long nextUpdatedDelay;
		try {
			// The delay runs to the next multiple of 1000: for pos 12345 it is 1000 - 345 = 655.
			// Java's remainder keeps the sign, so a negative pos such as -1 gives 1001.
			long pos = seekPosOverride < 0 ? getPlayerServiceAccessor().getPosition() : seekPosOverride;
			nextUpdatedDelay = MAX_PROGRESS_VAL - (pos % MAX_PROGRESS_VAL);

			if (pos >= 0) {
				currentTimeView.setText(StringUtils.makeTimeString(appContext, pos / MAX_PROGRESS_VAL));
				// The position is scaled to the bar: 50000 of 200000 gives 250. A duration of 0
				// throws ArithmeticException, which the catch below handles.
				playSeekBar.setProgress((int) (MAX_PROGRESS_VAL * pos / duration));
			} else {
				currentTimeView.setText("");
			}
		} catch (Exception e) {
			// On any failure the next refresh is retried after DEFAULT_DELAY_TIME.
			e.printStackTrace();
			nextUpdatedDelay = DEFAULT_DELAY_TIME;
		}

		return nextUpdatedDelay;
	}

	/**
	 * Shows the info of the given song and starts refreshing the progress.
	 * 
	 * @param item
	 *            the current song.
	 */
	public void updateTrackInfo(final MusicItem item) {
		if (isActive) {
			// Kept in a static field so the no-argument overload can redraw it later, including
			// from another instance.
			currentItem = item;
			// Posted to the main looper, so callers on other threads can call this method; the
			// views are touched only on the UI thread.
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					miniSongView.setText(String.format("%s  %s", item.getSongInfo(), item.getAlbumName()));
					duration = getPlayerServiceAccessor().getDuration();

					long nextUpdatedDelay = refreshNow();
					queueNextRefresh(nextUpdatedDelay);
				}
			});
		}
	}

	/**
	 * Redraws the last item stored by updateTrackInfo(MusicItem) and restarts the refresh loop.
	 */
	public void updateTrackInfo() {
		if (isActive && currentItem != null) {
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					miniSongView.setText(String.format("%s  %s", currentItem.getSongInfo(), currentItem.getAlbumName()));
					duration = getPlayerServiceAccessor().getDuration();

					long nextUpdatedDelay = refreshNow();
					queueNextRefresh(nextUpdatedDelay);
				}
			});
		}
	}

	/**
	 * Updates player state and refreshes its UI if need.
	 * 
	 * @param newState
	 *            the state retrieved from the playback service.
	 * */
	public void updatePlayerState(final int newState) {
		if (isActive) {
			getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					// 1 is the playing state
					if (newState == 1) {
						playButton.setBackgroundResource(R.drawable.pause_icon);
					} else {
						playButton.setBackgroundResource(R.drawable.play_icon);
					}
					// setBackgroundResource replaces the drawable, so the button color has to be
					// applied again after each icon change.
					CommonUtils.overrideImageColor(settings.getButtonBgColor(), playButton.getBackground());
				}
			});
		}
	}

	/**
	 * Initializes the MusicPlayer singleton on first use with appContext, which is null until
	 * initViews has run.
	 */
	public PlayerServiceAccessor getPlayerServiceAccessor() {
		if (!MusicPlayer.getInstance().isInited()) {
			MusicPlayer.getInstance().init(appContext);
		}
		return MusicPlayer.getInstance().getServiceAccessor();
	}

	/**
	 * Created lazily and bound to the main looper, so handleMessage and the posted runnables run
	 * on the UI thread.
	 */
	private Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new MessageHandler(Looper.getMainLooper());
		}
		return mainHandler;
	}

}
