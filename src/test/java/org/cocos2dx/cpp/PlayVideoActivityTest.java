/*
 * Exercises PlayVideoActivity after the same start the app uses: each test opens a fresh screen
 * playing a 1,000,000 ms clip and destroys it afterwards. Player events run on the main looper and
 * are advanced with idle or idleFor. The screen's java.util.Timer work runs on real threads, so
 * those tests sleep and poll with await. outPlay calls are counted by ShadowPlayVideoActivity,
 * whose counter open resets.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.ixleria.english.donutphonics.R;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {
	/**
	 * 1,000,000 ms is 16 min 40 s, which the total time label must show as 00:16:40.
	 */
	static final int DURATION = 1000000;

	ActivityController<PlayVideoActivity> controller;
	PlayVideoActivity activity;
	MediaPlayer player;

	@Before
	public void open() {
		// The counter is static, so it is reset before every screen opens or counts would carry
		// over between screens.
		ShadowPlayVideoActivity.outPlayCalls = 0;
		controller = AppActivityTest.startVideo(DURATION);
		activity = controller.get();
		player = activity.mediaPlayer;
	}

	@After
	public void close() {
		controller.destroy();
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits, in real time, for what the screen's java.util.Timer threads do. */
	static void await(long millis, BooleanSupplier condition) throws InterruptedException {
		// Polls against the wall clock and idles the main looper each round, so anything the timer
		// threads posted to it gets run; fails once millis have passed.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void packagedIdsMatchR() {
		String pkg = activity.getPackageName();
		String[] ids = { "surfaceView", "video_top_layout", "current_btn_back", "videoload", "video_seekbar_layout",
				"btn_play", "video_txt_time_current", "videobar", "video_txt_time_total" };
		for (int i = 0; i < ids.length; i++) {
			// The ids must be consecutive from R.id.surfaceView in this order (videoload is
			// surfaceView + 3), and lookup by name must return the same values.
			assertEquals(ids[i], R.id.surfaceView + i, activity.getResources().getIdentifier(ids[i], "id", pkg));
		}
		assertEquals(R.layout.activity_play_video, activity.getResources().getIdentifier("activity_play_video", "layout", pkg));
		assertEquals(R.drawable.video_play, activity.getResources().getIdentifier("video_play", "drawable", pkg));
		assertEquals(R.drawable.video_stop, activity.getResources().getIdentifier("video_stop", "drawable", pkg));
	}

	@Test
	public void onCreateSetsUpAnalytics() throws ClassNotFoundException {
		// Closes the default screen, sets the opposite values (debug off, game scenario) and
		// reopens, so the asserts show that onCreate itself turned debug on and chose the normal
		// scenario.
		close();
		MobclickAgent.setDebugMode(false);
		MobclickAgent.setScenarioType(activity, MobclickAgent.EScenarioType.E_UM_GAME);
		open();
		// Analytics 6.1.4 keeps its debug flag in this field.
		assertTrue(ReflectionHelpers.<Boolean>getStaticField(Class.forName("com.umeng.analytics.pro.bw"), "a"));
		assertEquals(MobclickAgent.EScenarioType.E_UM_NORMAL.toValue(), AnalyticsConfig.getVerticalType(activity));
	}

	@Test
	public void playButtonPausesAndPlaysAgain() {
		activity.playOrPause.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.video_play, shadowOf(activity.playOrPause.getBackground()).getCreatedFromResId());
		activity.playOrPause.performClick();
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.video_stop, shadowOf(activity.playOrPause.getBackground()).getCreatedFromResId());
	}

	@Test
	public void barFollowsPlayerAndDraggingSeeks() throws InterruptedException {
		SeekBar bar = activity.seekBar;
		// The player clock moves with the looper, but the bar is filled from a timer thread, so
		// the test waits for it to reach the full max and 3 s of progress.
		idleFor(3000);
		await(2000, () -> bar.getMax() == DURATION && bar.getProgress() >= 3000);

		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		// While the bar is dragged, play/pause is disabled and the timer must not overwrite the
		// dragged position; the 300 ms sleep gives it time to try.
		drag.onStartTrackingTouch(bar);
		assertFalse(activity.playOrPause.isEnabled());
		bar.setProgress(754000);
		// 754000 ms is 12 min 34 s, so the label follows the bar during the drag, before any seek
		// is made.
		assertEquals("00:12:34", activity.videoTimeText.getText().toString());
		assertEquals("00:16:40", activity.videoTimeTextTotal.getText().toString());
		Thread.sleep(300);
		assertEquals(754000, bar.getProgress());

		drag.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(754000, player.getCurrentPosition());
		assertTrue(activity.playOrPause.isEnabled());
	}

	@Test
	public void tapShowsBarUntilFiveSecondsAfterLastTap() throws InterruptedException {
		assertEquals(View.INVISIBLE, activity.videoSeekbarLayout.getVisibility());
		// Each tap restarts a five-second hide countdown: with taps at 0 s and 2 s the bar is
		// still shown at 6 s and hides no earlier than 7 s, which a countdown from the first tap
		// would not give.
		activity.videoView.performClick();
		assertEquals(View.VISIBLE, activity.videoSeekbarLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.videoTopLayout.getVisibility());
		Thread.sleep(2000);
		activity.videoView.performClick();
		long secondTap = System.currentTimeMillis();
		Thread.sleep(4000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.videoSeekbarLayout.getVisibility());
		await(2000, () -> activity.videoSeekbarLayout.getVisibility() == View.INVISIBLE);
		assertTrue(System.currentTimeMillis() >= secondTap + 5000);
		assertEquals(View.INVISIBLE, activity.videoTopLayout.getVisibility());
	}

	@Test
	public void spinnerShowsWhileTooLittleIsBuffered() throws InterruptedException {
		// The secondary progress is capped by the max that the progress timer sets.
		await(2000, () -> activity.seekBar.getMax() == DURATION);
		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
		player.pause();
		// Without a user pause, 0 % buffered shows the spinner, while 50 % hides it and resumes
		// play; 50 % of 1,000,000 gives a secondary progress of 500,000.
		buffering.onBufferingUpdate(player, 0);
		assertEquals(View.VISIBLE, activity.loading.getVisibility());
		buffering.onBufferingUpdate(player, 50);
		assertEquals(View.INVISIBLE, activity.loading.getVisibility());
		assertTrue(player.isPlaying());
		assertEquals(DURATION / 2, activity.seekBar.getSecondaryProgress());

		// After the user pauses with the button, full buffering hides the spinner but does not
		// resume play.
		activity.playOrPause.performClick();
		buffering.onBufferingUpdate(player, 0);
		assertEquals(View.VISIBLE, activity.loading.getVisibility());
		buffering.onBufferingUpdate(player, 100);
		assertEquals(View.INVISIBLE, activity.loading.getVisibility());
		assertFalse(player.isPlaying());
	}

	@Test
	public void backButtonSystemBackAndEndOfVideoLeaveOnce() {
		// Three ways out: the back button, a system back key press, and playing the clip to its
		// end. A second back tap follows each one, and outPlay must still be counted once.
		Runnable[] ways = {
			() -> activity.backButton.performClick(),
			() -> {
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			},
			() -> idleFor(DURATION),
		};
		for (int i = 0; i < ways.length; i++) {
			if (i > 0) {
				close();
				open();
			}
			ways[i].run();
			activity.backButton.performClick();
			assertEquals("way " + i, 1, ShadowPlayVideoActivity.outPlayCalls);
			assertTrue("way " + i, activity.isFinishing());
		}
	}

	@Test
	public void leavingAndComingBackKeepsPositionAndUserPause() {
		idleFor(3000);
		// Position is kept across pause, stop, start and resume. The new surface prepares with a
		// 1000 ms delay, the controls stay disabled until then, and play resumes from the kept
		// position.
		controller.pause();
		int kept = player.getCurrentPosition();
		assertTrue(kept >= 3000);
		controller.stop().start().resume();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppActivityTest.URL), new ShadowMediaPlayer.MediaInfo(DURATION, 1000));
		AppActivityTest.createSurface(activity);
		assertFalse(activity.playOrPause.isEnabled() || activity.seekBar.isEnabled());
		idleFor(1000);
		assertTrue(player.isPlaying());
		int position = player.getCurrentPosition();
		assertTrue(position >= kept && position < kept + 100);

		// A pause made by the user survives leaving and returning: the player stays paused at the
		// same position.
		activity.playOrPause.performClick();
		kept = player.getCurrentPosition();
		controller.pause().stop().start().resume();
		AppActivityTest.createSurface(activity);
		idleFor(1000);
		assertFalse(player.isPlaying());
		assertEquals(kept, player.getCurrentPosition());
	}
}
