/*
 * Plays one media URI into a SurfaceView through an Android MediaPlayer. The constructor registers
 * itself as the surface callback, hooks up the player listeners and starts asynchronous
 * preparation, so start, play, seekTo and getDuration are only meaningful after onPrepared has
 * fired. The video surface is attached whenever the holder reports it created or changed.
 * Completion, preparation and buffering events are forwarded to an optional SimplePlayCallback;
 * events that arrive before it is set are dropped.
 */
package com.selnevik.db20.bean;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class SimplePlayer implements SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
	private MediaPlayer player;
	private SurfaceHolder holder;
	private SurfaceView mSurfaceView;
	private String url;
	private Context context;
	private SimplePlayCallback simplePlayCallback;

	public SimplePlayer(Context context,SurfaceView mSurfaceView, String url) {
		this.mSurfaceView = mSurfaceView;
		this.url = url;
		this.context = context;
		initPlay();
	}

	private void initPlay() {
		holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player = new MediaPlayer();
		player.setOnSeekCompleteListener(this);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnBufferingUpdateListener(this);
		try {
			player.setDataSource(context, Uri.parse(url));
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void play(){
		player.start();
	}

	
	public void stopPlay() {
		// Pauses rather than stops, so start or play can resume from the same position.
		player.pause();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if(simplePlayCallback!=null)
		simplePlayCallback.onCompletion(mp);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if(simplePlayCallback!=null)
		simplePlayCallback.onPrepared(mp);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		player.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if(simplePlayCallback!=null)
		simplePlayCallback.onBufferingUpdate(mp, percent);
	}
	
	public interface SimplePlayCallback{
		void onCompletion(MediaPlayer mp);
		void onPrepared(MediaPlayer mp);
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public void setSimplePlayCallback(SimplePlayCallback simplePlayCallback) {
		this.simplePlayCallback = simplePlayCallback;
	}
	
	public int getDuration() {
		return player.getDuration();
	}

	/**
	 * Converts milliseconds to mm:ss; minutes are not wrapped at 60. Example: 125000 gives minute
	 * 2 and second (125000 - 120000) / 1000 = 5, so "02:05".
	 */
	public String time2String(int maxTime) {
		int minute = maxTime / 1000 / 60;
		int second = (maxTime - minute * 60 * 1000) / 1000;
		return num2String(minute) + ":" + num2String(second);
	}

	/**
	 * Pads single digits with a leading zero; two or more digits pass through unchanged.
	 */
	private String num2String(int num) {
		String n = num + "";
		if (num < 10) {
			n = "0" + num;
		}
		return n;
	}
	
	public int getCurrentPosition(){
		return player.getCurrentPosition();
	}
	
	public boolean isPlaying(){
		return player.isPlaying();
	}
	
	public void reset(){
		player.reset();
	}
	
	public void seekTo(int progress){
		player.seekTo(progress);
	}
	
	public void start(){
		player.start();
	}

	/** Frees the native player; this SimplePlayer is not used afterwards. */
	public void release(){
		player.release();
	}

}
