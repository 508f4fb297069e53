/*
 * Full-screen activity that plays the URL held in AppActivity.url on a SurfaceView through a
 * MediaPlayer. Each time the surface is created, playVideo resets the player, prepares it
 * asynchronously and installs its listeners. onPrepared starts playback unless the user paused,
 * restores the saved position, hides the bars and enables the controls. A 100 ms timer feeds the
 * seek bar, a buffering listener toggles the loading spinner and restarts stalled playback, and a
 * one-shot timer hides the bars after a tap. The flags isReady, isPause and isDragging are shared
 * by these callbacks, and onDestroy releases the player under the lock the progress timer also
 * takes.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixleria.english.donutphonics.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoActivity extends Activity implements View.OnClickListener{
	
	SurfaceView videoView;
	LinearLayout videoTopLayout;
	LinearLayout videoSeekbarLayout;
	SeekBar seekBar;
	TextView videoTimeText;
	TextView videoTimeTextTotal;
	Button backButton;
	Button playOrPause;
	ProgressBar loading;
	
	String videoUrl;
	/**
	 * Position in ms saved by onPause and restored by seekTo in onPrepared; it starts at 0.
	 */
	int playTime;
	
	/**
	 * Set while a finger is on the seek bar, so the progress timer skips its updates.
	 */
	boolean isDragging;
	/**
	 * True only from onPrepared until the next onPause; the buffering listener ignores updates
	 * while it is false.
	 */
	boolean isReady;
	/**
	 * The user's pause choice, kept across pause and resume so that neither onPrepared nor the
	 * buffering listener restarts playback.
	 */
	boolean isPause;
	
	private SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	private Timer m_Timer;
	private Timer m_Timer_Hide;
	private TimerTask m_TimerTask;
	private TimerTask m_TimerTask_Hide;
	public static final int MSG_HIDE_VIDEO_BAR = 0x01;
	public static final int MSG_SHOW_VIDEO_BAR = 0x02;
	/**
	 * Created on the main thread, so timer threads post here to change view visibility.
	 */
	public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        switch(msg.what) {
		case MSG_HIDE_VIDEO_BAR:
			hideVideoBar();
			break;
		case MSG_SHOW_VIDEO_BAR:
			showVideoBar();
			break;
		default:
			break;
        }
        }
	};
	/*
	 * 将播放进度时间格式化
	 */
	public String getTime(int millSeconds) {
	    // For example, 83000 ms gives "00:01:23"; the hours part is literal text.
	    SimpleDateFormat formatter = new SimpleDateFormat(
	        "00:mm:ss");
	    // UTC keeps the millisecond count a plain duration, with no local offset added.
	    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return formatter.format(new Date(millSeconds));
	}
	
	/*
	 * 视频处理
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 isDragging = false;
		 isReady = false;
		 playTime = 0;
		 isPause = false;
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 setContentView(R.layout.activity_play_video);

		 videoUrl = AppActivity.url;
		 Log.e("111", "--------------11111------------------");
		 mediaPlayer = new MediaPlayer();
		 Log.e("222", "--------------22222------------------");
		 findView();
		 initView();
		 setSurfaceHolder();
		 
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		 MobclickAgent.setDebugMode( true );
      	 MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}
	private void findView() {  
        videoView = this.findViewById(R.id.surfaceView);
        videoTopLayout = this.findViewById(R.id.video_top_layout);
        videoSeekbarLayout = this.findViewById(R.id.video_seekbar_layout);
        seekBar = this.findViewById(R.id.videobar);
        videoTimeText = this.findViewById(R.id.video_txt_time_current);
        videoTimeTextTotal = this.findViewById(R.id.video_txt_time_total);
        backButton = this.findViewById(R.id.current_btn_back);
        playOrPause = this.findViewById(R.id.btn_play);
        loading = this.findViewById(R.id.videoload);
	}
	private void initView(){
		// Touches that land on the bar layout rather than on its controls are consumed here.
		videoSeekbarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
		videoView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		playOrPause.setOnClickListener(this);
		// Play and seeking wait for onPrepared; back is usable at once.
		playOrPause.setEnabled(false);
		backButton.setEnabled(true);
		seekBar.setEnabled(false);
	}
	
	/*
	 * 页面操作
	 */
	protected void onPause() {
		Log.e("onPause", "--------------onPause22------------------");
		// A prepared player keeps its position for the next onPrepared. Otherwise the reset
		// abandons any pending prepare, so the next surfaceCreated starts again from scratch.
		if (isReady) {
			 mediaPlayer.pause();
			 playTime = mediaPlayer.getCurrentPosition();
		}else {
			 mediaPlayer.reset();
		}
		// Stops a pending hide from firing after the activity has paused.
		if (m_Timer_Hide != null) {
			 m_TimerTask_Hide.cancel();
			 m_Timer_Hide.cancel();
		}	 
		hideVideoBar();
		isReady = false;
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		Log.e("onStart22", "--------------onStart22------------------");
		super.onStart();
	}
	protected void onStop() {
		Log.e("onStop22", "--------------onStop22------------------");
		super.onStop();
	}
	protected void onDestroy() {
		if (m_TimerTask != null) {
		    m_TimerTask.cancel();
		    m_TimerTask = null;
		}
		if (m_Timer != null) {
		    m_Timer.cancel();
		    m_Timer = null;
		}
		// Same lock as the progress task, so the player is not released during a timer run.
		synchronized (this) {
			if (mediaPlayer != null) {
			    mediaPlayer.reset();
			    mediaPlayer.release();
			    mediaPlayer = null;
			}
		}
		Log.e("onDestroy22", "--------------onDestroy22------------------");
		super.onDestroy();
	}

	
	@Override
	protected void onResume() {
		Log.e("onResume22", "--------------onResume22------------------");
		// The bars show on return; onPrepared hides them again once the video is ready.
		showVideoBar();
		super.onResume();
	}
	private void setSurfaceHolder(){
		surfaceHolder = videoView.getHolder();
		videoView.setEnabled(true);
		surfaceHolder.setSizeFromLayout();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);
		addSurfaceCallback(surfaceHolder);
	}
	private void addSurfaceCallback(final SurfaceHolder holder) {
	surfaceHolder = holder;
	holder.addCallback(new SurfaceHolder.Callback() {
		// Called each time the surface is created, including after returning from the background,
		// so playback is set up again every time.
		public void surfaceCreated(SurfaceHolder holder) {
			Log.e("", "------------------来过这里22------------------");
			playVideo(videoUrl, holder);
		}
		public void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
		}
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
    });
	}
	
	/*
	 * 播放视频
	 */
	public void playVideo(String url, SurfaceHolder surfaceHolder) {
		// Reset first because playVideo runs on every surfaceCreated, including when the activity
		// comes back after onPause. Play and seek wait for onPrepared again.
		mediaPlayer.reset();
		playOrPause.setEnabled(false);
		seekBar.setEnabled(false);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.setDisplay(surfaceHolder);
			// prepareAsync returns at once and onPrepared follows later. A failure is only
			// printed, which leaves play and seek disabled.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 为准备监听
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// A paused user gets the player positioned but not started.
				if (!isPause) {
					mp.start();
				}
				mp.seekTo(playTime);
				Message msg = new Message();
				msg.what = MSG_HIDE_VIDEO_BAR;
				mHandler.sendMessage(msg);
				playOrPause.setEnabled(true);
				backButton.setEnabled(true);
				seekBar.setEnabled(true);
				isReady = true;
			}
		});

		//回放的监听
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mp) {
			}
	    });

		//更新seekbar 进度的监听
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (isReady) {
					int currentTime = mediaPlayer.getCurrentPosition();
					// The buffered position in ms: a 200000 ms video at 40% gives 80000. The
					// thresholds of 2 below are in milliseconds too.
					int bufferedTime = mediaPlayer.getDuration() * percent / 100;
					int durationTime = mediaPlayer.getDuration();
					seekBar.setSecondaryProgress(bufferedTime);
					// With 80000 ms buffered and 79999 played the gap is 1 ms, and 120000 ms
					// remain to buffer of 200000, so the spinner shows.
					if (bufferedTime < durationTime) {
						if (bufferedTime - currentTime >= 2) {
							loading.setVisibility(View.INVISIBLE);
							if (!mediaPlayer.isPlaying() && !isPause) {
								mediaPlayer.start();
							}
						}else if (durationTime - bufferedTime <= 2) {
							loading.setVisibility(View.INVISIBLE);
							if (!mediaPlayer.isPlaying() && !isPause) {
								mediaPlayer.start();
							}
						}else {
							loading.setVisibility(View.VISIBLE);
						}
					}else {
						loading.setVisibility(View.INVISIBLE);
						if (!mediaPlayer.isPlaying() && !isPause) {
							mediaPlayer.start();
						}
					}
				}
			}
	    });

		//播放完毕的监听
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// Completion exits through the same path as the back button.
			public void onCompletion(MediaPlayer mp) {
				Log.d("tag", "播放完毕");
				onBackPressed(); 
			}
	    });

		//获取视频播放进度的定时器
		if (m_Timer != null) {
			m_TimerTask.cancel();
			m_Timer.cancel();
			m_Timer = new Timer();
		} else {
			m_Timer = new Timer();
		}
		m_TimerTask = new TimerTask() {
			public void run() {
				// Runs on the timer thread every 100 ms. Progress is left alone while the user
				// drags, so the thumb is not pulled back under the finger. Locked so that onDestroy
				// does not release the player while a run is using it.
				synchronized (PlayVideoActivity.this) {
					if (mediaPlayer != null && seekBar != null && mediaPlayer.isPlaying()) {
						if(!isDragging) {
							// Setting the max to the duration on each tick keeps progress and max
							// both in milliseconds.
							seekBar.setMax(mediaPlayer.getDuration());
							seekBar.setProgress(mediaPlayer.getCurrentPosition());
						}
					}
				}
			}
		};
		m_Timer.schedule(m_TimerTask, 0, 100);

		//视频播放进度栏拖动监听
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the finger is lifted. Clearing isDragging lets the progress timer
				// update the bar again.
				mediaPlayer.seekTo(seekBar.getProgress());
				isDragging = false;
				playOrPause.setEnabled(true);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				isDragging = true;
				playOrPause.setEnabled(false);
			}
			// Fires for both timer and user changes, so the labels follow playback and dragging
			// alike.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (videoTimeText != null) {
					videoTimeText.setText(getTime(progress));
					videoTimeTextTotal.setText(getTime(mediaPlayer.getDuration()));
				}
			}
	    });
	}
	
	/**
	 * Native hook called once when the player exits.
	 */
	public static native void outPlay();
	
	/*
	 * 点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surfaceView:
			// Each tap shows the bars and restarts the 5000 ms countdown to hide them.
			if (m_Timer_Hide != null) {
				m_TimerTask_Hide.cancel();
				m_Timer_Hide.cancel();
			}	
			showVideoBar();
			m_Timer_Hide = new Timer();
			m_TimerTask_Hide = new TimerTask() {  
		        public void run() {  
		             Message msg = new Message();  
		             msg.what = MSG_HIDE_VIDEO_BAR;  
		             mHandler.sendMessage(msg);
		             // The task cancels itself after sending its one hide message.
		             cancel();
		             
		        }  
		    };  
		    m_Timer_Hide.schedule(m_TimerTask_Hide, 5000);
			break;
		case R.id.current_btn_back:
			onBackPressed();
			break;
		case R.id.btn_play:
			// Toggles between pause and play and swaps the button image to match the new state.
			if (!isPause) {
				mediaPlayer.pause();
				isPause = true;
				playOrPause.setBackgroundResource(R.drawable.video_play);
			}else {
				mediaPlayer.start();
				isPause = false;
				playOrPause.setBackgroundResource(R.drawable.video_stop);
			}
			break;
		default:
			break;
		}
	}
	public void onBackPressed() {
		// The button's enabled state acts as a guard, so completion and back do not both run
		// outPlay and finish.
		if (backButton.isEnabled()) {
			backButton.setEnabled(false);
			outPlay();
			super.onBackPressed();
		}
	}
	
	private void showVideoBar(){
		videoTopLayout.setVisibility(View.VISIBLE);
		videoSeekbarLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * INVISIBLE keeps the bars' layout space, so the video does not shift when they hide.
	 */
	private void hideVideoBar(){
		videoTopLayout.setVisibility(View.INVISIBLE);
		videoSeekbarLayout.setVisibility(View.INVISIBLE);
	}
}
