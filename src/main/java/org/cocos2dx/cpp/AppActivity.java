/*
 * Keeps the running activity in a static field and passes it to the native tools; playVideo stores
 * the address statically and opens the player screen from that activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 游戏入口，引擎自己的Activity不在此重建
 */
public class AppActivity extends Activity {
	/*
	 * 要播放的视频地址，PlayVideoActivity读取
	 */
	public static String url;
	private static AppActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AndroidToolsForNative.setContext(this);
	}

	/*
	 * C++调用：播放视频
	 */
	public static void playVideo(String videoUrl) {
		url = videoUrl;
		instance.startActivity(new Intent(instance, PlayVideoActivity.class));
	}
}
