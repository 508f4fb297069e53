/*
 * Helpers that start the app the way the launcher does, and a test that uses them. launch resolves
 * the launcher intent and builds AppActivity. startVideo registers shadow media info for URL,
 * calls playVideo and builds PlayVideoActivity from the intent that call fired. createSurface
 * drives the surface callbacks by hand. The media info must be registered before the screen opens,
 * because the shadow player looks it up by data source.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The start, run in the host: the launcher opens AppActivity, then the engine asks for a video. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	static final String URL = "http://localhost/video.mp4";

	static ActivityController<AppActivity> launch() {
		Context app = RuntimeEnvironment.getApplication();
		// Checking the launcher intent's component proves the manifest makes AppActivity the entry
		// screen.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs the whole start of the lifecycle, so onCreate has set the static instance
		// before playVideo uses it.
		return Robolectric.buildActivity(AppActivity.class, intent).setup();
	}

	/** Launches the app, asks it to play URL as the engine does, and opens the screen it starts. */
	static ActivityController<PlayVideoActivity> startVideo(int duration) {
		// MediaInfo(duration, 0) makes the shadow player report that length in milliseconds and
		// prepare with no delay, so startVideo(200000) gives a 200-second clip.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(duration, 0));
		AppActivity appActivity = launch().get();
		AppActivity.playVideo(URL);
		Intent started = shadowOf(appActivity).getNextStartedActivity();
		assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, started).setup();
		createSurface(controller.get());
		return controller;
	}

	/** The host's part: the surface's holder callbacks. */
	static void createSurface(PlayVideoActivity activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.videoView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Idling the main looper runs whatever the callbacks queued, so the screen has settled
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherStartsAppAndEngineVideoPlays() {
		ActivityController<PlayVideoActivity> controller = startVideo(200000);
		PlayVideoActivity activity = controller.get();
		System.out.println("AppActivity launched from the launcher intent; the engine asked it to play " + AppActivity.url);
		ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
		System.out.println("PlayVideoActivity opened and prepared " + activity.videoUrl + "; the player is " + player.getState());
		// Reads the private static field directly to confirm onCreate handed AppActivity to the
		// native tools.
		assertTrue(ReflectionHelpers.getStaticField(AndroidToolsForNative.class, "context") instanceof AppActivity);
		assertEquals(DataSource.toDataSource(URL), player.getDataSource());
		assertTrue(activity.mediaPlayer.isPlaying());
		assertTrue(activity.playOrPause.isEnabled() && activity.seekBar.isEnabled());
		assertEquals(View.INVISIBLE, activity.videoSeekbarLayout.getVisibility());
		assertEquals(View.INVISIBLE, activity.videoTopLayout.getVisibility());
		controller.destroy();
		System.out.println("The video played.");
	}
}
