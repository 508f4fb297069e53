package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Counts the screen's calls of the engine's outPlay(). */
@Implements(PlayVideoActivity.class)
public class ShadowPlayVideoActivity extends ShadowActivity {
	static int outPlayCalls;

	@Implementation
	protected static void outPlay() {
		outPlayCalls++;
	}
}
